package matrix.util;

import matrix.db.MQLCommand;

/**
 * The parameter block of MQLCommand.execWithBind / execWithBindList / bindData: the command, its
 * $n arguments, the selects, the separator of the dumped values (MQLCommand.BIND_SEP by default)
 * and the number of leading values to skip (0 by default).
 */
public class MQLExecWithBindParams extends ParamsBase<MQLExecWithBindParams> {

    private String _cmd;
    private StringList _args = new StringList();
    private StringList _selects = new StringList();
    private String _sep = MQLCommand.BIND_SEP;
    private int _offset = 0;

    public static MQLExecWithBindParams getParams() {
        return new MQLExecWithBindParams();
    }

    public String getCmd() {
        return _cmd;
    }

    public MQLExecWithBindParams setCmd(String cmd) {
        _cmd = cmd;
        return _self;
    }

    public StringList getArgs() {
        return _args;
    }

    public MQLExecWithBindParams setArgs(StringList args) {
        _args = args;
        return _self;
    }

    public StringList getSelects() {
        return _selects;
    }

    public MQLExecWithBindParams setSelects(StringList selects) {
        _selects = selects;
        return _self;
    }

    public String getSep() {
        return _sep;
    }

    public MQLExecWithBindParams setSep(String sep) {
        _sep = sep;
        return _self;
    }

    public int getOffset() {
        return _offset;
    }

    public MQLExecWithBindParams setOffset(int offset) {
        _offset = offset;
        return _self;
    }
}
