package com.calnera.jdl;

import com.calnera.jdl.rmi.bosErrorObjectImpl;
import com.calnera.jdl.rmi.bosInterfaceImpl;
import com.calnera.jni.MatrixKernel;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One client session with the kernel: how it is reached (in this JVM through JNI, or by URL),
 * the session id that names its kernel context, and the user's settings sent with a login.
 * Made by {@link MatrixSessionFactory}.
 */
public class MatrixSession {

    /** How this JVM reaches the kernel: 0 before any session, 1 in-process (JNI), 2 by URL. */
    private static short serverType = 0;

    private final MatrixKernel kernel;
    private final boolean jni;
    private bosInterface iface;
    private boolean logout = false;
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();

    private String sessionId = UUID.randomUUID().toString();
    private String userName;
    private String password;
    private Map<String, String> credentials;
    private String vault;
    private String role;
    private String tenant;
    private Integer tenantId = 0;
    private String tenantUid;
    private String clientHost;
    private String IPAddress;
    private String MACAddress;
    private String customData;
    private String onlineInstance;
    private String indexKey;
    private String language;
    private String timezone;
    private Locale locale;
    private boolean originTrace = false;
    private String stackTrace = "";
    private boolean finalizingContext = false;
    private boolean debug = false;
    private boolean cookieManagement = false;

    /** A session with a new unique id. */
    MatrixSession(MatrixKernel kernel, boolean jni) {
        this.kernel = kernel;
        this.jni = jni;
    }

    static void setServerType(short type) {
        serverType = type;
    }

    public static short getServerType() {
        return serverType;
    }

    /** Whether the kernel runs in this JVM; its replies then come through MatrixSerializable.reset(). */
    public boolean getJNI() {
        return jni;
    }

    /** The session's one entry point to the kernel. */
    public synchronized bosInterface getInterface() {
        if (iface == null)
            iface = new bosInterfaceImpl(this, kernel);
        return iface;
    }

    /** Logs the kernel context out when it is freed next. */
    public void setLogout() {
        logout = true;
    }

    /** Frees the context's handle, logging the kernel context out first after setLogout(). */
    public void freeContext(bosContext context) throws Exception {
        if (logout) {
            logout = false;
            context.logout();
        }
        getInterface().freeContext(this, context);
    }

    /** Frees the kernel object of an iterator. */
    public void freeIterator(bosErrorObject iterator) throws Exception {
        ((bosErrorObjectImpl) iterator).free();
    }

    /**
     * Keeps the cookies of "a=1; b=2" by name, a later value replacing an earlier one; with
     * replace, the cookies held before are dropped first.
     */
    public void parseCookies(String s, boolean replace) {
        if (replace)
            cookies.clear();
        for (String cookie : s.split(";")) {
            int eq = cookie.indexOf('=');
            if (eq > 0)
                cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
        }
    }

    /** Adds this session's cookies to the other session's. */
    public void copyCookiesTo(MatrixSession other) {
        other.cookies.putAll(cookies);
    }

    /** The cookies as "a=1; b=2". */
    public String getCookies() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet())
            sb.append(sb.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
        return sb.toString();
    }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String s) { sessionId = s; }
    public String getUserName() { return userName; }
    public void setUserName(String s) { userName = s; }
    public String getPassword() { return password; }
    public void setPassword(String s) { password = s; }
    public Map<String, String> getCredentials() { return credentials; }
    public void setCredentials(Map<String, String> m) { credentials = m; }
    public String getVault() { return vault; }
    public void setVault(String s) { vault = s; }
    public String getRole() { return role; }
    public void setRole(String s) { role = s; }
    public String getTenant() { return tenant; }
    public void setTenant(String s) { tenant = s; }
    public Integer getTenantId() { return tenantId; }
    public void setTenantId(Integer i) { tenantId = i; }
    public String getTenantUid() { return tenantUid; }
    public void setTenantUid(String s) { tenantUid = s; }
    public String getClientHost() { return clientHost; }
    public void setClientHost(String s) { clientHost = s; }
    public String getIPAddress() { return IPAddress; }
    public void setIPAddress(String s) { IPAddress = s; }
    public String getMACAddress() { return MACAddress; }
    public void setMACAddress(String s) { MACAddress = s; }
    public String getCustomData() { return customData; }
    public void setCustomData(String s) { customData = s; }
    public String getOnlineInstance() { return onlineInstance; }
    public void setOnlineInstance(String s) { onlineInstance = s; }
    public String get3DIndexKey() { return indexKey; }
    public void set3DIndexKey(String s) { indexKey = s; }
    public String getLanguage() { return language; }
    public void setLanguage(String s) { language = s; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String s) { timezone = s; }
    public Locale getLocale() { return locale; }
    public void setLocale(Locale l) { locale = l; }
    public boolean getOriginTrace() { return originTrace; }
    public void setOriginTrace(boolean b) { originTrace = b; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String s) { stackTrace = s; }
    public boolean getFinalizingContext() { return finalizingContext; }
    public void setFinalizingContext(boolean b) { finalizingContext = b; }
    public void setDebug(boolean b) { debug = b; }
    public void setCookieManagement(boolean b) { cookieManagement = b; }
}
