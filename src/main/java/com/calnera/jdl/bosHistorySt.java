package com.calnera.jdl;

import java.io.Serializable;

/** History of an object, named only in bosRelationship's signatures; it carries no data. */
public class bosHistorySt implements Serializable {}
