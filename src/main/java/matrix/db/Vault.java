package matrix.db;

import java.io.Serializable;

import matrix.util.MatrixException;

/**
 * A vault of the database, by name, with the number of the server that holds it (its
 * {@code server} property; 0, the local server, when unset).
 */
public class Vault implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The MQL that lists every vault as lines "name|server". */
    private static final String LIST_VAULTS = "list vault * select name property[server] dump |";

    private final String _name;
    private int _server = 0;

    /**
     * A vault known by name only; its server reads 0. getVaults gives each vault's server.
     *
     * @param name the vault's name, not null
     */
    public Vault(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Vault name is null");
        }
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public int getServer() {
        return _server;
    }

    /**
     * Lists the vaults of the database through MQL, each with its server.
     *
     * @param context the context to ask with
     * @param all     true for every vault; every caller passes true, and the kernel keeps no
     *                vaults per user, so false gives the same list
     * @return the vaults, in the kernel's order
     * @throws MatrixException when the kernel fails
     */
    public static VaultList getVaults(Context context, boolean all) throws MatrixException {
        VaultList list = new VaultList();
        String result = MQLCommand.exec(context, LIST_VAULTS);
        for (String line : result.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            int sep = line.lastIndexOf('|');
            Vault v = new Vault(line.substring(0, sep));
            String server = line.substring(sep + 1).trim();
            v._server = server.isEmpty() ? 0 : Integer.parseInt(server);
            list.add(v);
        }
        return list;
    }
}
