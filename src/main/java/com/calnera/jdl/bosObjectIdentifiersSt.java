/*
 * Bundles the physical, logical, major and version ids of an object, and codes them to a
 * positional binary stream or to a named XML element. Each form writes and reads the four ids in
 * one fixed order, physicalId first.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Identifiers of an object; null lets the kernel choose.
 */
public class bosObjectIdentifiersSt implements Serializable {

   /**
    * physical id
    */
   public String physicalId;

   /**
    * logical id
    */
   public String logicalId;

   /**
    * major id
    */
   public String majorId;

   /**
    * version id
    */
   public String versionId;

   public bosObjectIdentifiersSt () {}

   public bosObjectIdentifiersSt (
      String pPhysicalId,
      String pLogicalId,
      String pMajorId,
      String pVersionId)
   {
      physicalId = pPhysicalId;
      logicalId = pLogicalId;
      majorId = pMajorId;
      versionId = pVersionId;
   }

   /**
    * Binary fields carry no names, so this order must match encode exactly; a new field has to go
    * into both at the same position.
    */
   public bosObjectIdentifiersSt (MatrixSerializable s) throws Exception {
      physicalId = s.decodeString ();
      logicalId = s.decodeString ();
      majorId = s.decodeString ();
      versionId = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (physicalId);
      s.encodeString (logicalId);
      s.encodeString (majorId);
      s.encodeString (versionId);
   }

   public bosObjectIdentifiersSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // depth++ hands the current depth to the start tag and leaves the children one level deeper,
      // e.g. an element at 2 has its ids at 3; depth-- brings the end tag back to 2.
      s.decodeStart (name, depth++);
      physicalId = s.decodeString ("physicalId", depth);
      logicalId = s.decodeString ("logicalId", depth);
      majorId = s.decodeString ("majorId", depth);
      versionId = s.decodeString ("versionId", depth);
      depth--;
      s.decodeEnd (name, depth);
   }

   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      s.encodeStart (name, null, depth++);
      // Child tag names are the field names, which the XML constructor reads back with the same
      // strings.
      s.encodeString ("physicalId", depth, physicalId);
      s.encodeString ("logicalId", depth, logicalId);
      s.encodeString ("majorId", depth, majorId);
      s.encodeString ("versionId", depth, versionId);
      depth--;
      s.encodeEnd (name, depth);
   }
}
