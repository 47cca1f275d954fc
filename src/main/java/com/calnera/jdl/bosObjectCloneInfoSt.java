package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Holds the options for cloning an object. It moves them over a binary MatrixSerializable stream
 * or a tagged XML stream. Fields are public and never checked here, so null strings and any int
 * values pass through exactly as set.
 */
public class bosObjectCloneInfoSt
    implements Serializable
{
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
     * Arguments follow field order. Many booleans sit next to each other, so a swapped pair still
     * compiles; match each argument by name.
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
     * Leaves every String null, every boolean false and both ints 0, the Java field defaults.
     */
    public bosObjectCloneInfoSt() {
        ;
    }

    /**
     * Reads the fields in exactly the order encode(MatrixSerializable) writes them. The binary
     * stream carries no field names, so position is the only link. Adding, removing or moving a
     * field on one side only shifts every later read onto the wrong field or type. If any decode
     * call throws, the exception propagates and no object is built.
     */
    public bosObjectCloneInfoSt(MatrixSerializable param) throws Exception{
        newName = param.decodeString();
        newRev = param.decodeString();
        newVault = param.decodeString();
        copyFiles = param.decodeBoolean();
        copyHistory = param.decodeBoolean();
        keepLogicalId = param.decodeBoolean();
        owner = param.decodeString();
        organization = param.decodeString();
        project = param.decodeString();
        storeOverride = param.decodeString();
        physicalId = param.decodeString();
        logicalId = param.decodeString();
        majorId = param.decodeString();
        versionId = param.decodeString();
        majorOrder = param.decodeInteger();
        minorOrder = param.decodeInteger();
        copyPaths = param.decodeBoolean();
        keepUpdatestamp = param.decodeBoolean();
        keepReserved = param.decodeBoolean();
        keepOrganization = param.decodeBoolean();
        keepProject = param.decodeBoolean();
        keepCEStamp = param.decodeBoolean();
        useFixedPoint = param.decodeBoolean();
        clearOrg = param.decodeBoolean();
        clearProject = param.decodeBoolean();
    }

    /**
     * Writes 25 values in the binary constructor's order: 3 strings, 3 booleans, 8 strings, 2
     * ints, then 9 booleans. Any change here must be made identically in the MatrixSerializable
     * constructor.
     */
    public void encode(MatrixSerializable param) throws Exception{
        param.encodeString(newName);
        param.encodeString(newRev);
        param.encodeString(newVault);
        param.encodeBoolean(copyFiles);
        param.encodeBoolean(copyHistory);
        param.encodeBoolean(keepLogicalId);
        param.encodeString(owner);
        param.encodeString(organization);
        param.encodeString(project);
        param.encodeString(storeOverride);
        param.encodeString(physicalId);
        param.encodeString(logicalId);
        param.encodeString(majorId);
        param.encodeString(versionId);
        param.encodeInteger(majorOrder);
        param.encodeInteger(minorOrder);
        param.encodeBoolean(copyPaths);
        param.encodeBoolean(keepUpdatestamp);
        param.encodeBoolean(keepReserved);
        param.encodeBoolean(keepOrganization);
        param.encodeBoolean(keepProject);
        param.encodeBoolean(keepCEStamp);
        param.encodeBoolean(useFixedPoint);
        param.encodeBoolean(clearOrg);
        param.encodeBoolean(clearProject);
    }

    /**
     * Reads an element named by tag whose children are named by the literals below. Those literals
     * must equal the ones encode(MatrixXMLSerializable, ...) writes. Renaming a field does not
     * change its tag.
     */
    public bosObjectCloneInfoSt(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        // The post-increment passes the caller's indent to decodeStart and reads the children one
        // level deeper. For example, a tag at indent 2 has its fields read at 3.
        param.decodeStart(tag, indent++);
        newName = param.decodeString("newName", indent);
        newRev = param.decodeString("newRev", indent);
        newVault = param.decodeString("newVault", indent);
        copyFiles = param.decodeBoolean("copyFiles", indent);
        copyHistory = param.decodeBoolean("copyHistory", indent);
        keepLogicalId = param.decodeBoolean("keepLogicalId", indent);
        owner = param.decodeString("owner", indent);
        organization = param.decodeString("organization", indent);
        project = param.decodeString("project", indent);
        storeOverride = param.decodeString("storeOverride", indent);
        physicalId = param.decodeString("physicalId", indent);
        logicalId = param.decodeString("logicalId", indent);
        majorId = param.decodeString("majorId", indent);
        versionId = param.decodeString("versionId", indent);
        majorOrder = param.decodeInteger("majorOrder", indent);
        minorOrder = param.decodeInteger("minorOrder", indent);
        copyPaths = param.decodeBoolean("copyPaths", indent);
        keepUpdatestamp = param.decodeBoolean("keepUpdatestamp", indent);
        keepReserved = param.decodeBoolean("keepReserved", indent);
        keepOrganization = param.decodeBoolean("keepOrganization", indent);
        keepProject = param.decodeBoolean("keepProject", indent);
        keepCEStamp = param.decodeBoolean("keepCEStamp", indent);
        useFixedPoint = param.decodeBoolean("useFixedPoint", indent);
        clearOrg = param.decodeBoolean("clearOrg", indent);
        clearProject = param.decodeBoolean("clearProject", indent);
        // Restores the caller's indent so decodeEnd gets the same level decodeStart did.
        indent--;

        param.decodeEnd(tag, indent);
    }

    /**
     * Writes the start tag at the caller's indent and each field one level deeper, using the same
     * names the XML constructor expects.
     */
    public void encode(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        param.encodeStart(tag, null, indent++);
        param.encodeString("newName", indent, newName);
        param.encodeString("newRev", indent, newRev);
        param.encodeString("newVault", indent, newVault);
        param.encodeBoolean("copyFiles", indent, copyFiles);
        param.encodeBoolean("copyHistory", indent, copyHistory);
        param.encodeBoolean("keepLogicalId", indent, keepLogicalId);
        param.encodeString("owner", indent, owner);
        param.encodeString("organization", indent, organization);
        param.encodeString("project", indent, project);
        param.encodeString("storeOverride", indent, storeOverride);
        param.encodeString("physicalId", indent, physicalId);
        param.encodeString("logicalId", indent, logicalId);
        param.encodeString("majorId", indent, majorId);
        param.encodeString("versionId", indent, versionId);
        param.encodeInteger("majorOrder", indent, majorOrder);
        param.encodeInteger("minorOrder", indent, minorOrder);
        param.encodeBoolean("copyPaths", indent, copyPaths);
        param.encodeBoolean("keepUpdatestamp", indent, keepUpdatestamp);
        param.encodeBoolean("keepReserved", indent, keepReserved);
        param.encodeBoolean("keepOrganization", indent, keepOrganization);
        param.encodeBoolean("keepProject", indent, keepProject);
        param.encodeBoolean("keepCEStamp", indent, keepCEStamp);
        param.encodeBoolean("useFixedPoint", indent, useFixedPoint);
        param.encodeBoolean("clearOrg", indent, clearOrg);
        param.encodeBoolean("clearProject", indent, clearProject);
        // Drops back to the start tag's level so the end tag lines up with it.
        indent--;

        param.encodeEnd(tag, indent);
    }
}
