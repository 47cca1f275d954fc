/*
 * Carries the options for revising a relationship in public fields and copies them to and from two
 * wire forms: a positional binary stream through MatrixSerializable and a tagged XML stream
 * through MatrixXMLSerializable. Each decoding constructor mirrors the matching encode method, so
 * both must list the ten fields in the same order. The binary form carries no field names, so a
 * mismatch shifts values into the wrong fields or fails on a typed read.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

/**
    Structure holding the options for revising a relationship.
*/
public class bosReviseRelInfoSt implements Serializable
{
    // ------------------------------------------------------------------
    // Fields 
    // ------------------------------------------------------------------
    public String owner;
    public String organization;
    public String project;
    public String physicalId;
    public boolean copyPaths;
    public boolean keepReserved;
    public boolean isComposer;
    public String newvault;
    public boolean clearOrg;
    public boolean clearProject;


    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------
    public bosReviseRelInfoSt() { }

    /**
     * Stores every argument as given, with no checks; null strings stay null.
     */
    public bosReviseRelInfoSt(String owner, String organization, String project, String physicalId, boolean copyPaths, boolean keepReserved, boolean isComposer, String newvault, boolean clearOrg, boolean clearProject)
    {
        this.owner = owner;
        this.organization = organization;
        this.project = project;
        this.physicalId = physicalId;
        this.copyPaths = copyPaths;
        this.keepReserved = keepReserved;
        this.isComposer = isComposer;
        this.newvault = newvault;
        this.clearOrg = clearOrg;
        this.clearProject = clearProject;
    }

    /**
     * Reads four strings, three booleans, a string, then two booleans, which is exactly the
     * sequence encode writes; a new field has to be added at the same position in both.
     */
    public bosReviseRelInfoSt(MatrixSerializable ms)    throws Exception
    {
        owner = ms.decodeString();
        organization = ms.decodeString();
        project = ms.decodeString();
        physicalId = ms.decodeString();
        copyPaths = ms.decodeBoolean();
        keepReserved = ms.decodeBoolean();
        isComposer = ms.decodeBoolean();
        newvault = ms.decodeString();
        clearOrg = ms.decodeBoolean();
        clearProject = ms.decodeBoolean();
    }


    public void encode(MatrixSerializable ms)
        throws Exception
    {
        ms.encodeString(owner);
        ms.encodeString(organization);
        ms.encodeString(project);
        ms.encodeString(physicalId);
        ms.encodeBoolean(copyPaths);
        ms.encodeBoolean(keepReserved);
        ms.encodeBoolean(isComposer);
        ms.encodeString(newvault);
        ms.encodeBoolean(clearOrg);
        ms.encodeBoolean(clearProject);
    }


    /* XML decoding constructor */
    public bosReviseRelInfoSt(MatrixXMLSerializable xms, String tag, int indent)
	throws Exception {
	// The post-increment writes the start tag at the caller's indent and nests each field one
	// level deeper, and the decrement before decodeEnd returns the end tag to the start tag's
	// level; for example, indent 2 puts the tag at 2 and the fields at 3.
	xms.decodeStart(tag,indent++);
	owner = xms.decodeString("owner",indent);
	organization = xms.decodeString("organization",indent);
	project = xms.decodeString("project",indent);
	physicalId = xms.decodeString("physicalId",indent);
	copyPaths = xms.decodeBoolean("copyPaths",indent);
	keepReserved = xms.decodeBoolean("keepReserved",indent);
	isComposer = xms.decodeBoolean("isComposer",indent);
	newvault = xms.decodeString("newvault",indent);
	clearOrg = xms.decodeBoolean("clearOrg",indent);
	clearProject = xms.decodeBoolean("clearProject",indent);
	indent--;
	xms.decodeEnd(tag,indent);
    }

    /* XML encoder */
    public void encode(MatrixXMLSerializable xms, String tag, int indent)
	throws Exception {
	// Uses the same element names and order as the XML decoding constructor, so that constructor
	// can read back what this method writes.
	xms.encodeStart(tag,null,indent++);
	xms.encodeString("owner",indent,owner);
	xms.encodeString("organization",indent,organization);
	xms.encodeString("project",indent,project);
	xms.encodeString("physicalId",indent,physicalId);
	xms.encodeBoolean("copyPaths",indent,copyPaths);
	xms.encodeBoolean("keepReserved",indent,keepReserved);
	xms.encodeBoolean("isComposer",indent,isComposer);
	xms.encodeString("newvault",indent,newvault);
	xms.encodeBoolean("clearOrg",indent,clearOrg);
	xms.encodeBoolean("clearProject",indent,clearProject);
	indent--;
	xms.encodeEnd(tag,indent);
    }

}
