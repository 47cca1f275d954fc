package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
 * Holds the options for revising an object. It moves them over the binary or the XML stream.
 * Values are neither checked nor copied.
 */
public class bosObjectReviseInfoSt
    implements Serializable
{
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
     * Arguments follow field order. Adjacent booleans can be swapped without a compile error.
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
     * Leaves strings null and booleans false.
     */
    public bosObjectReviseInfoSt() {
        ;
    }

    /**
     * Reads in exactly the order encode(MatrixSerializable) writes. With no names in the stream, a
     * field moved on one side only misreads every later value.
     */
    public bosObjectReviseInfoSt(MatrixSerializable param) throws Exception{
        newname = param.decodeString();
        newrev = param.decodeString();
        newvault = param.decodeString();
        inheritFiles = param.decodeBoolean();
        physicalId = param.decodeString();
        majorId = param.decodeString();
        minorRevision = param.decodeBoolean();
        owner = param.decodeString();
        organization = param.decodeString();
        project = param.decodeString();
        copyPaths = param.decodeBoolean();
        linear = param.decodeBoolean();
        keepReserved = param.decodeBoolean();
        useFixedPoint = param.decodeBoolean();
        clearOrg = param.decodeBoolean();
        clearProject = param.decodeBoolean();
    }

    /**
     * Writes 16 values: 3 strings, 1 boolean, 2 strings, 1 boolean, 3 strings, then 6 booleans.
     * This must mirror the binary constructor.
     */
    public void encode(MatrixSerializable param) throws Exception{
        param.encodeString(newname);
        param.encodeString(newrev);
        param.encodeString(newvault);
        param.encodeBoolean(inheritFiles);
        param.encodeString(physicalId);
        param.encodeString(majorId);
        param.encodeBoolean(minorRevision);
        param.encodeString(owner);
        param.encodeString(organization);
        param.encodeString(project);
        param.encodeBoolean(copyPaths);
        param.encodeBoolean(linear);
        param.encodeBoolean(keepReserved);
        param.encodeBoolean(useFixedPoint);
        param.encodeBoolean(clearOrg);
        param.encodeBoolean(clearProject);
    }

    /**
     * XML tags here are all lower case ("newname", "newrev", "newvault") and must match encode's
     * literals exactly. They differ from the clone options' "newName" spelling.
     */
    public bosObjectReviseInfoSt(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        // Children are read one level below the caller's indent.
        param.decodeStart(tag, indent++);

        newname = param.decodeString("newname", indent);
        newrev = param.decodeString("newrev", indent);
        newvault = param.decodeString("newvault", indent);
        inheritFiles = param.decodeBoolean("inheritFiles", indent);
        physicalId = param.decodeString("physicalId", indent);
        majorId = param.decodeString("majorId", indent);
        minorRevision = param.decodeBoolean("minorRevision", indent);
        owner = param.decodeString("owner", indent);
        organization = param.decodeString("organization", indent);
        project = param.decodeString("project", indent);
        copyPaths = param.decodeBoolean("copyPaths", indent);
        linear = param.decodeBoolean("linear", indent);
        keepReserved = param.decodeBoolean("keepReserved", indent);
        useFixedPoint = param.decodeBoolean("useFixedPoint", indent);
        clearOrg = param.decodeBoolean("clearOrg", indent);
        clearProject = param.decodeBoolean("clearProject", indent);
        // Back to the caller's level so decodeEnd matches decodeStart.
        indent--;

        param.decodeEnd(tag, indent);
    }

    /**
     * Writes the start tag at the caller's indent and fields one level deeper.
     */
    public void encode(MatrixXMLSerializable param, String tag, int indent) throws Exception
    {
        param.encodeStart(tag, null, indent++);

        param.encodeString("newname", indent, newname);
        param.encodeString("newrev", indent, newrev);
        param.encodeString("newvault", indent, newvault);
        param.encodeBoolean("inheritFiles", indent, inheritFiles);
        param.encodeString("physicalId", indent, physicalId);
        param.encodeString("majorId", indent, majorId);
        param.encodeBoolean("minorRevision", indent, minorRevision);
        param.encodeString("owner", indent, owner);
        param.encodeString("organization", indent, organization);
        param.encodeString("project", indent, project);
        param.encodeBoolean("copyPaths", indent, copyPaths);
        param.encodeBoolean("linear", indent, linear);
        param.encodeBoolean("keepReserved", indent, keepReserved);
        param.encodeBoolean("useFixedPoint", indent, useFixedPoint);
        param.encodeBoolean("clearOrg", indent, clearOrg);
        param.encodeBoolean("clearProject", indent, clearProject);
        indent--;

        param.encodeEnd(tag, indent);
    }
}
