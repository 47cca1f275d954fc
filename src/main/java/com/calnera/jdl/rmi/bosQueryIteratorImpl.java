/*
 * Acts as a client-side proxy for a query iterator referenced by getIor(). Each query call packs
 * the context bytes and that IOR into a fresh MatrixSerializable buffer, sends it through
 * kernel.doStatefulDispatch under an "<operation>.bosQueryIterator" name, and decodes the reply
 * from the same buffer. When origin tracing is on, the session's stack trace is set before the
 * call and cleared after it. The page-size constructor fills args, which encodeArgs turns into the
 * allocation request, and destructMethod names the matching free call. The session field ms is
 * shared by every method: with no session, tracing is off and traces are dropped.
 */
package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.StackTrace;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosQueryIterator;
import com.calnera.jdl.bosQuerySt;
import com.calnera.jdl.bosSelectObjectsDataSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.rmi.RemoteException;

public class bosQueryIteratorImpl extends bosErrorObjectImpl implements bosQueryIterator {
    /**
     * Returns the allocation method name only when args holds exactly one entry. With args null or
     * of any other length, it returns null and writes nothing. The parameter ms is the request
     * buffer here and shadows the session field.
     */
    protected String encodeArgs(MatrixSerializable ms) throws Exception {
        String method = null;
        if(args != null) {
            switch(args.length) {
                case 1:
                    method = "allocQueryIterator.bosInterface";
                    // Parses back the decimal string stored by the constructor: a page size of 25
                    // is kept as "25", which is encoded again as short 25.
                    ms.encodeShort(Short.valueOf(args[0]));
                    break;
            }
         }
        return method;
    }

    /**
     * Names the free call that pairs with the allocation name returned by encodeArgs.
     */
    protected String destructMethod() {
        return "freeQueryIterator.bosInterface";
    }

    /**
     * Assigns neither ms nor args. A session can still be attached later through
     * setStackTrace(session, trace).
     */
    public bosQueryIteratorImpl(MatrixKernel k) throws RemoteException {
        super(k);
    }
    /**
     * Keeps the page size as a string in args so encodeArgs can rebuild it.
     */
    public bosQueryIteratorImpl(MatrixSession s, MatrixKernel k, short pageSize) throws Exception, RemoteException {
        super(k);
        ms = s;
        args = new String[1];
        // Every short value survives the round trip. For example, -1 becomes "-1" and
        // Short.valueOf turns it back into -1, so the parse in encodeArgs cannot fail on a value
        // stored here.
        args[0] = "" + pageSize;
    }
    public void setStackTrace(String stackTrace) throws Exception {
        if(ms != null) {
            ms.setStackTrace(stackTrace);
        }
    }
    /**
     * Adopts the given session only when none is set. An existing session is kept and receives the
     * trace instead.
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
     * Treats tracing as off whenever no session is attached, so every call below then skips the
     * trace clearing.
     */
    public boolean getOriginTrace() throws Exception {
        return ms == null ? false : ms.getOriginTrace();
    }

    /**
     * Holds the XML trace text and the isXML flag on this proxy, not on the session. They only
     * choose what text is sent when origin tracing is on.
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


    /**
     * With origin tracing on, the session trace becomes the stored XML text if isXML is set,
     * otherwise the Java stack from StackTrace.get(). With tracing off, it is set to "".
     */
    public short get_pageSize() throws Exception, RemoteException {
        if(getOriginTrace())
            setStackTrace(getXML() ? getXMLStackTrace() : StackTrace.get());
        else setStackTrace("");
        short get_pageSize_rc;
        try {
            MatrixSerializable mpo = new MatrixSerializable();
             mpo.encodeByteArray(getCntx()); // Context
             mpo.encodeByteArray(getIor()); // Pointer to bosQueryIterator

            // With no session, or when the session reports JNI, the dispatch's return value is
            // discarded, and mpo is only reset before decoding, with false as the last argument.
            // Otherwise the returned bytes are loaded into mpo through reset(bytes), with true
            // passed.
            if(ms == null || ms.getJNI()) {
                kernel.doStatefulDispatch(ms, "get_pageSize.bosQueryIterator", mpo.scan(), false);
                mpo.reset();
            } else {
                mpo.reset(kernel.doStatefulDispatch(ms, "get_pageSize.bosQueryIterator", mpo.scan(), true));
            }
            get_pageSize_rc = mpo.decodeShort(); // Page size
        } catch (Exception e) {
            // Clears the trace before rethrowing, so a failed call does not leave its trace on the
            // session. This happens only when tracing is on, because the off case already set "".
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
             mpo.encodeByteArray(getIor()); // Pointer to bosQueryIterator
             // Writes the request in this order: context, IOR, the query's own encoding, the
             // class-symbolic names, then the output attribute names.
             nextQuery.encode(mpo);
            bosArrays.bosStringArray(mpo, lstClassSymbolic);
            bosArrays.bosStringArray(mpo, outputAttrs);

            if(ms == null || ms.getJNI()) {
                kernel.doStatefulDispatch(ms, "start.bosQueryIterator", mpo.scan(), false);
                mpo.reset();
            } else {
                mpo.reset(kernel.doStatefulDispatch(ms, "start.bosQueryIterator", mpo.scan(), true));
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
     * Sends only the context and IOR, with no query arguments, and decodes the same result type as
     * start.
     */
    public bosSelectObjectsDataSt next() throws Exception, RemoteException {
        if(getOriginTrace())
            setStackTrace(getXML() ? getXMLStackTrace() : StackTrace.get());
        else setStackTrace("");
        bosSelectObjectsDataSt next_rc;
        try {
            MatrixSerializable mpo = new MatrixSerializable();
             mpo.encodeByteArray(getCntx()); // Context
             mpo.encodeByteArray(getIor()); // Pointer to bosQueryIterator

            if(ms == null || ms.getJNI()) {
                kernel.doStatefulDispatch(ms, "next.bosQueryIterator", mpo.scan(), false);
                mpo.reset();
            } else {
                mpo.reset(kernel.doStatefulDispatch(ms, "next.bosQueryIterator", mpo.scan(), true));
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
