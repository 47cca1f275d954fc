package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.StackTrace;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosAttributeType;
import com.calnera.jdl.bosAttributeTypeAttrbSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.rmi.RemoteException;

/**
 * RMI-side implementation for attribute types, following the same call pattern as
 * bosAssociationImpl, with dispatch names ending in ".bosAttributeType".
 */
public class bosAttributeTypeImpl  extends bosErrorObjectImpl implements bosAttributeType  {

    public bosAttributeTypeImpl(MatrixKernel mxkernel) throws java.rmi.RemoteException {
	super(mxkernel);
    }
    
    /**
     * Returns the text "null", not a null reference.
     */
    protected String encodeArgs(MatrixSerializable ms) throws Exception {
	String str = "null";
	return str;
    }
    
    protected String destructMethod(){
	return "null";
    }

    public bosAttributeTypeImpl()  {
	super();
    }

    public void setStackTrace(String s)
	throws Exception {
	if (ms != null)
	    ms.setStackTrace(s);
    }

    /**
     * Takes the passed session only when none is held yet.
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
     * Per-instance state, shared by every call made through this object.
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

    public bosAttributeTypeAttrbSt open(MatrixSession matrixsession, 
			String s)
	throws java.lang.Exception, RemoteException {
	// Set before any trace handling, because getOriginTrace returns false while no session is
	// held.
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
	bosAttributeTypeAttrbSt bosattributetypeattrbst;
	try {
	
	// Shadows the session field ms inside this block. setStackTrace in the catch and after the
	// block still acts on the session.
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(s);
		
    // Non-JNI: reload the serializer from the returned bytes. JNI: discard the return value and
    // reset() before decoding.
    if (!matrixsession.getJNI()){
		ms.reset(kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"open" + ".bosAttributeType",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"open" + ".bosAttributeType",ms.scan(),false);
	
		ms.reset();
    }

		bosattributetypeattrbst = new bosAttributeTypeAttrbSt(ms);
	    }
	    
	    catch(Exception exception)
		{
		    if (getOriginTrace())
		    setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return bosattributetypeattrbst;
    }

    /**
     * Single-String request and reply: decodes exactly one String from the reply.
     */
    public String getDimension(MatrixSession matrixsession, 
			String s)
	throws java.lang.Exception, RemoteException {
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
	String s2;
	try {
	
	MatrixSerializable ms = new MatrixSerializable();
	ms.encodeString(s);
		
    if (!matrixsession.getJNI()){
		ms.reset(kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"getDimension" + ".bosAttributeType",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"getDimension" + ".bosAttributeType",ms.scan(),false);
	
		ms.reset();
    }

		s2 = ms.decodeString();
	    }
	    
	    catch(Exception exception)
		{
		    // Clears the trace before rethrowing, matching the success path.
		    if (getOriginTrace())
			setStackTrace("");
		    throw exception;
		}
	    
	    if (getOriginTrace())
		setStackTrace("");
	    
	    return s2;
    }

    /**
     * Sends only the flag and decodes the reply as a String array via bosArrays.
     */
    public String[] list(MatrixSession matrixsession, 
			boolean flag)
	throws java.lang.Exception, RemoteException {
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
			"list" + ".bosAttributeType",ms.scan(),true));
    }
    else{
		kernel.doStatelessDispatch(matrixsession,matrixsession.getSessionId(),
			"list" + ".bosAttributeType",ms.scan(),false);
	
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
