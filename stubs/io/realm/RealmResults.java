// Stand-in for Realm's io.realm.RealmResults (Realm needs Android's native libraries, so it cannot
// run here). Unlike Realm's live results, this is a fixed list of detached copies.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Deletes the stored rows with these objects' primary keys. Needs an open write transaction.
     * Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        realm.delete(items);
        return !items.isEmpty();
    }
}
