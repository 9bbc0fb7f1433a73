// Stand-in for Realm's io.realm.RealmObject (Realm needs Android's native libraries, so it cannot
// run here). Model classes extend it; the stand-in Realm stores their fields as JSON.
package io.realm;

public abstract class RealmObject {
}
