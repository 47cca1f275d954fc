package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * Entry point to the kernel for one session: allocates its contexts, MQL commands and iterators,
 * and runs the calls that need no object of their own.
 */
public interface bosInterface extends bosErrorObject {

    /** The kernel context with the given id (a session id), allocated if it does not exist yet. */
    public bosContext allocExternalContext(MatrixSession ms, String id, String trace) throws Exception, RemoteException;

    /** Releases the context handle; the kernel context stays unless it was logged out. */
    public void freeContext(MatrixSession ms, bosContext context) throws Exception, RemoteException;

    public bosMQLCommand allocMQLCommand(MatrixSession ms) throws Exception, RemoteException;

    public void freeMQLCommand(MatrixSession ms, bosMQLCommand command) throws Exception, RemoteException;

    /** An iterator with the given page size, allocated in the kernel on first use. */
    public bosRelationshipQueryIterator allocRelationshipQueryIterator(MatrixSession ms, short pageSize) throws Exception, RemoteException;

    /** The selects of the given connections, in id order. */
    public bosSelectObjectsDataSt getSelectRelationshipData(MatrixSession ms, String[] ids, String[] selects,
            boolean substituteIndxName) throws Exception, RemoteException;

    /** Runs the query and hands the ids found to method pattern of program type. */
    public bosClientTaskSt[] updateAccessList(MatrixSession ms, bosQuerySt query, String[] orderbys, short pageSize,
            String type, String pattern, String mode, boolean replace) throws Exception, RemoteException;

    /** Runs a program for the session. */
    public bosMQLResultSt invokeClass(MatrixSession ms, String className, String[] constructorArgs, String methodName,
            String[] methodArgs, boolean local) throws Exception, RemoteException;

    /** The trace types switched on, as text. */
    public String getTraceTypes(MatrixSession ms) throws Exception, RemoteException;
}
