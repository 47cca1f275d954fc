package matrix.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Support for programs (JPOs) run in this JVM: references to objects passed by key, and the
 * context and result of the program run on the current thread.
 */
public final class JPOSupport {

    /** Objects passed by reference, by key; any thread may look them up. */
    private static final Map<String, Object> _references = new ConcurrentHashMap<>();
    private static final AtomicLong _nextKey = new AtomicLong();

    /** The context of the program running on this thread, null when none runs. */
    private static final ThreadLocal<Context> _context = new ThreadLocal<>();
    /** The result of the last program run locally on this thread. */
    private static final ThreadLocal<Object> _result = new ThreadLocal<>();

    private JPOSupport() {
    }

    /**
     * Registers the object under a new key.
     *
     * @param obj the object
     * @return the key, for getReference
     */
    public static String getString(Object obj) {
        String key = Long.toString(_nextKey.incrementAndGet());
        _references.put(key, obj);
        return key;
    }

    /**
     * @param key    a key from getString
     * @param remove true to drop the reference
     * @return the object registered under the key, null when there is none
     */
    public static Object getReference(String key, boolean remove) {
        return remove ? _references.remove(key) : _references.get(key);
    }

    /**
     * @return the result of the last program run locally on this thread
     */
    public static Object getResult() {
        return _result.get();
    }

    static void setResult(Object result) {
        _result.set(result);
    }

    /**
     * @return the Context of the program running on this thread, null when none runs
     */
    public static Context getContext() {
        return _context.get();
    }

    /**
     * Makes the context the one of the program running on this thread (null: none runs).
     *
     * @return the context it replaces
     */
    static Context setContext(Context context) {
        Context previous = _context.get();
        if (context == null) {
            _context.remove();
        } else {
            _context.set(context);
        }
        return previous;
    }

    /**
     * @return true while a program runs on this thread
     */
    public static boolean isJPOThread() {
        return _context.get() != null;
    }
}
