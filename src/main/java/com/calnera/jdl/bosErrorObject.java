package com.calnera.jdl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Base of the kernel's remote objects: the caller's stack trace that goes with each request.
 */
public interface bosErrorObject extends Remote {

    /** Sets the caller's stack trace on the session. */
    public void setStackTrace(String trace) throws Exception, RemoteException;

    /** As setStackTrace(String), adopting the session when none is held yet. */
    public void setStackTrace(MatrixSession ms, String trace) throws Exception, RemoteException;

    /** The stack trace set on the session; "" without a session. */
    public String getStackTrace() throws Exception, RemoteException;

    /** Whether the session sends origin traces; false without a session. */
    public boolean getOriginTrace() throws Exception, RemoteException;

    public String getXMLStackTrace() throws Exception, RemoteException;

    public void setXMLStackTrace(String XMLStackTrace) throws Exception, RemoteException;

    /** Whether the XML stack trace is sent in place of the Java one. */
    public boolean getXML() throws Exception, RemoteException;

    public void setXML(boolean isXML) throws Exception, RemoteException;
}
