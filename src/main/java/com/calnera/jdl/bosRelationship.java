package com.calnera.jdl;

import java.rmi.RemoteException;

public interface bosRelationship extends bosErrorObject {
   /**
    * Used to pass in the user's stack trace.
    * @parameter String trace - The stack trace of the user in text format.  
    * @exception Exception -To encapsulate all exceptions the function 
    * @exception RemoteException -To encapsulate all RMI exceptions
    *
    * @see com.calnera.jni.MatrixKernel
    */
    public void setStackTrace(String trace) throws Exception, RemoteException;
    
    /**
     * Overload that also receives the session. In bosAssociationImpl and bosAttributeTypeImpl,
     * which declare the same pair, the argument is adopted only when no session is held yet. Once
     * one is held, later calls write to the held session and ignore the argument. With no session
     * held and none passed, the trace is dropped without error.
     */
    public void setStackTrace(MatrixSession ms, String trace) throws Exception, RemoteException;

   /**
    * Used to return the stack trace of the Middle Tier.
    * @return String - The middle tier stack trace currently set.  
    * @exception Exception -To encapsulate all exceptions the function 
    * @exception RemoteException -To encapsulate all RMI exceptions
    *
    * @see com.calnera.jni.MatrixKernel
    */
    public String getStackTrace() throws Exception, RemoteException;
   /**
    * Used to return the originTrace field.
    * @return boolean - The originTrace field
    * @exception Exception -To encapsulate all exceptions the function 
    * @exception RemoteException -To encapsulate all RMI exceptions
    *
    * @see com.calnera.jni.MatrixKernel
    */
   public boolean getOriginTrace() throws Exception, RemoteException;

   /**
    * Used to return the XMLStackTrace 
    * @return String - The XMLStackTrace 
    * @exception Exception -To encapsulate all exceptions the function 
    * @exception RemoteException -To encapsulate all RMI exceptions
    *
    * @see com.calnera.jni.MatrixKernel
    */
    public String getXMLStackTrace() throws Exception, RemoteException;
      

   /**
    * Used to set the XMLStackTrace
    * @exception Exception -To encapsulate all exceptions the function 
    * @exception RemoteException -To encapsulate all RMI exceptions
    *
    * @see com.calnera.jni.MatrixKernel
    */
    public void setXMLStackTrace(String XMLStackTrace) 
        throws Exception, RemoteException;

   /**
    * Used to retrieve the isXML flag
    * @exception Exception -To encapsulate all exceptions the function 
    * @exception RemoteException -To encapsulate all RMI exceptions
    *
    * @see com.calnera.jni.MatrixKernel
    */
    public boolean getXML() throws Exception, RemoteException;

   /**
    * Used to set the isXML flag
    * @exception Exception -To encapsulate all exceptions the function 
    * @exception RemoteException -To encapsulate all RMI exceptions
    *
    * @see com.calnera.jni.MatrixKernel
    */
    public void setXML(boolean isXML) throws Exception, RemoteException;


    /**
     * The open function is used to open the relationship.	
     * @param ms The active MatrixSession.
     * @param physicalId The identifier for the object.
     * @param page flag indicating whether the complete relationship should
     * be retrieved.
     * @return bosRelationshipAttrbSt - a structure containing information
     * of the open operation.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosRelationshipAttrbSt
     */
     public bosRelationshipAttrbSt open(
                        MatrixSession ms, 
			String physicalId,
			boolean page) throws Exception, RemoteException;

   /**
     * The update function is used to update the relationship attributes from
     * an open operation.	
     * @param ms The active MatrixSession.
     * @param physicalId The identifier for the object.
     * @param attrb A bosRelationshipAttrbSt structure.
     * @return bosClientTaskSt[] client task structure.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosRelationshipAttrbSt
     * @see com.calnera.jdl.bosClientTaskSt
     */	
     public bosClientTaskSt[] update(
                        MatrixSession ms, 
			String physicalId,
			bosRelationshipAttrbSt attrb) throws Exception, RemoteException;

  /**
     * The remove function is used to remove the relationship.	
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object to be removed.
     * @param expand A boolean value to control the level of delete. If true 
     * the delete function will expand one level. 
     * @return bosClientTaskSt[] client task structure.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosClientTaskSt
     */	
     public bosClientTaskSt[] Remove(
                       MatrixSession ms, 
		      String physicalId,			
		      boolean expand) throws Exception, RemoteException;

   /**
     * The removeGetAllDelObjects function is used to remove the relationship
     * and return all deleted objects.	
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object to be removed.
     * @param expand A boolean value to control the level of delete. If true 
     * the delete function will expand one level. 
     * @return bosLatticeObjectsSt the deleted objects.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosLatticeObjectsSt
     */	
     public bosLatticeObjectsSt removeGetAllDelObjects(MatrixSession ms, 
			    String physicalId,
			    boolean expand) throws Exception, RemoteException;

    /**
     * The setRelationshipType function is used to change the type of the relationship.
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.
     * @param relType The new relationship type.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */
     public void setRelationshipType(MatrixSession ms,
			    String physicalId,
			    String relType) throws Exception, RemoteException;
    
    /**
     * The freeze function is used to set the relationship state to frozen.	
     * @param ms The active MatrixSession.
     * @param physicalId A String representing the ID of the object.
     * @return bosClientTaskSt[] client task structure.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jdl.bosClientTaskSt
     */	

    
     public bosClientTaskSt[] freeze(MatrixSession ms, String physicalId) throws Exception, RemoteException;

    /**
     * The isFrozen function is used to test whether a relationship is frozen or not.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object to be tested. 
     * @return boolean where true is frozen and false is not frozen.     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jdl.bosRelationship
     */	

     public boolean isFrozen(MatrixSession ms, String physicalId) throws Exception, RemoteException;

   /**
     * The thaw function is used to set the relationship state to active.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object to be set to active.  
     * @return bosClientTaskSt[] client task structure.     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public bosClientTaskSt[] thaw(MatrixSession ms, String physicalId) throws Exception, RemoteException;


   /**
     * The reserve function is used to set the relationship state to reserved.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object to be set to reserved. 
     * @param user the user who will reserve the object.
     * @return bosClientTaskSt[] client task structure.    
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	
     public bosClientTaskSt[] reserve(MatrixSession ms, String physicalId, String user) throws Exception, RemoteException;

   /**
     * The unreserve function is used to change the state from reserved to the state preceding it.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object to be unreserved. 
     * @return bosClientTaskSt[] client task structure.     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public bosClientTaskSt[] unreserve(MatrixSession ms, String physicalId) throws Exception, RemoteException;


   /**
     * The addInterface function is used to add an interface to the 
     * relationship. 
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.
     * @param interfaceName The interface name to add.    
     * @return bosClientTaskSt[] client task structure.     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public bosClientTaskSt[] addInterface(MatrixSession ms, 
			String physicalId, 
			String interfaceName) throws Exception, RemoteException;

   /**
     * The removeInterface function is used to remove the interface from the 
     * relationship. 
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.
     * @param interfaceName The interface name to remove.     
     * @return bosClientTaskSt[] client task structure.     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public bosClientTaskSt[] removeInterface(MatrixSession ms, 
			String physicalId, 						
			String interfaceName) throws Exception, RemoteException;

   /**
     * The lockForUpdate function is used to lock the relationship for update.    
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object. 
     * @return bosClientTaskSt[]  client task structure.    
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public bosClientTaskSt[] lockForUpdate(MatrixSession ms, String physicalId) throws Exception, RemoteException;


   /**
     * The history function is used to list the current history of the 
     * relationship.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.   
     * @return String[] history records.     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public String[] history(MatrixSession ms, String physicalId) throws Exception, RemoteException;

    /**
     * The filteredHistory function is used to list the current filtered 
     * history of the relationship.     
     * @param ms The active MatrixSession.
     * @param physicalId The physical identifier of the object.
     * @param keys The field list of history records to retrieve         
     * @param ascendingFlag A boolean where true is ascending order and false 
     * is descending.   
     * @param orderBy The field in which to base the order of the values.
     * @param whereClause A string of predicates to limit the scope of the 
     *                        result set.
     * @param type The history type of the object.
     * @param record A boolean value. If true will reflect this function's postion
     * in the history record. 
     * @param children A boolean value. If true will include child history records.
     * @param maxElms Identifies the number of object history elements to return.  
     * @return bosHistorySt[] history records.     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	
 public bosHistorySt[] filteredHistory(
                        MatrixSession ms, 
			String physicalId, 
			String[] keys, 
			boolean ascendingFlag, String orderBy, 
			String whereClause, 
			String type, 
			boolean record, 
			boolean children, 
			int maxElms) throws Exception, RemoteException;
    	

   /**
     * The getRelationshipInfo function is used to return information on the
     * current relationship.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.   
     * @param levels is a bosActiveVisualsSt object used to
     * specify level information.
     * @return bosRelationshipSt     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public bosRelationshipSt getRelationshipInfo(
                        MatrixSession ms, 
			String physicalId, 
			bosActiveVisualsSt levels) throws Exception, RemoteException;


    /**
     * The getRelationshipRoot function is used to return the root business
     * object of the relationship.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.   
     * @param levels is a bosActiveVisualsSt object used to
     * specify level information.
     * @return bosBusinessObjectSt     
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jdl.bosBusinessObjectSt
     */	

     public bosBusinessObjectSt getRelationshipRoot(
                        MatrixSession ms, String physicalId, 
			bosActiveVisualsSt levels) throws Exception, RemoteException;

    /**
     * The getRelationshipChangeSt function is used to return information on the
     * current relationship change structure
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.    
     * @return bosRelationshipChangeSt
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public bosRelationshipChangeSt getRelationshipChangeSt(
                       MatrixSession ms, 
		      String physicalId) throws Exception, RemoteException;
    
    /**
     * The getAttributeValues function is used to return the values 
     * of the attributes passed in on the relationship.       
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.      
     * @param attrbKeys String array of attribute keys.    
     * @return bosAttrLiteSt[] attribute value.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public  bosAttrLiteSt[] getAttributeValues(
                        MatrixSession ms, 
			String physicalId, 
			String[] attrbKeys,
			boolean up) throws Exception, RemoteException;

    /**
     * The getAttributesWithUnits function is used to return the values 
     * and unit fields of the attributes on the relationship.   
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.          
     * @param up Unconverted values.
     * @param unitType of the attribute.
     * @return bosRelationshipAttrWithUnitsSt
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosRelationshipAttrWithUnitsSt
     */	

     public  bosRelationshipAttrWithUnitsSt getAttributesWithUnits(
                        MatrixSession ms, 
			String physicalId,  
			boolean up,
			String unitType ) throws Exception, RemoteException;

    /**
     * The getAttributesWithUnitsFromList function is used to return the values 
     * and unit fields of the attributes passed in on the relationship. 
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.      
     * @param attrbKeys String array of attribute keys.   
     * @param up Unconverted values.
     * @param unitType of the attribute.
     * @return bosRelationshipAttrWithUnitsSt
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosRelationshipAttrWithUnitsSt
     */	

     public  bosRelationshipAttrWithUnitsSt getAttributesWithUnitsFromList(
                    MatrixSession ms, 
		    String physicalId, 
		    String[] attrbKeys,
		    boolean up, 
		    String unitType ) throws Exception, RemoteException;

   /**
     * The setAttributeValues function is used to set the values 
     * of the attributes passed in on the relationship.       
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.       
     * @param values array of attribute values.   
     * @return bosClientTaskSt[] client task structure.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosAttrLiteSt
     * @see com.calnera.jdl.bosClientTaskSt
     */	

     public  bosClientTaskSt[] setAttributeValues(
                        MatrixSession ms, 
			String physicalId, 
			bosAttrLiteSt[] values) throws Exception, RemoteException;
    

   /**
     * The checkAccess function is used to check the access to the 
     * relationship.       
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object 
     * @param access The access to be checked on the relationship.   
     * @return boolean
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public  boolean checkAccess(MatrixSession ms, String physicalId, 
				short access) throws Exception, RemoteException;


  /**
     * The setOwnership function is used to set the owner, organization
     *  and project of the relationship.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.   
     * @param isCompany A boolean when set to true sets the owner to company.
     * @param isOrganization A boolean when set to true sets the owner to organization.
     * @param isProject A boolean when set to true sets the owner to project.
     * @param organization The organization from which it will pull the information.
     * @param project The project.
     * @param owner The person who attains ownership
     * @exception Exception 
     * @exception RemoteException 
     *
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosRelationship
     */

     public void setOwnership(MatrixSession ms, 
			String physicalId, 
			boolean isCompany, 
			boolean isOrganization, 
			boolean isProject, 
			String organization, 
			String project, 
		     	String owner) throws Exception, RemoteException;

    /**
     * The getOwnership function is used to get the owner, organization 
     * and project of the relationship.      
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object.   
     * @return bosBusObjOwnerSt[] ownership structure.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosBusObjOwnerSt
     */	

     public bosBusObjOwnerSt[] getOwnership(MatrixSession ms, String physicalId) throws Exception, RemoteException;



   /**
     * The getBusinessInterfaces function is used to return the interfaces on the
     *  relationship.     
     * @param ms The active MatrixSession.
     * @param interfaceName The interface name.   
     * @param inherited A boolean value controlling how inherited interface
     * information is presented.
     * @return bosBusinessTypeSt[] business type structures.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     */	

     public  bosBusinessTypeSt[] getBusinessInterfaces(
                    MatrixSession ms, 
		    String interfaceName, 
		    boolean inherited) throws Exception, RemoteException;


   /**
     * The select function is used to select the current relationship's field values.     
     * @param ms The active MatrixSession.
     * @param physicalId The identifier of the object. 
     * @param keys String array of field arguments. 
     * @param edit boolean flag to indicate whether the object
     * will be selected for editing.
     * @return bosSelectObjectsSt selected objects.
     * @exception RemoteException Thrown if a network problem occurs.
     * @see com.calnera.jni.MatrixKernel
     * @see com.calnera.jdl.bosSelectObjectsSt
     */	

    public bosSelectObjectsSt select(MatrixSession ms, 
			String physicalId, 
			String[] keys,
			boolean edit) throws Exception, RemoteException;




}
