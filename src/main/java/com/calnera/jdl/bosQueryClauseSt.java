/*
 * Collects the type, name, revision, vault and owner patterns and the where expression that pick
 * the objects of a query, and codes the six strings to a positional binary stream or a named XML
 * element. Both codings keep one order, typePattern through where, and each decode mirrors its
 * encode.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * The patterns and where expression that select the objects of a query.
 */
public class bosQueryClauseSt implements Serializable {

   /**
    * type pattern
    */
   public String typePattern;

   /**
    * name pattern
    */
   public String namePattern;

   /**
    * revision pattern
    */
   public String revisionPattern;

   /**
    * vault pattern
    */
   public String latticePattern;

   /**
    * owner pattern
    */
   public String ownerPattern;

   /**
    * where expression
    */
   public String where;

   public bosQueryClauseSt () {}

   public bosQueryClauseSt (
      String pTypePattern,
      String pNamePattern,
      String pRevisionPattern,
      String pLatticePattern,
      String pOwnerPattern,
      String pWhere)
   {
      typePattern = pTypePattern;
      namePattern = pNamePattern;
      revisionPattern = pRevisionPattern;
      latticePattern = pLatticePattern;
      ownerPattern = pOwnerPattern;
      where = pWhere;
   }

   /**
    * Six positional reads in encode's order; if encode gained a field before ownerPattern and this
    * did not, ownerPattern would read that field and where would read the old ownerPattern.
    */
   public bosQueryClauseSt (MatrixSerializable s) throws Exception {
      typePattern = s.decodeString ();
      namePattern = s.decodeString ();
      revisionPattern = s.decodeString ();
      latticePattern = s.decodeString ();
      ownerPattern = s.decodeString ();
      where = s.decodeString ();
   }

   public void encode (MatrixSerializable s) throws Exception {
      s.encodeString (typePattern);
      s.encodeString (namePattern);
      s.encodeString (revisionPattern);
      s.encodeString (latticePattern);
      s.encodeString (ownerPattern);
      s.encodeString (where);
   }

   public bosQueryClauseSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // Opens the element at depth and reads all six children at depth + 1; the decrement lets
      // decodeEnd match the start level.
      s.decodeStart (name, depth++);
      typePattern = s.decodeString ("typePattern", depth);
      namePattern = s.decodeString ("namePattern", depth);
      revisionPattern = s.decodeString ("revisionPattern", depth);
      latticePattern = s.decodeString ("latticePattern", depth);
      ownerPattern = s.decodeString ("ownerPattern", depth);
      where = s.decodeString ("where", depth);
      depth--;
      s.decodeEnd (name, depth);
   }

   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // encodeStart receives depth before the increment, so for depth 0 the element is at 0 and
      // its six children at 1.
      s.encodeStart (name, null, depth++);
      s.encodeString ("typePattern", depth, typePattern);
      s.encodeString ("namePattern", depth, namePattern);
      s.encodeString ("revisionPattern", depth, revisionPattern);
      s.encodeString ("latticePattern", depth, latticePattern);
      s.encodeString ("ownerPattern", depth, ownerPattern);
      // where is written last under the tag where, which the XML constructor reads with the same
      // name.
      s.encodeString ("where", depth, where);
      depth--;
      s.encodeEnd (name, depth);
   }
}
