package matrix.db;

import matrix.util.MatrixException;

/**
 * Reads the kernel's environment variables through MQL {@code get env NAME}. The kernel answers
 * the variable as seen by the context's session (its own setting, else the global one, else the
 * system one), and an empty result for a variable that is not set.
 */
public final class Environment {

    private Environment() {
    }

    /**
     * @param context the context to ask with
     * @param name    the variable's name
     * @return the variable's value; "" when it is not set or the kernel fails
     */
    public static String getEnv(Context context, String name) {
        try {
            return MQLCommand.exec(context, "get env $1", name);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param context the context to ask with
     * @param name    the variable's name
     * @return the variable's value; null when it is not set
     * @throws MatrixException when the kernel fails
     */
    public static String getValue(Context context, String name) throws MatrixException {
        String value = MQLCommand.exec(context, "get env $1", name);
        return value.isEmpty() ? null : value;
    }
}
