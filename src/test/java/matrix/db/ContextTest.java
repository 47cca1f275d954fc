package matrix.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnera.jdl.bosTransactionInfoSt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.TransactionListenerManager.TransactionEvents;
import matrix.util.MatrixException;
import matrix.util.MatrixWarning;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Context on the kernel stand-in: login, resets, custom data, settings and transactions. */
class ContextTest {

    /** Connected as creator; makes the persons and vaults below (names start with T1 / 0T1). */
    private static Context admin;

    @BeforeAll
    static void setUp() throws Exception {
        admin = login("creator", null);
        MQLCommand.exec(admin, "add person T1bob password secret assignment \"T1r1,T1r2\"");
        MQLCommand.exec(admin, "add person T1lic password pw licwarning \"1|A|B;2|C\"");
        MQLCommand.exec(admin, "add vault 0T1far server 1");
        MQLCommand.exec(admin, "add vault 0T1near");
    }

    /** A context on the kernel in this JVM, connected as the user. */
    private static Context login(String user, String password) throws MatrixException {
        Context ctx = new Context((String) null);
        ctx.setUser(user);
        ctx.setPassword(password);
        ctx.connect();
        return ctx;
    }

    /** The vaults of server 0, as the kernel lists them. */
    private static List<String> localVaults() throws MatrixException {
        return Vault.getVaults(admin, true).stream().map(v -> (Vault) v).filter(v -> v.getServer() == 0)
                .map(Vault::getName).collect(Collectors.toList());
    }

    @Test
    void connect() throws Exception {
        Context ctx = new Context("");
        ctx.setUser("T1bob");
        ctx.setPassword("secret");
        ctx.setRole("T1r2");
        ctx.connect();
        assertEquals("T1bob", ctx.getUser());
        assertEquals("T1r2", ctx.getRole());
        assertEquals("T1bob", MQLCommand.exec(ctx, "print person T1bob select name dump"));
        assertTrue(Context.checkCredentials("T1bob", "secret"));
    }

    @Test
    void connectRules() throws Exception {
        // a wrong password or a role not assigned: no login
        assertThrows(MatrixException.class, () -> login("T1bob", "wrong"));
        Context roleless = new Context("");
        roleless.setUser("T1bob");
        roleless.setPassword("secret");
        roleless.setRole("T1r9");
        assertThrows(MatrixException.class, roleless::connect);
        assertFalse(Context.checkCredentials("T1bob", "wrong"));

        // the setters refuse once connected
        Context ctx = login("T1bob", "secret");
        assertThrows(SecurityException.class, () -> ctx.setUser("creator"));
        assertThrows(SecurityException.class, () -> ctx.setPassword("x"));
        assertThrows(SecurityException.class, () -> ctx.setVault("0T1far"));
        assertThrows(SecurityException.class, () -> ctx.setRole("T1r1"));

        // a vault-less login lands on a vault of server 0, the same one for every context
        String vault = ctx.getVault().getName();
        assertTrue(localVaults().contains(vault));
        assertEquals(vault, login("creator", null).getVault().getName());
        assertEquals(vault, login("T1bob", "secret").getVault().getName());

        // a named vault is kept
        Context far = new Context("");
        far.setUser("T1bob");
        far.setPassword("secret");
        far.setVault("0T1far");
        far.connect();
        assertEquals("0T1far", far.getVault().getName());
    }

    @Test
    void resetOnLiveContext() throws Exception {
        Context ctx = login("creator", null);
        assertEquals(1, ctx.getPasswordStatus());
        ctx.resetContext("T1org", "T1bob", "secret", null, "en", null);
        assertEquals("T1bob", ctx.getUser());
        assertEquals("T1org", ctx.getTenant());
        assertEquals("secret", ctx.getPassword());
        assertEquals(0, ctx.getPasswordStatus());
        assertEquals(localVaults().get(0), ctx.getVault().getName());
        assertThrows(MatrixException.class, () -> ctx.resetContext("T1bob", "wrong", null));

        // in the vault's slot, resetContext passes a role: an assigned one lands on the default vault
        ctx.resetVault("0T1far");
        ctx.resetContext("T1bob", "secret", "T1r2");
        assertEquals("T1bob", ctx.getUser());
        assertEquals(localVaults().get(0), ctx.getVault().getName());
        MatrixException e = assertThrows(MatrixException.class, () -> ctx.resetContext("T1bob", "secret", "T1r9"));
        assertTrue(e.getMessage().contains("'T1r9' is neither a vault nor a role"), e.getMessage());

        ctx.resetRole("T1r1");
        assertEquals("T1r1", ctx.getRole());
        ctx.resetVault("0T1far");
        assertEquals("0T1far", ctx.getVault().getName());

        MQLCommand.exec(admin, "add person T1pw password old");
        Context pw = login("T1pw", "old");
        pw.setPassword("T1pw", "new", "");
        assertEquals("new", pw.getPassword());
        assertTrue(Context.checkCredentials("T1pw", "new"));
        assertFalse(Context.checkCredentials("T1pw", "old"));
    }

    @Test
    void connectLicWarning() throws Exception {
        Context ctx = login("T1lic", "pw");
        assertArrayEquals(new String[] { "1|A|B", "2|C" }, ctx.getConnectLicWarning(true));
        assertArrayEquals(new String[] { "'A' cannot be used because of unauthorized prerequisite 'B'",
                "'C' license consumption ratio higher than the threshold" }, ctx.getConnectLicWarning(false));
        assertArrayEquals(new String[0], login("T1bob", "secret").getConnectLicWarning(false));
    }

    @Test
    void customData() throws Exception {
        Context ctx = new Context("");
        ctx.setCustomData("a", "1");
        ctx.setCustomData(Map.of("b", "2", "c", "3"));
        ctx.setUser("T1bob");
        ctx.setPassword("secret");
        ctx.connect();
        ctx.removeFromCustomData(new String[] { "b", "c" });
        assertEquals("1", ctx.getCustomData("a"));
        assertNull(ctx.getCustomData("b"));
        assertEquals("a\u00071", ctx.getSession().getCustomData());
        ctx.setRequestCookie("rc");
        ctx.setRequestCookie(null);
        assertEquals("rc", ctx.getRequestCookie());
        ctx.setCustomData("3DIndexKey", "ix");
        assertNull(ctx.getCustomData("3DIndexKey"));
        assertEquals("ix", ctx.getSession().get3DIndexKey());
        ctx.clearCustomData();
        assertNull(ctx.getCustomData("a"));
        assertEquals("", ctx.getSession().getCustomData());
    }

    @Test
    void sessionSettings() throws Exception {
        Context ctx = login("T1bob", "secret");
        ctx.setLocale(Locale.FRANCE);
        assertEquals("fr", ctx.getSession().getLanguage());
        ctx.setCookies("a=1; b=2");
        ctx.setCookies("a=3");
        assertEquals("a=3; b=2", ctx.getSession().getCookies());
        assertTrue(ctx.isAssigned("T1r1"));
        assertFalse(ctx.isAssigned("T1r9"));
        long before = System.currentTimeMillis();
        long time = ctx.getServerTime();
        assertTrue(before <= time && time <= System.currentTimeMillis());
        assertEquals(1, ctx.getServerType());
        assertTrue(ctx.isLocal());
        ctx.setLocal(false);
        assertFalse(ctx.isLocal());

        Context remote = new Context("http://T1server:8080");
        assertEquals(0, remote.getServerType());
        assertEquals("http", remote.getProtocol());
        assertFalse(remote.isLocal());
        remote.setProtocol("https:rest");
        assertEquals("https", remote.getProtocol());

        assertTrue(ctx.getVaults().stream().anyMatch(v -> ((Vault) v).getName().equals("0T1far")));
        MQLCommand.exec(admin, "add cue T1cue1 user T1bob");
        assertEquals(List.of("T1cue1"), ctx.getDefaultVisuals().getCues());
        MQLCommand.exec(admin, "add cue T1cue2 user T1bob");
        assertEquals(List.of("T1cue1"), ctx.getDefaultVisuals().getCues());
        ctx.clearDefaultVisuals();
        assertEquals(List.of("T1cue1", "T1cue2"), ctx.getDefaultVisuals().getCues());
    }

    @Test
    void transactions() throws Exception {
        Context ctx = login("T1bob", "secret");
        assertFalse(ctx.isTransactionActive());
        assertFalse(ctx.commitWithCheck());
        ctx.start(true, true, false, "T1stamp");
        assertEquals(2, ctx.getTransactionType());
        assertEquals("T1stamp", ctx.getCEStamp());
        bosTransactionInfoSt info = ctx.getTransactionParams().getBosTransactionInfoSt();
        assertTrue(info.update && info.historyOff && !info.triggerOff);
        assertThrows(MatrixException.class, () -> ctx.start(false));
        ctx.branch();
        assertFalse(ctx.isTransactionActive());
        ctx.resume();
        assertEquals(Context.TransactionType.TRANSACTION_TYPE_UPDATE, ctx.getTransactionInfo());
        ctx.commit();
        assertEquals(0, ctx.getTransactionType());

        ctx.start(TransactionParameters.getParams().setData(Map.of("k", "v")));
        assertEquals(1, ctx.getTransactionType());
        info = ctx.getTransactionParams().getBosTransactionInfoSt();
        assertEquals("k=v", info.data[0].name + "=" + info.data[0].value);
        assertTrue(ctx.commitWithCheck());
        assertFalse(ctx.isTransactionActive());
        ctx.start(false);
        ctx.abort();
        assertFalse(ctx.isTransactionActive());
    }

    @Test
    void abortingCommit() throws Exception {
        Context ctx = login("T1bob", "secret");
        // an MQL error in an update transaction makes it aborting: its commit ends it, with no error
        ctx.start(true);
        assertThrows(MatrixException.class, () -> MQLCommand.exec(ctx, "T1 no such command"));
        assertEquals(Context.TransactionType.TRANSACTION_TYPE_ABORTING, ctx.getTransactionInfo());
        ctx.commit();
        assertFalse(ctx.isTransactionActive());

        // commitWithCheck closes an aborting one too, and reports false
        ctx.start(true);
        assertThrows(MatrixException.class, () -> MQLCommand.exec(ctx, "T1 no such command"));
        assertFalse(ctx.commitWithCheck());
        assertFalse(ctx.isTransactionActive());

        // a commit that fails while the kernel committed after all: MatrixWarning
        ctx.start(true);
        ctx.commit();
        MatrixException w = assertThrows(MatrixException.class, ctx::commit);
        assertEquals(MatrixWarning.class, w.getClass());
        assertEquals("TRANSACTION OK\n", w.getMessage());
    }

    @Test
    void transactionListeners() throws Exception {
        Context ctx = login("T1bob", "secret");
        List<String> events = new ArrayList<>();
        TransactionListener first = (c, ev) -> events.add("1" + ev + (c == ctx));
        TransactionListener second = (c, ev) -> events.add("2" + ev);
        ctx.registerTransactionListener(first);
        ctx.registerTransactionListener(second);
        ctx.start(true);
        ctx.commit();
        ctx.unregisterTransactionListener(second);
        ctx.start(false);
        ctx.abort();
        login("T1bob", "secret").start(false);
        assertEquals(List.of("1STARTtrue", "2START", "1COMMITtrue", "2COMMIT", "1STARTtrue", "1ABORTtrue"), events);

        ctx.clearTransactionListeners();
        ctx.start(true);
        ctx.commit();
        assertEquals(6, events.size());

        // a listener that fails the commit or the abort: nothing is committed, the transaction stays
        ctx.registerTransactionListener((c, ev) -> {
            if (ev != TransactionEvents.START) throw new Exception("T1 refused");
        });
        ctx.start(true);
        MatrixException e = assertThrows(MatrixException.class, ctx::commit);
        assertEquals(MatrixException.class, e.getClass());
        assertEquals("T1 refused", e.getCause().getMessage());
        assertThrows(MatrixException.class, ctx::abort);
        assertTrue(ctx.isTransactionActive());
    }
}
