/*
 * Forwards attribute-type requests (opening one by name, fetching its dimension and listing names)
 * to the kernel as stateless dispatches suffixed ".bosAttributeType". It keeps the same
 * stack-trace protocol as bosAssociationImpl. The session passed to each call becomes the ms
 * field, its origin-trace flag decides whether a trace is set before dispatch, and the trace is
 * reset to an empty string after the reply is decoded or an exception escapes. The XML trace and
 * the isXML flag live on this instance, not on the session.
 */
package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.StackTrace;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosAttributeType;
import com.calnera.jdl.bosAttributeTypeAttrbSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.rmi.RemoteException;

public class bosAttributeTypeImpl  extends bosErrorObjectImpl implements bosAttributeType  {

    public bosAttributeTypeImpl(MatrixKernel mxkernel) throws java.rmi.RemoteException {
	super(mxkernel);
    }
    
    protected String encodeArgs(MatrixSerializable ms) throws Exception {
	return "null";
    }
    
    protected String destructMethod(){
	return "null";
    }

    public bosAttributeTypeImpl()  {
	super();
    }

    public void setStackTrace(String trace)
	throws Exception {
	if (ms != null)
	    ms.setStackTrace(trace);
    }

    /**
     * Falls back to the given session only if no session has been stored yet, for example before
     * any request method has run.
     */
    public void setStackTrace(MatrixSession session, String trace)
	throws Exception, RemoteException {
	if (ms == null)
	    ms = session;
	if (ms != null)
	    ms.setStackTrace(trace);
    }

    public String getStackTrace()
	throws Exception {
	if (ms == null)
	    return "";
	return ms.getStackTrace();
    }

    /**
     * Returns false without a session, so no trace is built or sent.
     */
    public boolean getOriginTrace()
	throws Exception {
	if (ms == null)
	    return false;
	return ms.getOriginTrace();
    }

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

    public bosAttributeTypeAttrbSt open(MatrixSession session, 
			String name)
	throws java.lang.Exception, RemoteException {
	// The session is stored before getOriginTrace is called, so the flag is read from this call's
	// session rather than a previous one.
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
	bosAttributeTypeAttrbSt attrb;
	try {
	
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(name);
		
    if (!session.getJNI()){
		ms.reset(kernel.doStatelessDispatch(session,session.getSessionId(),
			"open" + ".bosAttributeType",ms.scan(),true));
    }
    else{
		// For JNI sessions the returned reply is discarded; the buffer is only reset and then
		// decoded.
		kernel.doStatelessDispatch(session,session.getSessionId(),
			"open" + ".bosAttributeType",ms.scan(),false);
	
		ms.reset();
    }

		attrb = new bosAttributeTypeAttrbSt(ms);
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
		    setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return attrb;
    }

    public String getDimension(MatrixSession session, 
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
	String dimension;
	try {
	
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(name);
		
    if (!session.getJNI()){
		ms.reset(kernel.doStatelessDispatch(session,session.getSessionId(),
			"getDimension" + ".bosAttributeType",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(session,session.getSessionId(),
			"getDimension" + ".bosAttributeType",ms.scan(),false);
	
		ms.reset();
    }

		// The dimension reply is a single string decoded from the buffer.
		dimension = ms.decodeString();
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
			setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return dimension;
    }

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
			"list" + ".bosAttributeType",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(session,session.getSessionId(),
			"list" + ".bosAttributeType",ms.scan(),false);
	
		ms.reset();
    }

 		 names = bosArrays.bosStringArray(ms);
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
			setStackTrace("");
		    throw exception;
		}
	    
	    // Clearing only when origin tracing is on is enough, because otherwise the trace was
	    // already set to an empty string before dispatch.
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return names;
    }
}
