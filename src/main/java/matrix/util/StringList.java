package matrix.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * A list of strings.
 */
public class StringList extends List<String> {

    /**
     * Shared empty list, used as a default; do not add to it.
     */
    public static final StringList EMPTY = new StringList();

    public StringList() {
    }

    public StringList(Collection<String> values) {
        super(values.size());
        addAll(values);
    }

    /**
     * @return a new list holding the given strings
     */
    public static StringList create(String... values) {
        return new StringList(Arrays.asList(values));
    }

    /**
     * @return a new list holding the strings of the collection
     */
    public static StringList create(Collection<String> values) {
        return new StringList(values);
    }

    /**
     * @return the list itself, or EMPTY when it is null
     */
    public static StringList checkForNull(StringList list) {
        return list == null ? EMPTY : list;
    }

    /**
     * @return the strings joined with the separator, e.g. join(",") gives "a,b"
     */
    public String join(String separator) {
        return String.join(separator, this);
    }

    public String[] toStringArray() {
        return toArray(new String[0]);
    }

    /**
     * @return a new list with the same strings
     */
    public StringList copyOf() {
        return new StringList(this);
    }

    /**
     * Appends the strings of the array.
     */
    public boolean addAll(String[] values) {
        return addAll(Arrays.asList(values));
    }
}
