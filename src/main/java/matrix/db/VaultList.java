package matrix.db;

import matrix.util.List;

/**
 * A list of vaults.
 */
public class VaultList extends List<Vault> {

    private static final long serialVersionUID = 1L;
}
