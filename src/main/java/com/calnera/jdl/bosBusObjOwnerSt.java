package com.calnera.jdl;

import java.io.Serializable;

/** Owner of a business object, named only in bosRelationship's signatures; it carries no data. */
public class bosBusObjOwnerSt implements Serializable {}
