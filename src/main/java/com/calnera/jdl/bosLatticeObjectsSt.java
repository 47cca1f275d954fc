package com.calnera.jdl;

import java.io.Serializable;

/** Objects of a vault, named only in bosRelationship's signatures; it carries no data. */
public class bosLatticeObjectsSt implements Serializable {}
