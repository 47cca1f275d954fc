/*
 * Holds one generic reader and writer per coding, and every public overload only binds an element
 * array constructor and the element's own decode or encode step to them. Elements are read by
 * their type's stream constructor and written by its encode method, so nested structures recurse
 * through here. Binary and XML forms exist for strings, bosAttrLiteSt, bosNameValueSt and
 * bosPathQueryItems, while bosClientTaskSt and bosSelectObjectsSt have only the binary form.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.util.function.IntFunction;

/**
 * Coding of the arrays inside kernel requests and replies. In the binary stream an array is its
 * length (-1 for null) followed by its elements. In XML it is an element named by the caller's tag
 * holding a "length" element (-1 for null) and one "item" element per entry, one level deeper.
 */
public class bosArrays {

   /**
    * These adapters let a constructor reference such as bosAttrLiteSt::new, or an instance method
    * reference such as bosAttrLiteSt::encode, serve as the per-element step.
    */
   private interface Reader<T> {
      T read (MatrixSerializable s) throws Exception;
   }

   private interface Writer<T> {
      void write (T x, MatrixSerializable s) throws Exception;
   }

   private interface XMLReader<T> {
      T read (MatrixXMLSerializable s, String tag, int depth) throws Exception;
   }

   private interface XMLWriter<T> {
      void write (T x, MatrixXMLSerializable s, String tag, int depth) throws Exception;
   }

   private bosArrays () {}

   public static String[] bosStringArray (MatrixSerializable s) throws Exception {
      return read(s, String[]::new, MatrixSerializable::decodeString);
   }

   public static void bosStringArray (MatrixSerializable s, String[] a) throws Exception {
      // The lambda swaps the arguments, since Writer passes the element before the stream.
      write(s, a, (x, t) -> t.encodeString(x));
   }

   public static String[] bosStringArray (MatrixXMLSerializable s, String tag, int depth) throws Exception {
      return read(s, tag, depth, String[]::new, MatrixXMLSerializable::decodeString);
   }

   public static void bosStringArray (MatrixXMLSerializable s, String tag, int depth, String[] a) throws Exception {
      write(s, tag, depth, a, (x, t, g, d) -> t.encodeString(g, d, x));
   }

   public static bosAttrLiteSt[] bosAttrLiteStArray (MatrixSerializable s) throws Exception {
      return read(s, bosAttrLiteSt[]::new, bosAttrLiteSt::new);
   }

   public static void bosAttrLiteStArray (MatrixSerializable s, bosAttrLiteSt[] a) throws Exception {
      write(s, a, bosAttrLiteSt::encode);
   }

   public static bosAttrLiteSt[] bosAttrLiteStArray (MatrixXMLSerializable s, String tag, int depth) throws Exception {
      return read(s, tag, depth, bosAttrLiteSt[]::new, bosAttrLiteSt::new);
   }

   public static void bosAttrLiteStArray (MatrixXMLSerializable s, String tag, int depth, bosAttrLiteSt[] a) throws Exception {
      write(s, tag, depth, a, bosAttrLiteSt::encode);
   }

   public static bosNameValueSt[] bosNameValueStArray (MatrixSerializable s) throws Exception {
      return read(s, bosNameValueSt[]::new, bosNameValueSt::new);
   }

   public static void bosNameValueStArray (MatrixSerializable s, bosNameValueSt[] a) throws Exception {
      write(s, a, bosNameValueSt::encode);
   }

   public static bosNameValueSt[] bosNameValueStArray (MatrixXMLSerializable s, String tag, int depth) throws Exception {
      return read(s, tag, depth, bosNameValueSt[]::new, bosNameValueSt::new);
   }

   public static void bosNameValueStArray (MatrixXMLSerializable s, String tag, int depth, bosNameValueSt[] a) throws Exception {
      write(s, tag, depth, a, bosNameValueSt::encode);
   }

   public static bosPathQueryItems[] bosPathQueryItemsArray (MatrixSerializable s) throws Exception {
      return read(s, bosPathQueryItems[]::new, bosPathQueryItems::new);
   }

   public static void bosPathQueryItemsArray (MatrixSerializable s, bosPathQueryItems[] a) throws Exception {
      write(s, a, bosPathQueryItems::encode);
   }

   public static bosPathQueryItems[] bosPathQueryItemsArray (MatrixXMLSerializable s, String tag, int depth) throws Exception {
      return read(s, tag, depth, bosPathQueryItems[]::new, bosPathQueryItems::new);
   }

   public static void bosPathQueryItemsArray (MatrixXMLSerializable s, String tag, int depth, bosPathQueryItems[] a) throws Exception {
      write(s, tag, depth, a, bosPathQueryItems::encode);
   }

   public static bosClientTaskSt[] bosClientTaskStArray (MatrixSerializable s) throws Exception {
      return read(s, bosClientTaskSt[]::new, bosClientTaskSt::new);
   }

   public static void bosClientTaskStArray (MatrixSerializable s, bosClientTaskSt[] a) throws Exception {
      write(s, a, bosClientTaskSt::encode);
   }

   public static bosSelectObjectsSt[] bosSelectObjectsStArray (MatrixSerializable s) throws Exception {
      return read(s, bosSelectObjectsSt[]::new, bosSelectObjectsSt::new);
   }

   public static void bosSelectObjectsStArray (MatrixSerializable s, bosSelectObjectsSt[] a) throws Exception {
      write(s, a, bosSelectObjectsSt::encode);
   }

   /**
    * Any negative count, not only -1, yields null, while a count of zero yields an empty array, so
    * null and empty stay distinct.
    */
   private static <T> T[] read (MatrixSerializable s, IntFunction<T[]> make, Reader<T> r) throws Exception {
      int n = s.decodeInteger();
      if (n < 0) {
         return null;
      }
      T[] a = make.apply(n);
      for (int i = 0; i < n; i++) {
         a[i] = r.read(s);
      }
      return a;
   }

   private static <T> void write (MatrixSerializable s, T[] a, Writer<T> w) throws Exception {
      // The count is written even for a null array, so the reader can always read a length first.
      s.encodeInteger(a == null ? -1 : a.length);
      if (a != null) {
         for (T x : a) {
            w.write(x, s);
         }
      }
   }

   /**
    * Exactly n item elements are read: if fewer are present, the next tag found is not item and
    * decoding throws, and if there are extra ones, the end tag check throws.
    */
   private static <T> T[] read (MatrixXMLSerializable s, String tag, int depth, IntFunction<T[]> make, XMLReader<T> r) throws Exception {
      s.decodeStart(tag, depth++);
      int n = s.decodeInteger("length", depth);
      // With a negative length no array is made and the loop below does not run, so the result is
      // null.
      T[] a = n < 0 ? null : make.apply(n);
      for (int i = 0; i < n; i++) {
         a[i] = r.read(s, "item", depth);
      }
      s.decodeEnd(tag, --depth);
      return a;
   }

   /**
    * For the array {"x"} with tag cues at depth 1, this writes <cues> after two spaces, then
    * <length>1</length> and <item>x</item> after four spaces each, then </cues> after two spaces.
    */
   private static <T> void write (MatrixXMLSerializable s, String tag, int depth, T[] a, XMLWriter<T> w) throws Exception {
      s.encodeStart(tag, null, depth++);
      s.encodeInteger("length", depth, a == null ? -1 : a.length);
      if (a != null) {
         for (T x : a) {
            w.write(x, s, "item", depth);
         }
      }
      // Decrementing restores the caller's depth, so the end tag gets the same indent as the start
      // tag.
      s.encodeEnd(tag, --depth);
   }
}
