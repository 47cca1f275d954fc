/*
 * Tests relationship queries against one data set that data() builds once: an assembly Top in
 * vault RQTVault and four parts A to D, each linked to Top by an RQTEBOM connection with a Qty
 * attribute. All tests share the static ctx, top and ids, and none of them changes the data, so
 * the results do not depend on test order. Most tests also check that an iterator opens a
 * transaction only when none is active and ends it on close or on failure. If a test left a
 * transaction open, the next test's assertFalse(isTransactionActive) would fail.
 */
package matrix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.util.MatrixException;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Relationship queries: patterns, ids, query handlers and paging, on the stand-in kernel. */
class RelationshipQueryTest {

    /**
     * The relationship type of every connection data() makes; the pattern "RQT*" in
     * queryByPatterns matches it.
     */
    private static final String REL = "RQTEBOM";
    /**
     * Selects read back by the tests; rows() uses the first two.
     */
    private static final StringList SELECTS = StringList.create("to.name", "attribute[Qty]", "from.id");
    /**
     * The one connected context all tests share, so each test must end with no transaction active.
     */
    private static Context ctx;
    /**
     * The id of the assembly; each connection runs from it, which queryByPatterns checks through
     * getFrom().
     */
    private static String top;
    /** Connection ids by child name: A, B, C, D with Qty 4, 2, 3, 1. */
    private static final List<String> ids = new ArrayList<>();

    /** Program called by updateAccessListBus: keeps its arguments. */
    public static class Recorder {
        /**
         * Static, so the test can read what the program got after updateAccessListBus returns; it
         * keeps the last call's arguments.
         */
        static String[] args;

        /**
         * updateAccessListBus looks this method up by the name "record" and calls it with the
         * context and an argument array.
         */
        public static void record(Context c, String[] a) {
            args = a;
        }
    }

    @BeforeAll
    static void data() throws Exception {
        ctx = new Context((String) null);
        // creator is the one person the kernel has at start, so it can log in without being added
        // first.
        ctx.setUser("creator");
        ctx.connect();
        MQLCommand.exec(ctx, "add vault RQTVault");
        // add bus prints the new id followed by a newline, hence the trim.
        top = MQLCommand.exec(ctx, "add bus RQTAssy Top A vault RQTVault").trim();
        String[] qty = { "4", "2", "3", "1" };
        for (int i = 0; i < 4; i++) {
            // Gives "A" when i is 0 and "D" when i is 3.
            String name = "" + (char) ('A' + i);
            String child = MQLCommand.exec(ctx, "add bus RQTPart $1 A vault RQTVault", name).trim();
            // Ids are added in child order, so ids.get(2) is C's connection, with Qty 3.
            ids.add(MQLCommand.exec(ctx, "add connection $1 from $2 to $3 Qty $4", REL, top, child, qty[i]).trim());
        }
    }

    /** "name:qty" of each relationship. */
    private static List<String> rows(Stream<RelationshipWithSelect> s) {
        // Consumes the stream; the connection to A gives "A:4".
        return s.map(r -> r.getSelectData("to.name") + ":" + r.getSelectData("attribute[Qty]")).collect(Collectors.toList());
    }

    @Test
    void queryByPatterns() throws Exception {
        RelationshipQuery q = new RelationshipQuery();
        // The pattern matches REL; the where clause below drops C (Qty 3), which leaves three
        // rows.
        q.setRelationshipType("RQT*");
        q.setWhereExpression("attribute[Qty] != 3");
        assertFalse(ctx.isTransactionActive());
        // Page size 2 with an ascending order on Qty: the values 1, 2 and 4 come back as D, B and
        // A, in two pages.
        RelationshipQueryIterator it = q.getIterator(ctx, SELECTS, (short) 2, StringList.create("attribute[Qty]"));
        // No transaction was active before this call, so the iterator had to open one.
        assertTrue(ctx.isTransactionActive(), "the iterator starts its own transaction");
        List<String> got = new ArrayList<>();
        while (it.hasNext()) {
            RelationshipWithSelect r = it.next();
            assertEquals(top, r.getFrom());
            got.add(r.getSelectData("to.name") + ":" + r.getSelectData("attribute[Qty]"));
        }
        assertEquals(List.of("D:1", "B:2", "A:4"), got, "two pages, in order");
        it.close();
        assertFalse(ctx.isTransactionActive(), "and commits it on close");

        // the other forms; order-by and substitute stay as the earlier calls set them
        try (Stream<RelationshipWithSelect> s = q.getIterator(ctx, SELECTS, (short) 1, StringList.create("-to.name"), false).stream()) {
            assertEquals(List.of("D:1", "B:2", "A:4"), rows(s));
        }
        // try-with-resources closes the stream, and the assertion expects that to close the
        // iterator and commit.
        assertFalse(ctx.isTransactionActive(), "closing the stream closes the iterator");
        // Page size 5 holds all three rows in one page.
        try (RelationshipQueryIterator i = q.getIterator(ctx, SELECTS, (short) 5)) {
            List<String> names = new ArrayList<>();
            i.iterator().forEachRemaining(r -> names.add(r.getSelectData("to.name")));
            assertEquals(List.of("D", "B", "A"), names);
        }
        // No selects are passed here, yet to.name is read, so the selects set by earlier calls
        // must still apply.
        try (RelationshipQueryIterator i = q.getIterator(ctx)) {
            assertEquals("D", i.next().getSelectData("to.name"));
        }
        RelationshipQueryParams p = RelationshipQueryParams.getParams().setTypePattern(REL)
                .setWhereExpression("to.name == C").setSelectStatements(SELECTS);
        try (RelationshipQueryIterator i = p.exec(ctx)) {
            // A row's name is compared with C's connection id.
            assertEquals(List.of(ids.get(2)), List.of(i.next().getName()));
            assertFalse(i.hasNext());
        }
        // an open transaction is the caller's: the iterator leaves it open
        ctx.start(false);
        // A transaction the caller started stays open after the iterator closes, and abort() ends
        // it so later tests start with none.
        p.exec(ctx).close();
        assertTrue(ctx.isTransactionActive());
        ctx.abort();
    }

    @Test
    void queryErrors() throws Exception {
        MatrixException e = assertThrows(MatrixException.class,
                () -> RelationshipQueryParams.getParams().setWhereExpression("bogus[x] == 1").exec(ctx));
        assertTrue(e.getMessage().contains("bogus[x]"), e.getMessage());
        assertFalse(ctx.isTransactionActive(), "a failed query ends the transaction it started");

        // Page size 1 makes the next hasNext fetch a new page, and that needs the iterator's
        // transaction.
        RelationshipQueryIterator it = RelationshipQueryParams.getParams().setTypePattern(REL).setPageSize(1).exec(ctx);
        it.next();
        // Commits the iterator's transaction while the iterator is still open.
        ctx.commit();
        RuntimeException r = assertThrows(RuntimeException.class, it::hasNext);
        assertEquals("transaction was committed/aborted", r.getMessage());
        // close still has to succeed on an iterator whose transaction has ended.
        it.close();
    }

    @Test
    void queryByIds() throws Exception {
        // Ids in the order D, A, C; rows come back in that order, not sorted by Qty, in pages of
        // 2.
        StringList some = StringList.create(ids.get(3), ids.get(0), ids.get(2));
        try (RelationshipQueryIterator it = RelationshipQueryParams.getParams().setIds(some)
                .setSelectStatements(SELECTS).setPageSize(2).exec(ctx)) {
            assertEquals(List.of("D:1", "A:4", "C:3"), rows(it.stream()));
        }
        assertFalse(ctx.isTransactionActive());
        // Ids together with a type pattern, a name pattern (set before or after the ids) or a
        // where clause must fail at exec and leave no transaction open.
        for (RelationshipQueryParams p : new RelationshipQueryParams[] {
                RelationshipQueryParams.getParams().setIds(some).setTypePattern(REL),
                RelationshipQueryParams.getParams().setNamePattern("x").setIds(some),
                RelationshipQueryParams.getParams().setIds(some).setWhereExpression("to.name == A") }) {
            MatrixException e = assertThrows(MatrixException.class, () -> p.exec(ctx));
            assertTrue(e.getMessage().contains("Can't set ID and other query parameters"), e.getMessage());
        }
        assertFalse(ctx.isTransactionActive());
    }

    @Test
    void queryHandler() throws Exception {
        // Sorting descending on Qty (4, 3, 2, 1) gives A, C, B, D in two pages of 3; a query
        // handler does not change the rows.
        RelationshipQueryParams p = RelationshipQueryParams.getParams().setTypePattern(REL).setSelectStatements(SELECTS)
                .setOrderbys(StringList.create("-attribute[Qty]")).setPageSize(3)
                .setQueryHandler(QueryParamsBase::updateAccessListBus);
        try (RelationshipQueryIterator it = p.exec(ctx)) {
            assertEquals(List.of("A:4", "C:3", "B:2", "D:1"), rows(it.stream()));
        }
        assertFalse(ctx.isTransactionActive());

        // the handler's error reaches the caller also when its thread ended before the first read
        try (RelationshipQueryIterator it = p.setWhereExpression("attribute[Color] = red").exec(ctx)) {
            // Waiting for the worker makes its error be stored before the first read, so hasNext
            // must rethrow a stored error.
            it._workerThread.join();
            RuntimeException e = assertThrows(RuntimeException.class, it::hasNext);
            assertTrue(e.getMessage().contains("invalid where clause"), e.getMessage());
        }
    }

    @Test
    void paging() throws Exception {
        // Ascending to.name gives A, B, C in the first page of 3 and D in the second.
        RelationshipQueryParams p = RelationshipQueryParams.getParams().setTypePattern(REL)
                .setSelectStatements(SELECTS).setOrderbys(StringList.create("to.name")).setPageSize(3);
        for (RelationshipQueryParams q : new RelationshipQueryParams[] { p, RelationshipQueryParams.getParams()
                .setIds(StringList.create(ids)).setSelectStatements(SELECTS).setPageSize(3) }) {
            try (RelationshipQueryIterator it = q.exec(ctx)) {
                if (q != p) {
                    // A query by ids has no page loaded until nextPage is called, while the
                    // pattern query has its first page at once.
                    it.nextPage(); // pages of ids load on demand
                }
                // A page that has been fetched but not yet drained blocks nextPage.
                MatrixException e = assertThrows(MatrixException.class, it::nextPage);
                assertEquals("NextPage only allowed at start of page", e.getMessage());
                assertEquals(List.of("A:4", "B:2", "C:3"), rows(it.drainPage().stream()));
                it.nextPage();
                assertEquals(List.of("D:1"), rows(it.drainPage().stream()));
                it.nextPage();
                // After the last page, drainPage returns an empty list.
                assertTrue(it.drainPage().isEmpty());
            }
        }
        try (RelationshipQueryIterator it = p.exec(ctx)) {
            // Once a row of a page has been read with next(), the page can no longer be drained.
            it.next();
            MatrixException e = assertThrows(MatrixException.class, it::drainPage);
            assertEquals("drainPage only allowed at start of page", e.getMessage());
        }
    }

    @Test
    void updateAccessListAndClone() throws Exception {
        RelationshipQueryParams p = RelationshipQueryParams.getParams().setTypePattern(REL)
                .setWhereExpression("attribute[Qty] != 2").setOrderbys(StringList.create("-to.name"));
        QueryParamsBase.updateAccessListBus(ctx, Recorder.class.getName(), "record", p, "grant");
        // The program gets the extra argument first, then the ids of the matching connections in
        // query order.
        assertEquals(List.of("grant", ids.get(3), ids.get(2), ids.get(0)), List.of(Recorder.args));
        assertThrows(RuntimeException.class,
                () -> QueryParamsBase.updateAccessListBus(ctx, "no.such.Program", "record", p, "grant"));

        RelationshipQueryParams c = p.clone();
        assertNotSame(p, c);
        // The copy keeps the type pattern, the where clause and the order-by.
        assertEquals(List.of(REL, "attribute[Qty] != 2", "-to.name"), List.of(c.getTypePattern(), c.getWhereExpression(), c.getOrderbys().get(0)));
        assertSame(c, c.setNamePattern("N"), "the copy's setters return the copy");
        // Setting the copy's name pattern leaves the original at its "*" default.
        assertEquals("*", p.getNamePattern());
    }
}
