package matrix.db;

import com.calnera.jdl.bosActiveVisualsSt;

import java.io.Serializable;
import java.util.Arrays;

import matrix.util.StringList;

/**
 * The active visuals of a role: the names of its cues, tips and filters.
 */
public class Visuals implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Role _role;
    private final StringList _cues;
    private final StringList _tips;
    private final StringList _filters;

    /**
     * @param role    the role the visuals belong to
     * @param visuals the kernel's active visuals
     */
    public Visuals(Role role, bosActiveVisualsSt visuals) {
        _role = role;
        _cues = StringList.create(Arrays.asList(visuals.cues));
        _tips = StringList.create(Arrays.asList(visuals.tips));
        _filters = StringList.create(Arrays.asList(visuals.filters));
    }

    /**
     * A copy with lists of its own.
     */
    public Visuals(Visuals visuals) {
        _role = visuals._role;
        _cues = visuals._cues.copyOf();
        _tips = visuals._tips.copyOf();
        _filters = visuals._filters.copyOf();
    }

    public StringList getCues() {
        return _cues;
    }

    public StringList getTips() {
        return _tips;
    }

    public StringList getFilters() {
        return _filters;
    }
}
