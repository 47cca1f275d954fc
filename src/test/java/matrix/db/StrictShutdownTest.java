/*
 * Checks the strict shutdown mode, and runs only when ALLOW_LEGACY_CONTEXT_SHUTDOWN is "false";
 * otherwise assumeTrue skips it. After shutdown() a connected context must reject getUser with a
 * SecurityException that names its session and where it was shut down. connect must wrap that
 * exception in a MatrixException, while client tasks can still be posted and read.
 */
package matrix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.calnera.jdl.bosClientTaskEn;

import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

/** Strict mode (ALLOW_LEGACY_CONTEXT_SHUTDOWN=false, set by the pom's strict-shutdown run). */
class StrictShutdownTest {

    @Test
    void useAfterShutdownThrows() throws Exception {
        assumeTrue("false".equals(System.getenv("ALLOW_LEGACY_CONTEXT_SHUTDOWN")), "strict-shutdown run only");
        Context ctx = new Context("");
        ctx.setUser("creator");
        ctx.connect();
        // Read before shutdown, since the message must contain this session id.
        String id = ctx.getSession().getSessionId();
        ctx.shutdown();

        SecurityException e = assertThrows(SecurityException.class, ctx::getUser);
        assertTrue(e.getMessage().startsWith("Request to use Context that has been shutdown() by:\n\t"), e.getMessage());
        assertTrue(e.getMessage().contains("\nContext session = " + id + "\nContext was shutdown() here:\n\t"));
        assertInstanceOf(SecurityException.class, assertThrows(MatrixException.class, ctx::connect).getCause());
        ctx.postClientTasksUpdate();
        assertEquals(1, ctx.getClientTasks().size());
        assertEquals(bosClientTaskEn.UPDATECLIENTTASK.value(), ctx.getClientTasks().get(0).getReason());

        Context unused = new Context("");
        // This context never connected, and after shutdown getUser gives null instead of throwing.
        unused.shutdown();
        assertEquals(null, unused.getUser());
    }
}
