package matrix.util;

/**
 * The checked exception of this library. A wrapped cause lends its message, so the kernel's
 * error text stays readable through each layer that wraps it.
 */
public class MatrixException extends Exception {

    public MatrixException(String message) {
        super(message);
    }

    public MatrixException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    /**
     * @return an unchecked exception with this one as its cause and the same message
     */
    public RuntimeException getRuntime() {
        return new RuntimeException(getMessage(), this);
    }

    /**
     * @return e itself when it is a MatrixException, else a MatrixException wrapping it
     */
    public static MatrixException wrapIfNeeded(Exception e) {
        return e instanceof MatrixException ? (MatrixException) e : new MatrixException(e);
    }

    /**
     * @return e itself when it is unchecked, the runtime form of a MatrixException, else a
     * RuntimeException wrapping e
     */
    public static RuntimeException makeRuntime(Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        if (e instanceof MatrixException) {
            return ((MatrixException) e).getRuntime();
        }
        return new RuntimeException(e);
    }
}
