package matrix.util;

import java.util.ArrayList;

/**
 * Base of the typed lists (StringList, RelationshipList, ...): a plain ArrayList.
 */
public class List<T> extends ArrayList<T> {

    public List() {
    }

    public List(int capacity) {
        super(capacity);
    }

    /**
     * The capacity increment is ignored; the list grows as an ArrayList does.
     */
    public List(int capacity, int capacityIncrement) {
        super(capacity);
    }
}
