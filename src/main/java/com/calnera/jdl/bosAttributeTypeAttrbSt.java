/*
 * Moves an attribute type's name, value type, dimension and default value through the binary
 * stream only, one string each in that order.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * The attributes of an attribute type.
 */
public class bosAttributeTypeAttrbSt implements Serializable {

   /**
    * attribute name
    */
   public String name;

   /**
    * value type
    */
   public String type;

   /**
    * dimension name
    */
   public String dimension;

   /**
    * default value
    */
   public String defaultValue;

   public bosAttributeTypeAttrbSt () {}

   public bosAttributeTypeAttrbSt (
      String pName,
      String pType,
      String pDimension,
      String pDefaultValue)
   {
      name = pName;
      type = pType;
      dimension = pDimension;
      defaultValue = pDefaultValue;
   }

   /**
    * Reads follow encode's order exactly, so adding or moving a field means changing both methods
    * together.
    */
   public bosAttributeTypeAttrbSt (MatrixSerializable s) throws Exception {
      name = s.decodeString ();
      type = s.decodeString ();
      dimension = s.decodeString ();
      defaultValue = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (name);
      s.encodeString (type);
      s.encodeString (dimension);
      s.encodeString (defaultValue);
   }
}
