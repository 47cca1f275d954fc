/*
 * Holds the settings for one revise request in sixteen public fields, using the same four-way
 * serialization pattern as the clone settings. The binary pair moves values by position alone. The
 * XML pair writes and reads named children under a caller-supplied tag at one deeper indent. The
 * order of reads in each constructor matches the order of writes in its encode, and the two have
 * to change together.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosObjectReviseInfoSt
    implements Serializable
{
    /**
     * The field names and their XML element strings here are lowercase (newname, newrev,
     * newvault), unlike the clone settings. The XML tags come from the literals, so the two forms
     * differ on the wire too.
     */
    public String newname;
    public String newrev;
    public String newvault;
    public boolean inheritFiles;
    public String physicalId;
    public String majorId;
    public boolean minorRevision;
    public String owner;
    public String organization;
    public String project;
    public boolean copyPaths;
    public boolean linear;
    public boolean keepReserved;
    public boolean useFixedPoint;
    public boolean clearOrg;
    public boolean clearProject;

    /**
     * Copies each argument into the field of the same name without checks. Parameter order equals
     * stream order.
     */
    public bosObjectReviseInfoSt(String newname, String newrev, String newvault, boolean inheritFiles, String physicalId, 
               String majorId, boolean minorRevision, String owner, String organization, String project, boolean copyPaths, 
               boolean linear, boolean keepReserved, boolean useFixedPoint, boolean clearOrg, boolean clearProject) 
    {
        this.newname = newname;
        this.newrev = newrev;
        this.newvault = newvault;
        this.inheritFiles = inheritFiles;
        this.physicalId = physicalId;
        this.majorId = majorId;
        this.minorRevision = minorRevision;
        this.owner = owner;
        this.organization = organization;
        this.project = project;
        this.copyPaths = copyPaths;
        this.linear = linear;
        this.keepReserved = keepReserved;
        this.useFixedPoint = useFixedPoint;
        this.clearOrg = clearOrg;
        this.clearProject = clearProject;
    }

    /**
     * Gives null strings and false flags, ready for the caller to assign fields.
     */
    public bosObjectReviseInfoSt() {
    }

    /**
     * Reads three strings, one boolean, two strings, one boolean, three strings, then six
     * booleans, matching encode(MatrixSerializable) value for value. A mismatch in either method
     * shifts every later field.
     */
    public bosObjectReviseInfoSt(MatrixSerializable s) throws Exception{
        newname = s.decodeString();
        newrev = s.decodeString();
        newvault = s.decodeString();
        inheritFiles = s.decodeBoolean();
        physicalId = s.decodeString();
        majorId = s.decodeString();
        minorRevision = s.decodeBoolean();
        owner = s.decodeString();
        organization = s.decodeString();
        project = s.decodeString();
        copyPaths = s.decodeBoolean();
        linear = s.decodeBoolean();
        keepReserved = s.decodeBoolean();
        useFixedPoint = s.decodeBoolean();
        clearOrg = s.decodeBoolean();
        clearProject = s.decodeBoolean();
    }

    /**
     * Positional output with no names or count. Inserting a field anywhere but the same place in
     * the binary constructor corrupts every field after it on read.
     */
    public void encode(MatrixSerializable s) throws Exception{
        s.encodeString(newname);
        s.encodeString(newrev);
        s.encodeString(newvault);
        s.encodeBoolean(inheritFiles);
        s.encodeString(physicalId);
        s.encodeString(majorId);
        s.encodeBoolean(minorRevision);
        s.encodeString(owner);
        s.encodeString(organization);
        s.encodeString(project);
        s.encodeBoolean(copyPaths);
        s.encodeBoolean(linear);
        s.encodeBoolean(keepReserved);
        s.encodeBoolean(useFixedPoint);
        s.encodeBoolean(clearOrg);
        s.encodeBoolean(clearProject);
    }

    /**
     * Reads the tag element at the caller's indent and each field at indent + 1. For example, with
     * indent 0 the tag is at 0 and children at 1.
     */
    public bosObjectReviseInfoSt(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        s.decodeStart(tag, indent++);

        newname = s.decodeString("newname", indent);
        newrev = s.decodeString("newrev", indent);
        newvault = s.decodeString("newvault", indent);
        inheritFiles = s.decodeBoolean("inheritFiles", indent);
        physicalId = s.decodeString("physicalId", indent);
        majorId = s.decodeString("majorId", indent);
        minorRevision = s.decodeBoolean("minorRevision", indent);
        owner = s.decodeString("owner", indent);
        organization = s.decodeString("organization", indent);
        project = s.decodeString("project", indent);
        copyPaths = s.decodeBoolean("copyPaths", indent);
        linear = s.decodeBoolean("linear", indent);
        keepReserved = s.decodeBoolean("keepReserved", indent);
        useFixedPoint = s.decodeBoolean("useFixedPoint", indent);
        clearOrg = s.decodeBoolean("clearOrg", indent);
        clearProject = s.decodeBoolean("clearProject", indent);
        // Brings indent back to the caller's depth so that the closing tag pairs with decodeStart.
        indent--;

        s.decodeEnd(tag, indent);
    }

    /**
     * Writes the same element names and order the XML constructor reads. Passes null as
     * encodeStart's second argument.
     */
    public void encode(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        s.encodeStart(tag, null, indent++);

        s.encodeString("newname", indent, newname);
        s.encodeString("newrev", indent, newrev);
        s.encodeString("newvault", indent, newvault);
        s.encodeBoolean("inheritFiles", indent, inheritFiles);
        s.encodeString("physicalId", indent, physicalId);
        s.encodeString("majorId", indent, majorId);
        s.encodeBoolean("minorRevision", indent, minorRevision);
        s.encodeString("owner", indent, owner);
        s.encodeString("organization", indent, organization);
        s.encodeString("project", indent, project);
        s.encodeBoolean("copyPaths", indent, copyPaths);
        s.encodeBoolean("linear", indent, linear);
        s.encodeBoolean("keepReserved", indent, keepReserved);
        s.encodeBoolean("useFixedPoint", indent, useFixedPoint);
        s.encodeBoolean("clearOrg", indent, clearOrg);
        s.encodeBoolean("clearProject", indent, clearProject);
        // Returns to the opening depth before the end tag.
        indent--;

        s.encodeEnd(tag, indent);
    }
}
