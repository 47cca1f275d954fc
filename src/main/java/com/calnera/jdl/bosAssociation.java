package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * The kernel's associations.
 */
public interface bosAssociation extends bosErrorObject {

    /** The association named s. */
    public bosAssociationAttrbSt open(MatrixSession ms, String s) throws Exception, RemoteException;

    /** The names of all associations. */
    public String[] list(MatrixSession ms, boolean flag) throws Exception, RemoteException;

    /** The persons in association s. */
    public String[] getPeopleInAssociation(MatrixSession ms, String s, boolean flag) throws Exception, RemoteException;
}
