/*
 * Pairs a path type with an element id for a path query, and codes the pair to a positional binary
 * stream or to a named XML element.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * One item of a path query: a path type and an element id.
 */
public class bosPathQueryItems implements Serializable {

   /**
    * path type
    */
   public String pathType;

   /**
    * element id
    */
   public String elementId;

   public bosPathQueryItems () {}

   public bosPathQueryItems (
      String pPathType,
      String pElementId)
   {
      pathType = pPathType;
      elementId = pElementId;
   }

   /**
    * pathType is read first, as encode writes it; the two methods must change together.
    */
   public bosPathQueryItems (MatrixSerializable s) throws Exception {
      pathType = s.decodeString ();
      elementId = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (pathType);
      s.encodeString (elementId);
   }

   public bosPathQueryItems (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // The children sit one level below the element; depth is restored before the end tag so it
      // closes where it opened.
      s.decodeStart (name, depth++);
      pathType = s.decodeString ("pathType", depth);
      elementId = s.decodeString ("elementId", depth);
      depth--;
      s.decodeEnd (name, depth);
   }

   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      s.encodeStart (name, null, depth++);
      s.encodeString ("pathType", depth, pathType);
      s.encodeString ("elementId", depth, elementId);
      depth--;
      s.encodeEnd (name, depth);
   }
}
