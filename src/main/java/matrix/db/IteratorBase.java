/*
 * Pages through query results for a subclass that fills _buf in loadNextPage. The constructor
 * checks the parameters, copies the ID list and starts a transaction when none is active. When a
 * query handler is set, it starts a worker thread that runs the handler, which feeds IDs back
 * through asyncCallback into _queue. hasNext refills the buffer, and nextIdPage takes IDs either
 * from that queue or from _idList. close frees the server iterator, unregisters from the context
 * and commits only a transaction this object started.
 */
package matrix.db;

import com.calnera.jdl.bosErrorObject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import matrix.util.List;
import matrix.util.MatrixException;
import matrix.util.StringList;

abstract class IteratorBase<RET_TYPE, RET_TYPE_LIST extends List<RET_TYPE>, I> implements Iterable<RET_TYPE>, AutoCloseable {
    /**
     * Created only when a query handler is set; asyncCallback adds IDs to it and
     * getNextCallBackItem takes them out.
     */
    BlockingQueue<String> _queue;
    Thread _workerThread = null;
    Context _ctx;
    protected I _itr = null;
    /**
     * Set only when the constructor started the transaction, so close commits that one and leaves
     * a caller's transaction open.
     */
    private boolean _startedTran = false;
    protected QueryParamsBase<?> _params;
    protected LinkedList<String> _idList = null;
    protected RET_TYPE_LIST _buf = null;

    /**
     * Stays -1 unless set elsewhere; checkPageEligiable compares it with the current buffer size.
     */
    protected int _initialLoadSize = -1;

    /**
     * Written by the worker thread and rethrown to the reading thread by getNextCallBackItem.
     */
    private RuntimeException _threadException = null;
    protected boolean _idListIsSet = false;

    IteratorBase() {
    }

    IteratorBase(Context ctx, QueryParamsBase<?> params) throws MatrixException {
        // An explicit ID list can't be mixed with other criteria: the type and name patterns must
        // be "*" and the where expression must be empty.
        if (params._idListIsSet) {
            if (!params.getTypePattern().equals("*") || 
                    !params.getNamePattern().equals("*") || 
                    !params.getWhereExpression().isEmpty()) {
                throw new RuntimeException("Can't set ID and other query parameters at the same time");
            }
        }
        _idList = new LinkedList<>(params.getIds());
        this._params = params;

        if (!ctx.isTransactionActive()) {
            ctx.start(params.getTransactionParams());
            _startedTran = true;
        }

        if (this._params.getQueryHandler() != null) {
            _queue = new LinkedBlockingQueue<>();

            // The handler gets this class name, the method name "asyncCallback" and the two packed
            // reference strings joined by "<--->", so the callback can find this same instance.
            _workerThread = new Thread(() -> {
                try {
                    _params.getQueryHandler().accept(ctx.getFrameContext(), this.getClass().getName(), "asyncCallback", _params,
                            StringList.create(JPO.packArgs(this)).join("<--->"));
                } catch (Exception e) {
                    _threadException = MatrixException.makeRuntime(e);
                }
            });
            _workerThread.start();
        }
        _ctx = ctx;

        // Registering lets hasNext detect, through findIterator, that the transaction has already
        // ended.
        _ctx.registerIterator(this);
    }

    public static void asyncCallback(Context ctx, String... args) throws Exception {
        // args[0] is the joined reference pair, and the other args are IDs. For args {"a<--->b",
        // "id1", "id2"}, "id1" and then "id2" are queued.
        String[] sa = args[0].split("<--->");
        StringList sl = StringList.create(args);

        IteratorBase itr = JPO.unpackArgs(sa);
        StringList.create(sl.subList(1, sl.size())).forEach(itr._queue::add);
    }

    public Iterator<RET_TYPE> iterator() {
        return new Iterator<RET_TYPE>() {

            @Override
            public boolean hasNext() {
                return IteratorBase.this.hasNext();
            }

            @Override
            public RET_TYPE next() {
                try {
                    return IteratorBase.this.next();
                } catch (MatrixException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * This hasNext uses a page size buffer, loading the next page when the buffer is empty
     *
     * @return true if there is more elements
     */
    public boolean hasNext() {
        if (_ctx == null) {
            return false;
        }
        // A context that no longer knows this iterator means its transaction was committed or
        // aborted.
        if (!_ctx.findIterator(this)) {
            throw new RuntimeException("transaction was committed/aborted");
        }
        try {
            if (!_buf.isEmpty()) {
                return true;
            }

            this.loadNextPage();

            return !_buf.isEmpty();
        } catch (MatrixException e) {
            throw e.getRuntime();
        }
    }

    /**
     * Loads the next page of results into the buffer; used by hasNext() when the buffer is empty.
     */
    abstract void loadNextPage() throws MatrixException;

    /**
     * This next uses the hasNext() pattern
     *
     * @return the next element of this iteration
     */
    @SuppressWarnings("unchecked")
    public RET_TYPE next() throws MatrixException {
        // Only valid after hasNext returned true, which guarantees that the buffer head exists.
        return _buf.remove(0);
    }

    /**
     * Releases database server resources acquired on execution of the given query
     * and commits the transaction if this iterator started it.
     */
    public void close() {
        if (_itr != null && _ctx != null) {
            try {
                // Errors here are ignored, so close still unregisters and commits.
                _ctx.getSession().freeIterator((bosErrorObject) _itr);
            } catch (Exception ignore) {
            }
            _itr = null;
        }

        if (_ctx != null) {
            _ctx.unregisterIterator(this);
            try {
                if (_startedTran && _ctx.isTransactionActive()) {
                    _ctx.commit();
                }
            } catch (MatrixException e) {
                // The context is cleared before rethrowing, so a second close or a later hasNext
                // sees a closed iterator.
                _ctx = null;
                throw e.getRuntime();
            }
        }
        _ctx = null;
    }

    public Stream<RET_TYPE> stream() {
        // Closing the stream closes the iterator, which frees server resources and commits.
        return StreamSupport.stream(this.spliterator(), false).onClose(this::close);
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
    }

    /**
     * Wrapper that helps Java generics type inference for predicates
     *
     * @param f
     * @param <T>
     * @return
     */
    protected static <T> Predicate<T> predicate(Predicate<T> f) {
        return f;
    }

    private String getNextCallBackItem() {
        String ret = null;
        // Polls in one-second steps until an ID arrives, or until the worker has ended and the
        // queue is empty; in that case it returns null. Interrupts are swallowed and polling goes
        // on.
        while (_workerThread.isAlive() || !_queue.isEmpty()) {
            try {
                ret = _queue.poll(1, TimeUnit.SECONDS);
                if (_threadException != null) {
                    throw _threadException;
                }
                if (ret != null) {
                    break;
                }
            } catch (InterruptedException e) {
            }
        }
        if (ret == null && _threadException != null) {
            throw _threadException;
        }
        return ret;
    }

    protected StringList nextIdPage() {
        StringList oids = StringList.create();
        // Takes up to the page size of IDs. With a handler, null results are skipped, so the page
        // can be shorter. Without one, it stops early once _idList is empty.
        for (int i = 0; i < _params.getPageSize(); i++) {
            if (_params.getQueryHandler() != null) {
                String s = getNextCallBackItem();
                if (s != null) {
                    oids.add(s);
                }
            } else {
                if (_idList.isEmpty()) {
                    break;
                }
                oids.add(_idList.poll());
            }
        }
        return oids;
    }

    @Deprecated
    protected void checkPageEligiable() throws MatrixException {
        // Only an empty buffer, or one still at its initial load size, passes.
        if (_buf.size() != 0 && _initialLoadSize != _buf.size()) {
            throw new MatrixException("drainPage only allowed at start of page");
        }
    }

}
