/*
 * Holds per-transaction settings (several on/off flags, a string stamp and an array of name/value
 * entries) and serializes them in binary and XML form. The binary decoder and encoder must walk
 * the seven fields in the same order, because the stream is read by position. The data array is
 * handed to bosArrays helpers rather than encoded inline.
 */
package com.calnera.jdl;

import com.calnera.jni.MatrixSerializable;

import java.io.Serializable;

public class bosTransactionInfoSt implements Serializable
{
    // ------------------------------------------------------------------
    // Fields 
    // ------------------------------------------------------------------
    public boolean update;
    public boolean historyOff;
    public boolean triggerOff;
    public String ceStamp;
    public bosNameValueSt[] data;
    public boolean allTriggersOff;
    public boolean lowPriorityEvents;

    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------
    public bosTransactionInfoSt() { }

    public bosTransactionInfoSt(boolean update, boolean historyOff, boolean triggerOff, String ceStamp, bosNameValueSt[] data, boolean allTriggersOff, boolean lowPriorityEvents)
    {
        this.update = update;
        this.historyOff = historyOff;
        this.triggerOff = triggerOff;
        this.ceStamp = ceStamp;
        this.data = data;
        this.allTriggersOff = allTriggersOff;
        this.lowPriorityEvents = lowPriorityEvents;
    }

    /**
     * Reads three booleans, the ceStamp string, the name/value array, then two more booleans; this
     * sequence must match encode field for field.
     */
    public bosTransactionInfoSt(MatrixSerializable ms)    throws Exception
    {
        update = ms.decodeBoolean();
        historyOff = ms.decodeBoolean();
        triggerOff = ms.decodeBoolean();
        ceStamp = ms.decodeString();
        // The array sits between ceStamp and allTriggersOff on the wire, so its helper must
        // consume exactly what it wrote, or the two booleans after it are read from the wrong
        // place.
        data = bosArrays.bosNameValueStArray(ms);
        allTriggersOff = ms.decodeBoolean();
        lowPriorityEvents = ms.decodeBoolean();
    }


    public void encode(MatrixSerializable ms)
        throws Exception
    {
        ms.encodeBoolean(update);
        ms.encodeBoolean(historyOff);
        ms.encodeBoolean(triggerOff);
        ms.encodeString(ceStamp);
        bosArrays.bosNameValueStArray(ms,data);
        ms.encodeBoolean(allTriggersOff);
        ms.encodeBoolean(lowPriorityEvents);
    }


    /* XML decoding constructor */
    public bosTransactionInfoSt(MatrixXMLSerializable xms, String tag, int indent)
	throws Exception {
	// Fields are read at indent + 1 and the end tag at the original indent, matching the layout
	// the XML encoder below writes.
	xms.decodeStart(tag,indent++);
	update = xms.decodeBoolean("update",indent);
	historyOff = xms.decodeBoolean("historyOff",indent);
	triggerOff = xms.decodeBoolean("triggerOff",indent);
	ceStamp = xms.decodeString("ceStamp",indent);
	data = bosArrays.bosNameValueStArray(xms,"data",indent);
	allTriggersOff = xms.decodeBoolean("allTriggersOff",indent);
	lowPriorityEvents = xms.decodeBoolean("lowPriorityEvents",indent);
	indent--;
	xms.decodeEnd(tag,indent);
    }

    /* XML encoder */
    public void encode(MatrixXMLSerializable xms, String tag, int indent)
	throws Exception {
	xms.encodeStart(tag,null,indent++);
	xms.encodeBoolean("update",indent,update);
	xms.encodeBoolean("historyOff",indent,historyOff);
	xms.encodeBoolean("triggerOff",indent,triggerOff);
	xms.encodeString("ceStamp",indent,ceStamp);
	bosArrays.bosNameValueStArray(xms,"data",indent,data);
	xms.encodeBoolean("allTriggersOff",indent,allTriggersOff);
	xms.encodeBoolean("lowPriorityEvents",indent,lowPriorityEvents);
	indent--;
	xms.encodeEnd(tag,indent);
    }

}
