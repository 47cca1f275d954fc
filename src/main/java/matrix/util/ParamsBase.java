package matrix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the parameter blocks: the self-referencing type parameter lets every setter return the
 * concrete subclass (_self), so calls chain without casts. A block is got from the static
 * getParams() of its class.
 */
public abstract class ParamsBase<T extends ParamsBase<T>> {

    protected T _self;

    @SuppressWarnings("unchecked")
    protected ParamsBase() {
        _self = (T) this;
    }

    /**
     * A copy of a parameter block: a new instance of p's class made through its no-argument
     * constructor, given p's field values (the values themselves are shared, not copied). Its
     * _self field, wherever declared, is the copy.
     *
     * @param p the block to copy
     * @return the copy
     */
    @SuppressWarnings("unchecked")
    public static <P> P clone(P p) {
        try {
            Constructor<?> cons = p.getClass().getDeclaredConstructor();
            cons.setAccessible(true);
            P copy = (P) cons.newInstance();
            for (Class<?> c = p.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(copy, f.getName().equals("_self") ? copy : f.get(p));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
