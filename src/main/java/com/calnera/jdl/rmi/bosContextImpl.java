/*
 * Turns each bosContext call into a kernel request. The arguments are written in parameter order
 * into a MatrixSerializable, and the inherited dispatch sends it under this context's id, with the
 * method name plus ".bosContext". The same object comes back positioned on the reply. Getters then
 * decode one value from it or build a reply type such as bosContextSetSt, so each reply is read in
 * a fixed order. With a non-null id, dispatch takes its stateless path, setting the session's
 * stack trace before each call and clearing it afterwards when origin traces are on.
 */
package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.bosActiveVisualsSt;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosClientTaskSt;
import com.calnera.jdl.bosContext;
import com.calnera.jdl.bosContextSetSt;
import com.calnera.jdl.bosNameValueSt;
import com.calnera.jdl.bosStatusSt;
import com.calnera.jdl.bosTransactionInfoSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

import java.util.Map;

/**
 * Client side of a kernel context. Each call is dispatched statelessly as "method.bosContext" for
 * the id the context was allocated with, which stays the same when the session's id changes.
 */
public class bosContextImpl extends bosErrorObjectImpl implements bosContext {

    /** The id the kernel allocated this context under. */
    final String id;

    /**
     * super stores the kernel; the session is set directly on the inherited field, since the base
     * takes only a kernel, and dispatch reads both.
     */
    public bosContextImpl(MatrixSession session, MatrixKernel kernel, String id) {
        super(kernel);
        ms = session;
        this.id = id;
    }

    /**
     * No allocation arguments or method: every call in this class dispatches by id and none uses
     * getIor.
     */
    protected String encodeArgs(MatrixSerializable m) {
        return null;
    }

    protected String destructMethod() {
        return null;
    }

    /**
     * Encodes each string in argument order, so request() with none gives an empty body and
     * request(a, b) puts a before b; callers append further typed values after these.
     */
    private static MatrixSerializable request(String... strings) throws Exception {
        MatrixSerializable m = new MatrixSerializable();
        for (String s : strings)
            m.encodeString(s);
        return m;
    }

    public void set_customData(String customData) throws Exception {
        dispatch(id, "set_customData.bosContext", request(customData));
    }

    public void set_lang(String language) throws Exception {
        dispatch(id, "set_lang.bosContext", request(language));
    }

    public void set_tz(String timezone) throws Exception {
        dispatch(id, "set_tz.bosContext", request(timezone));
    }

    public void set_lattice(String vault) throws Exception {
        dispatch(id, "set_lattice.bosContext", request(vault));
    }

    public String get_lattice() throws Exception {
        // dispatch returns the request reset onto the reply, so decodeString reads the kernel's
        // answer from the same object.
        return dispatch(id, "get_lattice.bosContext", request()).decodeString();
    }

    public String get_user() throws Exception {
        return dispatch(id, "get_user.bosContext", request()).decodeString();
    }

    public void invalidate() throws Exception {
        dispatch(id, "invalidate.bosContext", request());
    }

    public boolean isLoggedOut() throws Exception {
        return dispatch(id, "isLoggedOut.bosContext", request()).decodeBoolean();
    }

    public void logout() throws Exception {
        dispatch(id, "logout.bosContext", request());
    }

    public bosContextSetSt reset(String tenant, String user, String password, String vault, String clientHost,
            String ipAddress, String macAddress, String customData, String onlineInstance, String indexKey,
            String type) throws Exception {
        // Sends eleven strings in parameter order, tenant first and type last, and decodes the
        // reply as user, tenant and tenantUid.
        return new bosContextSetSt(dispatch(id, "reset.bosContext", request(tenant, user, password, vault,
                clientHost, ipAddress, macAddress, customData, onlineInstance, indexKey, type)));
    }

    /** Sends the type and the session's credentials (none: an empty array). */
    public bosContextSetSt set(String type) throws Exception {
        MatrixSerializable m = request(type);
        // Credentials are read from the session at call time, so a change on the session takes
        // effect on the next set.
        Map<String, String> credentials = ms.getCredentials();
        // The length comes from size(), e.g. a map of two entries gives two pairs filled below.
        bosNameValueSt[] pairs = new bosNameValueSt[credentials == null ? 0 : credentials.size()];
        if (credentials != null) {
            int i = 0;
            // Pairs follow the map's iteration order; i runs from 0 to size - 1, matching the
            // array length.
            for (Map.Entry<String, String> e : credentials.entrySet())
                pairs[i++] = new bosNameValueSt(e.getKey(), e.getValue());
        }
        // The array goes after the type string, so the request is the type and then the name-value
        // pairs.
        bosArrays.bosNameValueStArray(m, pairs);
        return new bosContextSetSt(dispatch(id, "set.bosContext", m));
    }

    public String resetRole(String role) throws Exception {
        return dispatch(id, "resetRole.bosContext", request(role)).decodeString();
    }

    /**
     * Returns the client tasks raised while changing the password.
     */
    public bosStatusSt setPassword(String user, String password, String vault) throws Exception {
        return new bosStatusSt(dispatch(id, "setPassword.bosContext", request(user, password, vault)));
    }

    public int getPasswordStatus() throws Exception {
        return dispatch(id, "getPasswordStatus.bosContext", request()).decodeInteger();
    }

    public String getConnectLicWarning() throws Exception {
        return dispatch(id, "getConnectLicWarning.bosContext", request()).decodeString();
    }

    /**
     * The body is only the transaction info, written by its own encode after an empty request.
     */
    public void start(bosTransactionInfoSt info) throws Exception {
        MatrixSerializable m = request();
        info.encode(m);
        dispatch(id, "start.bosContext", m);
    }

    public void commit() throws Exception {
        dispatch(id, "commit.bosContext", request());
    }

    public boolean checkCommit() throws Exception {
        return dispatch(id, "checkCommit.bosContext", request()).decodeBoolean();
    }

    public void abort() throws Exception {
        dispatch(id, "abort.bosContext", request());
    }

    public void branch() throws Exception {
        dispatch(id, "branch.bosContext", request());
    }

    public void resume() throws Exception {
        dispatch(id, "resume.bosContext", request());
    }

    public String getCEStamp() throws Exception {
        return dispatch(id, "getCEStamp.bosContext", request()).decodeString();
    }

    public bosTransactionInfoSt getTransactionParameters() throws Exception {
        return new bosTransactionInfoSt(dispatch(id, "getTransactionParameters.bosContext", request()));
    }

    public void clearAllTransactionParameters() throws Exception {
        dispatch(id, "clearAllTransactionParameters.bosContext", request());
    }

    public String createWorkspace() throws Exception {
        return dispatch(id, "createWorkspace.bosContext", request()).decodeString();
    }

    public String getWorkspace() throws Exception {
        return dispatch(id, "getWorkspace.bosContext", request()).decodeString();
    }

    public void purgeWorkspace() throws Exception {
        dispatch(id, "purgeWorkspace.bosContext", request());
    }

    public void deleteWorkspace() throws Exception {
        dispatch(id, "deleteWorkspace.bosContext", request());
    }

    public void deleteWorkspaceFile(String relPath) throws Exception {
        dispatch(id, "deleteWorkspaceFile.bosContext", request(relPath));
    }

    public bosActiveVisualsSt getDefaultVisuals(boolean flag) throws Exception {
        MatrixSerializable m = request();
        m.encodeBoolean(flag);
        return new bosActiveVisualsSt(dispatch(id, "getDefaultVisuals.bosContext", m));
    }

    public bosClientTaskSt[] getClientTask() throws Exception {
        // The reply is decoded directly as a task array rather than wrapped in bosStatusSt.
        return bosArrays.bosClientTaskStArray(dispatch(id, "getClientTask.bosContext", request()));
    }

    public boolean isAssigned(String name) throws Exception {
        return dispatch(id, "isAssigned.bosContext", request(name)).decodeBoolean();
    }

    public void setTrace(String traceName, String value, boolean enable, boolean persist) throws Exception {
        // Writes traceName, value, enable and persist in that order: the strings first through
        // request, then the two booleans.
        MatrixSerializable m = request(traceName, value);
        m.encodeBoolean(enable);
        m.encodeBoolean(persist);
        dispatch(id, "setTrace.bosContext", m);
    }

    public void mxtraceLog(short code, String message) throws Exception {
        MatrixSerializable m = request();
        // The short code precedes the message, so the request is the code and then the text.
        m.encodeShort(code);
        m.encodeString(message);
        dispatch(id, "mxtraceLog.bosContext", m);
    }

    public void printTrace(String traceGroup, String message) throws Exception {
        dispatch(id, "printTrace.bosContext", request(traceGroup, message));
    }

    public void printTraceStart(String traceGroup, String message) throws Exception {
        dispatch(id, "printTraceStart.bosContext", request(traceGroup, message));
    }

    public void printTraceEnd(String traceGroup, String message) throws Exception {
        dispatch(id, "printTraceEnd.bosContext", request(traceGroup, message));
    }

    /** The reply is the time as decimal text, the coding having no long. */
    public long getServerTime() throws Exception {
        // parseLong throws NumberFormatException if the reply is not a decimal number; the text
        // "1700" yields 1700L.
        return Long.parseLong(dispatch(id, "getServerTime.bosContext", request()).decodeString());
    }
}
