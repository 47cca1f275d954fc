package matrix.db;

import com.calnera.jdl.bosClientTaskSt;
import com.calnera.jdl.bosQueryClauseSt;
import com.calnera.jdl.bosQuerySt;

import matrix.util.ParamsBase;
import matrix.util.StringList;

/**
 * The self-referencing type parameter lets every setter return the concrete subclass, so calls
 * like setSelectStatements(...).setPageSize(...) chain without casts.
 */
public class QueryParamsBase<T extends QueryParamsBase<T>>  {
    
    @FunctionalInterface
    public static interface CallBackConsumer {
        /**
         * updateAccessListBus has this same parameter shape, so it can be passed here as a method
         * reference.
         */
        public void accept(Context ctx ,String s1 , String s2 , QueryParamsBase<?> params ,String s3) throws Exception;
    }
    
    
    // Query parameters with defaults
    protected String _typePattern = "*";         // Type
    protected String _namePattern = "*";         // Name
    protected String _revisionPattern = "*";     // Revision
    protected String _ownerPattern = "*";        // Owner
    protected String _vaultPattern = "*";        // Vault Pattern
    protected String _whereExpression = "";      // Where
    protected String _searchText = "";           // Full Text Search
    protected String _searchFormat = "";       // Full Text Format
    protected boolean _expandTypes = true;       // Expand Types
    protected short _findLimit = 0;              // Maxobjects
    protected boolean _caseSensitiveOverride = false;   // Case Sensitive Override
    protected int _pageSize = 1000;              // Pagesize
    /**
     * Shared empty default; setters replace the reference instead of adding to it.
     */
    protected StringList _orderbys = StringList.EMPTY;              // Orderby's
    protected boolean _substitute = true;        // Substitute index name with column name
    protected StringList _selectStatements = StringList.EMPTY;
    protected boolean _queryTrigger = false;
    protected boolean _includeAdaplet = false;
    protected StringList _ids = StringList.EMPTY; // user supplied id list
    
    T _self;
    

    /**
     * Each instance starts with its own result of TransactionParameters.getParams().
     */
    private TransactionParameters _transactionParams = TransactionParameters.getParams();


    /**
     * Null by default. RelationshipQueryIterator runs the server query only while this is null and
     * no id list is set.
     */
    private CallBackConsumer _queryHandler;
    
    public T setTransactionParams(TransactionParameters params) {
        _transactionParams = params;
        return _self;
    }
    
    public T setQueryHandler(CallBackConsumer handler) {
        _queryHandler = handler;
        return _self;
    }
    
    
    TransactionParameters getTransactionParams()  {
        return  _transactionParams;
    
    }

    
    
    protected QueryParamsBase() {
        // This unchecked cast is valid only when a subclass names itself as T, as
        // RelationshipQueryParams does; otherwise the setters return a wrongly typed object.
        _self = (T)this;
    }


    /**
     * ************************************************************************
     * Accessor Methods
     * *************************************************************************
     */

    /**
     *
     * @return boolean
     */
    public boolean isQueryTrigger() {
        return _queryTrigger;
    }

    /**
     *
     * @param queryTrigger the query trigger flag to set
     * 
     * @return this parameter object
     */
    public T setQueryTrigger(boolean queryTrigger) {
        _queryTrigger = queryTrigger;
        return _self;
    }   
    /**
     * @return the selectStatements
     */
    public StringList getSelectStatements() {
        return _selectStatements;
    }

    /**
     * @param selectStatements the selectStatements to set; null is treated as empty
     */
    public T setSelectStatements(StringList selectStatements) {
        // A null argument is stored as an empty list, so getSelectStatements never returns null
        // after this call.
        _selectStatements = StringList.checkForNull(selectStatements);
        return _self;
    }
    
    public short getPageSize() {
        // The int field is narrowed to short, so values above 32767 wrap around. For example,
        // 40000 comes back as -25536; the default of 1000 is unaffected.
        return (short)_pageSize;
    }
    
    public T setPageSize(short pageSize) {
        // Widens to int and delegates, so both overloads store the same field.
        return setPageSize((int)pageSize);
    }
    
    public T setPageSize(int pageSize) {
        _pageSize = pageSize; 
        return _self;
    }   

    /**
     * @return the orderbys
     */
    public StringList getOrderbys() {
        return _orderbys;
    }

    /**
     * @param orderbys the orderbys to set
     */
    public T setOrderbys(StringList orderbys) {
        // Null is stored as an empty list, as in setSelectStatements.
        _orderbys = StringList.checkForNull(orderbys);
        return _self;
    }
    
    /**
     * The substitute parameter is set to true if the is required to substitute the index name 
     * with the attribute. For to use the index name set the parameter to false.
     * @return boolean
     */
    public boolean isSubstitute() {
        return _substitute;
    }

    /**
     * The substitute parameter is set to true if the is required to substitute the index name 
     * with the attribute. For to use the index name set the parameter to false.
     * @param substitute flag
     * 
     */
    public T setSubstitute(boolean substitute) {
        _substitute = substitute;
        return _self;
    }

    /**
     * @return the _typePattern
     */
    public String getTypePattern() {
        return _typePattern;
    }

    /**
     * @param typePattern the type pattern to set
     */
    public T setTypePattern(String typePattern) {
        this._typePattern = typePattern;
        return _self;
    }

    /**
     * @return the namePattern
     */
    public String getNamePattern() {
        return _namePattern;
    }

    /**
     * @param namePattern the pattern to set
     */
    public T setNamePattern(String namePattern) {
        _namePattern = namePattern;
        return _self;
    }

    /**
     * @return the revision pattern
     */
    public String getRevisionPattern() {
        return _revisionPattern;
    }

    /**
     * @param revisionPattern the revision pattern to set
     */
    public T setRevisionPattern(String revisionPattern) {
        _revisionPattern = revisionPattern;
        return _self;
    }

    /**
     * @return the _ownerPattern
     */
    public String getOwnerPattern() {
        return _ownerPattern;
    }

    /**
     * @param ownerPattern the owner pattern to set
     */
    public T setOwnerPattern(String ownerPattern) {
        this._ownerPattern = ownerPattern;
        return _self;
    }

    /**
     * @return the _vaultPattern
     */
    public String getVaultPattern() {
        return _vaultPattern;
    }

    /**
     * @param vaultPattern the vaultPattern to set
     */
    public T setVaultPattern(String vaultPattern) {
        this._vaultPattern = vaultPattern;
        return _self;
    }

    /**
     * @return the whereExpression
     */
    public String getWhereExpression() {
        return _whereExpression;
    }

    /**
     * @param whereExpression the whereExpression to set
     */
    public T setWhereExpression(String whereExpression) {
        this._whereExpression = whereExpression;
        return _self;
    }

    /**
     * @return the searchText
     */
    public String getSearchText() {
        return _searchText;
    }

    /**
     * @param searchText the searchText to set
     */
    public T setSearchText(String searchText) {
        this._searchText = searchText;
        return _self;
    }
    
    
    public String getSearchFormat() {
        return _searchFormat;
    }

    public T setSearchFormat(String searchFormat) {
        _searchFormat = searchFormat;
        return _self;
    }
    


    /**
     * @return the expandTypes
     */
    public boolean isExpandTypes() {
        return _expandTypes;
    }

    /**
     *
     * @param expandTypes the expandTypes to set
     */
    public T setExpandTypes(boolean expandTypes) {
        _expandTypes = expandTypes;
        return _self;
    }

    /**
     * @return the findLimit
     */
    public short getFindLimit() {
        return _findLimit;
    }

    /**
     * @param findLimit the findLimit to set
     */
    public T setFindLimit(short findLimit) {
        this._findLimit = findLimit;
        return _self;
    }

    /**
     * @return the caseSensitiveOverride
     */
    public boolean isCaseSensitiveOverride() {
        return _caseSensitiveOverride;
    }

    /**
     * @param caseSensitiveOverride the caseSensitiveOverride to set
     */
    public T setCaseSensitiveOverride(boolean caseSensitiveOverride) {
        _caseSensitiveOverride = caseSensitiveOverride;
        return _self;
    }

    /**
     * @return the includeAdaplet
     */
    public boolean isIncludeAdaplet() {
        return _includeAdaplet;
    }

    /**
     * @param includeAdaplet the includeAdaplet flag to set
     */
    public T setIncludeAdaplet(boolean includeAdaplet) {
        this._includeAdaplet = includeAdaplet;
        return _self;
    }
    
    /**
     * This only ever turns true; no setter clears it, so a params object keeps id mode after
     * setIds.
     */
    public boolean _idListIsSet = false;
    
    public T setIds( StringList ids) {
        // The flag is set even when ids is null or empty. Once it is set,
        // RelationshipQueryIterator skips the server-side query and pages through the id list
        // instead.
        _ids = ids;
        _idListIsSet = true;
        return _self;
    }
    
    public StringList getIds() {
        return _ids;
    }
    
    @Override
    public T clone() {
        return (T)ParamsBase.clone(this);
    }


    /**
     * returns a new bosQuerySt built from the query patterns
     * and settings of this object.
     */
    public bosQuerySt  getBosQuery() {
        // A fresh struct is built on each call, so changes made to the result do not reach this
        // object.
        bosQuerySt querySt = new bosQuerySt();
        querySt.clause = new bosQueryClauseSt();
        querySt.clause.typePattern = _typePattern;
        querySt.clause.namePattern = _namePattern;
        querySt.clause.revisionPattern = _revisionPattern;
        // The vault pattern is sent as the lattice pattern.
        querySt.clause.latticePattern = _vaultPattern;
        querySt.clause.ownerPattern = _ownerPattern;
        querySt.clause.where = _whereExpression;
        querySt.limit = _findLimit;
        querySt.caseSensitiveOverride = _caseSensitiveOverride;
        querySt.expandTypes = _expandTypes;
        querySt.fullTextSearch = _searchText;
        querySt.fullTextFormat = _searchFormat;
        querySt.queryTrigger = _queryTrigger;
        // Description and icon are always sent empty, with the icon as a zero-length array rather
        // than null.
        querySt.description = "";
        querySt.icon = new byte[0];
        querySt.substituteIndxName = _substitute;
        querySt.includeAdaplet = _includeAdaplet;
        return querySt;
    }
    



    /**
     * @return the _queryHandler
     */
    CallBackConsumer getQueryHandler() {
        return _queryHandler;
    }
    
    /**
     * Calls updateAccessList on the server for the objects matched by the
     * query in params, which makes changes to the db, and adds the
     * resulting client tasks to the context.
     * 
     * @param ctx
     * @param type
     * @param pattern
     * @param params
     * @param mode
     */
    static public <R extends QueryParamsBase<R>> void  updateAccessListBus(Context ctx, String type, String pattern , QueryParamsBase<?> params , String mode) {
        // The access list is always replaced, never merged.
        boolean replace = true;
        try {
            // Besides the query, the order-by list and the (possibly wrapped) short page size are
            // sent to the server.
            bosClientTaskSt[] results = ctx.getInterface().updateAccessList(ctx.getSession(), params.getBosQuery() ,params.getOrderbys().toStringArray() , params.getPageSize(),
                                                             type, pattern, mode, replace);
            ClientTaskList tasks = new ClientTaskList(results);
            ctx.addClientTasks(tasks);
        } catch (Exception e) {  
            // Pending client tasks are posted before the failure is rethrown as an unchecked
            // RuntimeException, so callers see no MatrixException from this method.
            ctx.postClientTasksUpdate();
            throw new RuntimeException(e);
        }
        
    }


}
