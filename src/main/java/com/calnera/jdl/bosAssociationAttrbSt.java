/*
 * Moves an association's name, description and definition through the binary stream only, in that
 * order.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * The attributes of an association.
 */
public class bosAssociationAttrbSt implements Serializable {

   /**
    * association name
    */
   public String name;

   /**
    * description
    */
   public String description;

   /**
    * definition
    */
   public String definition;

   public bosAssociationAttrbSt () {}

   public bosAssociationAttrbSt (
      String pName,
      String pDescription,
      String pDefinition)
   {
      name = pName;
      description = pDescription;
      definition = pDefinition;
   }

   /**
    * Fields are read in the order encode writes them, so a change to one side must also be made to
    * the other.
    */
   public bosAssociationAttrbSt (MatrixSerializable s) throws Exception {
      name = s.decodeString ();
      description = s.decodeString ();
      definition = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (name);
      s.encodeString (description);
      s.encodeString (definition);
   }
}
