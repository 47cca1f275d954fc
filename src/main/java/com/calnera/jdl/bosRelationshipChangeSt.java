package com.calnera.jdl;

import java.io.Serializable;

/** A change to a relationship, named only in bosRelationship's signatures; it carries no data. */
public class bosRelationshipChangeSt implements Serializable {}
