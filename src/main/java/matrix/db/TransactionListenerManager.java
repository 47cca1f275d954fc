package matrix.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the transaction listeners of each context and tells them of its transaction events.
 */
public class TransactionListenerManager {

    public enum TransactionEvents {
        START,
        COMMIT,
        ABORT
    }

    public enum TransactionListAction {
        ADD,
        REMOVE,
        CLEAR
    }

    /** Listeners by context; a context that is no longer used drops out with its listeners. */
    private static final Map<Context, java.util.List<TransactionListener>> _listeners =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Adds the listener to the context's listeners, removes it, or removes them all (the
     * listener is then unused).
     */
    public static void alterList(Context context, TransactionListener listener, TransactionListAction action) {
        synchronized (_listeners) {
            java.util.List<TransactionListener> list = _listeners.computeIfAbsent(context, c -> new ArrayList<>());
            switch (action) {
                case ADD:
                    list.add(listener);
                    break;
                case REMOVE:
                    list.remove(listener);
                    break;
                case CLEAR:
                    list.clear();
                    break;
            }
        }
    }

    /**
     * Calls the context's listeners, in the order they were added, with the event. The first
     * exception a listener throws stops the calls and is thrown.
     */
    public static void fireTransactionEvent(Context context, TransactionEvents event) throws Exception {
        java.util.List<TransactionListener> list;
        synchronized (_listeners) {
            java.util.List<TransactionListener> l = _listeners.get(context);
            if (l == null) {
                return;
            }
            list = new ArrayList<>(l);
        }
        for (TransactionListener listener : list) {
            listener.transactionEvent(context, event);
        }
    }
}
