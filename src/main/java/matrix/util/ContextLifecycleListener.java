package matrix.util;

import matrix.db.Context;

/**
 * A listener told of the life of contexts. Context loads the classes named in the kernel
 * variable MX_CONTEXT_LISTENER_LIST (colon separated) through their no-argument constructor.
 */
public interface ContextLifecycleListener {

    /** Called once when the listener is loaded. */
    void register();

    /** Called once when the variable no longer names the listener. */
    void deregister();

    /** A main context was created. */
    void createMainContext(Context context);

    /** A frame context was created from its parent. */
    void createFrameContext(Context frame, Context parent);

    /** The session id of the context changed from oldId. */
    void setSessionId(Context context, String oldId);

    /** The context is being shut down. */
    void shutdownContext(Context context);
}
