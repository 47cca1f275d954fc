package matrix.db;

/**
 * A relationship (connection) between two objects, by id.
 */
public class Relationship {

    private final String _id;
    private final String _from;
    private final String _origin;

    /**
     * @param id     the relationship's id
     * @param from   the id of its from object
     * @param origin the id of the object it was reached from, null when not reached from one
     */
    public Relationship(String id, String from, String origin) {
        _id = id;
        _from = from;
        _origin = origin;
    }

    /**
     * @return the relationship's id
     */
    public String getName() {
        return _id;
    }

    /**
     * @return the id of its from object
     */
    public String getFrom() {
        return _from;
    }

    /**
     * @return the id of the object it was reached from; null for one found by a query
     */
    public String getOrigin() {
        return _origin;
    }
}
