/*
 * Holds two clone flags, one to clone as if the object were a revision and one to use an implicit
 * fixed-point clone, and converts them to and from a binary stream and a named element form. Each
 * format's constructor and encode method handle the two booleans in the same order.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosGlobalCloneInfoSt implements Serializable {

   /**
    * clone as if object was revision, boolean
    * 
    */
   public boolean behaveAsRevision;

   /**
    * use implicit fixed-point clone, boolean
    * 
    */
   public boolean useFixedPoint;

   public bosGlobalCloneInfoSt () {}

   public bosGlobalCloneInfoSt (
      boolean pBehaveAsRevision,
      boolean pUseFixedPoint)
   {
      behaveAsRevision = pBehaveAsRevision;
      useFixedPoint = pUseFixedPoint;
   }

   /**
    * Reads behaveAsRevision first and then useFixedPoint. The binary form has no names, so
    * swapping either side alone exchanges the two flags.
    */
   public bosGlobalCloneInfoSt (MatrixSerializable s) throws Exception {
      behaveAsRevision = s.decodeBoolean ();
      useFixedPoint = s.decodeBoolean ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeBoolean (behaveAsRevision);
      s.encodeBoolean (useFixedPoint);
   }

   public bosGlobalCloneInfoSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // The start is matched at the caller's depth, the two flags one level deeper, and the end
      // back at the caller's depth.
      s.decodeStart (name, depth++);
      behaveAsRevision = s.decodeBoolean ("behaveAsRevision", depth);
      useFixedPoint = s.decodeBoolean ("useFixedPoint", depth);
      depth--;
      s.decodeEnd (name, depth);
   }

   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      s.encodeStart (name, null, depth++);
      s.encodeBoolean ("behaveAsRevision", depth, behaveAsRevision);
      s.encodeBoolean ("useFixedPoint", depth, useFixedPoint);
      depth--;
      s.encodeEnd (name, depth);
   }
}
