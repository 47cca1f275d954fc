package matrix.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a JDBC connection parameter or field of a JPO.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface JPOJDBCConnection {
    /**
     * @return true if the connection is not reference counted
     */
    boolean noRefCount() default false;
}
