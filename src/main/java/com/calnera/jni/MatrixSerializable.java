package com.calnera.jni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Binary coding of kernel requests and replies. Values are written in call order and read back in
 * the same order: boolean as one byte, short and int big-endian, String and byte[] as an int length
 * (-1 for null) followed by the bytes (UTF-8 for a String).
 */
public class MatrixSerializable {

    /** The reply that the kernel leaves for the calling thread during a JNI dispatch. */
    private static final ThreadLocal<byte[]> jniReply = new ThreadLocal<>();

    /** Called by the kernel binding to leave a reply for {@link #reset()} on this thread. */
    static void setReply(byte[] reply) {
        jniReply.set(reply);
    }

    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private DataOutputStream dout = new DataOutputStream(out);
    private DataInputStream din;

    public MatrixSerializable() {
    }

    /** The bytes written so far. */
    public byte[] scan() {
        return out.toByteArray();
    }

    /** Reads the given reply from now on. */
    public void reset(byte[] reply) {
        din = new DataInputStream(new ByteArrayInputStream(reply == null ? new byte[0] : reply));
    }

    /** Reads the reply that the kernel left for this thread. */
    public void reset() {
        reset(jniReply.get());
        jniReply.remove();
    }

    public void encodeBoolean(boolean b) throws IOException {
        dout.writeBoolean(b);
    }

    public void encodeShort(short x) throws IOException {
        dout.writeShort(x);
    }

    public void encodeInteger(int x) throws IOException {
        dout.writeInt(x);
    }

    public void encodeString(String s) throws IOException {
        encodeByteArray(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }

    public void encodeByteArray(byte[] b) throws IOException {
        if (b == null) {
            dout.writeInt(-1);
        } else {
            dout.writeInt(b.length);
            dout.write(b);
        }
    }

    public boolean decodeBoolean() throws IOException {
        return din.readBoolean();
    }

    public short decodeShort() throws IOException {
        return din.readShort();
    }

    public int decodeInteger() throws IOException {
        return din.readInt();
    }

    public String decodeString() throws IOException {
        byte[] b = decodeByteArray();
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    public byte[] decodeByteArray() throws IOException {
        int n = din.readInt();
        if (n < 0) {
            return null;
        }
        byte[] b = new byte[n];
        din.readFully(b);
        return b;
    }
}
