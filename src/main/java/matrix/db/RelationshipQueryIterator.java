/*
 * Walks through relationships and their select data, filling a buffer one page at a time. Pages
 * come from a server-side query iterator that is started with the parameters' query, selects and
 * sort order. Without that iterator, each page is fetched by relationship id. A new page is
 * fetched only once the buffer is empty, and the client tasks returned with each fetched page are
 * added to the context.
 */
package matrix.db;

import com.calnera.jdl.bosRelationshipQueryIterator;
import com.calnera.jdl.bosSelectObjectsDataSt;

import java.util.stream.Collectors;

import matrix.util.MatrixException;
import matrix.util.StringList;

public final class RelationshipQueryIterator extends IteratorBase<RelationshipWithSelect , RelationshipWithSelectList,bosRelationshipQueryIterator> {
	
	
	RelationshipQueryIterator( Context ctx,RelationshipQueryParams params) throws MatrixException {
		super(ctx,params);
		_buf = new RelationshipWithSelectList();
		try {
		    // The server iterator is started only when no id list and no query handler are set.
		    // Otherwise the buffer stays empty and the first page is loaded later by id.
		    if (_params._idListIsSet == false && _params.getQueryHandler() == null) {
		        _itr = _ctx.getInterface().allocRelationshipQueryIterator(_ctx.getSession(),params.getPageSize());
			    bosSelectObjectsDataSt rtn = _itr.start(params.getBosQuery(),params.getSelectStatements().toStringArray() ,params.getOrderbys().toStringArray());
			    _buf.addAll(rtn.objects);
			    _initialLoadSize = _buf.size();
		    }
		} catch (Exception e) {
			// Closes before rethrowing, because the caller never gets this object back to close
			// it.
			close();
			throw MatrixException.wrapIfNeeded(e);
		}
	}



	@Override
	void loadNextPage() throws MatrixException {
		try { 
			// A non-empty buffer means the current page is not yet used up, so nothing is fetched.
			if ( _buf.isEmpty() ) {
				bosSelectObjectsDataSt rtn;
				if (_itr !=null) {
				    rtn = _itr.next();
				} else {
			        StringList ids = nextIdPage();
			        // An empty id page ends iteration, with the buffer left empty.
			        if (ids.isEmpty()) {
			            return;
			        }
			        rtn = _ctx.getInterface().getSelectRelationshipData(_ctx.getSession(), ids.toStringArray() ,_params.getSelectStatements().toStringArray(),_params.getBosQuery().substituteIndxName);
			        
			    }
				_ctx.addClientTasks(new ClientTaskList(rtn.tasks));
			    _buf.addAll(rtn.objects);
			    _initialLoadSize = _buf.size();
			} 
		} catch (Exception e) {
			throw MatrixException.wrapIfNeeded(e);
		}
	}
	@Deprecated
	public RelationshipWithSelectList drainPage() throws MatrixException {
		checkPageEligiable();
		// Copies the buffer and then clears it, so the caller owns the returned page and the next
		// load fetches a fresh one.
		RelationshipWithSelectList rtn = _buf.stream().collect(Collectors.toCollection(RelationshipWithSelectList::new));
		_buf.clear();
		return rtn;

	}
	/**
     *  Loads the next page of relationships and select data into the buffer.
     * @throws MatrixException
     */
	@Deprecated
    public void nextPage() throws MatrixException {

        // Rejects the call while buffered items remain, so no unread rows are thrown away.
        if (_buf.size() != 0) {
            throw new MatrixException("NextPage only allowed at start of page");
        }
        try {
            _buf.clear();
            
            if (_itr != null) {
                bosSelectObjectsDataSt rtn  = _itr.next();
                _ctx.addClientTasks(new ClientTaskList(rtn.tasks));
                _buf.addAll(rtn.objects);
            } else {
                StringList ids = nextIdPage();
                bosSelectObjectsDataSt rtn  =_ctx.getInterface().getSelectRelationshipData(_ctx.getSession(), ids.toStringArray() ,_params.getSelectStatements().toStringArray(),_params.getBosQuery().substituteIndxName);
                _ctx.addClientTasks(new ClientTaskList(rtn.tasks));
                _buf.addAll(rtn.objects);
            }
            
            // Records the size of the page just loaded.
            _initialLoadSize = _buf.size();
         } catch (Exception e) {
            throw MatrixException.wrapIfNeeded(e);
        }
    }

}
