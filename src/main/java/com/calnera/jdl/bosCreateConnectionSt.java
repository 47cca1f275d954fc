/*
 * Holds the values for creating a connection to a target object id under a named relation, with a
 * boolean for which end the current object takes, and moves them through a binary stream and a
 * named element form. Each format has a decoding constructor and an encode method that must visit
 * the fields in one shared order. Nested visuals and ids, and the two arrays, are delegated to
 * their own types or to bosArrays.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosCreateConnectionSt implements Serializable {

   /**
    * active visuals information
    * 
    */
   public bosActiveVisualsSt visuals;

   /**
    * symbolic relation name of object
    * 
    */
   public String relation;

   /**
    *  boolean flag, true means the current object is from object while false means the current object is to object
    * 
    */
   public boolean from;

   /**
    *  connected object id
    * 
    */
   public String targetID;

   /**
    * array of interface type names
    * 
    */
   public String[] interfaceTypeNames;

   /**
    * array of attribute structures
    * 
    */
   public bosAttrLiteSt[] attributes;

   /**
    * owner name
    * 
    */
   public String owner;

   /**
    * organization name
    * 
    */
   public String organization;

   /**
    *  project name
    * 
    */
   public String project;

   /**
    * upstamp name
    * 
    */
   public String upstamp;

   /**
    * object identifiers structure
    * 
    */
   public bosObjectIdentifiersSt ids;

   /**
     * clear organization, boolean
     * 
     */
   public boolean clearOrg;

   /**
     * clear project, boolean
     * 
     */
   public boolean clearProject;

   /**
    * Leaves references null and all three flags false, so the from flag defaults to the false case
    * until it is assigned.
    */
   public bosCreateConnectionSt () {}

   /**
    * Assigns each argument directly, so arrays and nested objects remain shared with whatever the
    * caller holds.
    */
   public bosCreateConnectionSt (
      bosActiveVisualsSt pVisuals,
      String pRelation,
      boolean pFrom,
      String pTargetID,
      String[] pInterfaceTypeNames,
      bosAttrLiteSt[] pAttributes,
      String pOwner,
      String pOrganization,
      String pProject,
      String pUpstamp,
      bosObjectIdentifiersSt pIds,
      boolean pClearOrg,
      boolean pClearProject)
   {
      visuals = pVisuals;
      relation = pRelation;
      from = pFrom;
      targetID = pTargetID;
      interfaceTypeNames = pInterfaceTypeNames;
      attributes = pAttributes;
      owner = pOwner;
      organization = pOrganization;
      project = pProject;
      upstamp = pUpstamp;
      ids = pIds;
      clearOrg = pClearOrg;
      clearProject = pClearProject;
   }

   /**
    * The binary layout starts with the nested visuals rather than a string, then reads the from
    * boolean between the relation and target strings. Any reordering here has to be matched in
    * encode(MatrixSerializable).
    */
   public bosCreateConnectionSt (MatrixSerializable s) throws Exception {
      visuals = new bosActiveVisualsSt (s);
      relation = s.decodeString ();
      from = s.decodeBoolean ();
      targetID = s.decodeString ();
      interfaceTypeNames = bosArrays.bosStringArray (s);
      attributes = bosArrays.bosAttrLiteStArray (s);
      owner = s.decodeString ();
      organization = s.decodeString ();
      project = s.decodeString ();
      upstamp = s.decodeString ();
      ids = new bosObjectIdentifiersSt (s);
      clearOrg = s.decodeBoolean ();
      clearProject = s.decodeBoolean ();
   }

   /**
    * Writes the visuals first and ids near the end, and both are dereferenced, so neither may be
    * null when this runs.
    */
   public void encode (MatrixSerializable s) throws Exception {
      visuals.encode (s);
      s.encodeString (relation);
      s.encodeBoolean (from);
      s.encodeString (targetID);
      bosArrays.bosStringArray (s, interfaceTypeNames);
      bosArrays.bosAttrLiteStArray (s, attributes);
      s.encodeString (owner);
      s.encodeString (organization);
      s.encodeString (project);
      s.encodeString (upstamp);
      ids.encode (s);
      s.encodeBoolean (clearOrg);
      s.encodeBoolean (clearProject);
   }

   /**
    * The name parameter only names the enclosing element, because this type has no field called
    * name.
    */
   public bosCreateConnectionSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // Opens at the caller's depth and then increments it, so the fields below are read one level
      // deeper and the closing call after the decrement returns to the opening level.
      s.decodeStart (name, depth++);
      visuals = new bosActiveVisualsSt (
         s,
         "visuals",
         depth);
      relation = s.decodeString ("relation", depth);
      from = s.decodeBoolean ("from", depth);
      targetID = s.decodeString ("targetID", depth);
      interfaceTypeNames = bosArrays.bosStringArray (
         s,
         "interfaceTypeNames",
         depth);
      attributes = bosArrays.bosAttrLiteStArray (
         s,
         "attributes",
         depth);
      owner = s.decodeString ("owner", depth);
      organization = s.decodeString ("organization", depth);
      project = s.decodeString ("project", depth);
      upstamp = s.decodeString ("upstamp", depth);
      ids = new bosObjectIdentifiersSt (
         s,
         "ids",
         depth);
      clearOrg = s.decodeBoolean ("clearOrg", depth);
      clearProject = s.decodeBoolean ("clearProject", depth);
      depth--;
      s.decodeEnd (name, depth);
   }

   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // Passes the caller's depth to the start element and then raises it by one for the fields,
      // matching the constructor.
      s.encodeStart (name, null, depth++);
      visuals.encode (s, "visuals", depth);
      s.encodeString ("relation", depth, relation);
      s.encodeBoolean ("from", depth, from);
      s.encodeString ("targetID", depth, targetID);
      bosArrays.bosStringArray (
         s,
         "interfaceTypeNames",
         depth,
         interfaceTypeNames);
      bosArrays.bosAttrLiteStArray (
         s,
         "attributes",
         depth,
         attributes);
      s.encodeString ("owner", depth, owner);
      s.encodeString ("organization", depth, organization);
      s.encodeString ("project", depth, project);
      s.encodeString ("upstamp", depth, upstamp);
      ids.encode (s, "ids", depth);
      s.encodeBoolean ("clearOrg", depth, clearOrg);
      s.encodeBoolean ("clearProject", depth, clearProject);
      depth--;
      s.encodeEnd (name, depth);
   }
}
