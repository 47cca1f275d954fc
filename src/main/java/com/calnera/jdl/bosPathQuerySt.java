package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Path query parameters with a nested clause and an item array. Both are encoded in place, ahead
 * of and between the scalar fields.
 */
public class bosPathQuerySt
    implements Serializable
{
    public bosQueryClauseSt clause;
    public short limit;
    public boolean substituteIndxName;
    public short queryKind;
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
        ;
    }

    /**
     * The nested clause is decoded first, from the same stream. Its own field order therefore
     * belongs to this layout, and the items array sits between queryKind and includeAdaplet.
     */
    public bosPathQuerySt(MatrixSerializable param) throws Exception{
        clause = new bosQueryClauseSt(param);
        limit = param.decodeShort();
        substituteIndxName = param.decodeBoolean();
        queryKind = param.decodeShort();
        items = bosArrays.bosPathQueryItemsArray(param);
        includeAdaplet = param.decodeBoolean();
    }

    /**
     * Needs clause set; on an instance from the no-argument constructor this throws
     * NullPointerException. The write order must match the binary constructor.
     */
    public void encode(MatrixSerializable param) throws Exception{
        clause.encode(param);
        param.encodeShort(limit);
        param.encodeBoolean(substituteIndxName);
        param.encodeShort(queryKind);
        bosArrays.bosPathQueryItemsArray(param, items);
        param.encodeBoolean(includeAdaplet);
    }

    /**
     * The clause and items are read as child elements named "clause" and "items", one level below
     * tag.
     */
    public bosPathQuerySt(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        param.decodeStart(tag, indent++);

        clause = new bosQueryClauseSt(param, "clause", indent);
        limit = param.decodeShort("limit", indent);
        substituteIndxName = param.decodeBoolean("substituteIndxName", indent);
        queryKind = param.decodeShort("queryKind", indent);
        items = bosArrays.bosPathQueryItemsArray(param, "items", indent);
        includeAdaplet = param.decodeBoolean("includeAdaplet", indent);
        indent--;

        param.decodeEnd(tag, indent);
    }

    /**
     * The clause is written first under the "clause" tag. It must not be null.
     */
    public void encode(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        param.encodeStart(tag, null, indent++);

        clause.encode(param, "clause", indent);
        param.encodeShort("limit", indent, limit);
        param.encodeBoolean("substituteIndxName", indent, substituteIndxName);
        param.encodeShort("queryKind", indent, queryKind);
        bosArrays.bosPathQueryItemsArray(param, "items", indent, items);
        param.encodeBoolean("includeAdaplet", indent, includeAdaplet);
        indent--;

        param.encodeEnd(tag, indent);
    }
}
