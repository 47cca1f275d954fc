/*
 * Describes one path query: a nested query clause, a short limit, a short kind code, a few flags
 * and an array of item entries. Serialization delegates the clause to bosQueryClauseSt and the
 * item array to the bosArrays helpers, while this class encodes its own scalars in between. Binary
 * and XML forms both read back in the order they were written.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosPathQuerySt
    implements Serializable
{
    /**
     * Must be non-null before either encode, because encode calls clause.encode directly. An
     * instance from the no-argument constructor throws NullPointerException there until clause is
     * set.
     */
    public bosQueryClauseSt clause;
    public short limit;
    public boolean substituteIndxName;
    public short queryKind;
    /**
     * Stored by reference in the full constructor, so later changes the caller makes to the array
     * show up when this object is encoded.
     */
    public bosPathQueryItems items[];
    public boolean includeAdaplet;

    public bosPathQuerySt(bosQueryClauseSt clause, short limit, boolean substituteIndxName, short queryKind, 
               bosPathQueryItems items[], boolean includeAdaplet) 
    {
        this.clause = clause;
        this.limit = limit;
        this.substituteIndxName = substituteIndxName;
        this.queryKind = queryKind;
        this.items = items;
        this.includeAdaplet = includeAdaplet;
    }

    public bosPathQuerySt() {
    }

    /**
     * The clause constructor consumes its own part of the stream first, so limit is read only
     * after the whole clause. The item array is then decoded by the bosArrays helper, between
     * queryKind and includeAdaplet.
     */
    public bosPathQuerySt(MatrixSerializable s) throws Exception{
        clause = new bosQueryClauseSt(s);
        limit = s.decodeShort();
        substituteIndxName = s.decodeBoolean();
        queryKind = s.decodeShort();
        items = bosArrays.bosPathQueryItemsArray(s);
        includeAdaplet = s.decodeBoolean();
    }

    /**
     * Mirrors the binary constructor: clause, limit, flag, kind, items, flag.
     */
    public void encode(MatrixSerializable s) throws Exception{
        clause.encode(s);
        s.encodeShort(limit);
        s.encodeBoolean(substituteIndxName);
        s.encodeShort(queryKind);
        bosArrays.bosPathQueryItemsArray(s, items);
        s.encodeBoolean(includeAdaplet);
    }

    public bosPathQuerySt(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        s.decodeStart(tag, indent++);

        // The clause is a nested element named "clause" one level below this tag.
        clause = new bosQueryClauseSt(s, "clause", indent);
        limit = s.decodeShort("limit", indent);
        substituteIndxName = s.decodeBoolean("substituteIndxName", indent);
        queryKind = s.decodeShort("queryKind", indent);
        items = bosArrays.bosPathQueryItemsArray(s, "items", indent);
        includeAdaplet = s.decodeBoolean("includeAdaplet", indent);
        indent--;

        s.decodeEnd(tag, indent);
    }

    public void encode(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        s.encodeStart(tag, null, indent++);

        // Writes the nested clause element before any scalar, matching the XML constructor.
        clause.encode(s, "clause", indent);
        s.encodeShort("limit", indent, limit);
        s.encodeBoolean("substituteIndxName", indent, substituteIndxName);
        s.encodeShort("queryKind", indent, queryKind);
        bosArrays.bosPathQueryItemsArray(s, "items", indent, items);
        s.encodeBoolean("includeAdaplet", indent, includeAdaplet);
        indent--;

        s.encodeEnd(tag, indent);
    }
}
