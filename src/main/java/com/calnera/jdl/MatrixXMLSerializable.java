package com.calnera.jdl;

import java.util.Base64;

/**
 * XML coding of kernel requests, the text form of MatrixSerializable. Every value is one element
 * named by its tag, on its own line, indented by two spaces per depth; a structure is a start tag,
 * its children one level deeper, and an end tag. Values are read back in write order, and a tag
 * other than the one expected is an error. A null String or byte[] is the empty element
 * {@code <tag/>}, while "" is {@code <tag></tag>}. Byte arrays are Base64 text. Whitespace between
 * elements is not significant when reading.
 */
public class MatrixXMLSerializable {

   private final StringBuilder out = new StringBuilder();
   private final String in;
   private int pos;

   /** Starts an empty document for writing. */
   public MatrixXMLSerializable () {
      in = "";
   }

   /** Reads the given text, as written by another instance's encode calls. */
   public MatrixXMLSerializable (String xml) {
      in = xml;
   }

   /** The text written so far. */
   public String toString () {
      return out.toString();
   }

   /**
    * Opens element tag at depth. attributes, when not null, is attribute text put into the start
    * tag as given (e.g. {@code a="1"}); decodeStart skips it.
    */
   public void encodeStart (String tag, String attributes, int depth) {
      indent(depth);
      out.append('<').append(tag);
      if (attributes != null) {
         out.append(' ').append(attributes);
      }
      out.append(">\n");
   }

   public void encodeEnd (String tag, int depth) {
      indent(depth);
      out.append("</").append(tag).append(">\n");
   }

   public void decodeStart (String tag, int depth) throws Exception {
      expect("<" + tag);
      int end = in.indexOf('>', pos);
      if (end < 0 || (end > pos && !Character.isWhitespace(in.charAt(pos))) || in.charAt(end - 1) == '/') {
         throw error("<" + tag + ">");
      }
      pos = end + 1;
   }

   public void decodeEnd (String tag, int depth) throws Exception {
      expect("</" + tag + ">");
   }

   public void encodeBoolean (String tag, int depth, boolean b) {
      encodeText(tag, depth, String.valueOf(b));
   }

   public void encodeShort (String tag, int depth, short x) {
      encodeText(tag, depth, String.valueOf(x));
   }

   public void encodeInteger (String tag, int depth, int x) {
      encodeText(tag, depth, String.valueOf(x));
   }

   public void encodeString (String tag, int depth, String s) {
      encodeText(tag, depth, s);
   }

   public void encodeByteArray (String tag, int depth, byte[] b) {
      encodeText(tag, depth, b == null ? null : Base64.getEncoder().encodeToString(b));
   }

   public boolean decodeBoolean (String tag, int depth) throws Exception {
      return Boolean.parseBoolean(decodeText(tag));
   }

   public short decodeShort (String tag, int depth) throws Exception {
      return Short.parseShort(decodeText(tag));
   }

   public int decodeInteger (String tag, int depth) throws Exception {
      return Integer.parseInt(decodeText(tag));
   }

   public String decodeString (String tag, int depth) throws Exception {
      return decodeText(tag);
   }

   public byte[] decodeByteArray (String tag, int depth) throws Exception {
      String s = decodeText(tag);
      return s == null ? null : Base64.getDecoder().decode(s);
   }

   private void indent (int depth) {
      for (int i = 0; i < depth; i++) {
         out.append("  ");
      }
   }

   /** Writes one value element; markup characters and control characters become references. */
   private void encodeText (String tag, int depth, String s) {
      indent(depth);
      out.append('<').append(tag);
      if (s == null) {
         out.append("/>\n");
         return;
      }
      out.append('>');
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c == '&') {
            out.append("&amp;");
         } else if (c == '<') {
            out.append("&lt;");
         } else if (c == '>') {
            out.append("&gt;");
         } else if (c < 0x20) {
            out.append("&#").append((int) c).append(';');
         } else {
            out.append(c);
         }
      }
      out.append("</").append(tag).append(">\n");
   }

   /** Reads one value element named tag: null for {@code <tag/>}, else its unescaped text. */
   private String decodeText (String tag) throws Exception {
      expect("<" + tag);
      if (in.startsWith("/>", pos)) {
         pos += 2;
         return null;
      }
      if (!in.startsWith(">", pos)) {
         throw error("<" + tag + ">");
      }
      int end = in.indexOf('<', ++pos);
      if (end < 0) {
         throw error("</" + tag + ">");
      }
      StringBuilder sb = new StringBuilder();
      while (pos < end) {
         char c = in.charAt(pos++);
         if (c != '&') {
            sb.append(c);
            continue;
         }
         int semi = in.indexOf(';', pos);
         if (semi < 0 || semi > end) {
            throw error("an entity reference");
         }
         String ref = in.substring(pos, semi);
         pos = semi + 1;
         switch (ref) {
            case "amp": sb.append('&'); break;
            case "lt": sb.append('<'); break;
            case "gt": sb.append('>'); break;
            case "quot": sb.append('"'); break;
            case "apos": sb.append('\''); break;
            default:
               if (!ref.startsWith("#")) {
                  throw error("a known entity reference");
               }
               sb.appendCodePoint(ref.startsWith("#x")
                  ? Integer.parseInt(ref.substring(2), 16)
                  : Integer.parseInt(ref.substring(1)));
         }
      }
      expect("</" + tag + ">");
      return sb.toString();
   }

   /** Skips whitespace, then requires the given markup at the read position and passes it. */
   private void expect (String markup) throws Exception {
      while (pos < in.length() && Character.isWhitespace(in.charAt(pos))) {
         pos++;
      }
      if (!in.startsWith(markup, pos)) {
         throw error(markup);
      }
      pos += markup.length();
   }

   private Exception error (String expected) {
      int end = Math.min(in.length(), pos + 40);
      return new Exception("XML: expected " + expected + " at offset " + pos + ", found \""
         + in.substring(pos, end) + "\"");
   }
}
