/*
 * Tests the association, attribute type, query iterator and relationship query iterator classes
 * against a kernel. Each test runs once with a null url and once with a URL session. Test data is
 * created through MQL under a prefix taken from the session, and results are checked against what
 * that data implies. originTraces wraps the kernel's dispatch methods to record which trace each
 * call carries.
 */
package com.calnera.jdl.rmi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.MatrixSessionFactory;
import com.calnera.jdl.bosAssociationAttrbSt;
import com.calnera.jdl.bosAttributeTypeAttrbSt;
import com.calnera.jdl.bosMQLResultSt;
import com.calnera.jdl.bosQuerySt;
import com.calnera.jdl.bosSelectObjectsDataSt;
import com.calnera.jdl.bosSelectObjectsSt;
import com.calnera.jni.MatrixKernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import matrix.db.RelationshipQueryParams;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** The kernel objects of com.calnera.jdl.rmi, on a JNI session (null url) and a URL session. */
class KernelObjectsTest {

    /**
     * The two session kinds each parameterized test runs with; the null is passed on to
     * MatrixSessionFactory.create.
     */
    static Stream<String> urls() {
        return Stream.of(null, "http://kernel:8080");
    }

    /** Runs MQL through the session's bosMQLCommand; returns the result lines. */
    private static List<String> mql(MatrixSession s, String cmd) throws Exception {
        // In this reply a status of 1 means success. On failure the joined errors become the
        // assertion message. The results are joined and split on newlines into lines. In
        // relationshipQueryIterator the first line of an "add bus" is reused as the object in "add
        // connection".
        bosMQLResultSt r = s.getInterface().allocMQLCommand(s).executeCmd(s, cmd, false, false, false);
        assertEquals(1, r.status, String.join("", r.errors));
        return Arrays.asList(String.join("", r.results).split("\n"));
    }

    /** A name prefix of the session's own, as the kernel keeps its data for the whole JVM. */
    private static String prefix(MatrixSession s) {
        // The prefix is "T" followed by the first eight characters of the session id, which keeps
        // the names of different sessions apart. An id shorter than eight characters makes
        // substring throw.
        return "T" + s.getSessionId().substring(0, 8);
    }

    /** The query of a caller: the patterns and where of query params. */
    private static bosQuerySt query(String type, String where) {
        // Only the type pattern and the where clause are set; everything else keeps the params'
        // defaults.
        return RelationshipQueryParams.getParams().setTypePattern(type).setWhereExpression(where).getBosQuery();
    }

    /** Pages until an empty one; gives "value,value" per object, each page as a list. */
    private static List<List<String>> pages(bosSelectObjectsDataSt first, Next next) throws Exception {
        List<List<String>> pages = new ArrayList<>();
        // The loop stops at the first empty page, so an empty first page gives an empty list. Each
        // row reads data[0] and data[1], so the query must select at least two values.
        for (bosSelectObjectsDataSt p = first; p.objects.length > 0; p = next.next()) {
            List<String> page = new ArrayList<>();
            for (bosSelectObjectsSt o : p.objects) {
                page.add(o.data[0].value + "," + o.data[1].value);
            }
            pages.add(page);
        }
        return pages;
    }

    /**
     * Lets an iterator's next method, which throws checked exceptions, be passed as it::next.
     */
    private interface Next {
        bosSelectObjectsDataSt next() throws Exception;
    }

    @ParameterizedTest
    @MethodSource("urls")
    void association(String url) throws Exception {
        MatrixSession s = MatrixSessionFactory.create(url);
        String p = prefix(s);
        mql(s, "add person " + p + "ann assignment " + p + "Eng");
        mql(s, "add person " + p + "bob");
        mql(s, "add person " + p + "cid");
        // The definition names p+"Eng" and p+"bob" joined by "|". ann is linked to Eng only
        // through her assignment, and cid is linked to neither.
        mql(s, "add association " + p + "A description Reviewers definition '" + p + "Eng|" + p + "bob'");
        bosAssociationImpl a = new bosAssociationImpl(new MatrixKernel());

        bosAssociationAttrbSt st = a.open(s, p + "A");
        assertEquals(List.of(p + "A", "Reviewers", p + "Eng|" + p + "bob"), List.of(st.name, st.description, st.definition));
        assertTrue(Arrays.asList(a.list(s, false)).contains(p + "A"));
        // The result holds ann, through her assignment, and bob, named directly, in that order;
        // cid is absent.
        assertArrayEquals(new String[] { p + "ann", p + "bob" }, a.getPeopleInAssociation(s, p + "A", false));
        // Opening a missing association throws, and the message names it.
        Exception e = assertThrows(Exception.class, () -> a.open(s, p + "none"));
        assertTrue(e.getMessage().contains(p + "none"), e.getMessage());
    }

    @ParameterizedTest
    @MethodSource("urls")
    void attributeType(String url) throws Exception {
        MatrixSession s = MatrixSessionFactory.create(url);
        String p = prefix(s);
        mql(s, "add attribute " + p + "Len type real dimension Length default 0.5");
        bosAttributeTypeImpl t = new bosAttributeTypeImpl(new MatrixKernel());

        bosAttributeTypeAttrbSt st = t.open(s, p + "Len");
        // open returns every attribute as text, so the default reads "0.5".
        assertEquals(List.of(p + "Len", "real", "Length", "0.5"), List.of(st.name, st.type, st.dimension, st.defaultValue));
        assertEquals("Length", t.getDimension(s, p + "Len"));
        assertTrue(Arrays.asList(t.list(s, false)).contains(p + "Len"));
        assertThrows(Exception.class, () -> t.getDimension(s, p + "none"));
        // an MQL error is a reply, not an exception
        bosMQLResultSt r = s.getInterface().allocMQLCommand(s).executeCmd(s, "add attribute " + p + "Len", false, false, false);
        assertEquals(0, r.status);
        assertTrue(String.join("", r.errors).contains("already exists"));
    }

    @ParameterizedTest
    @MethodSource("urls")
    void queryIterator(String url) throws Exception {
        MatrixSession s = MatrixSessionFactory.create(url);
        String p = prefix(s);
        for (int i = 1; i <= 5; i++) {
            // Creates five parts. Part Ni gets Weight 6-i, so N1 weighs 5 and N5 weighs 1. Only N3
            // is red.
            mql(s, "add bus " + p + "Part N" + i + " A Weight " + (6 - i) + " Color " + (i == 3 ? "red" : "blue"));
        }
        bosQueryIteratorImpl it = new bosQueryIteratorImpl(s, new MatrixKernel(), (short) 2);

        assertEquals(2, it.get_pageSize());
        // The where clause drops N3, and the sort key is Weight. The remaining parts come back as
        // N5 (1), N4 (2), N2 (4) and N1 (5), two per page, after which next returns an empty page.
        bosSelectObjectsDataSt first = it.start(query(p + "Part", "attribute[Color] != red"),
                new String[] { "name", "attribute[Weight]" }, new String[] { "attribute[Weight]" });
        assertEquals(List.of(List.of("N5,1", "N4,2"), List.of("N2,4", "N1,5")), pages(first, it::next));
        // An invalid where clause makes start throw, not return an empty page.
        assertThrows(Exception.class, () -> it.start(query(p + "Part", "bogus[x] == 1"), new String[0], new String[0]));
    }

    @ParameterizedTest
    @MethodSource("urls")
    void relationshipQueryIterator(String url) throws Exception {
        MatrixSession s = MatrixSessionFactory.create(url);
        String p = prefix(s);
        String top = mql(s, "add bus Assy " + p + "Top A").get(0);
        // Children B, C and A are connected to Top, each with a Qty equal to its letter in
        // lowercase.
        for (String n : new String[] { "B", "C", "A" }) {
            String child = mql(s, "add bus Part " + p + n + " A").get(0);
            mql(s, "add connection " + p + "EBOM from " + top + " to " + child + " Qty " + n.toLowerCase());
        }
        bosRelationshipQueryIteratorImpl it = new bosRelationshipQueryIteratorImpl(s, new MatrixKernel(), (short) 2);

        assertEquals(2, it.get_pageSize());
        // "-to.name" sorts descending, so C, B and A come back two per page: [C, B], then [A].
        bosSelectObjectsDataSt first = it.start(query(p + "EBOM", ""), new String[] { "to.name", "attribute[Qty]" },
                new String[] { "-to.name" });
        assertEquals(List.of(List.of(p + "C,c", p + "B,b"), List.of(p + "A,a")), pages(first, it::next));
        // After the iterator is freed, next makes a new kernel iterator that was never started, so
        // it throws.
        s.freeIterator(it);
        // freed: the next call allocates a new kernel iterator, which was never started
        assertThrows(Exception.class, it::next);
    }

    @ParameterizedTest
    @MethodSource("urls")
    void originTraces(String url) throws Exception {
        MatrixSession s = MatrixSessionFactory.create(url);
        List<String> seen = new ArrayList<>();
        // Records the session's stack trace at each dispatch, stateless or stateful, before
        // passing the call on.
        MatrixKernel k = new MatrixKernel() {
            @Override
            public byte[] doStatelessDispatch(MatrixSession ms, String id, String m, byte[] r, boolean rr) throws Exception {
                seen.add(ms.getStackTrace());
                return super.doStatelessDispatch(ms, id, m, r, rr);
            }

            @Override
            public byte[] doStatefulDispatch(MatrixSession ms, String m, byte[] r, boolean rr) throws Exception {
                seen.add(ms.getStackTrace());
                return super.doStatefulDispatch(ms, m, r, rr);
            }
        };
        bosAssociationImpl a = new bosAssociationImpl(k);
        // The constructor records nothing; the expected list shows the iterator's dispatches
        // happen later, at get_pageSize.
        bosQueryIteratorImpl it = new bosQueryIteratorImpl(s, k, (short) 1);
        s.setOriginTrace(true);

        // With origin trace on and no XML trace set, the dispatch carries the Java stack trace,
        // which names this test method.
        a.list(s, false);
        a.setXML(true);
        // With XML on, the given XML text is carried in place of the Java stack trace.
        a.setXMLStackTrace("<association/>");
        assertThrows(Exception.class, () -> a.open(s, "no such association"));
        // Once the call ends the session holds no trace, so a later dispatch does not pick up a
        // stale one.
        assertEquals("", s.getStackTrace());
        it.setXML(true);
        it.setXMLStackTrace("<iterator/>");
        it.get_pageSize();
        assertEquals("", s.getStackTrace());
        s.setOriginTrace(false);
        // With origin trace off, the dispatch carries an empty trace.
        a.list(s, false);
        assertTrue(seen.get(0).contains("originTraces"), seen.get(0));
        // the iterator's alloc and get_pageSize both carry its XML trace
        assertEquals(List.of("<association/>", "<iterator/>", "<iterator/>", ""), seen.subList(1, seen.size()));
    }
}
