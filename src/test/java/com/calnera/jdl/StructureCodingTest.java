/*
 * Checks that the bos structures in STRUCTURES survive both the binary coding through
 * MatrixSerializable and the XML coding through MatrixXMLSerializable. fill builds an instance
 * with distinct values, and the four coding helpers reach each structure's encode methods and
 * decoding constructors by reflection. assertDeepEquals then compares the public fields. A round
 * trip must also re-encode the copy to the same bytes or text. Other tests cover null and empty
 * values, and XML whose tags differ from the ones the decoder expects.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class StructureCodingTest {

    /**
     * The round-trip tests walk these classes. Each needs a public no-argument constructor for
     * fill, plus the encode methods and decoding constructors that the helpers look up by
     * signature.
     */
    private static final List<Class<?>> STRUCTURES = List.of(bosCreateBusinessObjectSt.class,
        bosCreateComposeeSt.class, bosCreateConnectionSt.class, bosGlobalCloneInfoSt.class,
        bosObjectCloneInfoSt.class, bosObjectReviseInfoSt.class, bosPathQuerySt.class, bosQuerySt.class,
        bosReviseRelInfoSt.class, bosTransactionInfoSt.class);

    /**
     * Each leaf value that fill makes bumps this counter, so within one test the leaves differ and
     * a field swapped with another shows up.
     */
    private int counter;

    /** A new instance of c with a distinct non-default value in every field, nested ones included. */
    private Object fill(Class<?> c) throws Exception {
        // The text mixes XML-special characters, quotes, a newline, a tab and a non-ASCII letter,
        // so the XML coding must escape and restore all of them. The counter keeps each string
        // unique, e.g. "v1 ...".
        if (c == String.class) {
            return "v" + (++counter) + " <a & b> \"q\"\n\té";
        }
        if (c == boolean.class) {
            // The value follows the parity of the counter, so a structure with several booleans
            // gets both true and false.
            return ++counter % 2 == 0;
        }
        if (c == short.class) {
            // Negative values test sign handling, e.g. a counter of 3 gives -3.
            return (short) -(++counter);
        }
        if (c == int.class) {
            // Values above the range of short, e.g. 100004, catch an int field that is coded
            // through a narrower type.
            return 100000 + ++counter;
        }
        if (c == byte[].class) {
            // Each array holds zero and negative bytes as well as a unique first byte.
            return new byte[] {(byte) ++counter, 0, -1, 60};
        }
        // Any other array gets exactly two elements, each filled by recursing on the component
        // type.
        if (c.isArray()) {
            Object a = Array.newInstance(c.getComponentType(), 2);
            for (int i = 0; i < 2; i++) {
                Array.set(a, i, fill(c.getComponentType()));
            }
            return a;
        }
        // Any other type is treated as a nested structure. It needs a public no-argument
        // constructor, and each of its public fields is filled according to its type.
        Object o = c.getConstructor().newInstance();
        for (Field f : c.getFields()) {
            f.set(o, fill(f.getType()));
        }
        return o;
    }

    /** Compares public fields recursively, arrays element by element. */
    private static void assertDeepEquals(Object a, Object b, String path) throws Exception {
        // Leaves and nulls are compared with equals, so a null on one side and a value on the
        // other fails.
        if (a == null || b == null || a instanceof String || a instanceof Boolean || a instanceof Number) {
            assertEquals(a, b, path);
        } else if (a.getClass().isArray()) {
            // The lengths are checked first, so a shorter copy fails before b is indexed out of
            // range.
            assertEquals(Array.getLength(a), Array.getLength(b), path + ".length");
            for (int i = 0; i < Array.getLength(a); i++) {
                assertDeepEquals(Array.get(a, i), Array.get(b, i), path + "[" + i + "]");
            }
        } else {
            // The classes must match before b's fields are read with a's Field objects. The path
            // names the failing field, e.g. "bosQuerySt.clause.where".
            assertEquals(a.getClass(), b.getClass(), path);
            for (Field f : a.getClass().getFields()) {
                assertDeepEquals(f.get(a), f.get(b), path + "." + f.getName());
            }
        }
    }

    /**
     * Calls the structure's encode(MatrixSerializable) on a fresh buffer and returns the bytes
     * that scan gives.
     */
    private static byte[] encode(Object st) throws Exception {
        MatrixSerializable s = new MatrixSerializable();
        st.getClass().getMethod("encode", MatrixSerializable.class).invoke(st, s);
        return s.scan();
    }

    /**
     * Loads the bytes into a fresh buffer with reset, then hands that buffer to the structure's
     * decoding constructor.
     */
    private static Object decode(Class<?> c, byte[] bytes) throws Exception {
        MatrixSerializable s = new MatrixSerializable();
        s.reset(bytes);
        return c.getConstructor(MatrixSerializable.class).newInstance(s);
    }

    /**
     * Uses "st" as the element name and depth as the nesting level. The expected text in
     * xmlRoundTrip shows that depth 1 indents the element by two spaces and its fields by four.
     */
    private static String encodeXML(Object st, int depth) throws Exception {
        MatrixXMLSerializable s = new MatrixXMLSerializable();
        st.getClass().getMethod("encode", MatrixXMLSerializable.class, String.class, int.class).invoke(st, s, "st", depth);
        return s.toString();
    }

    /**
     * The constructor's own exception is unwrapped from InvocationTargetException, so assertThrows
     * and the callers see the decoder's failure itself.
     */
    private static Object decodeXML(Class<?> c, String xml, int depth) throws Exception {
        try {
            return c.getConstructor(MatrixXMLSerializable.class, String.class, int.class)
                .newInstance(new MatrixXMLSerializable(xml), "st", depth);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    void binaryRoundTrip() throws Exception {
        // Re-encoding the decoded copy must give identical bytes. This catches a field that
        // decodes to an equal value but is written differently.
        for (Class<?> c : STRUCTURES) {
            Object st = fill(c);
            byte[] bytes = encode(st);
            Object copy = decode(c, bytes);
            assertDeepEquals(st, copy, c.getSimpleName());
            assertArrayEquals(bytes, encode(copy), c.getSimpleName());
        }
    }

    @Test
    void xmlRoundTrip() throws Exception {
        for (Class<?> c : STRUCTURES) {
            Object st = fill(c);
            String xml = encodeXML(st, 1);
            Object copy = decodeXML(c, xml, 1);
            assertDeepEquals(st, copy, c.getSimpleName());
            assertEquals(xml, encodeXML(copy, 1), c.getSimpleName());
        }
        // Built from (true, false), the structure gives behaveAsRevision true and useFixedPoint
        // false. Each field sits on its own indented line.
        bosGlobalCloneInfoSt g = new bosGlobalCloneInfoSt(true, false);
        assertEquals("  <st>\n    <behaveAsRevision>true</behaveAsRevision>\n"
            + "    <useFixedPoint>false</useFixedPoint>\n  </st>\n", encodeXML(g, 1));
    }

    @Test
    void nullAndEmptyValuesSurviveBothCodings() throws Exception {
        // Sets a null string, an empty string, a null array, an empty array, an array holding null
        // and "", and null nested fields. Each must come back unchanged through both codings at
        // depth 0.
        bosCreateBusinessObjectSt bo = (bosCreateBusinessObjectSt) fill(bosCreateBusinessObjectSt.class);
        bo.type = null;
        bo.name = "";
        bo.interfaceTypeNames = null;
        bo.attributes = new bosAttrLiteSt[0];
        bo.visuals.cues = new String[] {null, ""};
        bo.ids.majorId = null;
        bosQuerySt q = (bosQuerySt) fill(bosQuerySt.class);
        q.icon = null;
        q.clause.where = null;
        bosPathQuerySt p = (bosPathQuerySt) fill(bosPathQuerySt.class);
        p.items = null;
        bosTransactionInfoSt t = (bosTransactionInfoSt) fill(bosTransactionInfoSt.class);
        t.data[1].value = null;
        for (Object st : new Object[] {bo, q, p, t}) {
            Class<?> c = st.getClass();
            assertDeepEquals(st, decode(c, encode(st)), c.getSimpleName());
            assertDeepEquals(st, decodeXML(c, encodeXML(st, 0), 0), c.getSimpleName());
        }
        // Through XML an empty byte array must come back empty, not null. Through the binary
        // coding a null array must come back null.
        q.icon = new byte[0];
        assertArrayEquals(new byte[0], ((bosQuerySt) decodeXML(bosQuerySt.class, encodeXML(q, 0), 0)).icon);
        assertNull(((bosPathQuerySt) decode(bosPathQuerySt.class, encode(p))).items);
    }

    @Test
    void xmlWithAnotherTagFails() throws Exception {
        // The unchanged text is decoded first, so each failure below comes from its edit alone.
        String xml = encodeXML(fill(bosReviseRelInfoSt.class), 0);
        decodeXML(bosReviseRelInfoSt.class, xml, 0);
        // The "stx" case checks that tag names are matched whole and not by prefix.
        String[] broken = {
            xml.replace("<st>", "<other>"),                           // another start tag
            xml.replace("</st>", "</other>"),                         // another end tag
            xml.replace("<owner>", "<own>").replace("</owner>", "</own>"), // another field tag
            xml.replace("<st>", "<stx>"),                             // tag with the name as prefix
            xml.replace("<clearOrg>", "").replace("</clearOrg>", ""), // a field missing
            xml.substring(0, xml.length() / 2),                       // cut short
        };
        // Each broken variant must throw, and the variant's text serves as the failure message.
        for (String b : broken) {
            assertThrows(Exception.class, () -> decodeXML(bosReviseRelInfoSt.class, b, 0), b);
        }
        bosTransactionInfoSt t = (bosTransactionInfoSt) fill(bosTransactionInfoSt.class);
        // Only the first element of the data array is renamed, so the element tags inside arrays
        // are checked too.
        String tx = encodeXML(t, 0).replaceFirst("<item>", "<entry>").replaceFirst("</item>", "</entry>");
        assertThrows(Exception.class, () -> decodeXML(bosTransactionInfoSt.class, tx, 0));
    }
}
