package matrix.util;

/**
 * A MatrixException telling that the work was done despite the error given as its cause, e.g.
 * a commit that failed on the client while the kernel committed.
 */
public class MatrixWarning extends MatrixException {

    public MatrixWarning(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
