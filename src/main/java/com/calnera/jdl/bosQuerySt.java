package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Query parameters. They carry a nested clause, full-text settings and an icon byte array over the
 * binary or XML stream.
 */
public class bosQuerySt
    implements Serializable
{
    public bosQueryClauseSt clause;
    public String fullTextSearch;
    public String fullTextFormat;
    /**
     * Stored as a short, so it holds -32768 to 32767. Larger values must be narrowed by the caller
     * before they get here.
     */
    public short limit;
    public boolean caseSensitiveOverride;
    public boolean expandTypes;
    public boolean queryTrigger;
    public String description;
    public byte icon[];
    public boolean substituteIndxName;
    public boolean includeAdaplet;

    public bosQuerySt(bosQueryClauseSt clause, String fullTextSearch, String fullTextFormat, short limit, 
               boolean caseSensitiveOverride, boolean expandTypes, boolean queryTrigger, String description, 
               byte icon[], boolean substituteIndxName, boolean includeAdaplet) 
    {
        this.clause = clause;
        this.fullTextSearch = fullTextSearch;
        this.fullTextFormat = fullTextFormat;
        this.limit = limit;
        this.caseSensitiveOverride = caseSensitiveOverride;
        this.expandTypes = expandTypes;
        this.queryTrigger = queryTrigger;
        this.description = description;
        this.icon = icon;
        this.substituteIndxName = substituteIndxName;
        this.includeAdaplet = includeAdaplet;
    }

    public bosQuerySt() {
        ;
    }

    /**
     * The clause's own fields come first in the stream. Then come 3 strings, a short, 3 booleans,
     * a string, the icon bytes and 2 booleans, in exactly encode's order. Without names in the
     * stream, one misplaced read shifts everything after it.
     */
    public bosQuerySt(MatrixSerializable param) throws Exception{
        clause = new bosQueryClauseSt(param);
        fullTextSearch = param.decodeString();
        fullTextFormat = param.decodeString();
        limit = param.decodeShort();
        caseSensitiveOverride = param.decodeBoolean();
        expandTypes = param.decodeBoolean();
        queryTrigger = param.decodeBoolean();
        description = param.decodeString();
        icon = param.decodeByteArray();
        substituteIndxName = param.decodeBoolean();
        includeAdaplet = param.decodeBoolean();
    }

    /**
     * Requires a non-null clause; an instance from the no-argument constructor throws
     * NullPointerException here. The order must mirror the binary constructor.
     */
    public void encode(MatrixSerializable param) throws Exception{
        clause.encode(param);
        param.encodeString(fullTextSearch);
        param.encodeString(fullTextFormat);
        param.encodeShort(limit);
        param.encodeBoolean(caseSensitiveOverride);
        param.encodeBoolean(expandTypes);
        param.encodeBoolean(queryTrigger);
        param.encodeString(description);
        param.encodeByteArray(icon);
        param.encodeBoolean(substituteIndxName);
        param.encodeBoolean(includeAdaplet);
    }

    /**
     * The clause is read as a child element named "clause" one level below tag. The remaining
     * children use the literal names below, which must equal encode's.
     */
    public bosQuerySt(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        param.decodeStart(tag, indent++);

        clause = new bosQueryClauseSt(param, "clause", indent);
        fullTextSearch = param.decodeString("fullTextSearch", indent);
        fullTextFormat = param.decodeString("fullTextFormat", indent);
        limit = param.decodeShort("limit", indent);
        caseSensitiveOverride = param.decodeBoolean("caseSensitiveOverride", indent);
        expandTypes = param.decodeBoolean("expandTypes", indent);
        queryTrigger = param.decodeBoolean("queryTrigger", indent);
        description = param.decodeString("description", indent);
        icon = param.decodeByteArray("icon", indent);
        substituteIndxName = param.decodeBoolean("substituteIndxName", indent);
        includeAdaplet = param.decodeBoolean("includeAdaplet", indent);
        indent--;

        param.decodeEnd(tag, indent);
    }

    /**
     * Writes the start tag at the caller's indent, then the clause and fields one level deeper.
     * The indent is restored before the end tag.
     */
    public void encode(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        param.encodeStart(tag, null, indent++);

        clause.encode(param, "clause", indent);
        param.encodeString("fullTextSearch", indent, fullTextSearch);
        param.encodeString("fullTextFormat", indent, fullTextFormat);
        param.encodeShort("limit", indent, limit);
        param.encodeBoolean("caseSensitiveOverride", indent, caseSensitiveOverride);
        param.encodeBoolean("expandTypes", indent, expandTypes);
        param.encodeBoolean("queryTrigger", indent, queryTrigger);
        param.encodeString("description", indent, description);
        param.encodeByteArray("icon", indent, icon);
        param.encodeBoolean("substituteIndxName", indent, substituteIndxName);
        param.encodeBoolean("includeAdaplet", indent, includeAdaplet);
        indent--;

        param.encodeEnd(tag, indent);
    }
}
