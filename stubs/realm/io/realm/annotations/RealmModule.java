// Stand-in for Realm Java (io.realm:realm-annotations): see io.realm.Realm in this folder.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Realm's module annotation: the model classes that a configuration holds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    /**
     * The model classes of the module.
     */
    Class<?>[] classes() default {};
}
