package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.StackTrace;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosAssociation;
import com.calnera.jdl.bosAssociationAttrbSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.rmi.RemoteException;

/**
 * RMI-side implementation for associations. Each remote call records the session, sets or clears
 * the stack trace, encodes arguments, dispatches to the kernel and decodes the reply.
 */
public class bosAssociationImpl  extends bosErrorObjectImpl implements bosAssociation  {

    public bosAssociationImpl(MatrixKernel mxkernel) throws java.rmi.RemoteException {
	super(mxkernel);
    }
    
    /**
     * Returns the four-letter text "null", not a null reference.
     */
    protected String encodeArgs(MatrixSerializable ms) throws Exception {
	String str = "null";
	return str;
    }
    
    protected String destructMethod(){
	return "null";
    }

    public bosAssociationImpl()  {
	super();
    }

    public void setStackTrace(String s)
	throws Exception {
	if (ms != null)
	    ms.setStackTrace(s);
    }

    /**
     * Adopts the session only if none is held. A held session wins over the argument.
     */
    public void setStackTrace(MatrixSession matrixsession, String s)
	throws Exception, RemoteException {
	if (ms == null)
	    ms = matrixsession;
	if (ms != null)
	    ms.setStackTrace(s);
    }

    public String getStackTrace()
	throws Exception {
	if (ms == null)
	    return "";
	return ms.getStackTrace();
    }
    
    public boolean getOriginTrace()
	throws Exception {
	if (ms == null)
	    return false;
	return ms.getOriginTrace();
    }

    /**
     * Held per instance, not per session, so it survives across calls and sessions on this object.
     */
    private String XMLStackTrace = "";
    public String getXMLStackTrace()
	throws Exception, RemoteException {
	return XMLStackTrace;
    }

    public void setXMLStackTrace(String s)
	throws Exception, RemoteException {
	XMLStackTrace = s;
    }

    private boolean isXML = false;
    public boolean getXML()
	throws Exception, RemoteException {
	return isXML;
    }

    public void setXML(boolean isXml)
	throws Exception, RemoteException {
	isXML = isXml;
    }

/**
* Description:
* An open method
*
* @param matrixsession MatrixSession
* @param s String
* @return bosAssociationAttrbSt
* @throws java.lang.Exception
*/
    public bosAssociationAttrbSt open(MatrixSession matrixsession, 
			String s)
	throws java.lang.Exception, RemoteException {
	// Must come first: getOriginTrace and setStackTrace read this field, and getOriginTrace
	// reports false while it is null.
	this.ms = matrixsession;
	String s1 = null;
	if (getOriginTrace())
     {
	    if (getXML())
	    	s1 = getXMLStackTrace();
	    else
	    s1 = StackTrace.get();
		setStackTrace(s1);
	 }
	else
	    setStackTrace("");
	bosAssociationAttrbSt bosassociationattrbst;
	try {
	
	// This local shadows the session field ms for the rest of the block. Plain ms below means the
	// serializer; the stack-trace helpers still use the field.
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(s);
		
    // The non-JNI path feeds the dispatch's returned bytes back into the serializer. The JNI path
    // ignores the return value and calls reset() with no argument before decoding.
    if (!matrixsession.getJNI()){
		ms.reset(kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"open" + ".bosAssociation",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"open" + ".bosAssociation",ms.scan(),false);
	
		ms.reset();
    }

		bosassociationattrbst = new bosAssociationAttrbSt(ms);
	    }
	    
	    catch(Exception exception)
		{
		    // The trace is cleared on failure too, so a failed call leaves no stale trace on the
		    // session. The exception is then rethrown unchanged.
		    if (getOriginTrace())
		    setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return bosassociationattrbst;
    }

/**
* Description:
* An list method
*
* @param matrixsession MatrixSession
* @param flag boolean
* @return String[]
* @throws java.lang.Exception
*/
    public String[] list(MatrixSession matrixsession, 
			boolean flag)
	throws java.lang.Exception, RemoteException {
	// Same sequence as open: record the session, set or clear the trace, then dispatch
	// "list.bosAssociation".
	this.ms = matrixsession;
	String s = null;
	if (getOriginTrace())
	{
	    if (getXML())
		s = getXMLStackTrace();
	    else
	    s = StackTrace.get();
		setStackTrace(s);
	}
	else
	    setStackTrace("");
	String as[];
	try { 
	    
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeBoolean(flag);
		
    if (!matrixsession.getJNI()){
		ms.reset(kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"list" + ".bosAssociation",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"list" + ".bosAssociation",ms.scan(),false);
	
		ms.reset();
    }
 		 as = bosArrays.bosStringArray(ms);
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
			setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return as;
    }

/**
* Description:
* An getPeopleInAssociation method
*
* @param matrixsession MatrixSession
* @param s String
* @param flag boolean
* @return String[]
* @throws java.lang.Exception
*/
    public String[] getPeopleInAssociation(MatrixSession matrixsession, 
		String s, 
		boolean flag)
	throws java.lang.Exception, RemoteException {
	// Arguments are written as String then boolean; the receiving side must read them in that
	// order.
	this.ms = matrixsession;
	String s1 = null;
	if (getOriginTrace())
	{if (getXML())
		s1 = getXMLStackTrace();
	    else
	    s1 = StackTrace.get();
		setStackTrace(s1);
	}
	else
	    setStackTrace("");
	String as[];
	try{
	
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(s);
	ms.encodeBoolean(flag);
		
    if (!matrixsession.getJNI()){
		ms.reset(kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"getPeopleInAssociation" + ".bosAssociation",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"getPeopleInAssociation" + ".bosAssociation",ms.scan(),false);
	
		ms.reset();
    }

		 as = bosArrays.bosStringArray(ms);
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
			setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return as;
    }
}
