/*
 * Forwards association calls to a kernel as stateless dispatches named like "open.bosAssociation"
 * and manages a stack trace stored on the session. Each call first stores its session in the
 * inherited ms field. When that session reports origin tracing, the call sets the trace to either
 * the XML trace held here or StackTrace.get(); otherwise it clears the trace. Arguments are
 * encoded into a fresh buffer, the reply is decoded from that buffer, and the trace is cleared
 * again on success or failure.
 */
package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.StackTrace;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosAssociation;
import com.calnera.jdl.bosAssociationAttrbSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.rmi.RemoteException;

public class bosAssociationImpl  extends bosErrorObjectImpl implements bosAssociation  {

    public bosAssociationImpl(MatrixKernel mxkernel) throws java.rmi.RemoteException {
	super(mxkernel);
    }
    
    /**
     * Returns the four-character text "null", not a null reference.
     */
    protected String encodeArgs(MatrixSerializable ms) throws Exception {
	return "null";
    }
    
    protected String destructMethod(){
	return "null";
    }

    public bosAssociationImpl()  {
	super();
    }

    public void setStackTrace(String trace)
	throws Exception {
	if (ms != null)
	    ms.setStackTrace(trace);
    }

    /**
     * Adopts the given session only when none is held yet, so this method never replaces an
     * existing session.
     */
    public void setStackTrace(MatrixSession session, String trace)
	throws Exception, RemoteException {
	if (ms == null)
	    ms = session;
	if (ms != null)
	    ms.setStackTrace(trace);
    }

    /**
     * With no session held, reports an empty trace instead of failing.
     */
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
     * Per-instance trace that is sent instead of StackTrace.get() when isXML is true; it starts
     * empty.
     */
    private String XMLStackTrace = "";
    public String getXMLStackTrace()
	throws Exception, RemoteException {
	return XMLStackTrace;
    }

    public void setXMLStackTrace(String xml)
	throws Exception, RemoteException {
	XMLStackTrace = xml;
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
* @param session MatrixSession
* @param name String
* @return bosAssociationAttrbSt
* @throws java.lang.Exception
*/
    public bosAssociationAttrbSt open(MatrixSession session, 
			String name)
	throws java.lang.Exception, RemoteException {
	this.ms = session;
	String trace = null;
	if (getOriginTrace())
     {
	    if (getXML())
	    	trace = getXMLStackTrace();
	    else
	    trace = StackTrace.get();
		setStackTrace(trace);
	 }
	else
	    setStackTrace("");
	bosAssociationAttrbSt attrb;
	try {
	
	// Inside the try block this local buffer shadows the inherited ms session field, while the
	// setStackTrace calls outside the block still reach the session.
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(name);
		
    // Non-JNI sessions get the reply back from doStatelessDispatch and reload the buffer with it;
    // JNI sessions ignore the return value and only reset the buffer before decoding.
    if (!session.getJNI()){
		ms.reset(kernel.doStatelessDispatch(session,session.getSessionId(),
			"open" + ".bosAssociation",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(session,session.getSessionId(),
			"open" + ".bosAssociation",ms.scan(),false);
	
		ms.reset();
    }

		attrb = new bosAssociationAttrbSt(ms);
	    }
	    
	    catch(Exception exception)
		{
		    // Clears the trace before rethrowing, so a failed call does not leave its trace set on
		    // the session.
		    if (getOriginTrace())
		    setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return attrb;
    }

/**
* Description:
* An list method
*
* @param session MatrixSession
* @param flag boolean
* @return String[]
* @throws java.lang.Exception
*/
    public String[] list(MatrixSession session, 
			boolean flag)
	throws java.lang.Exception, RemoteException {
	this.ms = session;
	String trace = null;
	if (getOriginTrace())
	{
	    if (getXML())
		trace = getXMLStackTrace();
	    else
	    trace = StackTrace.get();
		setStackTrace(trace);
	}
	else
	    setStackTrace("");
	String names[];
	try { 
	    
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeBoolean(flag);
		
    if (!session.getJNI()){
		ms.reset(kernel.doStatelessDispatch(session,session.getSessionId(),
			"list" + ".bosAssociation",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(session,session.getSessionId(),
			"list" + ".bosAssociation",ms.scan(),false);
	
		ms.reset();
    }
 		 // Decodes a string array from the reply; list and getPeopleInAssociation differ only in
 		 // the arguments they encode and the dispatch name.
 		 names = bosArrays.bosStringArray(ms);
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
			setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return names;
    }

/**
* Description:
* An getPeopleInAssociation method
*
* @param session MatrixSession
* @param name String
* @param flag boolean
* @return String[]
* @throws java.lang.Exception
*/
    public String[] getPeopleInAssociation(MatrixSession session, 
		String name, 
		boolean flag)
	throws java.lang.Exception, RemoteException {
	this.ms = session;
	String trace = null;
	if (getOriginTrace())
	{if (getXML())
		trace = getXMLStackTrace();
	    else
	    trace = StackTrace.get();
		setStackTrace(trace);
	}
	else
	    setStackTrace("");
	String people[];
	try{
	
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(name);
	ms.encodeBoolean(flag);
		
    if (!session.getJNI()){
		ms.reset(kernel.doStatelessDispatch(session,session.getSessionId(),
			"getPeopleInAssociation" + ".bosAssociation",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(session,session.getSessionId(),
			"getPeopleInAssociation" + ".bosAssociation",ms.scan(),false);
	
		ms.reset();
    }

		 people = bosArrays.bosStringArray(ms);
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
			setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return people;
    }
}
