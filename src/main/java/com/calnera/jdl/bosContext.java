package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * A kernel context: the login, settings, transaction and workspace of one session id.
 */
public interface bosContext extends bosErrorObject {

    public void set_customData(String customData) throws Exception, RemoteException;

    public void set_lang(String language) throws Exception, RemoteException;

    public void set_tz(String timezone) throws Exception, RemoteException;

    public void set_lattice(String vault) throws Exception, RemoteException;

    public String get_lattice() throws Exception, RemoteException;

    public String get_user() throws Exception, RemoteException;

    /** Drops the login, as the credentials no longer hold. */
    public void invalidate() throws Exception, RemoteException;

    public boolean isLoggedOut() throws Exception, RemoteException;

    public void logout() throws Exception, RemoteException;

    /** Logs the user in with these settings. */
    public bosContextSetSt reset(String tenant, String user, String password, String vault, String clientHost,
            String ipAddress, String macAddress, String customData, String onlineInstance, String indexKey,
            String type) throws Exception, RemoteException;

    /** Logs in with the session's credentials, or as the parent context's user. */
    public bosContextSetSt set(String type) throws Exception, RemoteException;

    /** Switches to the role; returns the vault then in use. */
    public String resetRole(String role) throws Exception, RemoteException;

    public bosStatusSt setPassword(String user, String password, String vault) throws Exception, RemoteException;

    public int getPasswordStatus() throws Exception, RemoteException;

    public String getConnectLicWarning() throws Exception, RemoteException;

    public void start(bosTransactionInfoSt info) throws Exception, RemoteException;

    public void commit() throws Exception, RemoteException;

    /** Whether the last transaction was committed. */
    public boolean checkCommit() throws Exception, RemoteException;

    public void abort() throws Exception, RemoteException;

    public void branch() throws Exception, RemoteException;

    public void resume() throws Exception, RemoteException;

    public String getCEStamp() throws Exception, RemoteException;

    public bosTransactionInfoSt getTransactionParameters() throws Exception, RemoteException;

    public void clearAllTransactionParameters() throws Exception, RemoteException;

    /** Creates the workspace; returns its path. */
    public String createWorkspace() throws Exception, RemoteException;

    /** The workspace path. */
    public String getWorkspace() throws Exception, RemoteException;

    public void purgeWorkspace() throws Exception, RemoteException;

    public void deleteWorkspace() throws Exception, RemoteException;

    public void deleteWorkspaceFile(String relPath) throws Exception, RemoteException;

    public bosActiveVisualsSt getDefaultVisuals(boolean flag) throws Exception, RemoteException;

    /** The client tasks queued for the context. */
    public bosClientTaskSt[] getClientTask() throws Exception, RemoteException;

    public boolean isAssigned(String name) throws Exception, RemoteException;

    public void setTrace(String traceName, String value, boolean enable, boolean persist) throws Exception, RemoteException;

    public void mxtraceLog(short code, String message) throws Exception, RemoteException;

    public void printTrace(String traceGroup, String message) throws Exception, RemoteException;

    public void printTraceStart(String traceGroup, String message) throws Exception, RemoteException;

    public void printTraceEnd(String traceGroup, String message) throws Exception, RemoteException;

    /** The kernel's time in milliseconds. */
    public long getServerTime() throws Exception, RemoteException;
}
