package com.calnera.jdl;

/**
 * The stack of the calling thread as text, sent to the kernel as an origin trace.
 */
public class StackTrace {

    /** One "at frame" line per frame of the caller's stack, the caller first. */
    public static String get() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // 0 is Thread.getStackTrace, 1 is this method
        for (int i = 2; i < stack.length; i++)
            sb.append("\tat ").append(stack[i]).append('\n');
        return sb.toString();
    }
}
