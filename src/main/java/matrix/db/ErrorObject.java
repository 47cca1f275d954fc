package matrix.db;

import com.calnera.jdl.bosErrorObject;

import matrix.util.MatrixException;

/**
 * Base of the client objects that may hold a kernel object.
 *
 * @param <T> the subclass itself
 */
public abstract class ErrorObject<T> {

    /** The kernel object held, null when none is held. */
    private bosErrorObject _object;

    /**
     * Holds the kernel object; null drops the one held.
     */
    protected void setObject(bosErrorObject object) {
        _object = object;
    }

    /**
     * Opens the object in the context.
     */
    public abstract void open(Context context) throws MatrixException;

    /**
     * Closes the object in the context.
     */
    public abstract void close(Context context) throws MatrixException;

    /**
     * @return the name of the object's class in the kernel
     */
    protected abstract String getClassName();
}
