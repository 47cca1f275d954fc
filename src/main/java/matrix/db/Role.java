package matrix.db;

import java.io.Serializable;

/**
 * A role; {@code new Role()} stands for the context's current role.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;
}
