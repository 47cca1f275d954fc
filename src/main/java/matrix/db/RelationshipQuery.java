package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** * Provides services for querying relationships from the database. */
public final class RelationshipQuery extends ErrorObject<RelationshipQuery>
{
  // Query parameters
  private RelationshipQueryParams _params = RelationshipQueryParams.getParams();

	  

  
  // Set the Relationship Type
  /**
    * Sets the relationship type pattern for query.
    *
    * @param type the relationship type
    */    

  public void setRelationshipType(String type)
  {
     // The type pattern defaults to "*" until this is called.
     _params.setTypePattern(type);
  }

  /**
    * Sets the vault pattern for the query.
    *
    * @param vaultPattern the Vault Pattern name
    */    

  public void setVaultPattern(String vaultPattern)
  {
	  _params.setVaultPattern(vaultPattern);
  }

  /**
    * Sets the where expression for the query.
    *
    * @param where the Where Expression
    */    

  public void setWhereExpression(String where)
  {
	  // The where expression defaults to an empty string.
	  _params.setWhereExpression(where);
  }

  /**
    * Sets the object limit for the query. This parameter will limit the maximum
    * number of relationships to be returned by the query. By default object limit
    * is 0.
    *
    * @param objectLimit the object limit
    */    

  public void setObjectLimit(short objectLimit)
  {
	  // The limit is a short, so at most 32767 can be set. The default is 0.
	  _params.setFindLimit(objectLimit);
  }

  /**
    * Sets the Case Sensitive Override for the query.
    *
    * @param override the case sensitive override flag
    */    

  public void setCaseSensitiveOverride(boolean override)
  {
	  _params.setCaseSensitiveOverride(override);
  }

  /**
    * Sets the include adaplet flag for the query.
    *
    * @param adapletChanges the include adaplet flag
    */    

  public void setIncludeAdaplet(boolean adapletChanges)
  {
     _params.setIncludeAdaplet(adapletChanges);
  }

  /**
    * Gets the relationship type for the query.
    *
    * @return   String the type Pattern
    */    

  public String getRelationshipType()
  {
    return(_params.getTypePattern());
  }

  /**
    * Gets the Vault Pattern for the query.
    *
    * @return   String the vault Pattern
    */    

  public String getVaultPattern()
  {
    return(_params.getVaultPattern());
  }

  /**
    * Gets the Where Expression for the query.
    *
    * @return   String the where expression
    */    

  public String getWhereExpression()
  {
    return(_params.getWhereExpression());
  }

  /**
    * Gets the Object Limit for the query.
    *
    * @return   short the object limit
    */    

  public short getObjectLimit()
  {
    return(_params.getFindLimit());
  }
  
  /**
    * Gets the include adaplet flag.
    *
    * @return   boolean the include adaplet flag
    */    
  
  public boolean isIncludeAdaplet()
  {
      return _params.isIncludeAdaplet();
  }
  
  
  
  
  
  /**
    * Override of method. Does nothing.
    *
    * @exception  MatrixException
    */  
  @Override
  public void open(Context context) throws MatrixException
  {

  }
  
  /**
    * Overrides the close method to clear the Relationship Query object.
    *
    * @exception  MatrixException
    */  
  @Override
  public void close(Context context) throws MatrixException
  {
      // Clears the held object; open does nothing, so open and close need not be paired.
      setObject(null);
  }
  
  /**
    * Provides the relationships and its data based on query parameters.
    * 
    * @param context the matrix context
    * @param selectStatements the name of the attributes and object data required
    * @param pageSize the page size
    * @exception  MatrixException
  	* @return RelationshipQueryIterator - Wrapper for a list of Specified Relationships
    */  
  public RelationshipQueryIterator getIterator(Context context,
		  									StringList selectStatements,
		  									short pageSize) throws MatrixException
  { 	
      // This overload leaves order-by and substitute as earlier calls set them. A null
      // selectStatements is stored as an empty list.
      _params.setSelectStatements(selectStatements).setPageSize(pageSize);
      return getIterator(context);
  }
  /**
    * Provides the relationships and its data based on query parameters.
    * 
    * @param context the matrix context
    * @param selectStatements the name of the attributes and object data required
    * @param pageSize the page size
    * @param orderBy the name of the attributes for sorting the result
    * @exception  MatrixException
  	* @return RelationshipQueryIterator - Wrapper for a list of Specified Relationships
    */  
  public RelationshipQueryIterator getIterator(Context context,
		  									StringList selectStatements,
		  									short pageSize,
		  									StringList orderBy) throws MatrixException
  {
	  // A null orderBy is stored as an empty list; the substitute flag keeps its previous value.
	  _params.setSelectStatements(selectStatements).setPageSize(pageSize).setOrderbys(orderBy);
	  return getIterator(context);
  }
  /**
    * Provides the relationships and its data based on query parameters.
    * 
    * @param context the matrix context
    * @param selectStatements the name of the attributes and object data required
    * @param pageSize the page size
    * @param orderBy the name of the attributes for sorting the result
    * @param substitute the flag to use the index name or not
    * @exception  MatrixException
  	* @return RelationshipQueryIterator - Wrapper for a list of Specified Relationships
    */  
  public RelationshipQueryIterator getIterator(Context context,
		  									StringList selectStatements,
		  									short pageSize,
		  									StringList orderBy,
		  									boolean substitute) throws MatrixException
  {
	  _params.setSelectStatements(selectStatements).setPageSize(pageSize).setOrderbys(orderBy).setSubstitute(substitute);
	  return getIterator(context);
  }
  public RelationshipQueryIterator getIterator(Context context) throws MatrixException
  {
	// Each call builds a new iterator, which sends the query to the server again.
	return _params.exec(context);
  }
  /**
    * Obtains the Class name.
    *
    * @return   String - Classname
    */    
    @Override
    protected String getClassName() {
	return "relationship.query";
    }
   
}
