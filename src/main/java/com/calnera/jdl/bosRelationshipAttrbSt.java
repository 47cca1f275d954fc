package com.calnera.jdl;

import java.io.Serializable;

/** Attributes of a relationship, named only in bosRelationship's signatures; it carries no data. */
public class bosRelationshipAttrbSt implements Serializable {}
