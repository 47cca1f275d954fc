package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * The kernel's associations.
 */
public interface bosAssociation extends bosErrorObject {

    /** The association with this name. */
    public bosAssociationAttrbSt open(MatrixSession ms, String name) throws Exception, RemoteException;

    /** The names of all associations. */
    public String[] list(MatrixSession ms, boolean flag) throws Exception, RemoteException;

    /** The persons in the association with this name. */
    public String[] getPeopleInAssociation(MatrixSession ms, String name, boolean flag) throws Exception, RemoteException;
}
