package com.calnera.jdl;

import java.io.Serializable;

/** A relationship, named only in bosRelationship's signatures; it carries no data. */
public class bosRelationshipSt implements Serializable {}
