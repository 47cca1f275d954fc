package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * The kernel's MQL engine, run for the session passed to each call.
 */
public interface bosMQLCommand extends bosErrorObject {

    public bosMQLResultSt executeCmd(MatrixSession ms, String command, boolean setTermination, boolean setTrigger,
            boolean setDBPasswordPrompt) throws Exception, RemoteException;

    /** Runs format with $1, $2, ... replaced by the arguments. */
    public bosMQLResultSt executeCmdWithFormat(MatrixSession ms, boolean setTermination, boolean setTrigger,
            boolean setDBPasswordPrompt, String format, String[] args) throws Exception, RemoteException;

    /** Passes the text to the caller of the MQL command running for the session. */
    public void stringToMyCaller(MatrixSession ms, String text) throws Exception, RemoteException;
}
