package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * The kernel's attribute types.
 */
public interface bosAttributeType extends bosErrorObject {

    /** The attribute type named s. */
    public bosAttributeTypeAttrbSt open(MatrixSession ms, String s) throws Exception, RemoteException;

    /** The dimension of attribute type s. */
    public String getDimension(MatrixSession ms, String s) throws Exception, RemoteException;

    /** The names of all attribute types. */
    public String[] list(MatrixSession ms, boolean flag) throws Exception, RemoteException;
}
