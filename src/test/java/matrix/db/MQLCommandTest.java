/*
 * Exercises MQLCommand against the kernel in this JVM: numbered $n arguments, ${key} maps, where
 * <bound> clauses, binding selected values into maps, errors, trace commands and reading results
 * as streams. setUp connects as creator once and builds a vault, two T3Part objects and a T3Link
 * between them; every test shares ctx, p1 and p2 and relies on that data, for example that a
 * T3Part query returns the revisions A then B. The call styles report results differently:
 * executeCommand returns a flag and keeps result and error texts with their trailing newline, exec
 * returns trimmed text and throws MatrixException, lExec throws a RuntimeException carrying that
 * exception, and runCommandStream returns a Reader.
 */
package matrix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnera.jdl.bosMQLResultSt;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.IntStream;

import matrix.util.MQLExecWithBindParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MQLCommand on the stand-in kernel: commands, arguments, binding and result streams. */
class MQLCommandTest {

    /**
     * Connected once in setUp and shared by all tests, so a test that changes session state such
     * as trace settings must restore it.
     */
    private static Context ctx;
    /** Business objects T3Part P1 A (Weight 5) and T3Part P2 B (Weight 7), joined by a T3Link. */
    private static String p1, p2;

    /** A program that passes a text to its caller. */
    public static class Prog {
        public static int mxMain(Context c, String[] args) throws Exception {
            // The text reaches whoever invoked the program; executeCommandAndExec reads it as the
            // first entry of the invokeClass results.
            new MQLCommand().stringToMyCaller(c, "hello " + args[0]);
            return 0;
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        // The cast picks the String constructor; a null host gives a context on the kernel in this
        // JVM.
        ctx = new Context((String) null);
        ctx.setUser("creator");
        ctx.connect();
        MQLCommand.exec(ctx, "add vault T3Vault");
        // add bus returns the new object's id, which later commands pass as $1.
        p1 = MQLCommand.exec(ctx, "add bus T3Part P1 A vault T3Vault Weight 5");
        p2 = MQLCommand.exec(ctx, "add bus T3Part P2 B vault T3Vault Weight 7");
        // $1 and $2 take p1 and p2 in the order given, so the link runs from P1 to P2.
        MQLCommand.exec(ctx, "add connection T3Link from $1 to $2", p1, p2);
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        // Reads keys and values in pairs, so an odd count makes keyValues[i + 1] run past the end;
        // a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String read(Reader r) throws IOException {
        StringWriter w = new StringWriter();
        // Drains the reader to its end and leaves closing to the caller.
        r.transferTo(w);
        return w.toString();
    }

    @Test
    void executeCommandAndExec() throws Exception {
        MQLCommand mql = new MQLCommand();
        assertTrue(mql.executeCommand(ctx, "print transaction"));
        assertEquals("transaction inactive\n", mql.getResult());
        assertEquals("", mql.getError());
        // $2, $3 and $4 fill the select and dump slots, so the values come back joined by "|".
        assertTrue(mql.executeCommand(ctx, "print bus $1 select $2 $3 dump $4", p1, "name", "revision", "|"));
        assertEquals("P1|A\n", mql.getResult());
        assertTrue(mql.executeCommand(ctx, "print bus $1 select name", List.of(p2)));
        assertEquals("P2\n", mql.getResult());
        assertTrue(mql.executeCommand(ctx, true, false, "print bus $1 select revision", p2));
        assertEquals("B\n", mql.getResult());
        assertTrue(mql.executeCommand(ctx, "print bus " + p1, true, false, false));
        assertEquals("T3Part P1 A\n", mql.getResult());
        // This static form returns the result without its trailing newline.
        assertEquals("transaction inactive", MQLCommand.executeCommand(mql, ctx, "print transaction"));

        // exec without a dump clause joins the selected values with commas.
        assertEquals("P1,5", MQLCommand.exec(ctx, "print bus $1 select name attribute[Weight]", p1));
        assertEquals("P2", MQLCommand.exec(ctx, "print bus $1 select $2", StringList.create(p2, "name")));
        assertEquals("P2", MQLCommand.exec(ctx, "print bus $1 select $2", List.of(p2, "name")));
        // Both placeholders come from one map; one line per object, in the order A then B.
        assertEquals("A\nB",
                MQLCommand.exec(ctx, "query bus ${t} * * select ${s}", map("t", "T3Part", "s", "revision")));
        // <bound> is replaced by the where expression, whose ${w} is resolved from the second map.
        assertEquals("P2", MQLCommand.exec(ctx, "query bus ${t} * * where <bound> select name", map("t", "T3Part"),
                "attribute[Weight] == ${w}", map("w", "7")));
        // Nothing matches because the whole of "A B" is compared as one value, not split into two
        // revisions.
        assertEquals("", MQLCommand.exec(ctx, "query bus ${t} * * where <bound> select name", map("t", "T3Part"),
                "revision == ${r}", map("r", "A B")), "a bound value is one constant");
        assertEquals("P1", MQLCommand.lExec(ctx, "print bus $1 select name", p1));
        // execWithArgs and execWithArgsExpanded number the arguments and send them
        assertEquals("T3Vault", MQLCommand.execWithArgs(ctx, "list vault", StringList.create("T3Vault")));
        assertEquals("T3Vault", MQLCommand.execWithArgsExpanded(ctx, "list vault", StringList.create("T3Vault")));
        assertEquals("P1", MQLCommand.execWithArgs(ctx, "print bus $1 select", StringList.create(p1, "name")));
        // Numbering starts after the given count: with 2 already used, name becomes $3 and id
        // becomes $4, each with a space on both sides.
        assertEquals(" $3  $4 ", MQLCommand.buildSpec(2, StringList.create("name", "id")));

        Date d = new GregorianCalendar(2024, Calendar.JANUARY, 2, 3, 4, 5).getTime();
        TimeZone tz = TimeZone.getDefault();
        // The expected text is built from the default zone's short name, chosen by whether
        // daylight time applies on that date.
        assertEquals("2024/01/02@03:04:05:" + tz.getDisplayName(tz.inDaylightTime(d), TimeZone.SHORT),
                MQLCommand.getKernelDateString(d));
        // formatting from several threads at once gives each its own date
        String sd = MQLCommand.getKernelDateString(d), s0 = MQLCommand.getKernelDateString(new Date(0));
        // Four threads add their mismatch counts at once, so the counter has to be atomic.
        AtomicLong wrong = new AtomicLong();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Even threads format one date and odd threads another, so any state shared between
            // formatting calls would produce wrong strings in some thread.
            Date td = t % 2 == 0 ? d : new Date(0);
            String expected = t % 2 == 0 ? sd : s0;
            threads.add(new Thread(() -> wrong.addAndGet(IntStream.range(0, 20000)
                    .filter(k -> !MQLCommand.getKernelDateString(td).equals(expected)).count())));
        }
        threads.forEach(Thread::start);
        for (Thread t : threads) {
            t.join();
        }
        assertEquals(0, wrong.get());

        // a text passed by a running program reaches the program's caller
        bosMQLResultSt r = ctx.getSession().getInterface().invokeClass(ctx.getSession(), Prog.class.getName(),
                new String[0], "mxMain", new String[] { "T3" }, true);
        // The text the program passed via stringToMyCaller comes back as the first result.
        assertEquals("hello T3", r.results[0]);
    }

    @Test
    void errors() throws Exception {
        MQLCommand mql = new MQLCommand();
        // A failed command returns false, leaves the result empty and puts the message, with its
        // newline, in the error text.
        assertFalse(mql.executeCommand(ctx, "bogus"));
        assertEquals("", mql.getResult());
        assertEquals("Error: unknown command 'bogus'\n", mql.getError());
        assertEquals("Error: business object 'none' does not exist",
                assertThrows(MatrixException.class, () -> MQLCommand.exec(ctx, "print bus $1", "none")).getMessage());
        // lExec reports the MatrixException as the cause of an unchecked exception.
        RuntimeException re = assertThrows(RuntimeException.class, () -> MQLCommand.lExec(ctx, "bogus"));
        assertInstanceOf(MatrixException.class, re.getCause());
        // The stream form fails at call time with the full error text instead of returning a
        // Reader.
        assertEquals("Error: unknown command 'bogus'\n",
                assertThrows(MatrixException.class, () -> MQLCommand.runCommandStream(ctx, "bogus")).getMessage());

        // ${key} arguments: a missing key, an unclosed key
        assertEquals("Passed in map does not contain key 'x' specified in:  ${x} * *",
                assertThrows(MatrixException.class,
                        () -> MQLCommand.exec(ctx, "query bus ${t} ${x} * *", map("t", "T3Part"))).getMessage());
        // An unclosed ${ fails the whole command, which the message quotes unchanged.
        assertEquals("Bad expression: 'query bus ${t * *'", assertThrows(MatrixException.class,
                () -> MQLCommand.exec(ctx, "query bus ${t * *", map("t", "T3Part"))).getMessage());
        // where <bound>: a where in the command itself, a key missing from the binding map
        assertEquals("Command can not contain 'where' clause without <bound>, must be a separate parameter",
                assertThrows(MatrixException.class, () -> MQLCommand.exec(ctx, "query bus * * * where name == P1",
                        map(), "name == ${n}", map("n", "P1"))).getMessage());
        // The binding map is checked against the where expression, and the message quotes that
        // expression.
        assertEquals("Passed in map does not contain key 'n' specified in: name == ${n}",
                assertThrows(MatrixException.class, () -> MQLCommand.execWithBindList(ctx,
                        "query bus * * * where <bound>", map(), "name == ${n}", map(), StringList.create("id")))
                        .getMessage());
    }

    @Test
    void traceSentByMqlTakesEffect() throws Exception {
        // The trace was switched on as T3Trace and is checked as t3trace, so the name match
        // ignores case.
        assertFalse(Context.checkTrace(ctx, "t3trace"));
        MQLCommand.exec(ctx, "trace type T3Trace on");
        assertTrue(Context.checkTrace(ctx, "t3trace"));
        MQLCommand.exec(ctx, "trace type T3Trace off");
        assertFalse(Context.checkTrace(ctx, "t3trace"));
    }

    @Test
    void bind() throws Exception {
        // Each select expression becomes a key holding its value.
        assertEquals(Map.of("name", "P1", "attribute[Weight]", "5"),
                MQLCommand.execWithBind(ctx, "print bus $1", new String[] { p1 }, "name", "attribute[Weight]"));
        assertEquals(Map.of("revision", "B"),
                MQLCommand.execWithBind(ctx, "print bus ${id}", map("id", p2), StringList.create("revision")));
        assertEquals(Map.of("name", "P2"), MQLCommand.execWithBind(ctx, "query bus ${t} * * where <bound>",
                map("t", "T3Part"), "revision == ${r}", map("r", "B"), StringList.create("name")));

        // One map per returned object, in query order.
        assertEquals(List.of(Map.of("name", "P1", "revision", "A"), Map.of("name", "P2", "revision", "B")),
                MQLCommand.execWithBindList(ctx, "query bus $1 * *", new String[] { "T3Part" }, "name", "revision"));
        // Select keys keep their dotted form, such as from.name.
        assertEquals(List.of(Map.of("from.name", "P1", "to.name", "P2")),
                MQLCommand.execWithBindList(ctx, "query connection type ${t} where <bound>", map("t", "T3Link"),
                        "from.name == ${n}", map("n", "P1"), StringList.create("from.name", "to.name")));
        // A ${key} can also fill the name slot of the query.
        assertEquals(List.of(Map.of("id", p1)), MQLCommand.execWithBindList(ctx, "query bus T3Part ${n} *",
                map("n", "P1"), StringList.create("id")));
    }

    @Test
    void bindDataRules() {
        // separator; missing values are empty (the overloads need the selects as an array)
        String[] selects = { "name", "revision" };
        // With an explicit separator the values split on "|" and pair with the selects in order.
        assertEquals(Map.of("name", "P1", "revision", "A"), MQLCommand.bindData("P1|A", "|", selects));
        // This overload splits on \007; the missing second value becomes an empty string.
        assertEquals(Map.of("name", "P1", "revision", ""), MQLCommand.bindData("P1", selects));
        // surplus values belong to the last select, joined by the separator they were split on
        assertEquals(Map.of("name", "P1", "revision", "A\007B"), MQLCommand.bindData("P1\007A\007B", selects));
        assertEquals(Map.of("name", "P1", "revision", "A|B"), MQLCommand.bindData("P1|A|B", "|", selects));
        // offset: the leading values are skipped
        assertEquals(Map.of("name", "P1", "revision", "A"), MQLCommand.bindData("x\007y\007P1\007A",
                MQLExecWithBindParams.getParams().setSelects(StringList.create("name", "revision")).setOffset(2)));
    }

    @Test
    void runCommandStream() throws Exception {
        // Stream results keep the trailing newline that exec would trim.
        assertEquals("T3Part P1 A\n", read(MQLCommand.runCommandStream(ctx, "print bus " + p1)));
        assertEquals("P1\n", read(MQLCommand.runCommandStream(ctx, "print bus $1 select name", p1)));
        assertEquals("P2|B\n", read(MQLCommand.runCommandStream(ctx, "print bus $1 select $2 $3 dump $4",
                p2, "name", "revision", "|")));
        StringList args = StringList.create(p2, "name");
        assertEquals("P2\n", read(MQLCommand.runCommandStream(ctx, "print bus $1 select $2", args)));
        // The call must leave the list it was given unchanged.
        assertEquals(List.of(p2, "name"), args, "the caller's list stays whole");
        assertEquals("P1\n", read(MQLCommand.runCommandStream(ctx, "print bus $1 select $2", List.of(p1, "name"))));
        assertEquals("P1\n", read(MQLCommand.runCommandStream(ctx, "print bus $1 select name", StringList.create(p1))));

        Reader r = MQLCommand.runCommandStream(ctx, "print bus $1 select revision", p1);
        assertEquals('A', r.read());
        assertEquals('\n', r.read());
        // After the last character the reader reports end of stream with -1.
        assertEquals(-1, r.read());
        r.close();
        // Reading after close fails with IOException.
        assertThrows(IOException.class, r::read);
    }
}
