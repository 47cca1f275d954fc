package com.calnera.jdl;

import java.io.Serializable;

/** A business object, named only in bosRelationship's signatures; it carries no data. */
public class bosBusinessObjectSt implements Serializable {}
