/*
 * Wraps a relationship query iterator that is addressed by getIor() and driven through kernel
 * dispatch names ending in ".bosRelationshipQueryIterator". Every call builds a new
 * MatrixSerializable from the context and IOR, plus any arguments, and dispatches it. It then
 * reads the reply either from the returned bytes or from the reset buffer, depending on the
 * session's JNI mode. Stack-trace handling brackets each call when the attached session has origin
 * tracing enabled. Allocation and freeing go through encodeArgs and destructMethod, which read the
 * one-entry args array set by the page-size constructor.
 */
package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.StackTrace;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosQuerySt;
import com.calnera.jdl.bosRelationshipQueryIterator;
import com.calnera.jdl.bosSelectObjectsDataSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.rmi.RemoteException;

public class bosRelationshipQueryIteratorImpl extends bosErrorObjectImpl implements bosRelationshipQueryIterator {
    /**
     * Produces a method name only for a one-entry args array. Any other shape, or null, yields
     * null with nothing encoded into the buffer parameter, which hides the session field of the
     * same name.
     */
    protected String encodeArgs(MatrixSerializable ms) throws Exception {
        String method = null;
        if(args != null) {
            switch(args.length) {
                case 1:
                    method = "allocRelationshipQueryIterator.bosInterface";
                    // For example, a page size of 25 is held as "25" and written back as the short
                    // 25.
                    ms.encodeShort(Short.valueOf(args[0]));
                    break;
            }
         }
        return method;
    }

    protected String destructMethod() {
        return "freeRelationshipQueryIterator.bosInterface";
    }

    /**
     * Sets no session here. One can be attached later through the two-argument setStackTrace, as
     * long as ms is still null.
     */
    public bosRelationshipQueryIteratorImpl(MatrixKernel k) throws RemoteException {
        super(k);
    }
    /**
     * Stores the page size as a string in args for encodeArgs to decode.
     */
    public bosRelationshipQueryIteratorImpl(MatrixSession s, MatrixKernel k, short pageSize) throws Exception, RemoteException {
        super(k);
        ms = s;
        args = new String[1];
        // Stores the value by string concatenation, so any short, negatives included, parses back
        // through Short.valueOf without error.
        args[0] = "" + pageSize;
    }
    /**
     * Drops the trace silently when no session is attached.
     */
    public void setStackTrace(String stackTrace) throws Exception {
        if(ms != null) {
            ms.setStackTrace(stackTrace);
        }
    }
    /**
     * Keeps an already attached session rather than replacing it with the argument.
     */
    public void setStackTrace(MatrixSession session, String stackTrace) throws Exception, RemoteException {
        if(ms == null) ms = session;
        if(ms != null) {
            ms.setStackTrace(stackTrace);
        }
    }
    public String getStackTrace() throws Exception {
        return ms == null ? "" : ms.getStackTrace();
    }
    /**
     * Reports false without a session, which turns off all trace setting and clearing below.
     */
    public boolean getOriginTrace() throws Exception {
        return ms == null ? false : ms.getOriginTrace();
    }

    /**
     * Keeps the per-proxy XML trace, sent in place of StackTrace.get() when isXML is true and
     * tracing is on.
     */
    private String XMLStackTrace = "";
    public String getXMLStackTrace() throws Exception, RemoteException {
        return XMLStackTrace;
    }
    public void setXMLStackTrace(String xml) throws Exception, RemoteException {
        XMLStackTrace = xml;
    }

    private boolean isXML = false;
    public boolean getXML() throws Exception, RemoteException {
        return isXML;
    }
    public void setXML(boolean flag) throws Exception, RemoteException {
        isXML = flag;
    } 


    public short get_pageSize() throws Exception, RemoteException {
        if(getOriginTrace())
            setStackTrace(getXML() ? getXMLStackTrace() : StackTrace.get());
        else setStackTrace("");
        short get_pageSize_rc;
        try {
            MatrixSerializable mpo = new MatrixSerializable();
             mpo.encodeByteArray(getCntx()); // Context
             mpo.encodeByteArray(getIor()); // Pointer to bosRelationshipQueryIterator

            // Discards the dispatch result on the JNI or no-session path and decodes from the
            // reset buffer. The other path loads the returned bytes into mpo before the decode.
            if(ms == null || ms.getJNI()) {
                kernel.doStatefulDispatch(ms, "get_pageSize.bosRelationshipQueryIterator", mpo.scan(), false);
                mpo.reset();
            } else {
                mpo.reset(kernel.doStatefulDispatch(ms, "get_pageSize.bosRelationshipQueryIterator", mpo.scan(), true));
            }
            get_pageSize_rc = mpo.decodeShort(); // Page size
        } catch (Exception e) {
            // Clears a trace set for this call before the exception propagates, but only if
            // tracing is still on.
            if(getOriginTrace())
                setStackTrace("");
            throw e;
        }
        if(getOriginTrace())
            setStackTrace("");
        return get_pageSize_rc;
    }

    public bosSelectObjectsDataSt start(bosQuerySt nextQuery, String[] lstClassSymbolic, String[] outputAttrs) throws Exception, RemoteException {
        if(getOriginTrace())
            setStackTrace(getXML() ? getXMLStackTrace() : StackTrace.get());
        else setStackTrace("");
        bosSelectObjectsDataSt start_rc;
        try {
            MatrixSerializable mpo = new MatrixSerializable();
             mpo.encodeByteArray(getCntx()); // Context
             mpo.encodeByteArray(getIor()); // Pointer to bosRelationshipQueryIterator
             // Encodes the query first, then two string arrays, after the context and IOR.
             nextQuery.encode(mpo);
            bosArrays.bosStringArray(mpo, lstClassSymbolic);
            bosArrays.bosStringArray(mpo, outputAttrs);

            if(ms == null || ms.getJNI()) {
                kernel.doStatefulDispatch(ms, "start.bosRelationshipQueryIterator", mpo.scan(), false);
                mpo.reset();
            } else {
                mpo.reset(kernel.doStatefulDispatch(ms, "start.bosRelationshipQueryIterator", mpo.scan(), true));
            }
            start_rc = new bosSelectObjectsDataSt(mpo); // bosSelectObjectsDataSt object
        } catch (Exception e) {
            if(getOriginTrace())
                setStackTrace("");
            throw e;
        }
        if(getOriginTrace())
            setStackTrace("");
        return start_rc;
    }

    /**
     * Sends no arguments beyond the context and IOR, and builds its result the same way start
     * does.
     */
    public bosSelectObjectsDataSt next() throws Exception, RemoteException {
        if(getOriginTrace())
            setStackTrace(getXML() ? getXMLStackTrace() : StackTrace.get());
        else setStackTrace("");
        bosSelectObjectsDataSt next_rc;
        try {
            MatrixSerializable mpo = new MatrixSerializable();
             mpo.encodeByteArray(getCntx()); // Context
             mpo.encodeByteArray(getIor()); // Pointer to bosRelationshipQueryIterator

            if(ms == null || ms.getJNI()) {
                kernel.doStatefulDispatch(ms, "next.bosRelationshipQueryIterator", mpo.scan(), false);
                mpo.reset();
            } else {
                mpo.reset(kernel.doStatefulDispatch(ms, "next.bosRelationshipQueryIterator", mpo.scan(), true));
            }
            next_rc = new bosSelectObjectsDataSt(mpo); // bosSelectObjectsDataSt object
        } catch (Exception e) {
            if(getOriginTrace())
                setStackTrace("");
            throw e;
        }
        if(getOriginTrace())
            setStackTrace("");
        return next_rc;
    }

}
