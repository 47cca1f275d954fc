/*
 * Holds one text name and value, and codes them both as a positional binary stream and as a named
 * XML element whose children are name and value.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * One name with its value, both text.
 */
public class bosNameValueSt implements Serializable {

   /**
    * name
    */
   public String name;

   /**
    * value
    */
   public String value;

   public bosNameValueSt () {}

   public bosNameValueSt (
      String pName,
      String pValue)
   {
      name = pName;
      value = pValue;
   }

   /**
    * Reads name before value, as encode writes them; swapping either side swaps the fields.
    */
   public bosNameValueSt (MatrixSerializable s) throws Exception {
      name = s.decodeString ();
      value = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (name);
      s.encodeString (value);
   }

   public bosNameValueSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // The element opens at depth and its children sit one level deeper; depth is lowered again
      // so the end tag closes at the opening level.
      s.decodeStart (name, depth++);
      // The parameter name is the element tag and shadows the field, so the field needs this.
      this.name = s.decodeString ("name", depth);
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
