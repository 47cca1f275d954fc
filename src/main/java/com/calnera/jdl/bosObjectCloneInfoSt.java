/*
 * Carries the settings for one clone request in twenty-five public fields and moves them between
 * Java objects and two wire forms provided by the Matrix serializers. The MatrixSerializable
 * constructor and encode(MatrixSerializable) handle a positional stream that has no field names.
 * The MatrixXMLSerializable pair writes and reads named child elements nested under a tag the
 * caller chooses. Each decode path reads fields in exactly the order its matching encode writes
 * them, so a new field has to go in at the same position in all four of those methods.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Plain mutable holder: nothing checks or normalises the public fields, so callers may read or set
 * any of them between construction and encoding.
 */
public class bosObjectCloneInfoSt
    implements Serializable
{
    /**
     * Eleven String fields in all. No constructor or encode checks them for null, so how a null is
     * written depends only on the serializer's encodeString.
     */
    public String newName;
    public String newRev;
    public String newVault;
    public boolean copyFiles;
    public boolean copyHistory;
    public boolean keepLogicalId;
    public String owner;
    public String organization;
    public String project;
    public String storeOverride;
    public String physicalId;
    public String logicalId;
    public String majorId;
    public String versionId;
    /**
     * These are the only two int fields. Both wire forms carry them through the integer codec
     * calls, between versionId and copyPaths.
     */
    public int majorOrder;
    public int minorOrder;
    public boolean copyPaths;
    public boolean keepUpdatestamp;
    public boolean keepReserved;
    public boolean keepOrganization;
    public boolean keepProject;
    public boolean keepCEStamp;
    public boolean useFixedPoint;
    public boolean clearOrg;
    public boolean clearProject;

    /**
     * Stores each argument as given, without validation. The parameters follow the same order as
     * the stream layout, which helps keep the two in step when a field is added.
     */
    public bosObjectCloneInfoSt(String newName, String newRev, String newVault, boolean copyFiles, boolean copyHistory, 
               boolean keepLogicalId, String owner, String organization, String project, String storeOverride, 
               String physicalId, String logicalId, String majorId, String versionId, int majorOrder, int minorOrder, 
               boolean copyPaths, boolean keepUpdatestamp, boolean keepReserved, boolean keepOrganization, boolean keepProject, 
               boolean keepCEStamp, boolean useFixedPoint, boolean clearOrg, boolean clearProject) 
    {
        this.newName = newName;
        this.newRev = newRev;
        this.newVault = newVault;
        this.copyFiles = copyFiles;
        this.copyHistory = copyHistory;
        this.keepLogicalId = keepLogicalId;
        this.owner = owner;
        this.organization = organization;
        this.project = project;
        this.storeOverride = storeOverride;
        this.physicalId = physicalId;
        this.logicalId = logicalId;
        this.majorId = majorId;
        this.versionId = versionId;
        this.majorOrder = majorOrder;
        this.minorOrder = minorOrder;
        this.copyPaths = copyPaths;
        this.keepUpdatestamp = keepUpdatestamp;
        this.keepReserved = keepReserved;
        this.keepOrganization = keepOrganization;
        this.keepProject = keepProject;
        this.keepCEStamp = keepCEStamp;
        this.useFixedPoint = useFixedPoint;
        this.clearOrg = clearOrg;
        this.clearProject = clearProject;
    }

    /**
     * Leaves every String null, every boolean false and both ints 0. Callers then fill the public
     * fields directly.
     */
    public bosObjectCloneInfoSt() {
    }

    /**
     * Consumes exactly what encode(MatrixSerializable) wrote: three strings, three booleans, eight
     * strings, two ints, then nine booleans (25 values). Because nothing on the wire names a
     * field, swapping two reads of the same type would silently put values into the wrong fields
     * rather than fail. Any exception from the serializer aborts construction.
     */
    public bosObjectCloneInfoSt(MatrixSerializable s) throws Exception{
        newName = s.decodeString();
        newRev = s.decodeString();
        newVault = s.decodeString();
        copyFiles = s.decodeBoolean();
        copyHistory = s.decodeBoolean();
        keepLogicalId = s.decodeBoolean();
        owner = s.decodeString();
        organization = s.decodeString();
        project = s.decodeString();
        storeOverride = s.decodeString();
        physicalId = s.decodeString();
        logicalId = s.decodeString();
        majorId = s.decodeString();
        versionId = s.decodeString();
        majorOrder = s.decodeInteger();
        minorOrder = s.decodeInteger();
        copyPaths = s.decodeBoolean();
        keepUpdatestamp = s.decodeBoolean();
        keepReserved = s.decodeBoolean();
        keepOrganization = s.decodeBoolean();
        keepProject = s.decodeBoolean();
        keepCEStamp = s.decodeBoolean();
        useFixedPoint = s.decodeBoolean();
        clearOrg = s.decodeBoolean();
        clearProject = s.decodeBoolean();
    }

    /**
     * Writes the same sequence the binary constructor reads. The layout carries neither names nor
     * a count, so only a reader with identical field order can decode it.
     */
    public void encode(MatrixSerializable s) throws Exception{
        s.encodeString(newName);
        s.encodeString(newRev);
        s.encodeString(newVault);
        s.encodeBoolean(copyFiles);
        s.encodeBoolean(copyHistory);
        s.encodeBoolean(keepLogicalId);
        s.encodeString(owner);
        s.encodeString(organization);
        s.encodeString(project);
        s.encodeString(storeOverride);
        s.encodeString(physicalId);
        s.encodeString(logicalId);
        s.encodeString(majorId);
        s.encodeString(versionId);
        s.encodeInteger(majorOrder);
        s.encodeInteger(minorOrder);
        s.encodeBoolean(copyPaths);
        s.encodeBoolean(keepUpdatestamp);
        s.encodeBoolean(keepReserved);
        s.encodeBoolean(keepOrganization);
        s.encodeBoolean(keepProject);
        s.encodeBoolean(keepCEStamp);
        s.encodeBoolean(useFixedPoint);
        s.encodeBoolean(clearOrg);
        s.encodeBoolean(clearProject);
    }

    /**
     * Reads one element named by tag, with one child element per field, and keeps the same field
     * order as the XML encode.
     */
    public bosObjectCloneInfoSt(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        // Post-increment passes the caller's depth to decodeStart and leaves indent one level
        // deeper for the children. For example, with indent 2 the start tag is read at 2 and every
        // field at 3.
        s.decodeStart(tag, indent++);
        newName = s.decodeString("newName", indent);
        newRev = s.decodeString("newRev", indent);
        newVault = s.decodeString("newVault", indent);
        copyFiles = s.decodeBoolean("copyFiles", indent);
        copyHistory = s.decodeBoolean("copyHistory", indent);
        keepLogicalId = s.decodeBoolean("keepLogicalId", indent);
        owner = s.decodeString("owner", indent);
        organization = s.decodeString("organization", indent);
        project = s.decodeString("project", indent);
        storeOverride = s.decodeString("storeOverride", indent);
        physicalId = s.decodeString("physicalId", indent);
        logicalId = s.decodeString("logicalId", indent);
        majorId = s.decodeString("majorId", indent);
        versionId = s.decodeString("versionId", indent);
        majorOrder = s.decodeInteger("majorOrder", indent);
        minorOrder = s.decodeInteger("minorOrder", indent);
        copyPaths = s.decodeBoolean("copyPaths", indent);
        keepUpdatestamp = s.decodeBoolean("keepUpdatestamp", indent);
        keepReserved = s.decodeBoolean("keepReserved", indent);
        keepOrganization = s.decodeBoolean("keepOrganization", indent);
        keepProject = s.decodeBoolean("keepProject", indent);
        keepCEStamp = s.decodeBoolean("keepCEStamp", indent);
        useFixedPoint = s.decodeBoolean("useFixedPoint", indent);
        clearOrg = s.decodeBoolean("clearOrg", indent);
        clearProject = s.decodeBoolean("clearProject", indent);
        // Restores the caller's depth so that decodeEnd pairs with decodeStart. Since indent is a
        // by-value parameter, the change never reaches the caller.
        indent--;

        s.decodeEnd(tag, indent);
    }

    /**
     * Element names are the literal strings below, not values derived from the fields. Renaming a
     * field therefore leaves the XML unchanged, while editing a string stops existing output from
     * matching the reader.
     */
    public void encode(MatrixXMLSerializable s, String tag, int indent) throws Exception
    {
        // Passes null as encodeStart's second argument, as every XML encode in these classes does.
        s.encodeStart(tag, null, indent++);
        s.encodeString("newName", indent, newName);
        s.encodeString("newRev", indent, newRev);
        s.encodeString("newVault", indent, newVault);
        s.encodeBoolean("copyFiles", indent, copyFiles);
        s.encodeBoolean("copyHistory", indent, copyHistory);
        s.encodeBoolean("keepLogicalId", indent, keepLogicalId);
        s.encodeString("owner", indent, owner);
        s.encodeString("organization", indent, organization);
        s.encodeString("project", indent, project);
        s.encodeString("storeOverride", indent, storeOverride);
        s.encodeString("physicalId", indent, physicalId);
        s.encodeString("logicalId", indent, logicalId);
        s.encodeString("majorId", indent, majorId);
        s.encodeString("versionId", indent, versionId);
        s.encodeInteger("majorOrder", indent, majorOrder);
        s.encodeInteger("minorOrder", indent, minorOrder);
        s.encodeBoolean("copyPaths", indent, copyPaths);
        s.encodeBoolean("keepUpdatestamp", indent, keepUpdatestamp);
        s.encodeBoolean("keepReserved", indent, keepReserved);
        s.encodeBoolean("keepOrganization", indent, keepOrganization);
        s.encodeBoolean("keepProject", indent, keepProject);
        s.encodeBoolean("keepCEStamp", indent, keepCEStamp);
        s.encodeBoolean("useFixedPoint", indent, useFixedPoint);
        s.encodeBoolean("clearOrg", indent, clearOrg);
        s.encodeBoolean("clearProject", indent, clearProject);
        indent--;

        s.encodeEnd(tag, indent);
    }
}
