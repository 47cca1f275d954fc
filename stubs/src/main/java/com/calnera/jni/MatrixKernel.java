/*
 * Answers kernel calls inside this JVM. Each dispatch decodes the request into one
 * MatrixSerializable, picks a handler by the method name, and writes the answer into another
 * MatrixSerializable. The reply bytes are returned, and when returnReply is false they are also
 * passed to MatrixSerializable.setReply. Most stateless calls run on the session's Ctx while
 * holding the shared KernelDatabase LOCK. Stateful calls address paged query iterators, which sit
 * in a static map under ids taken from a counter; start runs the query and then falls into next,
 * so it returns the first page. invokeClass and updateAccessList run programs through LocalJPO
 * outside the lock and take it only to record texts or drain tasks, and each session's
 * stringToMyCaller texts go onto a stack so that nested calls collect their own.
 */
package com.calnera.jni;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.bosActiveVisualsSt;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosAssociationAttrbSt;
import com.calnera.jdl.bosAttributeTypeAttrbSt;
import com.calnera.jdl.bosContextSetSt;
import com.calnera.jdl.bosMQLResultSt;
import com.calnera.jdl.bosNameValueSt;
import com.calnera.jdl.bosQuerySt;
import com.calnera.jdl.bosSelectObjectsDataSt;
import com.calnera.jdl.bosSelectObjectsSt;
import com.calnera.jdl.bosStatusSt;
import com.calnera.jdl.bosTransactionInfoSt;
import com.calnera.jni.KernelDatabase.Admin;
import com.calnera.jni.KernelDatabase.Ctx;
import com.calnera.jni.KernelDatabase.Obj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.LocalJPO;
import matrix.util.JPOInvocationParams;
import matrix.util.Mime64;

import static com.calnera.jni.KernelDatabase.LOCK;
import static com.calnera.jni.KernelDatabase.admin;
import static com.calnera.jni.KernelDatabase.admins;
import static com.calnera.jni.KernelDatabase.ctx;

/**
 * A plain in-memory stand-in for the Matrix kernel's binding; the kernel itself (the host, a
 * server program) is not rebuilt. It answers in this JVM every call that the library dispatches,
 * for JNI sessions (the reply is left for {@link MatrixSerializable#reset()}) and URL sessions
 * (the reply is returned) alike. All instances share one kernel: the data lives in
 * {@link KernelDatabase}. A failed call throws an Exception with the kernel's message.
 */
public class MatrixKernel {

    /** A kernel query iterator: its page size and, once started, the objects found. */
    private static final class Iter {
        final boolean bus;
        final short pageSize;
        List<Obj> found;
        String[] selects;
        int pos;

        Iter(boolean bus, short pageSize) {
            this.bus = bus;
            this.pageSize = pageSize;
        }
    }

    private static final Map<String, Iter> iterators = new HashMap<>();
    private static int nextIor = 1;
    /** The texts passed by stringToMyCaller to the program calls running, by session id. */
    private static final Map<String, Deque<List<String>>> callerTexts = new HashMap<>();

    public MatrixKernel() {
    }

    /** The stand-in is always ready. */
    public static boolean isInitialized() {
        return true;
    }

    /** Runs a call on the kernel context of the session id. */
    public byte[] doStatelessDispatch(MatrixSession session, String sessionId, String method, byte[] request,
            boolean returnReply) throws Exception {
        MatrixSerializable in = new MatrixSerializable();
        in.reset(request);
        MatrixSerializable out = new MatrixSerializable();
        if (method.equals("invokeClass.bosInterface")) {
            invokeClass(session, sessionId, in, out);
        } else if (method.equals("updateAccessList.bosInterface")) {
            updateAccessList(session, sessionId, in, out);
        } else {
            synchronized (LOCK) {
                stateless(ctx(sessionId), method, in, out);
            }
        }
        return reply(out, returnReply);
    }

    /** Runs a call on a kernel object (an iterator); the request starts with the context. */
    public byte[] doStatefulDispatch(MatrixSession session, String method, byte[] request, boolean returnReply)
            throws Exception {
        MatrixSerializable in = new MatrixSerializable();
        in.reset(request);
        MatrixSerializable out = new MatrixSerializable();
        synchronized (LOCK) {
            Ctx c = ctx(new String(in.decodeByteArray(), StandardCharsets.UTF_8));
            String name = method.substring(0, method.indexOf('.'));
            if (name.startsWith("alloc")) {
                String ior = "" + nextIor++;
                iterators.put(ior, new Iter(!name.contains("Relationship"), in.decodeShort()));
                out.encodeByteArray(ior.getBytes(StandardCharsets.UTF_8));
                return reply(out, returnReply);
            }
            String ior = new String(in.decodeByteArray(), StandardCharsets.UTF_8);
            Iter it = iterators.get(ior);
            if (it == null) {
                throw new Exception("iterator '" + ior + "' does not exist");
            }
            switch (name) {
            case "get_pageSize":
                out.encodeShort(it.pageSize);
                break;
            case "start":
                bosQuerySt q = new bosQuerySt(in);
                it.selects = bosArrays.bosStringArray(in);
                it.found = KernelDatabase.query(it.bus, q.clause, bosArrays.bosStringArray(in), q.limit);
                it.pos = 0;
                // fall through: the first page
            case "next":
                if (it.found == null) {
                    throw new Exception("iterator '" + ior + "' is not started");
                }
                int n = Math.min(it.pageSize > 0 ? it.pageSize : Integer.MAX_VALUE, it.found.size() - it.pos);
                List<Obj> page = it.found.subList(it.pos, it.pos + n);
                it.pos += n;
                selectData(c, page, it.selects).encode(out);
                break;
            default:
                if (!name.startsWith("free")) {
                    throw new Exception("unknown method '" + method + "'");
                }
                iterators.remove(ior);
            }
        }
        return reply(out, returnReply);
    }

    private static byte[] reply(MatrixSerializable out, boolean returnReply) {
        byte[] r = out.scan();
        if (!returnReply) {
            MatrixSerializable.setReply(r);
        }
        return r;
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static bosSelectObjectsDataSt selectData(Ctx c, List<Obj> objs, String[] selects) throws Exception {
        bosSelectObjectsSt[] data = new bosSelectObjectsSt[objs.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = KernelDatabase.selectData(objs.get(i), selects);
        }
        return new bosSelectObjectsDataSt(data, c.drainTasks());
    }

    private static Admin person(Ctx c) throws Exception {
        return admin("person", c.user);
    }

    /** Logs the context in as the person, whose password must match. */
    private static void login(Ctx c, String user, String password) throws Exception {
        Admin p = user == null ? null : admins.get("person").get(user);
        if (p == null || !p.prop("password").equals(password == null ? "" : password)) {
            throw new Exception("invalid user name or password");
        }
        c.user = user;
        c.loggedOut = false;
    }

    private static File workspace(Ctx c) {
        return new File(System.getProperty("java.io.tmpdir"), "matrix-workspace" + File.separator
                + c.id.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    private static void delete(File f, boolean self) throws Exception {
        File[] files = f.listFiles();
        for (File x : files == null ? new File[0] : files) {
            delete(x, true);
        }
        if (self && f.exists() && !f.delete()) {
            throw new Exception("cannot delete '" + f + "'");
        }
    }

    /** The names of the admin objects of a kind whose {@code user} property is the user. */
    private static String[] visuals(String kind, String user) {
        List<String> names = new ArrayList<>();
        for (Admin a : admins.get(kind).values()) {
            if (a.prop("user").equals(user)) {
                names.add(a.name);
            }
        }
        return names.toArray(new String[0]);
    }

    private static bosMQLResultSt mql(Ctx c, String command, String[] args) {
        try {
            String out = KernelDatabase.mql(c, command, args);
            return new bosMQLResultSt(new String[] { out }, new String[0], c.drainTasks(), 1);
        } catch (Exception e) {
            return new bosMQLResultSt(new String[0], new String[] { "Error: " + e.getMessage() + "\n" }, c.drainTasks(), 0);
        }
    }

    private static void stateless(Ctx c, String method, MatrixSerializable in, MatrixSerializable out) throws Exception {
        switch (method) {
        case "allocExternalContext.bosInterface":
            in.decodeString(); // the caller's stack trace
            break;
        case "freeContext.bosInterface":
            if (c.loggedOut) {
                KernelDatabase.contexts.remove(c.id);
            }
            break;
        case "getSelectRelationshipData.bosInterface": {
            String[] ids = bosArrays.bosStringArray(in);
            String[] selects = bosArrays.bosStringArray(in);
            List<Obj> objs = new ArrayList<>();
            for (String id : ids) {
                objs.add(KernelDatabase.object(id, false));
            }
            selectData(c, objs, selects).encode(out);
            break;
        }
        case "getTraceTypes.bosInterface":
            out.encodeString(String.join(",", KernelDatabase.traceTypes));
            break;

        case "executeCmd.bosMQLCommand":
            mql(c, in.decodeString(), null).encode(out);
            break;
        case "executeCmdWithFormat.bosMQLCommand":
            in.decodeBoolean();
            in.decodeBoolean();
            in.decodeBoolean();
            mql(c, in.decodeString(), bosArrays.bosStringArray(in)).encode(out);
            break;
        case "stringToMyCaller.bosMQLCommand": {
            Deque<List<String>> calls = callerTexts.get(c.id);
            if (calls != null && !calls.isEmpty()) {
                calls.peek().add(in.decodeString());
            }
            break;
        }

        case "open.bosAssociation": {
            Admin a = admin("association", in.decodeString());
            new bosAssociationAttrbSt(a.name, a.prop("description"), a.prop("definition")).encode(out);
            break;
        }
        case "list.bosAssociation":
            bosArrays.bosStringArray(out, admins.get("association").keySet().toArray(new String[0]));
            break;
        case "getPeopleInAssociation.bosAssociation": {
            Admin a = admin("association", in.decodeString());
            List<String> names = new ArrayList<>();
            for (String s : a.prop("definition").split("[|&,\"'()]+")) {
                names.add(s.trim());
            }
            List<String> people = new ArrayList<>();
            for (Admin p : admins.get("person").values()) {
                boolean assigned = false;
                for (String s : KernelDatabase.list(p.prop("assignment"))) {
                    assigned |= names.contains(s);
                }
                if (assigned || names.contains(p.name)) {
                    people.add(p.name);
                }
            }
            bosArrays.bosStringArray(out, people.toArray(new String[0]));
            break;
        }
        case "open.bosAttributeType": {
            Admin a = admin("attribute", in.decodeString());
            new bosAttributeTypeAttrbSt(a.name, a.prop("type"), a.prop("dimension"), a.prop("default")).encode(out);
            break;
        }
        case "getDimension.bosAttributeType":
            out.encodeString(admin("attribute", in.decodeString()).prop("dimension"));
            break;
        case "list.bosAttributeType":
            bosArrays.bosStringArray(out, admins.get("attribute").keySet().toArray(new String[0]));
            break;

        case "set_customData.bosContext":
        case "set_lang.bosContext":
        case "set_tz.bosContext":
            in.decodeString(); // kept by the real kernel for its own messages; nothing here reads it
            break;
        case "set_lattice.bosContext":
            c.vault = admin("vault", in.decodeString()).name;
            break;
        case "get_lattice.bosContext":
            out.encodeString(c.lattice());
            break;
        case "get_user.bosContext":
            out.encodeString(c.user);
            break;
        case "invalidate.bosContext":
        case "logout.bosContext":
            c.user = "";
            c.loggedOut = true;
            break;
        case "isLoggedOut.bosContext":
            out.encodeBoolean(c.loggedOut);
            break;
        case "reset.bosContext": {
            String tenant = in.decodeString();
            String user = in.decodeString();
            String password = in.decodeString();
            String vault = in.decodeString(); // a vault, or (from resetContext) a role
            login(c, user, password);
            if (vault != null && admins.get("vault").containsKey(vault)) {
                c.vault = vault;
            } else if (vault == null || vault.isEmpty()
                    || KernelDatabase.list(person(c).prop("assignment")).contains(vault)) {
                c.vault = ""; // a role: the context lands on the default vault
            } else {
                throw new Exception("'" + vault + "' is neither a vault nor a role of '" + user + "'");
            }
            c.tenant = tenant == null ? "" : tenant;
            new bosContextSetSt(c.user, c.tenant, "").encode(out);
            break;
        }
        case "set.bosContext": {
            in.decodeString(); // the purpose of the login
            Map<String, String> credentials = new HashMap<>();
            for (bosNameValueSt nv : bosArrays.bosNameValueStArray(in)) {
                credentials.put(nv.name, nv.value);
            }
            Ctx parent = c.parent == null ? null : KernelDatabase.contexts.get(c.parent);
            if (credentials.containsKey("MX_PAM_USERNAME")) {
                login(c, credentials.get("MX_PAM_USERNAME"), credentials.get("MX_PAM_PASSWORD"));
            } else if (parent != null) {
                c.user = parent.user;
                c.loggedOut = false;
            }
            new bosContextSetSt(c.user, c.tenant, "").encode(out);
            break;
        }
        case "resetRole.bosContext": {
            String role = in.decodeString();
            if (!KernelDatabase.list(person(c).prop("assignment")).contains(role)) {
                throw new Exception("user '" + c.user + "' is not assigned to '" + role + "'");
            }
            out.encodeString(c.lattice());
            break;
        }
        case "setPassword.bosContext": {
            Admin p = admin("person", in.decodeString());
            p.props.put("password", in.decodeString());
            new bosStatusSt(c.drainTasks()).encode(out);
            break;
        }
        case "getPasswordStatus.bosContext":
            out.encodeInteger(person(c).prop("password").isEmpty() ? 1 : 0);
            break;
        case "getConnectLicWarning.bosContext":
            out.encodeString(person(c).prop("licwarning"));
            break;

        case "start.bosContext": {
            bosTransactionInfoSt info = new bosTransactionInfoSt(in);
            if (c.tx != KernelDatabase.TX_INACTIVE) {
                throw new Exception("transaction already active");
            }
            c.tx = info.update ? KernelDatabase.TX_UPDATE : KernelDatabase.TX_READ;
            c.txInfo = info;
            c.committed = false; // checkCommit now speaks of this transaction
            break;
        }
        case "commit.bosContext":
        case "abort.bosContext": {
            if (c.tx == KernelDatabase.TX_INACTIVE) {
                throw new Exception("no transaction active");
            }
            boolean aborting = c.tx == KernelDatabase.TX_ABORTING;
            c.tx = KernelDatabase.TX_INACTIVE;
            // an aborting transaction ends on commit too, with no error; checkCommit then says false
            c.committed = method.startsWith("commit") && !aborting;
            break;
        }
        case "checkCommit.bosContext":
            out.encodeBoolean(c.committed);
            break;
        case "branch.bosContext":
            c.branched.push(new Object[] { c.tx, c.txInfo });
            c.tx = KernelDatabase.TX_INACTIVE;
            break;
        case "resume.bosContext": {
            if (c.branched.isEmpty()) {
                throw new Exception("no branched transaction");
            }
            Object[] saved = c.branched.pop();
            c.tx = (Integer) saved[0];
            c.txInfo = (bosTransactionInfoSt) saved[1];
            break;
        }
        case "getCEStamp.bosContext":
            out.encodeString(c.tx == KernelDatabase.TX_INACTIVE || c.txInfo.ceStamp == null ? "" : c.txInfo.ceStamp);
            break;
        case "getTransactionParameters.bosContext":
            (c.txInfo != null ? c.txInfo
                    : new bosTransactionInfoSt(false, false, false, "", new bosNameValueSt[0], false, false)).encode(out);
            break;
        case "clearAllTransactionParameters.bosContext":
            c.txInfo = null;
            break;

        case "createWorkspace.bosContext":
            workspace(c).mkdirs();
            out.encodeString(workspace(c).getPath());
            break;
        case "getWorkspace.bosContext":
            out.encodeString(workspace(c).getPath());
            break;
        case "purgeWorkspace.bosContext":
            delete(workspace(c), false);
            break;
        case "deleteWorkspace.bosContext":
            delete(workspace(c), true);
            break;
        case "deleteWorkspaceFile.bosContext": {
            File f = new File(workspace(c), in.decodeString());
            if (!f.isFile() || !f.delete()) {
                throw new Exception("cannot delete '" + f + "'");
            }
            break;
        }

        case "getDefaultVisuals.bosContext":
            new bosActiveVisualsSt(visuals("cue", c.user), visuals("tip", c.user), visuals("filter", c.user)).encode(out);
            break;
        case "getClientTask.bosContext":
            bosArrays.bosClientTaskStArray(out, c.drainTasks());
            break;
        case "isAssigned.bosContext":
            out.encodeBoolean(KernelDatabase.list(person(c).prop("assignment")).contains(in.decodeString()));
            break;
        case "setTrace.bosContext": {
            String type = in.decodeString();
            in.decodeString();
            KernelDatabase.setTrace(type, in.decodeBoolean());
            break;
        }
        case "mxtraceLog.bosContext":
            in.decodeShort();
            System.err.println("mxtrace: " + in.decodeString());
            break;
        case "printTrace.bosContext":
        case "printTraceStart.bosContext":
        case "printTraceEnd.bosContext":
            System.err.println(in.decodeString() + ": " + in.decodeString());
            break;
        case "getServerTime.bosContext":
            out.encodeString("" + System.currentTimeMillis());
            break;
        default:
            throw new Exception("unknown method '" + method + "'");
        }
    }

    /**
     * Runs a program for the session on a Context made on a JNI copy of it. The results are the
     * texts the program passed to stringToMyCaller, then "$$JPORET:" and its result (for a local
     * caller, who reads it from JPOSupport.getResult, only a mark; otherwise serialized in Mime64);
     * the status is its int result; what it throws becomes the errors.
     */
    private static void invokeClass(MatrixSession session, String sessionId, MatrixSerializable in,
            MatrixSerializable out) throws Exception {
        JPOInvocationParams p = JPOInvocationParams.getParams().setClassName(in.decodeString())
                .setConstructorArgs(bosArrays.bosStringArray(in)).setMethodName(in.decodeString())
                .setMethodArgs(bosArrays.bosStringArray(in));
        boolean local = in.decodeBoolean();
        List<String> texts = new ArrayList<>();
        synchronized (LOCK) {
            callerTexts.computeIfAbsent(sessionId, k -> new ArrayDeque<>()).push(texts);
        }
        String error = null;
        int status = 0;
        try {
            Object result = runProgram(session, p);
            status = result instanceof Number ? ((Number) result).intValue() : 0;
            String ret = "";
            if (result != null && local) {
                ret = result.getClass().getName();
            } else if (result != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
                    oos.writeObject(result);
                }
                ret = Mime64.encode(bytes.toByteArray());
            }
            texts.add("$$JPORET:" + ret);
        } catch (Exception e) {
            error = message(e);
        }
        synchronized (LOCK) {
            callerTexts.get(sessionId).pop();
            new bosMQLResultSt(texts.toArray(new String[0]), error == null ? new String[0] : new String[] { error },
                    ctx(sessionId).drainTasks(), status).encode(out);
        }
    }

    /**
     * Runs a program through LocalJPO on a Context made on a JNI copy of the session. That
     * Context shares the session's kernel context, so its handle is dropped afterwards: its
     * finalization would otherwise log the caller out.
     */
    private static Object runProgram(MatrixSession session, JPOInvocationParams p) throws Exception {
        Context ctx = new Context(session);
        try {
            return LocalJPO.invokeLocal(ctx, p);
        } finally {
            ctx.disconnect();
        }
    }

    /**
     * Runs the connection query, then calls method {@code pattern} of program {@code type} with
     * the mode and the ids found; replies the client tasks raised.
     */
    private static void updateAccessList(MatrixSession session, String sessionId, MatrixSerializable in,
            MatrixSerializable out) throws Exception {
        bosQuerySt q = new bosQuerySt(in);
        String[] orderbys = bosArrays.bosStringArray(in);
        in.decodeShort(); // the page size: the ids go in one call
        String type = in.decodeString();
        String pattern = in.decodeString();
        List<String> args = new ArrayList<>();
        args.add(in.decodeString());
        synchronized (LOCK) {
            for (Obj o : KernelDatabase.query(false, q.clause, orderbys, q.limit)) {
                args.add(o.id);
            }
        }
        try {
            runProgram(session, JPOInvocationParams.getParams().setClassName(type).setMethodName(pattern)
                    .setMethodArgs(args.toArray(new String[0])));
        } catch (Exception e) {
            throw new Exception(message(e));
        }
        synchronized (LOCK) {
            bosArrays.bosClientTaskStArray(out, ctx(sessionId).drainTasks());
        }
    }
}
