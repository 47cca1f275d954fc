/*
 * Packs a creation request whose fields include type, name, revision, policy, a composer id and
 * three relationship identifiers, and converts it to and from a binary stream (MatrixSerializable)
 * and a named element form (MatrixXMLSerializable). Each format pairs a decoding constructor with
 * an encode method that visit the fields in one shared order. Nested visuals and ids, and both
 * arrays, are delegated to their own types or to bosArrays at the current stream position and
 * depth.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosCreateComposeeSt implements Serializable {

   /**
    * type of object
    * 
    */
   public String type;

   /**
    * name of object
    * 
    */
   public String name;

   /**
    * revision of object
    * 
    */
   public String revision;

   /**
    * active visuals information
    * 
    */
   public bosActiveVisualsSt visuals;

   /**
    * symbolic policy name of object
    * 
    */
   public String policy;

   /**
    * compositional relationship name
    * 
    */
   public String compositionalRel;

   /**
    * object id of the composer
    * 
    */
   public String composerId;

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
    * current state name
    * 
    */
   public String curstate;

   /**
    * description
    * 
    */
   public String desc;

   /**
    * symbolic module name
    * 
    */
   public String module;

   /**
    * branch revision name
    * 
    */
   public String branch;

   /**
    * relationship physical id
    * 
    */
   public String relPhysicalId;

   /**
    * relationship logical id
    * 
    */
   public String relLogicalId;

   /**
    * relationship major id
    * 
    */
   public String relMajorId;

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
    * Sets every reference field to null and both flags to false, so visuals and ids need values
    * before encoding, since encode calls methods on both.
    */
   public bosCreateComposeeSt () {}

   /**
    * Copies the twenty-three arguments into fields by reference only, so later changes to the
    * passed arrays or nested objects show through this record.
    */
   public bosCreateComposeeSt (
      String pType,
      String pName,
      String pRevision,
      bosActiveVisualsSt pVisuals,
      String pPolicy,
      String pCompositionalRel,
      String pComposerId,
      String[] pInterfaceTypeNames,
      bosAttrLiteSt[] pAttributes,
      String pOwner,
      String pOrganization,
      String pProject,
      String pUpstamp,
      String pCurstate,
      String pDesc,
      String pModule,
      String pBranch,
      String pRelPhysicalId,
      String pRelLogicalId,
      String pRelMajorId,
      bosObjectIdentifiersSt pIds,
      boolean pClearOrg,
      boolean pClearProject)
   {
      type = pType;
      name = pName;
      revision = pRevision;
      visuals = pVisuals;
      policy = pPolicy;
      compositionalRel = pCompositionalRel;
      composerId = pComposerId;
      interfaceTypeNames = pInterfaceTypeNames;
      attributes = pAttributes;
      owner = pOwner;
      organization = pOrganization;
      project = pProject;
      upstamp = pUpstamp;
      curstate = pCurstate;
      desc = pDesc;
      module = pModule;
      branch = pBranch;
      relPhysicalId = pRelPhysicalId;
      relLogicalId = pRelLogicalId;
      relMajorId = pRelMajorId;
      ids = pIds;
      clearOrg = pClearOrg;
      clearProject = pClearProject;
   }

   /**
    * Decodes fields positionally in the same sequence that encode(MatrixSerializable) writes them.
    * This layout differs from the business-object create record, because no vault string follows
    * revision and the visuals come directly after it, so one record's bytes cannot be read as the
    * other.
    */
   public bosCreateComposeeSt (MatrixSerializable s) throws Exception {
      type = s.decodeString ();
      name = s.decodeString ();
      revision = s.decodeString ();
      visuals = new bosActiveVisualsSt (s);
      policy = s.decodeString ();
      // The compositional relationship and composer id sit between policy and the interface names,
      // and moving either read without moving the matching write misaligns everything after it.
      compositionalRel = s.decodeString ();
      composerId = s.decodeString ();
      interfaceTypeNames = bosArrays.bosStringArray (s);
      attributes = bosArrays.bosAttrLiteStArray (s);
      owner = s.decodeString ();
      organization = s.decodeString ();
      project = s.decodeString ();
      upstamp = s.decodeString ();
      curstate = s.decodeString ();
      desc = s.decodeString ();
      module = s.decodeString ();
      branch = s.decodeString ();
      // The three relationship id strings follow branch and come before the nested identifiers, in
      // physical, logical, major order on both sides.
      relPhysicalId = s.decodeString ();
      relLogicalId = s.decodeString ();
      relMajorId = s.decodeString ();
      ids = new bosObjectIdentifiersSt (s);
      clearOrg = s.decodeBoolean ();
      clearProject = s.decodeBoolean ();
   }

   /**
    * Produces the byte layout that the binary constructor expects. A null visuals or ids field
    * raises NullPointerException partway through, after earlier fields have already been written
    * to the stream.
    */
   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (type);
      s.encodeString (name);
      s.encodeString (revision);
      visuals.encode (s);
      s.encodeString (policy);
      s.encodeString (compositionalRel);
      s.encodeString (composerId);
      bosArrays.bosStringArray (s, interfaceTypeNames);
      bosArrays.bosAttrLiteStArray (s, attributes);
      s.encodeString (owner);
      s.encodeString (organization);
      s.encodeString (project);
      s.encodeString (upstamp);
      s.encodeString (curstate);
      s.encodeString (desc);
      s.encodeString (module);
      s.encodeString (branch);
      s.encodeString (relPhysicalId);
      s.encodeString (relLogicalId);
      s.encodeString (relMajorId);
      ids.encode (s);
      s.encodeBoolean (clearOrg);
      s.encodeBoolean (clearProject);
   }

   /**
    * Here name is the element name of this record, not the object name, which is why the field is
    * assigned through this.name.
    */
   public bosCreateComposeeSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // Matches the opening element at the incoming depth, then bumps depth so all twenty-three
      // children are matched one level below it. A caller passing 2 gets children read at 3.
      s.decodeStart (name, depth++);
      type = s.decodeString ("type", depth);
      this.name = s.decodeString ("name", depth);
      revision = s.decodeString ("revision", depth);
      visuals = new bosActiveVisualsSt (
         s,
         "visuals",
         depth);
      policy = s.decodeString ("policy", depth);
      compositionalRel = s.decodeString ("compositionalRel", depth);
      composerId = s.decodeString ("composerId", depth);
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
      curstate = s.decodeString ("curstate", depth);
      desc = s.decodeString ("desc", depth);
      module = s.decodeString ("module", depth);
      branch = s.decodeString ("branch", depth);
      relPhysicalId = s.decodeString ("relPhysicalId", depth);
      relLogicalId = s.decodeString ("relLogicalId", depth);
      relMajorId = s.decodeString ("relMajorId", depth);
      ids = new bosObjectIdentifiersSt (
         s,
         "ids",
         depth);
      clearOrg = s.decodeBoolean ("clearOrg", depth);
      clearProject = s.decodeBoolean ("clearProject", depth);
      // Undoes the earlier bump so decodeEnd checks the closing element at the same level that
      // decodeStart used.
      depth--;
      s.decodeEnd (name, depth);
   }

   /**
    * Writes the element form in the order the XML constructor reads it, using the same element
    * names for each field so the output decodes back into an equal record.
    */
   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      s.encodeStart (name, null, depth++);
      s.encodeString ("type", depth, type);
      s.encodeString ("name", depth, this.name);
      s.encodeString ("revision", depth, revision);
      visuals.encode (s, "visuals", depth);
      s.encodeString ("policy", depth, policy);
      s.encodeString ("compositionalRel", depth, compositionalRel);
      s.encodeString ("composerId", depth, composerId);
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
      s.encodeString ("curstate", depth, curstate);
      s.encodeString ("desc", depth, desc);
      s.encodeString ("module", depth, module);
      s.encodeString ("branch", depth, branch);
      s.encodeString ("relPhysicalId", depth, relPhysicalId);
      s.encodeString ("relLogicalId", depth, relLogicalId);
      s.encodeString ("relMajorId", depth, relMajorId);
      // The nested identifiers write their own element at the current child depth, so ids must be
      // non-null by this point.
      ids.encode (s, "ids", depth);
      s.encodeBoolean ("clearOrg", depth, clearOrg);
      s.encodeBoolean ("clearProject", depth, clearProject);
      depth--;
      s.encodeEnd (name, depth);
   }
}
