// Stand-in for Realm's io.realm.Realm (Realm needs Android's native libraries, so it cannot run
// here). Each named database lives in memory and is saved as JSON under Context.getFilesDir().
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance per getInstance call, used on the thread that got it. All instances with the same
 * configuration name share one process-wide database. Its lock is held by a write transaction from
 * beginTransaction to commitTransaction and by every read for the moment it takes, so readers see
 * only committed data. Objects handed out are detached copies.
 */
public class Realm {

    private static final Gson gson = new Gson();
    private static final Map<String, Database> databases = new HashMap<>();
    private static Context applicationContext;

    private final Database database;
    private boolean inTransaction;

    private Realm(Database database) {
        this.database = database;
    }

    /**
     * Also forgets the databases loaded so far, so the next getInstance reads each file again, as
     * after an app restart.
     */
    public static synchronized void init(Context context) {
        applicationContext = context;
        databases.clear();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Database database = databases.get(configuration.name);
        if (database == null) {
            database = new Database(new File(applicationContext.getFilesDir(), configuration.name), configuration.deleteRealmIfMigrationNeeded);
            databases.put(configuration.name, database);
        }
        return new Realm(database);
    }

    /**
     * Nothing to release: the data stays in the shared database.
     */
    public void close() {
    }

    public void beginTransaction() {
        database.lock.lock();
        inTransaction = true;
    }

    /**
     * Writes the whole database to its file, then releases the lock.
     */
    public void commitTransaction() {
        try {
            database.save();
        } finally {
            inTransaction = false;
            database.lock.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy of the object under its primary key, replacing any row with that key, and
     * returns another copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        database.table(object.getClass()).put(primaryKey(object), copy(object));
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> items = new ArrayList<>();
        for (E item : realmObjects) {
            items.add(copy(item));
        }
        return items;
    }

    /**
     * Snapshot of the stored rows of a class, taken under the lock.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        database.lock.lock();
        try {
            return new ArrayList<>((Collection<E>) (Collection<?>) database.table(clazz).values());
        } finally {
            database.lock.unlock();
        }
    }

    void delete(List<? extends RealmObject> objects) {
        checkInTransaction();
        for (RealmObject object : objects) {
            database.table(object.getClass()).remove(primaryKey(object));
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copy(E object) {
        return (E) gson.fromJson(gson.toJsonTree(object), object.getClass());
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    field.setAccessible(true);
                    return field.get(object);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
    }

    /**
     * Rows per class name, each keyed by its primary key. Rows are replaced, never changed in place.
     * File format: {"class name": [row, ...], ...}.
     */
    private static class Database {

        final ReentrantLock lock = new ReentrantLock();
        final Map<String, Map<Object, RealmObject>> tables = new LinkedHashMap<>();
        final File file;

        Database(File file, boolean deleteRealmIfMigrationNeeded) {
            this.file = file;
            if (file.exists()) {
                try {
                    load();
                } catch (Exception ex) {
                    if (!deleteRealmIfMigrationNeeded) {
                        throw new IllegalStateException("Cannot read " + file, ex);
                    }
                    tables.clear();
                    file.delete();
                }
            }
        }

        Map<Object, RealmObject> table(Class<?> clazz) {
            Map<Object, RealmObject> table = tables.get(clazz.getName());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(clazz.getName(), table);
            }
            return table;
        }

        void load() throws IOException, ClassNotFoundException {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                JsonObject root = gson.fromJson(reader, JsonObject.class);
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    Class<? extends RealmObject> clazz = Class.forName(entry.getKey()).asSubclass(RealmObject.class);
                    Map<Object, RealmObject> table = table(clazz);
                    for (JsonElement row : entry.getValue().getAsJsonArray()) {
                        RealmObject object = gson.fromJson(row, clazz);
                        table.put(primaryKey(object), object);
                    }
                }
            }
        }

        /**
         * Writes a temporary file and renames it over the old one, so a crash mid-write leaves the
         * previous file.
         */
        void save() {
            JsonObject root = new JsonObject();
            for (Map.Entry<String, Map<Object, RealmObject>> entry : tables.entrySet()) {
                JsonArray rows = new JsonArray();
                for (RealmObject object : entry.getValue().values()) {
                    rows.add(gson.toJsonTree(object));
                }
                root.add(entry.getKey(), rows);
            }
            File temp = new File(file.getPath() + ".tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                gson.toJson(root, writer);
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot write " + temp, ex);
            }
            if (!temp.renameTo(file)) {
                throw new IllegalStateException("Cannot rename " + temp + " to " + file);
            }
        }
    }
}
