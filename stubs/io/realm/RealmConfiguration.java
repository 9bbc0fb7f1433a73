// Stand-in for Realm's io.realm.RealmConfiguration (Realm needs Android's native libraries, so it
// cannot run here). The name is the database file's name under Context.getFilesDir().
package io.realm;

public class RealmConfiguration {

    final String name;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    public static class Builder {

        private String name = "default.realm";
        private boolean deleteRealmIfMigrationNeeded;

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        /**
         * A database file that cannot be read back is deleted and the database starts empty.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
