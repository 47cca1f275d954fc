/*
 * Codes one name and value pair in the binary stream, or as an XML element holding name and value
 * children. Both codings keep the order name then value, and the XML reader checks each tag.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * One attribute name with its value as text.
 */
public class bosAttrLiteSt implements Serializable {

   /**
    * attribute name
    */
   public String name;

   /**
    * attribute value
    */
   public String value;

   public bosAttrLiteSt () {}

   public bosAttrLiteSt (
      String pName,
      String pValue)
   {
      name = pName;
      value = pValue;
   }

   public bosAttrLiteSt (MatrixSerializable s) throws Exception {
      name = s.decodeString ();
      value = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (name);
      s.encodeString (value);
   }

   /**
    * The parameter name is the element's tag and shadows the field, hence this.name for the
    * attribute name; for example, the tag item gives an item element wrapping the name and value
    * elements.
    */
   public bosAttrLiteSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      s.decodeStart (name, depth++);
      this.name = s.decodeString ("name", depth);
      // A null value is written as <value/> and read back as null, while an empty value stays
      // empty.
      value = s.decodeString ("value", depth);
      depth--;
      s.decodeEnd (name, depth);
   }

   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      s.encodeStart (name, null, depth++);
      s.encodeString ("name", depth, this.name);
      s.encodeString ("value", depth, value);
      depth--;
      s.encodeEnd (name, depth);
   }
}
