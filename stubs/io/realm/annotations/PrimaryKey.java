// Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm needs Android's native libraries, so
// it cannot run here). Kept at run time so the stand-in Realm finds the key field by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
