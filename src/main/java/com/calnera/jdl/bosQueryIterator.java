package com.calnera.jdl;

import java.rmi.RemoteException;

/**
 * A kernel iterator over the business objects a query finds, one page at a time.
 */
public interface bosQueryIterator extends bosErrorObject {

    public short get_pageSize() throws Exception, RemoteException;

    /** Runs the query and returns the first page, with the selects, sorted by the order-bys. */
    public bosSelectObjectsDataSt start(bosQuerySt query, String[] selects, String[] orderbys) throws Exception, RemoteException;

    /** The next page; empty at the end. */
    public bosSelectObjectsDataSt next() throws Exception, RemoteException;
}
