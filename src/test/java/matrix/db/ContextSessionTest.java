/*
 * Tests matrix.db.Context against a kernel: its workspace, client tasks, trace output,
 * origin-trace switches, frame contexts, session ids, lifecycle listeners, shutdown, and the
 * contexts a program sees. Helpers connect as "creator", read the session id, list tasks as text
 * and capture standard error. Several tests change JVM-wide state, such as System.err, the
 * listener list or the origin-trace flags, and put it back in a finally block.
 */
package matrix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.util.ContextLifecycleListener;
import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Context sessions: workspace, client tasks, tracing, frame contexts, listeners, shutdown. */
class ContextSessionTest {

    private static Context connected(String host) throws Exception {
        Context ctx = new Context(host);
        ctx.setUser("creator");
        ctx.connect();
        return ctx;
    }

    private static String id(Context ctx) {
        return ctx.getSession().getSessionId();
    }

    /** The tasks as "reason data". */
    private static List<String> tasks(Context ctx) {
        // Each task becomes its reason and data joined by a space, e.g. "1 one".
        List<String> l = new ArrayList<>();
        ctx.getClientTasks().forEach(t -> l.add(t.getReason() + " " + t.getData()));
        return l;
    }

    /** What the action writes to standard error (where the kernel writes its traces). */
    private static String stderr(Executable action) throws Throwable {
        // System.err is always restored in finally, even when the action throws. Removing "\r"
        // lets the expected text use "\n" on any platform.
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.execute();
        } finally {
            System.setErr(old);
        }
        return out.toString().replace("\r", "");
    }

    @Test
    void workspace() throws Exception {
        Context ctx = connected("http://kernel:8080");
        String path = ctx.createWorkspace();
        // The workspace is named after the session id, inside matrix-workspace under
        // java.io.tmpdir.
        assertEquals(new File(System.getProperty("java.io.tmpdir"), "matrix-workspace" + File.separator + id(ctx)).getPath(), path);
        assertEquals(path, ctx.getWorkspacePath());
        String url = "//kernel:8080/" + path.replace('\\', '/');
        assertEquals(url, ctx.getWorkspaceURL());
        // A relative path has its backslashes turned into slashes and is put right after the host,
        // not under the workspace.
        assertEquals("//kernel:8080/in/a.txt", ctx.buildWorkspaceURL("in\\a.txt"));
        // The true form is the URL-encoded "http:" + workspace URL + name, and the false form is
        // the URL-encoded host root + name.
        assertEquals(URLEncoder.encode("http:" + url + "/a b.txt", StandardCharsets.UTF_8), ctx.getDocumentURL("a b.txt", true));
        assertEquals(URLEncoder.encode("http://kernel:8080/a.txt", StandardCharsets.UTF_8), ctx.getDocumentURL("a.txt", false));

        Files.writeString(Path.of(path, "a.txt"), "a");
        Files.writeString(Path.of(path, "b.txt"), "b");
        ctx.deleteWorkspaceFile("a.txt");
        assertEquals(List.of("b.txt"), Arrays.asList(new File(path).list()));
        // Deleting a file that is no longer there throws MatrixException.
        assertThrows(MatrixException.class, () -> ctx.deleteWorkspaceFile("a.txt"));
        ctx.purgeWorkspace();
        assertEquals(0, new File(path).list().length);
        ctx.deleteWorkspace();
        assertFalse(new File(path).exists());
    }

    @Test
    void clientTasks() throws Exception {
        Context ctx = connected(null);
        // Tasks come from three routes: a direct add with reason 1, an MQL warning that arrives as
        // reason 2, and a list holding reason 3. The null list adds nothing and throws nothing.
        ctx.addClientTask(ClientTask.reasonErrorMsg, "one");
        MQLCommand.exec(ctx, "warning two");
        ClientTaskList more = new ClientTaskList();
        more.add(new ClientTask(3, "three"));
        ctx.addClientTasks(more);
        ctx.addClientTasks(null);
        ctx.updateClientTasks();
        ctx.postClientTasksUpdate();
        // The update calls add no duplicates, so exactly the three tasks remain, in the order they
        // were added.
        assertEquals(List.of("1 one", "2 two", "3 three"), tasks(ctx));
        ctx.clearClientTasks();
        assertEquals(List.of(), tasks(ctx));
    }

    @Test
    void tracing() throws Throwable {
        Context ctx = connected(null);
        MQLCommand.exec(ctx, "trace type T2grp on");
        // The group name is matched ignoring case: "T2GRP" prints while "T2grp" is on, and each
        // line starts with the name as given. mxtraceLog prints under "mxtrace".
        assertEquals("T2GRP: one\nT2grp: two\nT2grp: three\nmxtrace: four\n", stderr(() -> {
            ctx.printTrace("T2GRP", "one");
            ctx.printTraceStart("T2grp", "two");
            ctx.printTraceEnd("T2grp", "three");
            ctx.mxtraceLog(Context.ErrorLevel.WARNING, "four");
        }));
        MQLCommand.exec(ctx, "trace type T2grp off");
        // With the group off, only mxtraceLog still prints, even at NO_ERROR.
        assertEquals("mxtrace: five\n", stderr(() -> {
            ctx.printTrace("T2grp", "one");
            ctx.printTraceStart("T2grp", "two");
            ctx.printTraceEnd("T2grp", "three");
            ctx.mxtraceLog(Context.ErrorLevel.NO_ERROR, "five");
        }));
        // setTrace switches a group directly, without MQL, and checkTrace reflects the change.
        ctx.setTrace("T2set", "", true, false);
        assertTrue(ctx.checkTrace("T2set", true));
        ctx.setTrace("T2set", "", false, false);
        assertFalse(ctx.checkTrace("T2set", true));
        assertTrue(Context.isKernelAvailable());
    }

    /** Origin trace: on for all (setOriginTraceAll, setDebug) or for the tenants named. */
    @Test
    void originTrace() throws Exception {
        Context ctx = connected(null);
        // Moves the context to tenant T2org, so the tenant switches below apply to it.
        ctx.resetContext("T2org", "creator", "", null, null, null);
        try {
            Context.setOriginTraceAll(false);
            assertFalse(ctx.getSession().getOriginTrace());
            ctx.setOriginTrace(true);
            assertTrue(ctx.getSession().getOriginTrace());
            ctx.setOriginTrace(false);
            // Turning the tenant on twice and off once leaves it off, so the enables are not
            // counted.
            Context.setDebugTenant(true, "T2org");
            Context.setDebugTenant(true, "T2org");
            assertTrue(ctx.getSession().getOriginTrace());
            Context.setDebugTenant(false, "T2org");
            assertFalse(ctx.getSession().getOriginTrace());
            // setDebug turns origin trace on even though the tenant and the context flag are both
            // off.
            Context.setDebug(true);
            assertTrue(ctx.getSession().getOriginTrace());
        } finally {
            Context.setOriginTraceAll(true);
        }
    }

    @Test
    void frameContexts() throws Exception {
        Context parent = connected(null);
        Context frame = parent.getFrameContext("tx1");
        // A frame's session id is the parent followed by a 36-character id and the frame name,
        // separated by colons.
        assertTrue(id(frame).matches(parent + ":[0-9a-f-]{36}:tx1"), id(frame));
        assertEquals("creator", frame.getContext().get_user());
        MQLCommand.exec(frame, "notice from frame");
        // A notice sent through the frame arrives as a reason 3 task on the parent.
        assertEquals(List.of("3 from frame"), tasks(parent));

        // With a session id given, that id takes the place of the parent's in the frame's id.
        assertTrue(id(parent.getFrameContext("tx2", "T2sid")).matches("T2sid:[0-9a-f-]{36}:tx2"));
        parent.setLocal(false);
        assertFalse(parent.getFrameContext("tx3").isLocal());
        // Without a name, the frame is named after the current thread.
        assertTrue(id(parent.getFrameContext()).endsWith(":" + Thread.currentThread().getName()));
    }

    /** A new session id moves the context to that kernel context; the same id keeps it. */
    @Test
    void sessionId() throws Exception {
        Context a = connected(null);
        Context b = connected(null);
        MQLCommand.exec(a, "set env T2var a");
        MQLCommand.exec(b, "set env T2var b");
        // Setting a context's own id keeps its kernel context, so its env value "a" stays.
        a.setSessionId(id(a));
        assertEquals("a", MQLCommand.exec(a, "get env T2var"));
        a.setSessionId(id(b));
        assertEquals(id(b), id(a));
        // After taking b's id, a shares b's kernel context and sees "b"; no client task is raised.
        assertEquals("b", MQLCommand.exec(a, "get env T2var"));
        assertEquals(List.of(), tasks(a));
    }

    /** Records the events of the contexts, by context identity. */
    public static class Recorder implements ContextLifecycleListener {
        /**
         * The list is static because Context makes its own instances of the listener through the
         * no-argument constructor.
         */
        static final List<String> events = new ArrayList<>();

        static String e(String kind, Object... contexts) {
            StringBuilder sb = new StringBuilder(kind);
            for (Object c : contexts) {
                sb.append(' ').append(c instanceof Context ? "@" + System.identityHashCode(c) : c);
            }
            return sb.toString();
        }

        public void register() { events.add("register"); }
        public void deregister() { events.add("deregister"); }
        public void createMainContext(Context context) { events.add(e("main", context)); }
        public void createFrameContext(Context frame, Context parent) { events.add(e("frame", frame, parent)); }
        public void setSessionId(Context context, String oldId) { events.add(e("id", context, oldId)); }
        public void shutdownContext(Context context) { events.add(e("shutdown", context)); }
    }

    @Test
    void lifecycleListeners() throws Exception {
        Context admin = connected(null);
        String set = "set env system " + Context.CONTEXT_LISTENER_LIST + " $1";
        Recorder.events.clear();
        // "T2.Missing" names no loadable class. The expected events still hold a single register,
        // so the missing entry does not stop Recorder from loading.
        MQLCommand.exec(admin, set, "T2.Missing:" + Recorder.class.getName());
        try {
            Context main = connected(null);
            Context frame = main.getFrameContext("f");
            String old = id(main);
            main.setSessionId("T2-session");
            main.closeContext();
            // Events arrive in the order the calls were made: register, main creation, frame
            // creation, the id change with the old id, and shutdown at closeContext.
            assertEquals(List.of("register", Recorder.e("main", main), Recorder.e("frame", frame, main),
                    Recorder.e("id", main, old), Recorder.e("shutdown", main)), Recorder.events);
        } finally {
            // The variable is cleared in finally so that later contexts load no listener. Clearing
            // it records deregister as the last event.
            MQLCommand.exec(admin, set, "");
        }
        assertEquals("deregister", Recorder.events.get(Recorder.events.size() - 1));
        Recorder.events.clear();
        new Context("");
        // With the list cleared, creating a context records no event.
        assertEquals(List.of(), Recorder.events);
    }

    /** Legacy mode: use after shutdown is reported once, as a client task, and the context goes on. */
    @Test
    void shutdown() throws Exception {
        Context ctx = connected(null);
        String id = id(ctx);
        MQLCommand.exec(ctx, "set env T2kept yes");
        ctx.disconnect();
        // disconnect keeps the kernel context, so the env value survives.
        assertEquals("yes", MQLCommand.exec(ctx, "get env T2kept"));
        File ws = new File(ctx.createWorkspace());

        // Closing shuts the context down without adding tasks, and it removes the workspace.
        try (Context c = ctx) {
            assertEquals(List.of(), tasks(c));
        }
        assertFalse(ws.exists());
        ctx.connect();
        // After a shutdown, connect gives a fresh kernel context, so the env value is gone.
        assertEquals("", MQLCommand.exec(ctx, "get env T2kept"));
        List<String> tasks = tasks(ctx);
        // the same report twice: logged through MQL "error '...'" (which the kernel echoes) and added
        assertEquals(1, tasks.stream().distinct().count(), tasks.toString());
        assertTrue(tasks.get(0).startsWith(ClientTask.reasonErrorMsg + " Request to use Context that has been shutdown() by:\n\t"));
        assertTrue(tasks.get(0).contains("\nContext session = " + id + "\nContext was shutdown() here:\n\t"));
        assertEquals("creator", ctx.getUser());

        ctx.destroy();
        ctx.connect();
        // After destroy and a second connect, no further report is added.
        assertEquals(tasks, tasks(ctx)); // reported once per context
    }

    /** The program run by JPO.invoke: the existing and the anonymous context it sees. */
    public static class Program {
        /**
         * The fields are static so the test can read what mxMain saw after JPO.invoke returns.
         */
        static Context existing, anonymous;

        public static int mxMain(Context ctx, String[] args) throws Exception {
            existing = Context.getExistingContext();
            anonymous = Context.getAnonymousContext();
            return 0;
        }
    }

    @Test
    void anonymousAndExistingContext() throws Exception {
        assertNull(Context.getExistingContext());
        // Outside a program there is no existing context, and the anonymous context is not
        // initialized.
        assertFalse(Context.getAnonymousContext().isInitialized());
        Context ctx = connected(null);
        JPO.invoke(ctx, Program.class);
        assertEquals(id(ctx), id(Program.existing));
        // Inside the program the existing context carries ctx's session, and the anonymous context
        // is that same object.
        assertSame(Program.existing, Program.anonymous);
        new Context("http://kernel:8080");
        try {
            JPO.invoke(ctx, Program.class);
            // Once a Context has been created with a URL, the program's anonymous context is no
            // longer its existing one.
            assertNotSame(Program.existing, Program.anonymous);
        } finally {
            new Context("");
        }
    }
}
