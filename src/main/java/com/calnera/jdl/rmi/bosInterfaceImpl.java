/*
 * Forwards the kernel interface's calls for one session over the kernel binding. Each method
 * records the session in ms, writes its arguments into a fresh MatrixSerializable in a fixed
 * order, and dispatches it as "name.bosInterface" under a session or context id. It then wraps the
 * reply in the matching result type. The write order is the request layout the kernel reads back,
 * so reordering or adding an encode call changes what it receives. MQL commands and relationship
 * iterators are built here without sending any request.
 */
package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosClientTaskSt;
import com.calnera.jdl.bosContext;
import com.calnera.jdl.bosInterface;
import com.calnera.jdl.bosMQLCommand;
import com.calnera.jdl.bosMQLResultSt;
import com.calnera.jdl.bosQuerySt;
import com.calnera.jdl.bosRelationshipQueryIterator;
import com.calnera.jdl.bosSelectObjectsDataSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

/**
 * Client side of the kernel's entry point for one session. Calls are dispatched statelessly as
 * "method.bosInterface" for the id of the session passed to them.
 */
public class bosInterfaceImpl extends bosErrorObjectImpl implements bosInterface {

    public bosInterfaceImpl(MatrixSession session, MatrixKernel kernel) {
        super(kernel);
        ms = session;
    }

    protected String encodeArgs(MatrixSerializable m) {
        return null;
    }

    protected String destructMethod() {
        return null;
    }

    /** Dispatched for the given id; the context keeps that id for all its calls. */
    public bosContext allocExternalContext(MatrixSession session, String id, String trace) throws Exception {
        // The request goes to the caller's id, not session.getSessionId(), and the returned
        // context keeps that id so that freeContext can address it later. A null trace is still
        // sent, encoded as length -1.
        ms = session;
        MatrixSerializable m = new MatrixSerializable();
        m.encodeString(trace);
        dispatch(id, "allocExternalContext.bosInterface", m);
        return new bosContextImpl(session, kernel, id);
    }

    public void freeContext(MatrixSession session, bosContext context) throws Exception {
        ms = session;
        // The cast requires a context made by allocExternalContext; any other bosContext
        // implementation throws ClassCastException here before anything is sent.
        dispatch(((bosContextImpl) context).id, "freeContext.bosInterface", new MatrixSerializable());
    }

    /** The MQL engine needs no kernel object: the commands run for the session of each call. */
    public bosMQLCommand allocMQLCommand(MatrixSession session) {
        return new bosMQLCommandImpl(kernel);
    }

    /**
     * There is nothing to release, because allocMQLCommand sends no request.
     */
    public void freeMQLCommand(MatrixSession session, bosMQLCommand command) {
    }

    /** The iterator allocates its kernel object on first use. */
    public bosRelationshipQueryIterator allocRelationshipQueryIterator(MatrixSession session, short pageSize)
            throws Exception {
        // No request is sent here; the session and page size are handed to the iterator.
        return new bosRelationshipQueryIteratorImpl(session, kernel, pageSize);
    }

    public bosSelectObjectsDataSt getSelectRelationshipData(MatrixSession session, String[] ids, String[] selects,
            boolean substituteIndxName) throws Exception {
        ms = session;
        MatrixSerializable m = new MatrixSerializable();
        // The ids and then the selects are written, each as a string array, followed by the flag;
        // bosSelectObjectsDataSt decodes the reply.
        bosArrays.bosStringArray(m, ids);
        bosArrays.bosStringArray(m, selects);
        m.encodeBoolean(substituteIndxName);
        return new bosSelectObjectsDataSt(dispatch(session.getSessionId(), "getSelectRelationshipData.bosInterface", m));
    }

    public bosClientTaskSt[] updateAccessList(MatrixSession session, bosQuerySt query, String[] orderbys,
            short pageSize, String type, String pattern, String mode, boolean replace) throws Exception {
        ms = session;
        MatrixSerializable m = new MatrixSerializable();
        // The query writes its own fields first, so the kernel reads it before the order-by list,
        // page size, type, pattern, mode and flag.
        query.encode(m);
        bosArrays.bosStringArray(m, orderbys);
        m.encodeShort(pageSize);
        m.encodeString(type);
        m.encodeString(pattern);
        m.encodeString(mode);
        m.encodeBoolean(replace);
        return bosArrays.bosClientTaskStArray(dispatch(session.getSessionId(), "updateAccessList.bosInterface", m));
    }

    public bosMQLResultSt invokeClass(MatrixSession session, String className, String[] constructorArgs,
            String methodName, String[] methodArgs, boolean local) throws Exception {
        ms = session;
        MatrixSerializable m = new MatrixSerializable();
        m.encodeString(className);
        bosArrays.bosStringArray(m, constructorArgs);
        m.encodeString(methodName);
        bosArrays.bosStringArray(m, methodArgs);
        m.encodeBoolean(local);
        // The reply is decoded as an MQL result, the same type the MQL command methods return.
        return new bosMQLResultSt(dispatch(session.getSessionId(), "invokeClass.bosInterface", m));
    }

    public String getTraceTypes(MatrixSession session) throws Exception {
        ms = session;
        // The request carries no arguments, and the reply is read as one string; it is null when
        // the kernel sends length -1.
        return dispatch(session.getSessionId(), "getTraceTypes.bosInterface", new MatrixSerializable()).decodeString();
    }
}
