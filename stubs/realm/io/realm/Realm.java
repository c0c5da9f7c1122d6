// Stand-in for Realm Java (io.realm:realm-android-library 10.x), whose storage engine is native Android code that can't
// load on a JVM. This is a small object store with the calls the app makes: the objects of each model class are kept in
// memory, queried with RealmQuery, and written after each transaction as JSON to the configured file in the app's files
// directory, which is first copied from the configuration's asset file. Fields marked @Ignore are not stored.
package io.realm;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.realm.annotations.Ignore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Realm: the store of one configuration's file.
 */
public class Realm {

    /**
     * Work done on a Realm as one transaction.
     */
    public interface Transaction {

        /**
         * Does the work.
         */
        void execute(Realm realm);
    }

    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private static final Map<String, Realm> sRealms = new HashMap<>();
    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final File mFile;
    private final Map<Class<?>, List<Object>> mTables = new LinkedHashMap<>();

    private Realm(File file) {
        mFile = file;
    }

    /**
     * Takes the application context, whose files directory holds the Realm files.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Sets the configuration of {@link #getDefaultInstance()}.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    /**
     * The Realm of the default configuration.
     */
    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return getInstance(sDefaultConfiguration);
    }

    /**
     * The Realm of a configuration, opened from its file (copied from its asset file when it
     * doesn't exist yet).
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (sContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        File file = new File(sContext.getFilesDir(), configuration.mName);
        Realm realm = sRealms.get(file.getPath());
        if (realm == null || !file.exists()) {
            realm = new Realm(file);
            try {
                if (!file.exists() && configuration.mAssetFile != null) {
                    try (InputStream in = sContext.getAssets().open(configuration.mAssetFile);
                         FileOutputStream out = new FileOutputStream(file)) {
                        in.transferTo(out);
                    }
                }
                if (file.exists()) {
                    realm.load();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Can't open " + file, e);
            }
            sRealms.put(file.getPath(), realm);
        }
        return realm;
    }

    /**
     * Closes this instance. The store stays cached for the next {@link #getInstance} and is
     * written after each transaction, so there is nothing to release.
     */
    public void close() {
    }

    /**
     * A query over the objects of a model class.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(this, cls);
    }

    /**
     * Runs the transaction, then writes the store to its file.
     */
    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
        save();
    }

    /**
     * Deletes every object.
     */
    public void deleteAll() {
        mTables.clear();
    }

    /**
     * Stores an object and every object it refers to, unless already stored.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        store(object, Collections.newSetFromMap(new IdentityHashMap<>()));
        return object;
    }

    /**
     * Stores objects and every object they refer to.
     */
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealm(object));
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> cls) {
        return (List<E>) mTables.computeIfAbsent(cls, c -> new ArrayList<>());
    }

    private void store(Object object, Set<Object> seen) {
        if (!seen.add(object)) {
            return;
        }
        List<Object> table = table((Class<Object>) object.getClass());
        boolean stored = false;
        for (Object row : table) {
            stored |= row == object;
        }
        if (!stored) {
            table.add(object);
        }
        for (Class<?> c = object.getClass(); c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getAnnotation(Ignore.class) != null) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value instanceof RealmModel) {
                    store(value, seen);
                } else if (value instanceof Collection) {
                    for (Object element : (Collection<?>) value) {
                        if (element instanceof RealmModel) {
                            store(element, seen);
                        }
                    }
                }
            }
        }
    }

    private void load() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(mFile), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Class<?> cls = Class.forName(entry.getKey());
                List<Object> rows = GSON.fromJson(entry.getValue(), TypeToken.getParameterized(List.class, cls).getType());
                mTables.put(cls, rows);
            }
        } catch (ClassNotFoundException | RuntimeException e) {
            throw new IOException("Unreadable Realm file " + mFile, e);
        }
    }

    private void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<Class<?>, List<Object>> table : mTables.entrySet()) {
            root.add(table.getKey().getName(), GSON.toJsonTree(table.getValue()));
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + mFile, e);
        }
    }
}
