package matrix.util;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * The parameter block of a program (JPO) call: class, constructor arguments, method and method
 * arguments. The method is "mxMain" and both argument lists are empty by default.
 */
public class JPOInvocationParams extends ParamsBase<JPOInvocationParams> {

    private String _className;
    private String[] _constructArgs = new String[0];
    private String _methodName = "mxMain";
    private String[] _methodArgs = new String[0];

    public static JPOInvocationParams getParams() {
        return new JPOInvocationParams();
    }

    /**
     * Sets the class name from the class.
     */
    public JPOInvocationParams setClass(Class<?> clazz) {
        _className = clazz.getName();
        return _self;
    }

    public JPOInvocationParams setClassName(String className) {
        _className = className;
        return _self;
    }

    public JPOInvocationParams setConstructorArgs(String[] args) {
        _constructArgs = args;
        return _self;
    }

    public JPOInvocationParams setConstructorArgs(StringList args) {
        return setConstructorArgs(args.toStringArray());
    }

    public JPOInvocationParams setMethodName(String methodName) {
        _methodName = methodName;
        return _self;
    }

    public JPOInvocationParams setMethodArgs(String[] args) {
        _methodArgs = args;
        return _self;
    }

    public JPOInvocationParams setMethodArgs(StringList args) {
        return setMethodArgs(args.toStringArray());
    }

    public String getClassName() {
        return _className;
    }

    public String[] getConstructArgs() {
        return _constructArgs;
    }

    public String getMethodName() {
        return _methodName;
    }

    public String[] getMethodArgs() {
        return _methodArgs;
    }

    /**
     * Runs the program: JPO.invoke(ctx, this).
     *
     * @return the method's result
     */
    public <T> T exec(Context ctx) throws MatrixException {
        return JPO.invoke(ctx, this);
    }
}
