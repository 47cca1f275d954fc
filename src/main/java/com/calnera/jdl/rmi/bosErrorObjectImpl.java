package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.StackTrace;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.nio.charset.StandardCharsets;

/**
 * Client-side base of the kernel's remote objects: the session and kernel they use, the stack
 * trace that goes with each request, and the kernel object (IOR) of a stateful one, allocated on
 * first use and freed through {@link #free()}.
 */
public abstract class bosErrorObjectImpl {

    protected MatrixSession ms;
    protected MatrixKernel kernel;
    /** The allocation arguments, as text for encodeArgs. */
    protected String[] args;

    private byte[] ior;
    private String XMLStackTrace = "";
    private boolean isXML = false;

    public bosErrorObjectImpl(MatrixKernel kernel) {
        this.kernel = kernel;
    }

    public bosErrorObjectImpl() {
    }

    /** Writes the allocation arguments; returns the method that allocates the kernel object. */
    protected abstract String encodeArgs(MatrixSerializable ms) throws Exception;

    /** The method that frees the kernel object. */
    protected abstract String destructMethod();

    /** The kernel context of the session: its session id; empty without a session. */
    public byte[] getCntx() {
        return ms == null ? new byte[0] : ms.getSessionId().getBytes(StandardCharsets.UTF_8);
    }

    /** The kernel object, allocated with the context and the args on first use. */
    public byte[] getIor() throws Exception {
        if (ior == null) {
            MatrixSerializable m = new MatrixSerializable();
            m.encodeByteArray(getCntx());
            String method = encodeArgs(m);
            ior = dispatch(null, method, m).decodeByteArray();
        }
        return ior;
    }

    /** Frees the kernel object, if one was allocated. */
    public void free() throws Exception {
        if (ior != null) {
            MatrixSerializable m = new MatrixSerializable();
            m.encodeByteArray(getCntx());
            m.encodeByteArray(ior);
            ior = null;
            dispatch(null, destructMethod(), m);
        }
    }

    /**
     * Sends the request and returns it, reset to read the reply: for a JNI session (or none) the
     * reply the kernel left for this thread, otherwise the bytes the dispatch returned. With a
     * session id the dispatch is stateless, setting the session's stack trace before and clearing
     * it after, as the calls of the subclasses do; without one it is stateful and leaves the trace
     * alone, as it runs inside such a call.
     */
    protected MatrixSerializable dispatch(String sessionId, String method, MatrixSerializable request) throws Exception {
        boolean stateless = sessionId != null;
        if (stateless)
            setStackTrace(getOriginTrace() ? (getXML() ? getXMLStackTrace() : StackTrace.get()) : "");
        try {
            boolean jni = ms == null || ms.getJNI();
            byte[] reply = stateless
                    ? kernel.doStatelessDispatch(ms, sessionId, method, request.scan(), !jni)
                    : kernel.doStatefulDispatch(ms, method, request.scan(), !jni);
            if (jni)
                request.reset();
            else
                request.reset(reply);
            return request;
        } finally {
            if (stateless && getOriginTrace())
                setStackTrace("");
        }
    }

    public void setStackTrace(String s) throws Exception {
        if (ms != null)
            ms.setStackTrace(s);
    }

    /** Adopts the session only if none is held. */
    public void setStackTrace(MatrixSession session, String s) throws Exception {
        if (ms == null)
            ms = session;
        if (ms != null)
            ms.setStackTrace(s);
    }

    public String getStackTrace() throws Exception {
        return ms == null ? "" : ms.getStackTrace();
    }

    public boolean getOriginTrace() throws Exception {
        return ms == null ? false : ms.getOriginTrace();
    }

    public String getXMLStackTrace() throws Exception {
        return XMLStackTrace;
    }

    public void setXMLStackTrace(String s) throws Exception {
        XMLStackTrace = s;
    }

    public boolean getXML() throws Exception {
        return isXML;
    }

    public void setXML(boolean isXml) throws Exception {
        isXML = isXml;
    }
}
