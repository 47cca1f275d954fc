/*
 * Keeps every admin object, business object, connection, environment map and kernel context in
 * static maps that last as long as the JVM, so data one test adds is seen by the next. Business
 * objects and connections take their ids from one counter. mql() splits a command into words,
 * run() dispatches on its first word, and output() formats the rows.
 */
package com.calnera.jni;

import com.calnera.jdl.bosClientTaskEn;
import com.calnera.jdl.bosClientTaskSt;
import com.calnera.jdl.bosNameValueSt;
import com.calnera.jdl.bosQueryClauseSt;
import com.calnera.jdl.bosSelectObjectsSt;
import com.calnera.jdl.bosTransactionInfoSt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain in-memory stand-in for the Matrix kernel's database and MQL engine; the kernel itself
 * (the host) is not rebuilt. It holds the admin objects, business objects, connections, the
 * environment and the kernel contexts, and runs the MQL subset that the library sends. Callers
 * hold {@link #LOCK} while they use it.
 */
final class KernelDatabase {

    static final Object LOCK = new Object();

    static final int TX_INACTIVE = 0, TX_READ = 1, TX_UPDATE = 2, TX_ABORTING = 3;
    private static final String[] TX_NAMES = { "inactive", "read", "update", "aborting" };
    private static final List<String> ADMIN_KINDS = Arrays.asList("vault", "person", "role", "group",
            "association", "attribute", "type", "relationship", "policy", "cue", "tip", "filter");

    /** An admin object: its name and properties. */
    static final class Admin {
        final String name;
        final Map<String, String> props = new LinkedHashMap<>();

        Admin(String name) {
            this.name = name;
        }

        String prop(String key) {
            return props.getOrDefault(key, "");
        }
    }

    /** A business object, or a connection (from and to set). */
    static final class Obj {
        final String id;
        String type, name = "", revision = "", vault, owner, from, to;
        final Map<String, String> attrs = new LinkedHashMap<>();

        Obj(String id) {
            this.id = id;
        }
    }

    /** A kernel context: the login, transaction and settings of one session id. */
    static final class Ctx {
        final String id;
        /** The id of the context a frame context ("P:S:u") was made from, or null. */
        String parent;
        String user = "", vault = "", tenant = "";
        boolean loggedOut;
        int tx = TX_INACTIVE;
        boolean committed;
        bosTransactionInfoSt txInfo;
        final Deque<Object[]> branched = new ArrayDeque<>();
        final Map<String, String> env = new HashMap<>();
        final List<bosClientTaskSt> tasks = new ArrayList<>();

        Ctx(String id) {
            this.id = id;
        }

        String lattice() {
            return vault.isEmpty() ? "ADMINISTRATION" : vault;
        }

        /** Returns and clears the queued client tasks. */
        bosClientTaskSt[] drainTasks() {
            bosClientTaskSt[] t = tasks.toArray(new bosClientTaskSt[0]);
            tasks.clear();
            return t;
        }
    }

    static final Map<String, TreeMap<String, Admin>> admins = new HashMap<>();
    static final Map<String, Obj> objects = new LinkedHashMap<>();
    static final Map<String, Ctx> contexts = new HashMap<>();
    static final Map<String, Map<String, String>> globalEnv = new HashMap<>();
    static final Map<String, String> systemEnv = new HashMap<>();
    static final List<String> traceTypes = new ArrayList<>();
    private static long nextId = 1;

    static {
        for (String kind : ADMIN_KINDS) {
            admins.put(kind, new TreeMap<>());
        }
        admins.get("person").put("creator", new Admin("creator"));
    }

    private KernelDatabase() {
    }

    // ---------------------------------------------------------------- lookups

    /**
     * The kernel context of a session id, made when missing; a new frame context ("P:S:u") takes
     * the user and vault of the context it was made from (the longest existing prefix).
     */
    static Ctx ctx(String id) {
        Ctx c = contexts.get(id);
        if (c == null) {
            c = new Ctx(id);
            for (int i = id.lastIndexOf(':'); i > 0; i = id.lastIndexOf(':', i - 1)) {
                Ctx p = contexts.get(id.substring(0, i));
                if (p != null) {
                    c.parent = p.id;
                    c.user = p.user;
                    c.vault = p.vault;
                    break;
                }
            }
            contexts.put(id, c);
        }
        return c;
    }

    static Admin admin(String kind, String name) throws Exception {
        Admin a = admins.get(kind).get(name);
        if (a == null) {
            throw new Exception(kind + " '" + name + "' does not exist");
        }
        return a;
    }

    static Obj object(String id, boolean bus) throws Exception {
        Obj o = objects.get(id);
        if (o == null || (o.from == null) != bus) {
            throw new Exception((bus ? "business object '" : "connection '") + id + "' does not exist");
        }
        return o;
    }

    /** The comma list of a property as a list. */
    static List<String> list(String value) {
        List<String> l = new ArrayList<>();
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l;
    }

    /** Whether a name matches a pattern of {@code *}, {@code ?} and comma lists; empty matches all. */
    static boolean matches(String pattern, String value) {
        if (pattern == null || pattern.isEmpty()) {
            return true;
        }
        for (String p : pattern.split(",")) {
            StringBuilder re = new StringBuilder();
            for (char c : p.trim().toCharArray()) {
                re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            if (value.matches(re.toString())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- selects and queries

    private static final Pattern BRACKET = Pattern.compile("(attribute|property)\\[(.*)\\]");

    /** The value of a select on a business object or connection. */
    static String select(Obj o, String sel) throws Exception {
        if (o.from != null && (sel.startsWith("from.") || sel.startsWith("to."))) {
            int dot = sel.indexOf('.');
            return select(objects.get(sel.startsWith("from.") ? o.from : o.to), sel.substring(dot + 1));
        }
        Matcher m = BRACKET.matcher(sel);
        if (m.matches() && m.group(1).equals("attribute")) {
            return o.attrs.getOrDefault(m.group(2), "");
        }
        switch (sel) {
        case "id": return o.id;
        case "type": return o.type;
        case "name": return o.name;
        case "revision": return o.revision;
        case "vault": return o.vault;
        case "owner": return o.owner;
        default: throw new Exception("invalid select '" + sel + "'");
        }
    }

    /** The value of a select on an admin object: name or property[X]. */
    static String select(Admin a, String sel) throws Exception {
        Matcher m = BRACKET.matcher(sel);
        if (m.matches() && m.group(1).equals("property")) {
            return a.prop(m.group(2));
        }
        if (sel.equals("name")) {
            return a.name;
        }
        throw new Exception("invalid select '" + sel + "'");
    }

    /** The business objects (bus) or connections matching the clause, sorted by the order-bys. */
    static List<Obj> query(boolean bus, bosQueryClauseSt q, String[] orderbys, int limit) throws Exception {
        List<Obj> found = new ArrayList<>();
        for (Obj o : objects.values()) {
            if ((o.from == null) == bus && matches(q.typePattern, o.type) && matches(q.namePattern, o.name)
                    && matches(q.revisionPattern, o.revision) && matches(q.latticePattern, o.vault)
                    && matches(q.ownerPattern, o.owner) && where(q.where, o)) {
                found.add(o);
            }
        }
        String[] obs = orderbys == null ? new String[0] : orderbys;
        Map<Obj, String[]> keys = new HashMap<>();
        for (Obj o : found) {
            String[] k = new String[obs.length];
            for (int i = 0; i < obs.length; i++) {
                k[i] = select(o, obs[i].startsWith("-") || obs[i].startsWith("+") ? obs[i].substring(1) : obs[i]);
            }
            keys.put(o, k);
        }
        found.sort((a, b) -> {
            for (int i = 0; i < obs.length; i++) {
                int r = keys.get(a)[i].compareTo(keys.get(b)[i]);
                if (r != 0) {
                    return obs[i].startsWith("-") ? -r : r;
                }
            }
            return 0;
        });
        return limit > 0 && found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    /** The object with its select values, in select order. */
    static bosSelectObjectsSt selectData(Obj o, String[] selects) throws Exception {
        bosNameValueSt[] data = new bosNameValueSt[selects.length];
        for (int i = 0; i < selects.length; i++) {
            data[i] = new bosNameValueSt(selects[i], select(o, selects[i]));
        }
        return new bosSelectObjectsSt(o.id, data);
    }

    /** Evaluates a where expression: {@code SEL == V} or {@code SEL != V}, joined by {@code &&}. */
    static boolean where(String expr, Obj o) throws Exception {
        List<String> t = exprTokens(expr == null ? "" : expr);
        boolean all = true;
        for (int i = 0; i < t.size(); i += 4) {
            if (i + 3 > t.size() || !(t.get(i + 1).equals("==") || t.get(i + 1).equals("!="))
                    || (i + 3 < t.size() && !t.get(i + 3).equals("&&")) || i + 4 == t.size()) {
                throw new Exception("invalid where clause '" + expr + "'");
            }
            all &= select(o, t.get(i)).equals(t.get(i + 2)) == t.get(i + 1).equals("==");
        }
        return all;
    }

    /** Splits a where expression into selects, operators and (quoted) values. */
    private static List<String> exprTokens(String s) {
        List<String> t = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                int end = s.indexOf(c, i + 1);
                end = end < 0 ? s.length() : end;
                t.add(s.substring(i + 1, end));
                i = end + 1;
            } else if (s.startsWith("==", i) || s.startsWith("!=", i) || s.startsWith("&&", i)) {
                t.add(s.substring(i, i + 2));
                i += 2;
            } else {
                int start = i;
                while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && !s.startsWith("==", i)
                        && !s.startsWith("!=", i) && !s.startsWith("&&", i)) {
                    if (s.charAt(i) == '[' && s.indexOf(']', i) > 0) {
                        i = s.indexOf(']', i);
                    }
                    i++;
                }
                t.add(s.substring(start, i));
            }
        }
        return t;
    }

    // ---------------------------------------------------------------- MQL

    /** Splits a command into words; quotes group words; $n becomes the n-th argument. */
    private static List<String> tokens(String cmd, String[] args) {
        List<String> t = new ArrayList<>();
        int i = 0;
        while (i < cmd.length()) {
            char c = cmd.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i, end;
            if (c == '\'' || c == '"') {
                end = cmd.indexOf(c, i + 1);
                end = end < 0 ? cmd.length() : end;
                start++;
                i = end + 1;
            } else {
                while (i < cmd.length() && !Character.isWhitespace(cmd.charAt(i))) {
                    i++;
                }
                end = i;
            }
            String word = cmd.substring(start, end);
            if (args != null) {
                Matcher m = Pattern.compile("\\$(\\d+)").matcher(word);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    int n = Integer.parseInt(m.group(1));
                    m.appendReplacement(sb, Matcher.quoteReplacement(n >= 1 && n <= args.length ? args[n - 1] : m.group()));
                }
                word = m.appendTail(sb).toString();
            }
            t.add(word);
        }
        return t;
    }

    /** Reads the words of one command. */
    private static final class Words {
        final List<String> t;
        int i;

        Words(List<String> t) {
            this.t = t;
        }

        boolean more() {
            return i < t.size();
        }

        boolean accept(String kw) {
            if (more() && t.get(i).equalsIgnoreCase(kw)) {
                i++;
                return true;
            }
            return false;
        }

        String next() throws Exception {
            if (!more()) {
                throw new Exception("incomplete command '" + String.join(" ", t) + "'");
            }
            return t.get(i++);
        }

        String kind() throws Exception {
            String k = next().toLowerCase();
            if (!ADMIN_KINDS.contains(k)) {
                throw new Exception("unknown kind '" + k + "'");
            }
            return k;
        }

        void end() throws Exception {
            if (more()) {
                throw new Exception("unexpected '" + t.get(i) + "'");
            }
        }
    }

    /**
     * Runs one MQL command for the context; returns its output. An error in an update transaction
     * makes it aborting. Client tasks go to the context's queue.
     */
    static String mql(Ctx c, String cmd, String[] args) throws Exception {
        try {
            return run(c, new Words(tokens(cmd == null ? "" : cmd, args)));
        } catch (Exception e) {
            if (c.tx == TX_UPDATE) {
                c.tx = TX_ABORTING;
            }
            throw e;
        }
    }

    private static String run(Ctx c, Words w) throws Exception {
        String verb = w.next().toLowerCase();
        switch (verb) {
        case "print": {
            if (w.accept("transaction")) {
                w.end();
                return "transaction " + TX_NAMES[c.tx] + "\n";
            }
            if (w.accept("bus") || w.accept("connection")) {
                boolean bus = w.t.get(w.i - 1).equalsIgnoreCase("bus");
                Obj o = object(w.next(), bus);
                return output(List.of(o), null, w);
            }
            String k = w.kind();
            return output(null, List.of(admin(k, w.next())), w);
        }
        case "list": {
            String k = w.kind();
            String pattern = w.more() && !w.t.get(w.i).matches("(?i)select|dump") ? w.next() : "*";
            List<Admin> found = new ArrayList<>();
            for (Admin a : admins.get(k).values()) {
                if (matches(pattern, a.name)) {
                    found.add(a);
                }
            }
            return output(null, found, w);
        }
        case "add": {
            if (c.tx == TX_READ) {
                throw new Exception("'add' is not allowed in a read transaction");
            }
            if (w.accept("bus")) {
                return addBus(c, w);
            }
            if (w.accept("connection")) {
                return addConnection(c, w);
            }
            String k = w.kind();
            String name = w.next();
            if (admins.get(k).containsKey(name)) {
                throw new Exception(k + " '" + name + "' already exists");
            }
            Admin a = new Admin(name);
            while (w.more()) {
                a.props.put(w.next(), w.next());
            }
            admins.get(k).put(name, a);
            return "";
        }
        case "query": {
            boolean bus = w.accept("bus");
            if (!bus && !w.accept("connection")) {
                throw new Exception("query bus or connection expected");
            }
            bosQueryClauseSt q = new bosQueryClauseSt("*", "*", "*", "*", "*", "");
            if (bus) {
                q.typePattern = w.next();
                q.namePattern = w.next();
                q.revisionPattern = w.next();
            } else if (w.accept("type")) {
                q.typePattern = w.next();
            }
            if (w.accept("where")) {
                List<String> expr = new ArrayList<>();
                while (w.more() && !w.t.get(w.i).equalsIgnoreCase("select") && !w.t.get(w.i).equalsIgnoreCase("dump")) {
                    expr.add(w.next());
                }
                if (expr.size() > 1) {
                    expr.replaceAll(s -> s.matches(".*\\s.*") ? "\"" + s + "\"" : s);
                }
                q.where = String.join(" ", expr);
            }
            return output(query(bus, q, null, 0), null, w);
        }
        case "set":
        case "get": {
            if (!w.accept("env")) {
                throw new Exception("'" + verb + " env' expected");
            }
            String scope = w.accept("global") ? "global" : w.accept("system") ? "system" : "";
            Map<String, String> local = scope.isEmpty() ? c.env : null;
            Map<String, String> global = scope.equals("system") ? null : globalEnv.computeIfAbsent(c.user, u -> new HashMap<>());
            String name = w.next();
            if (verb.equals("set")) {
                String value = w.next();
                w.end();
                (local != null ? local : global != null ? global : systemEnv).put(name, value);
                return "";
            }
            w.end();
            String value = local != null ? local.get(name) : null;
            value = value == null && global != null ? global.get(name) : value;
            value = value == null ? systemEnv.get(name) : value;
            return value == null ? "" : value + "\n";
        }
        case "trace": {
            if (!w.accept("type")) {
                throw new Exception("'trace type' expected");
            }
            String type = w.next();
            boolean on = w.accept("on");
            if (!on && !w.accept("off")) {
                throw new Exception("'on' or 'off' expected");
            }
            w.end();
            setTrace(type, on);
            return "";
        }
        case "notice":
        case "warning":
        case "error":
            bosClientTaskEn reason = verb.equals("notice") ? bosClientTaskEn.NOTICEMSG
                    : verb.equals("warning") ? bosClientTaskEn.WARNINGMSG : bosClientTaskEn.ERRORMSG;
            c.tasks.add(new bosClientTaskSt(reason.value(), String.join(" ", w.t.subList(1, w.t.size()))));
            return "";
        default:
            throw new Exception("unknown command '" + verb + "'");
        }
    }

    /** Switches a trace type on or off. */
    static void setTrace(String type, boolean on) {
        traceTypes.remove(type);
        if (on) {
            traceTypes.add(type);
        }
    }

    private static String addBus(Ctx c, Words w) throws Exception {
        Obj o = new Obj("" + nextId);
        o.type = w.next();
        o.name = w.next();
        o.revision = w.next();
        o.vault = c.lattice();
        o.owner = c.user;
        while (w.more()) {
            String key = w.next();
            if (key.equalsIgnoreCase("vault")) {
                o.vault = admin("vault", w.next()).name;
            } else if (key.equalsIgnoreCase("owner")) {
                o.owner = admin("person", w.next()).name;
            } else {
                o.attrs.put(key, w.next());
            }
        }
        for (Obj x : objects.values()) {
            if (x.from == null && x.type.equals(o.type) && x.name.equals(o.name) && x.revision.equals(o.revision)) {
                throw new Exception("business object '" + o.type + " " + o.name + " " + o.revision + "' already exists");
            }
        }
        nextId++;
        objects.put(o.id, o);
        return o.id + "\n";
    }

    private static String addConnection(Ctx c, Words w) throws Exception {
        Obj o = new Obj("" + nextId);
        o.type = w.next();
        if (!w.accept("from")) {
            throw new Exception("'from' expected");
        }
        o.from = object(w.next(), true).id;
        if (!w.accept("to")) {
            throw new Exception("'to' expected");
        }
        o.to = object(w.next(), true).id;
        o.vault = objects.get(o.from).vault;
        o.owner = c.user;
        while (w.more()) {
            o.attrs.put(w.next(), w.next());
        }
        nextId++;
        objects.put(o.id, o);
        return o.id + "\n";
    }

    /**
     * Prints objects (or admin objects) by the trailing {@code select S... dump SEP}: one line per
     * object, the values joined by SEP (default ","). Without selects: the name of an admin
     * object, "TYPE NAME REV" of a business object, the id of a connection.
     */
    private static String output(List<Obj> objs, List<Admin> adms, Words w) throws Exception {
        List<String> selects = new ArrayList<>();
        String sep = ",";
        if (w.accept("select")) {
            while (w.more() && !w.t.get(w.i).equalsIgnoreCase("dump")) {
                selects.add(w.next());
            }
        }
        if (w.accept("dump")) {
            sep = w.more() ? w.next() : sep;
        }
        w.end();
        StringBuilder out = new StringBuilder();
        for (Object x : objs != null ? objs : adms) {
            List<String> values = new ArrayList<>();
            if (x instanceof Admin) {
                for (String s : selects.isEmpty() ? List.of("name") : selects) {
                    values.add(select((Admin) x, s));
                }
            } else {
                Obj o = (Obj) x;
                List<String> def = o.from == null ? List.of("type", "name", "revision") : List.of("id");
                for (String s : selects.isEmpty() ? def : selects) {
                    values.add(select(o, s));
                }
                sep = selects.isEmpty() ? " " : sep;
            }
            out.append(String.join(sep, values)).append('\n');
        }
        return out.toString();
    }
}
