/*
 * Sends MQL commands for the session passed to each call. Each method records the session in ms,
 * writes its arguments into a fresh MatrixSerializable, and dispatches "name.bosMQLCommand" under
 * session.getSessionId(). Both execute methods wrap the reply in a bosMQLResultSt, while
 * stringToMyCaller ignores it.
 */
package com.calnera.jdl.rmi;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.bosArrays;
import com.calnera.jdl.bosMQLCommand;
import com.calnera.jdl.bosMQLResultSt;
import com.calnera.jni.MatrixKernel;
import com.calnera.jni.MatrixSerializable;

/**
 * Client side of the kernel's MQL engine. It holds no kernel object: each call is dispatched
 * statelessly as "method.bosMQLCommand" for the session passed to it.
 */
public class bosMQLCommandImpl extends bosErrorObjectImpl implements bosMQLCommand {

    public bosMQLCommandImpl(MatrixKernel kernel) {
        super(kernel);
    }

    protected String encodeArgs(MatrixSerializable m) {
        return null;
    }

    protected String destructMethod() {
        return null;
    }

    public bosMQLResultSt executeCmd(MatrixSession session, String command, boolean setTermination,
            boolean setTrigger, boolean setDBPasswordPrompt) throws Exception {
        ms = session;
        MatrixSerializable m = new MatrixSerializable();
        // The command is written as an int length plus UTF-8 bytes, then each flag as one byte;
        // for "print" that is 4 + 5 + 3 = 12 bytes.
        m.encodeString(command);
        m.encodeBoolean(setTermination);
        m.encodeBoolean(setTrigger);
        m.encodeBoolean(setDBPasswordPrompt);
        return new bosMQLResultSt(dispatch(session.getSessionId(), "executeCmd.bosMQLCommand", m));
    }

    public bosMQLResultSt executeCmdWithFormat(MatrixSession session, boolean setTermination, boolean setTrigger,
            boolean setDBPasswordPrompt, String format, String[] args) throws Exception {
        ms = session;
        MatrixSerializable m = new MatrixSerializable();
        // Here the flags come before the format and its argument array, the reverse of executeCmd,
        // and each method's order must match what the kernel reads.
        m.encodeBoolean(setTermination);
        m.encodeBoolean(setTrigger);
        m.encodeBoolean(setDBPasswordPrompt);
        m.encodeString(format);
        bosArrays.bosStringArray(m, args);
        return new bosMQLResultSt(dispatch(session.getSessionId(), "executeCmdWithFormat.bosMQLCommand", m));
    }

    public void stringToMyCaller(MatrixSession session, String text) throws Exception {
        ms = session;
        MatrixSerializable m = new MatrixSerializable();
        m.encodeString(text);
        // Only the text is sent, and the dispatch result is dropped, so the caller gets nothing
        // back.
        dispatch(session.getSessionId(), "stringToMyCaller.bosMQLCommand", m);
    }
}
