/*
 * Tests the StdArgs command-line parser: typed values, per-category defaults, the session variable
 * that adds to the command line inside a program, usage output, error messages and extra
 * arguments. Each test declares its arguments, then calls process through run(). run() redirects
 * standard error so the printed usage and errors can be checked, and restores it afterwards.
 * Values read after a process call reflect only that call, since a later call with fewer words
 * resets them.
 */
package matrix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StdArgsTest {

    /**
     * Enum values are chosen by a leading part of the name: "g" gives GREEN and "b,r" gives BLUE,
     * RED.
     */
    enum Color implements StdArgs.EnumeratedArgs<Color> { RED, GREEN, BLUE }

    /** What the last run printed to standard error. */
    private String err;

    /**
     * Returns what process returns; the finally block restores the old stream and keeps the output
     * even if process throws.
     */
    private boolean run(StdArgs args, String... argv) {
        PrintStream old = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush, so everything process printed is in buf before it is read.
        System.setErr(new PrintStream(buf, true));
        try {
            return args.process(argv);
        } finally {
            System.setErr(old);
            err = buf.toString();
        }
    }

    @Test
    void processesEveryKindOfArgument(@TempDir Path dir) throws Exception {
        File in = Files.createFile(dir.resolve("in.txt")).toFile();
        // The third argument decides whether stray words are rejected (false) or kept as extra
        // arguments (true), as extraArguments shows.
        StdArgs args = new StdArgs("prog", false, false);
        // The last argument marks the value as required; leaving out -name makes process fail.
        args.addString("name", "a name", true);
        args.addBoolean("verbose", false);
        args.addInteger("count", "a count", false);
        args.addDate("since", "a date", false);
        args.addFile("in", "input file", true);
        args.addDir("out", "output directory", false, false);
        args.addList("ids", "some ids", false, StdArgs.INTEGER);
        args.addEnumType("color", "a color", Color.class, Color.RED, false);
        args.addEnumTypeList("colors", "some colors", Color.class, Color.RED, false);
        // Splits this list on "|"; the other lists split on commas.
        args.addStringList("tags", "some tags", false).setDelim("|");

        // The single quotes around x y are removed, and "-5" after -count is taken as a value, not
        // an option.
        assertTrue(run(args, "-name", "'x y'", "-verbose", "-count", "-5", "-since", "2024/01/02",
                "-in", in.getPath(), "-out", dir.toString(), "-ids", "1,2,3", "-color", "g", "-colors", "b,r",
                "-tags", "a|b"), err);
        assertEquals("x y", args.getValue("name"));
        assertTrue(args.<Boolean>getValue("verbose"));
        assertEquals(-5, args.<Integer>getValue("count"));
        // The date is parsed in year/month/day order to midnight in the default time zone.
        assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 2).getTime(), args.getValue("since"));
        assertEquals(in, args.getValue("in"));
        assertEquals(dir.toFile(), args.getValue("out"));
        assertEquals(java.util.List.of(1, 2, 3), args.getValueList("ids", StdArgs.INTEGER));
        assertEquals(Color.GREEN, args.getValue("color"));
        assertEquals(java.util.List.of(Color.BLUE, Color.RED), args.getEnumTypeList("colors", Color.RED));
        assertEquals(java.util.List.of("a", "b"), args.getValueList("tags", StdArgs.STRING));
    }

    @Test
    void defaultsFollowTheCategory() {
        StdArgs args = new StdArgs("prog", false, false);
        // Threads defaults to 4 with no category and to 16 under fast; clearCategory sets nothing
        // more.
        args.addInteger("threads", "threads", false).setDefault(4).setCategory("fast").setDefault(16).clearCategory();
        // Mode has defaults only under fast and slow, so with no category it reads as "".
        args.addString("mode", "mode", false).setCategory("fast").setDefault("quick").setCategory("slow").setDefault("careful");
        // Ids defaults to 1, 2 with no category and to 7 under fast.
        args.addList("ids", "ids", false, StdArgs.INTEGER).setDefaultList(1, 2).setCategory("fast").setDefaultList(7);
        args.addStringList("names", "names", false);
        args.addDate("since", "since", false);

        assertTrue(run(args), err);
        assertEquals(4, args.<Integer>getValue("threads"));
        // A fallback given to getValue wins over the declared default when the option was not on
        // the command line.
        assertEquals(9, args.<Integer>getValue("threads", 9));
        assertEquals("", args.getValue("mode"));
        assertEquals(java.util.List.of(1, 2), args.getValueList("ids", StdArgs.INTEGER));
        assertEquals(java.util.List.of(5, 6), args.getValueList("ids", 5, 6));
        assertEquals(java.util.List.of(), args.getValueList("names", StdArgs.STRING));
        // A date with no value and no default cannot be read.
        assertThrows(RuntimeException.class, () -> args.getValue("since"));

        // -defaultCategory fast picks the fast defaults, so threads is 16, mode "quick" and ids
        // [7].
        assertTrue(run(args, "-defaultCategory", "fast", "-names", "a,b"), err);
        assertEquals(16, args.<Integer>getValue("threads"));
        assertEquals("quick", args.getValue("mode"));
        assertEquals(java.util.List.of(7), args.getValueList("ids", StdArgs.INTEGER));
        StringList names = args.getValueList("names", StdArgs.STRING);
        assertEquals(java.util.List.of("a", "b"), names);

        // A "name:category" word overrides the category for one argument: threads takes fast's 16,
        // mode takes slow's value, and ids, with no slow default, falls back to 1, 2.
        assertTrue(run(args, "-defaultCategory", "slow threads:fast"), err);
        assertEquals(16, args.<Integer>getValue("threads"));
        assertEquals("careful", args.getValue("mode"));
        assertEquals(java.util.List.of(1, 2), args.getValueList("ids", StdArgs.INTEGER));

        // a category lasts one process call
        assertTrue(run(args), err);
        assertEquals(4, args.<Integer>getValue("threads"));
        // A word with two colons is an error thrown by process, not a false result.
        assertThrows(RuntimeException.class, () -> args.process("-defaultCategory", "a:b:c"));
    }

    /** A program: processes its arguments on a JPO thread. */
    public static class Prog {
        /**
         * Returns the result, the effective command line from toString(), and the three values,
         * joined by spaces.
         */
        public static String mxMain(Context ctx, String[] argv) {
            StdArgs args = new StdArgs("prog", false, false);
            args.addInteger("threads", "threads", false);
            args.addBoolean("verbose", false);
            args.addString("name", "name", false);
            boolean ok = args.process(argv);
            return ok + " " + args + " " + args.getValue("threads") + " " + args.getValue("verbose") + " " + args.getValue("name");
        }
    }

    @Test
    void kernelVariableExtendsTheCommandLine() throws Throwable {
        Context ctx = new Context((String) null);
        ctx.setUser("creator");
        ctx.connect();
        // the session's variable: inside a program StdArgs asks through the program's own context
        MQLCommand.exec(ctx, "set env $1 $2", StdArgs.CMD_ENV_VAR, "-threads 8 -verbose -name \"hello world\"");
        // The variable's words follow the command line, and later values win, so threads is 8 and
        // name is "hello world".
        assertEquals("true -threads 2 -name x -threads 8 -verbose -name hello world 8 true hello world", JPO.invokeLocal(ctx,
                JPOInvocationParams.getParams().setClass(Prog.class).setMethodArgs(new String[] {"-threads", "2", "-name", "x"})));
        // outside a program the kernel is not asked
        assertEquals("true -threads 2 2 false ", Prog.mxMain(ctx, new String[] {"-threads", "2"}));
    }

    @Test
    void helpPrintsUsage() {
        StdArgs args = new StdArgs("prog", false, false);
        args.addString("name", "the name", true);
        args.addInteger("threads", "thread count", false).setCategory("fast").setDefault(16);
        args.addEnumType("color", "a color", Color.class, Color.RED, false);

        // -? prints the usage and makes process return false; the later -bogus is not reported as
        // an error.
        assertFalse(run(args, "-?", "-bogus"));
        assertTrue(err.contains("Usage: prog <args>"), err);
        assertTrue(err.contains("[ -?] || [ -help]"), err);
        assertTrue(err.contains("[ -defaultCategory fast]"), err);
        assertTrue(err.contains("\t-name value\tthe name"), err);
        // Threads has a default only under fast, and the usage shows 0 as its default with no
        // category.
        assertTrue(err.contains("default:0") && err.contains("fast:16"), err);
        assertTrue(err.contains("-color [RED|GREEN|BLUE]"), err);
        assertFalse(err.contains("Error:"), err);
        assertFalse(run(args, "-help"));
        assertTrue(err.contains("Usage: prog <args>"), err);

        // The fourth argument turns off the help options: -? becomes an unknown option and the
        // usage does not list -help.
        StdArgs noHelp = new StdArgs("prog", false, false, false);
        assertFalse(run(noHelp, "-?"));
        assertTrue(err.contains("Error: Option -? is unexpected"), err);
        assertFalse(err.contains("-help"), err);
    }

    @Test
    void badValuesFail() {
        StdArgs args = new StdArgs("prog", false, false);
        args.addString("name", "the name", true);
        args.addInteger("count", "a count", false);
        args.addEnumType("color", "a color", Color.class, Color.RED, false);
        args.addFile("in", "input file", true);

        // "." names an existing path, so the only error left is the missing required name.
        assertFalse(run(args, "-in", "."));
        assertTrue(err.contains("Error: Missing argument value: name"), err);
        assertFalse(run(args, "-in", ".", "-name"));
        assertTrue(err.contains("Error: Argument value for key: name is missing"), err);
        assertFalse(run(args, "-in", ".", "-name", "x", "-count", "many"));
        assertTrue(err.contains("bad value: many for type: Integer"), err);
        assertFalse(run(args, "-in", ".", "-name", "x", "-color", "purple"));
        assertTrue(err.contains("Error: Unknown value 'purple' for argument 'color'"), err);
        // The file must exist, and the message wording is matched exactly.
        assertFalse(run(args, "-in", "no/such/file", "-name", "x"));
        assertTrue(err.contains("file: no/such/file does not exists"), err);
        assertFalse(run(args, "-in", ".", "-name", "x", "-size", "3"));
        assertTrue(err.contains("Error: Option -size is unexpected"), err);
        // Option names are matched without regard to case.
        assertTrue(run(args, "-IN", ".", "-Name", "x"), err);
    }

    @Test
    void extraArguments() {
        StdArgs strict = new StdArgs("prog", false, false);
        strict.addBoolean("v", false);
        // A strict parser fails on stray words and lists them after "Unexpected args:".
        assertFalse(run(strict, "a", "-v", "b"));
        assertTrue(err.contains("Unexpected args:\na b"), err);

        StdArgs loose = new StdArgs("prog", false, true);
        loose.addBoolean("v", false);
        // A loose parser keeps stray words and unknown options such as -w in order, while still
        // reading -v.
        assertTrue(run(loose, "a", "-v", "-w", "b"), err);
        assertEquals(java.util.List.of("a", "-w", "b"), loose.getExtraArgs());
        assertTrue(loose.<Boolean>getValue("v"));
        // A new call with no words clears the extra arguments and the boolean from the call
        // before.
        assertTrue(run(loose));
        assertFalse(loose.hasExtraArgs());
        assertFalse(loose.<Boolean>getValue("v"));
    }
}
