package matrix.db;

/**
 * Told of the transaction events of the contexts it is registered with.
 */
@FunctionalInterface
public interface TransactionListener {

    /**
     * Called on a transaction event: after the kernel started the transaction, before it
     * commits or aborts it. An exception thrown here fails the context's call.
     *
     * @param context the context of the transaction
     * @param event   the event
     */
    void transactionEvent(Context context, TransactionListenerManager.TransactionEvents event) throws Exception;
}
