package matrix.db;

import matrix.util.MatrixException;

public class RelationshipQueryParams extends QueryParamsBase<RelationshipQueryParams> {

	    /**
	     * executes the query returning RelationshipQueryIterator from Context ctx
	     * @param ctx context to execute query under
	     * @return RelationshipQueryIterator
	     * @throws MatrixException
	     */
	    public RelationshipQueryIterator exec(Context ctx) throws MatrixException {
	    	try {
				// Any exception from construction, MatrixException included, is wrapped in a new
				// MatrixException.
				return  new RelationshipQueryIterator(ctx,this);
			} catch (Exception e) {
				throw new MatrixException(e);
				}
	    }
	    
	    /**
	     * returns default Query Params
	     * @return RelationshipQueryParams
	     */
	    static public RelationshipQueryParams getParams() {
	    	// A new instance on every call, so callers never share or mutate one set of defaults.
	    	return new RelationshipQueryParams();
	    	
	    }
	    

	    
}
