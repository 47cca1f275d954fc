package com.calnera.jdl;

import com.calnera.jni.MatrixKernel;

/**
 * Makes sessions with the kernel.
 */
public class MatrixSessionFactory {

    /** A session on the kernel in this JVM (JNI) for a null url, else a session for that server. */
    public static MatrixSession create(String url) {
        boolean jni = url == null;
        MatrixSession.setServerType((short) (jni ? 1 : 2));
        return new MatrixSession(new MatrixKernel(), jni);
    }

    /** A JNI session with the id and user fields of the given one, to run a program for it. */
    public static MatrixSession createJNISession(MatrixSession s) {
        MatrixSession copy = new MatrixSession(new MatrixKernel(), true);
        copy.setSessionId(s.getSessionId());
        copy.setUserName(s.getUserName());
        copy.setPassword(s.getPassword());
        copy.setCredentials(s.getCredentials());
        copy.setVault(s.getVault());
        copy.setRole(s.getRole());
        copy.setTenant(s.getTenant());
        copy.setTenantId(s.getTenantId());
        copy.setTenantUid(s.getTenantUid());
        return copy;
    }
}
