package matrix.db;

import com.calnera.jdl.bosSelectObjectsSt;

import matrix.util.List;

/**
 * A list of relationships with their select values.
 */
public class RelationshipWithSelectList extends List<RelationshipWithSelect> {

    private static final long serialVersionUID = 1L;

    public RelationshipWithSelectList() {
    }

    /**
     * Appends one relationship for each of the kernel's objects, in order.
     */
    public void addAll(bosSelectObjectsSt[] objects) {
        for (bosSelectObjectsSt st : objects) {
            add(new RelationshipWithSelect(st));
        }
    }
}
