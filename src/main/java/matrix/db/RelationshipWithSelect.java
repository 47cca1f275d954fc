package matrix.db;

import com.calnera.jdl.bosNameValueSt;
import com.calnera.jdl.bosSelectObjectsSt;

/**
 * A relationship found by a query, with its select values. Its from id is the value of the
 * select {@code from.id}, null when that was not selected.
 */
public class RelationshipWithSelect extends Relationship {

    private final bosNameValueSt[] _data;

    /**
     * @param st the relationship's id and its select values, in select order
     */
    public RelationshipWithSelect(bosSelectObjectsSt st) {
        super(st.id, value(st.data, "from.id"), null);
        _data = st.data;
    }

    /**
     * @param select a select of the query
     * @return its value for this relationship, null when it was not selected
     */
    public String getSelectData(String select) {
        return value(_data, select);
    }

    private static String value(bosNameValueSt[] data, String select) {
        for (bosNameValueSt nv : data) {
            if (nv.name.equals(select)) {
                return nv.value;
            }
        }
        return null;
    }
}
