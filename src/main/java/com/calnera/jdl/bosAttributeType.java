package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * The kernel's attribute types.
 */
public interface bosAttributeType extends bosErrorObject {

    /** The attribute type with this name. */
    public bosAttributeTypeAttrbSt open(MatrixSession ms, String name) throws Exception, RemoteException;

    /** The dimension of the attribute type with this name. */
    public String getDimension(MatrixSession ms, String name) throws Exception, RemoteException;

    /** The names of all attribute types. */
    public String[] list(MatrixSession ms, boolean flag) throws Exception, RemoteException;
}
