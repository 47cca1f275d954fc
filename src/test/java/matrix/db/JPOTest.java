/*
 * Tests how JPO packs argument lists into string arrays and runs program classes through invoke
 * and invokeLocal, once on a local context (null host) and once on a remote one (a named host).
 * The nested Prog supplies every called method, and the static fields seen and packed are shared
 * between the tests and Prog so that assertions can see what the running program saw. A local pack
 * hands the caller's object over by reference and can be taken only once, while a remote pack
 * carries a serialized copy. The tests also show that invoke reports program failures as
 * MatrixException, while invokeLocal lets the program's own exception through.
 */
package matrix.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

import matrix.util.JPOInvocationParams;
import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

/** JPO: packing arguments and running programs (local and remote contexts). */
class JPOTest {

    /** A program: static mxMain, instance methods made with init args, a failing method. */
    public static class Prog {
        /**
         * Written by each mxMain call, so invokeStatus and invokeLocal read it right after the
         * call they check; a later call overwrites it.
         */
        static Context seen;
        /**
         * Only the instance methods join and count read this, so they are invoked with constructor
         * arguments, which may be an empty array.
         */
        private final String[] _init;

        /**
         * Invocations pass the constructor arguments as the second array; the context is not kept.
         */
        public Prog(Context ctx, String[] init) {
            _init = init;
        }

        /** Status: the first argument plus the argument count. */
        public static int mxMain(Context ctx, String[] args) {
            seen = JPOSupport.getContext();
            // Example: args {"10","x"} give 10 + 2 = 12, {"13","z"} give 15, and no args give 7.
            return args.length == 0 ? 7 : Integer.parseInt(args[0]) + args.length;
        }

        public String join(Context ctx, String[] args) throws Exception {
            // The note goes to the caller apart from the return value: the checked result
            // "i+j/a+b" shows it does not appear in the string returned.
            new MQLCommand().stringToMyCaller(ctx, "note");
            return String.join("+", _init) + "/" + String.join("+", args);
        }

        public int count(Context ctx, String[] args) {
            // Example: init {"i","j"} and args {"a"} give 2*10 + 1 = 21; init {"k"} with no args
            // gives 10; no init with {"a","b"} gives 2, so an unset constructor argument list
            // arrives as an empty array.
            return _init.length * 10 + args.length;
        }

        /** Unpacks a packed list and returns its size and whether it is the caller's object. */
        public static String unpack(Context ctx, String[] args) throws Exception {
            List<String> l = JPO.unpackArgs(args);
            // The identity check is true only when the caller's own list comes back, i.e. for a
            // local reference; a deserialized copy gives false.
            return l.size() + ":" + (l == packed);
        }

        public static Object nothing(Context ctx, String[] args) {
            return null;
        }

        public static int fail(Context ctx, String[] args) throws Exception {
            // Putting the first argument in the message lets invokeErrors tell its calls apart
            // inside the wrapped error text.
            throw new Exception("boom " + args[0]);
        }
    }

    /**
     * Set by invokeResult just before calling unpack, then compared by identity inside the
     * program.
     */
    static List<String> packed;

    /**
     * A null host makes a local context and a named host a remote one; invokeResult asserts
     * isLocal() equals host == null.
     */
    private static Context connect(String host) throws Exception {
        Context ctx = new Context(host);
        ctx.setUser("creator");
        ctx.connect();
        return ctx;
    }

    @Test
    void packing() throws Exception {
        ArrayList<String> list = new ArrayList<>(List.of("a", "b"));
        // The first element names the runtime class, so the mutable ArrayList shows up as
        // java.util.ArrayList.
        String[] local = JPO.packArgs(list);
        assertEquals("$$MXRIP$$|java.util.ArrayList", local[0]);
        assertSame(list, JPO.unpackArgs(local));
        // The first unpack returned the object, so this second one shows the reference is removed
        // once taken.
        assertNull(JPO.unpackArgs(local), "a local reference is taken once");

        // Without the local marker, unpack rebuilds the list from the serialized second element,
        // giving an equal but distinct object.
        String[] remote = JPO.packArgsRemote(list);
        assertEquals("java.util.ArrayList", remote[0]);
        List<String> copy = JPO.unpackArgs(remote);
        assertNotSame(list, copy);
        assertEquals(list, copy);

        String key = JPO.getString(list);
        assertSame(list, JPOSupport.getReference(key, false));
        // Pairing the local marker with a key from getString shows the second element of a local
        // pack is such a key.
        assertSame(list, JPO.unpackArgs(new String[] { local[0], key }));

        // the serialized object must be of the named class; the count must be two
        Exception e = assertThrows(ClassNotFoundException.class,
                () -> JPO.unpackArgs(new String[] { "java.util.LinkedList", remote[1] }));
        // The error names the class that was actually serialized, not the one the array claims.
        assertTrue(e.getMessage().contains("java.util.ArrayList"), e.getMessage());
        assertThrows(Exception.class, () -> JPO.unpackArgs(new String[] { remote[0] }));
        // nested values are read only of the named class or plain java types
        assertThrows(InvalidClassException.class,
                () -> JPO.unpackArgs(JPO.packArgsRemote(new ArrayList<>(List.of(new java.awt.Point(1, 2))))));
    }

    @Test
    void invokeStatus() throws Exception {
        Context ctx = connect(null);
        assertEquals(12, JPO.invoke(ctx, Prog.class, "10", "x"));
        // Session ids are compared rather than objects: invoke hands the program a context on the
        // caller's session, while invokeLocal hands over the same context object.
        assertEquals(ctx.getSession().getSessionId(), Prog.seen.getSession().getSessionId(),
                "the program runs on the caller's session");
        assertEquals(7, JPO.invoke(ctx, Prog.class));
        assertEquals(21, JPO.invoke(ctx, Prog.class.getName(), new String[] { "i", "j" }, "count", new String[] { "a" }));
    }

    @Test
    void invokeResult() throws Exception {
        // Each assertion runs once per host, and only the unpack result is allowed to differ
        // between them.
        for (String host : new String[] { null, "jpohost" }) {
            Context ctx = connect(host);
            assertEquals(host == null, ctx.isLocal());
            assertEquals("i+j/a+b", JPO.invoke(ctx, Prog.class.getName(), new String[] { "i", "j" }, "join",
                    new String[] { "a", "b" }, String.class));
            // p is changed in place by the setters below, so later calls keep constructor argument
            // "k" and the last method name set.
            JPOInvocationParams p = JPOInvocationParams.getParams().setClass(Prog.class)
                    .setConstructorArgs(new String[] { "k" }).setMethodName("count");
            assertEquals(10, (Integer) JPO.invoke(ctx, p));
            assertEquals(7, (Integer) p.setMethodName("mxMain").exec(ctx));
            assertEquals(7, (Integer) JPO.invoke(ctx, Prog.class, Integer.class));
            assertNull(JPO.invoke(ctx, p.setMethodName("nothing")));

            // a local reference reaches a remote program as a serialized copy
            packed = new ArrayList<>(List.of("x", "y", "z"));
            // Locally unpack gets the same list back, giving "3:true"; remotely it gets a
            // serialized copy of three elements, giving "3:false".
            assertEquals(ctx.isLocal() ? "3:true" : "3:false",
                    JPO.invoke(ctx, p.setMethodName("unpack").setMethodArgs(JPO.packArgs(packed))));
        }
    }

    @Test
    void invokeErrors() throws Exception {
        for (Context ctx : new Context[] { connect(null), connect("jpohost") }) {
            MatrixException e = assertThrows(MatrixException.class,
                    () -> JPO.invoke(ctx, Prog.class.getName(), new String[0], "fail", new String[] { "one" }));
            // On both context kinds the program's own message survives inside the MatrixException
            // text.
            assertTrue(e.getMessage().contains("boom one"), e.getMessage());

            e = assertThrows(MatrixException.class, () -> JPO.invoke(ctx,
                    JPOInvocationParams.getParams().setClass(Prog.class).setMethodName("fail").setMethodArgs(new String[] { "two" })));
            assertTrue(e.getMessage().contains("boom two"), e.getMessage());
            assertThrows(MatrixException.class, () -> JPO.invoke(ctx, "no.such.Program", new String[0], "mxMain", new String[0]));
        }
    }

    @Test
    void invokeLocal() throws Throwable {
        Context ctx = connect(null);
        assertEquals(15, JPO.invokeLocal(ctx, Prog.class.getName(), new String[0], "mxMain", new String[] { "13", "z" }));
        assertSame(ctx, Prog.seen, "the program runs on the given context");
        // Once invokeLocal has returned, the calling thread is not marked as a JPO thread.
        assertFalse(JPOSupport.isJPOThread());
        assertEquals(21, JPO.invokeLocal(ctx, Prog.class.getName(), new String[] { "i", "j" }, "count", new String[] { "a" }));

        assertEquals("i/a", JPO.invokeLocal(ctx, Prog.class.getName(), new String[] { "i" }, "join", new String[] { "a" }, String.class));
        JPOInvocationParams p = JPOInvocationParams.getParams().setClass(Prog.class).setMethodName("count").setMethodArgs(new String[] { "a", "b" });
        assertEquals(2, (Integer) JPO.invokeLocal(ctx, p));
        // getResult still holds the value returned by the last invokeLocal, here 2.
        assertEquals(2, JPOSupport.getResult());
        Exception e = assertThrows(Exception.class, () -> JPO.invokeLocal(ctx, p.setMethodName("fail").setMethodArgs(new String[] { "3" })));
        // The program's exception reaches the caller itself, not wrapped, so its message is
        // exactly "boom 3".
        assertEquals("boom 3", e.getMessage());
    }
}
