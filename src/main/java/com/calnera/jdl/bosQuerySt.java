/*
 * Describes one query: a nested query clause followed by full-text strings, a short limit, several
 * boolean options, a description and a raw byte array named icon. Encoding hands the clause to
 * bosQueryClauseSt and then writes this class's own fields in a fixed order. Each decoding
 * constructor reads them back in that same order. A default-constructed instance has a null clause
 * and has to be given one before any encode.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosQuerySt
    implements Serializable
{
    /**
     * Both encode methods call clause.encode first, so a null clause throws NullPointerException
     * before anything of this object's own is written.
     */
    public bosQueryClauseSt clause;
    public String fullTextSearch;
    public String fullTextFormat;
    /**
     * A short, so only values from -32768 to 32767 fit. Both wire forms move it with the short
     * codec calls.
     */
    public short limit;
    public boolean caseSensitiveOverride;
    public boolean expandTypes;
    public boolean queryTrigger;
    public String description;
    /**
     * Raw bytes carried through the byte-array codec calls. The full constructor keeps the
     * caller's array itself rather than a copy.
     */
    public byte icon[];
    public boolean substituteIndxName;
    public boolean includeAdaplet;

    /**
     * Assigns each argument directly. Parameter order equals the binary stream order.
     */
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

    /**
     * Leaves clause, strings and icon null, flags false and limit 0.
     */
    public bosQuerySt() {
    }

    /**
     * The nested clause is read first and consumes its whole portion of the stream. Then come two
     * strings, the short, three booleans, the description string, the byte array and two booleans,
     * exactly as encode(MatrixSerializable) writes them.
     */
    public bosQuerySt(MatrixSerializable s) throws Exception{
        clause = new bosQueryClauseSt(s);
        fullTextSearch = s.decodeString();
        fullTextFormat = s.decodeString();
        limit = s.decodeShort();
        caseSensitiveOverride = s.decodeBoolean();
        expandTypes = s.decodeBoolean();
        queryTrigger = s.decodeBoolean();
        description = s.decodeString();
        icon = s.decodeByteArray();
        substituteIndxName = s.decodeBoolean();
        includeAdaplet = s.decodeBoolean();
    }

    /**
     * Same sequence as the binary constructor. Any reordering here has to be repeated there.
     */
    public void encode(MatrixSerializable s) throws Exception{
        clause.encode(s);
        s.encodeString(fullTextSearch);
        s.encodeString(fullTextFormat);
        s.encodeShort(limit);
        s.encodeBoolean(caseSensitiveOverride);
        s.encodeBoolean(expandTypes);
        s.encodeBoolean(queryTrigger);
        s.encodeString(description);
        s.encodeByteArray(icon);
        s.encodeBoolean(substituteIndxName);
        s.encodeBoolean(includeAdaplet);
    }

    /**
     * Reads the tag at the caller's indent, then the nested "clause" element and every field at
     * indent + 1.
     */
    public bosQuerySt(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        s.decodeStart(tag, indent++);

        clause = new bosQueryClauseSt(s, "clause", indent);
        fullTextSearch = s.decodeString("fullTextSearch", indent);
        fullTextFormat = s.decodeString("fullTextFormat", indent);
        limit = s.decodeShort("limit", indent);
        caseSensitiveOverride = s.decodeBoolean("caseSensitiveOverride", indent);
        expandTypes = s.decodeBoolean("expandTypes", indent);
        queryTrigger = s.decodeBoolean("queryTrigger", indent);
        description = s.decodeString("description", indent);
        icon = s.decodeByteArray("icon", indent);
        substituteIndxName = s.decodeBoolean("substituteIndxName", indent);
        includeAdaplet = s.decodeBoolean("includeAdaplet", indent);
        // Restores the caller's depth for the closing tag.
        indent--;

        s.decodeEnd(tag, indent);
    }

    /**
     * Writes the clause as a nested "clause" element first, then one named element per field, the
     * order the XML constructor reads.
     */
    public void encode(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        s.encodeStart(tag, null, indent++);

        clause.encode(s, "clause", indent);
        s.encodeString("fullTextSearch", indent, fullTextSearch);
        s.encodeString("fullTextFormat", indent, fullTextFormat);
        s.encodeShort("limit", indent, limit);
        s.encodeBoolean("caseSensitiveOverride", indent, caseSensitiveOverride);
        s.encodeBoolean("expandTypes", indent, expandTypes);
        s.encodeBoolean("queryTrigger", indent, queryTrigger);
        s.encodeString("description", indent, description);
        s.encodeByteArray("icon", indent, icon);
        s.encodeBoolean("substituteIndxName", indent, substituteIndxName);
        s.encodeBoolean("includeAdaplet", indent, includeAdaplet);
        // Steps back out so that encodeEnd closes at the same depth encodeStart opened.
        indent--;

        s.encodeEnd(tag, indent);
    }
}
