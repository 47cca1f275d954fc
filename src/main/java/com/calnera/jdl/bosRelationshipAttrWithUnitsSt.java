package com.calnera.jdl;

import java.io.Serializable;

/** Attributes of a relationship with their units, named only in bosRelationship's signatures; it carries no data. */
public class bosRelationshipAttrWithUnitsSt implements Serializable {}
