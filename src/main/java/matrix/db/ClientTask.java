package matrix.db;

import com.calnera.jdl.bosClientTaskEn;

import java.io.Serializable;

/**
 * An uninterpreted client task: a reason code (a bosClientTaskEn value) and its data, such as
 * the text of a message for the user.
 */
public class ClientTask implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Reason of an error message for the user. */
    public static final int reasonErrorMsg = bosClientTaskEn.ERRORMSG.value();

    private final int _reason;
    private final String _data;

    public ClientTask(int reason, String data) {
        _reason = reason;
        _data = data;
    }

    public int getReason() {
        return _reason;
    }

    public String getData() {
        return _data;
    }
}
