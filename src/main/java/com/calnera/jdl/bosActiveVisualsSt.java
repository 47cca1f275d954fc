/*
 * Carries three name lists between client and kernel in either of two codings, a binary stream or
 * indented XML. Every reader and writer goes through bosArrays in the fixed order cues, tips,
 * filters, so each decoder must take the fields in the order its encoder wrote them. A null list
 * survives the round trip as null.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * The active visuals: names of the cues, tips and filters in effect.
 */
public class bosActiveVisualsSt implements Serializable {

   /**
    * cue names
    */
   public String[] cues;

   /**
    * tip names
    */
   public String[] tips;

   /**
    * filter names
    */
   public String[] filters;

   public bosActiveVisualsSt () {}

   public bosActiveVisualsSt (
      String[] pCues,
      String[] pTips,
      String[] pFilters)
   {
      cues = pCues;
      tips = pTips;
      filters = pFilters;
   }

   /**
    * Reads in the order encode(MatrixSerializable) writes; reordering either side alone misreads
    * the stream.
    */
   public bosActiveVisualsSt (MatrixSerializable s) throws Exception {
      cues = bosArrays.bosStringArray (s);
      tips = bosArrays.bosStringArray (s);
      filters = bosArrays.bosStringArray (s);
   }

   public void encode (MatrixSerializable s) throws Exception {
      bosArrays.bosStringArray (s, cues);
      bosArrays.bosStringArray (s, tips);
      bosArrays.bosStringArray (s, filters);
   }

   public bosActiveVisualsSt (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      // depth is raised so the three arrays sit one level inside the name element, then lowered so
      // the end tag lines up with the start tag.
      s.decodeStart (name, depth++);
      cues = bosArrays.bosStringArray (s, "cues", depth);
      tips = bosArrays.bosStringArray (s, "tips", depth);
      filters = bosArrays.bosStringArray (s, "filters", depth);
      depth--;
      s.decodeEnd (name, depth);
   }

   public void encode (
      MatrixXMLSerializable s,
      String name,
      int depth) throws Exception
   {
      s.encodeStart (name, null, depth++);
      bosArrays.bosStringArray (s, "cues", depth, cues);
      bosArrays.bosStringArray (s, "tips", depth, tips);
      bosArrays.bosStringArray (s, "filters", depth, filters);
      depth--;
      s.encodeEnd (name, depth);
   }
}
