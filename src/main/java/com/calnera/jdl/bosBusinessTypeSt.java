package com.calnera.jdl;

import java.io.Serializable;

/** A business type, named only in bosRelationship's signatures; it carries no data. */
public class bosBusinessTypeSt implements Serializable {}
