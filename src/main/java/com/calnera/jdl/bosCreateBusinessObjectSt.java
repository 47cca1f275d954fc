/*
 * Carries the values for creating a business object and converts them to and from two formats: a
 * positional binary stream through MatrixSerializable, and a named, nested element form through
 * MatrixXMLSerializable. Each format has a decoding constructor paired with an encode method, and
 * both halves of a pair walk the fields in the same order. A record is read back correctly only
 * while that order matches on both sides. The nested visuals and ids objects, and both arrays, are
 * handed to their own types or to bosArrays with the same stream and depth.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosCreateBusinessObjectSt implements Serializable {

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
    * symbolic vault name of object
    * 
    */
   public String vault;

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
    * Leaves every reference field null and both flags false, so visuals and ids must be assigned
    * before either encode method runs, because both encode methods call methods on them.
    */
   public bosCreateBusinessObjectSt () {}

   /**
    * Stores each argument as given, so the arrays and nested objects stay shared with the caller
    * instead of being copied.
    */
   public bosCreateBusinessObjectSt (
      String pType,
      String pName,
      String pRevision,
      String pVault,
      bosActiveVisualsSt pVisuals,
      String pPolicy,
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
      bosObjectIdentifiersSt pIds,
      boolean pClearOrg,
      boolean pClearProject)
   {
      type = pType;
      name = pName;
      revision = pRevision;
      vault = pVault;
      visuals = pVisuals;
      policy = pPolicy;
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
      ids = pIds;
      clearOrg = pClearOrg;
      clearProject = pClearProject;
   }

   /**
    * Reads fields in strict sequence with no names or markers, so this order must mirror
    * encode(MatrixSerializable) exactly. Dropping, adding or swapping a read here without the same
    * change there shifts every later value onto the wrong field. For example, a skipped vault read
    * would make the visuals decoder start on the data written for vault.
    */
   public bosCreateBusinessObjectSt (MatrixSerializable s) throws Exception {
      type = s.decodeString ();
      name = s.decodeString ();
      revision = s.decodeString ();
      vault = s.decodeString ();
      // The nested visuals decode themselves from the current stream position, so their own field
      // order is part of this record's layout.
      visuals = new bosActiveVisualsSt (s);
      policy = s.decodeString ();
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
      ids = new bosObjectIdentifiersSt (s);
      clearOrg = s.decodeBoolean ();
      clearProject = s.decodeBoolean ();
   }

   /**
    * Writes the layout that the binary constructor reads back. Because visuals and ids are
    * dereferenced here, a record built with the no-argument constructor throws
    * NullPointerException unless both are assigned first.
    */
   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (type);
      s.encodeString (name);
      s.encodeString (revision);
      s.encodeString (vault);
      visuals.encode (s);
      s.encodeString (policy);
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
      ids.encode (s);
      s.encodeBoolean (clearOrg);
      s.encodeBoolean (clearProject);
   }

   /**
    * The name parameter is the enclosing element's name and shadows the field of the same name, so
    * the object's own name is stored through this.name.
    */
   public bosCreateBusinessObjectSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // The post-increment reads the opening element at the caller's depth and then raises depth
      // by one, so each child is read one level deeper. With depth 0, the start is matched at 0
      // and the fields at 1.
      s.decodeStart (name, depth++);
      type = s.decodeString ("type", depth);
      this.name = s.decodeString ("name", depth);
      revision = s.decodeString ("revision", depth);
      vault = s.decodeString ("vault", depth);
      visuals = new bosActiveVisualsSt (
         s,
         "visuals",
         depth);
      policy = s.decodeString ("policy", depth);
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
      ids = new bosObjectIdentifiersSt (
         s,
         "ids",
         depth);
      clearOrg = s.decodeBoolean ("clearOrg", depth);
      clearProject = s.decodeBoolean ("clearProject", depth);
      // Brings depth back to the caller's level so the closing element is matched at the same
      // level as the opening one.
      depth--;
      s.decodeEnd (name, depth);
   }

   /**
    * Mirrors the XML constructor field by field, and the element name written for each field must
    * equal the one decoded there for a round trip to work.
    */
   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // The start element is written at the caller's depth and the children one level deeper,
      // matching how the constructor steps depth.
      s.encodeStart (name, null, depth++);
      s.encodeString ("type", depth, type);
      s.encodeString ("name", depth, this.name);
      s.encodeString ("revision", depth, revision);
      s.encodeString ("vault", depth, vault);
      visuals.encode (s, "visuals", depth);
      s.encodeString ("policy", depth, policy);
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
      ids.encode (s, "ids", depth);
      s.encodeBoolean ("clearOrg", depth, clearOrg);
      s.encodeBoolean ("clearProject", depth, clearProject);
      depth--;
      s.encodeEnd (name, depth);
   }
}
