/*
 * Stand-in for LitePal's table mapping and storage (LitePal is not served by any registry here),
 * written from the app's callers: one SQLite table per model class, made from its fields on first
 * use, in the database "litepal.db" of the app.
 */
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import org.litepal.annotation.Encrypt;
import org.litepal.exceptions.LitePalSupportException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The table of one model class. Columns are the class's non-static, non-transient fields of the
 * types String, Date, int, long, short, double, float, boolean (and their boxes), named as the
 * fields are; SQLite compares column names without case, as the callers' conditions expect. A
 * field named "id" is not a column of its own: it receives the row id.
 */
public final class ModelTable {

    private static final String DATABASE_NAME = "litepal.db";
    /** Key phrase for @Encrypt fields; the app sets no key of its own. */
    private static final String AES_KEY = "LitePal stand-in AES key";
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, Date.class,
            int.class, Integer.class, long.class, Long.class, short.class, Short.class,
            double.class, Double.class, float.class, Float.class, boolean.class, Boolean.class);

    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, ModelTable> tables = new HashMap<>();

    private final String name;
    private final List<Field> columns = new ArrayList<>();
    private Field idField;

    /**
     * Opens the database for the given context and forgets the tables known so far.
     */
    public static synchronized void open(Context context) {
        if (helper != null) {
            helper.close();
        }
        tables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The table of the class, created in the database if it does not exist yet.
     */
    public static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = tables.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : table.columns) {
                Class<?> t = f.getType();
                sql.append(", ").append(quote(f.getName())).append(t == String.class ? " TEXT"
                        : t == double.class || t == Double.class || t == float.class || t == Float.class ? " REAL"
                        : " INTEGER");
            }
            try {
                db().execSQL(sql.append(")").toString());
            } catch (SQLException e) {
                throw new LitePalSupportException("cannot create table " + table.name, e);
            }
            tables.put(modelClass, table);
        }
        return table;
    }

    private static SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private ModelTable(Class<?> modelClass) {
        name = modelClass.getSimpleName();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || !TYPES.contains(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id")) {
                    idField = f;
                } else {
                    columns.add(f);
                }
            }
        }
    }

    /**
     * Inserts the model as a new row and returns its id.
     */
    long insert(LitePalSupport model) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field f : columns) {
            names.append(names.length() > 0 ? ", " : "").append(quote(f.getName()));
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        String sql = columns.isEmpty() ? "INSERT INTO " + quote(name) + " DEFAULT VALUES"
                : "INSERT INTO " + quote(name) + " (" + names + ") VALUES (" + marks + ")";
        try {
            SQLiteStatement statement = db().compileStatement(sql);
            for (int i = 0; i < columns.size(); i++) {
                bind(statement, i + 1, columns.get(i), columns.get(i).get(model));
            }
            return statement.executeInsert();
        } catch (SQLException | ReflectiveOperationException e) {
            throw new LitePalSupportException("cannot save into " + name, e);
        }
    }

    /**
     * Writes the model's fields into the row with the given id: all of them, or only those whose
     * values differ from a field's default (null, 0, false). Returns the number of rows changed.
     */
    int update(LitePalSupport model, long id, boolean allFields) {
        try {
            StringBuilder sql = new StringBuilder("UPDATE ").append(quote(name)).append(" SET ");
            List<Field> fields = new ArrayList<>();
            for (Field f : columns) {
                Object value = f.get(model);
                if (allFields || (f.getType().isPrimitive() ? !value.equals(defaultOf(f.getType())) : value != null)) {
                    sql.append(fields.isEmpty() ? "" : ", ").append(quote(f.getName())).append(" = ?");
                    fields.add(f);
                }
            }
            if (fields.isEmpty()) {
                return 0;
            }
            SQLiteStatement statement = db().compileStatement(sql.append(" WHERE id = ?").toString());
            for (int i = 0; i < fields.size(); i++) {
                bind(statement, i + 1, fields.get(i), fields.get(i).get(model));
            }
            statement.bindLong(fields.size() + 1, id);
            return statement.executeUpdateDelete();
        } catch (SQLException | ReflectiveOperationException e) {
            throw new LitePalSupportException("cannot update " + name, e);
        }
    }

    /**
     * The rows matching the conditions (a WHERE clause and its arguments, or none), in the given
     * order (or the table's), as models of the class.
     */
    public <T> List<T> find(Class<T> modelClass, String[] conditions, String order) {
        String sql = "SELECT * FROM " + quote(name) + where(conditions) + (order == null ? "" : " ORDER BY " + order);
        ArrayList<T> models = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, arguments(conditions))) {
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field f : columns) {
                    Object value = read(cursor, cursor.getColumnIndexOrThrow(f.getName()), f);
                    if (value != null || !f.getType().isPrimitive()) {
                        f.set(model, value);
                    }
                }
                setId((LitePalSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                models.add(model);
            }
        } catch (SQLException | IllegalArgumentException | ReflectiveOperationException e) {
            throw new LitePalSupportException("cannot query " + name, e);
        }
        return models;
    }

    /**
     * Deletes the rows matching the conditions (all rows when there are none) and returns how
     * many were deleted.
     */
    public int delete(String[] conditions) {
        try {
            SQLiteStatement statement = db().compileStatement("DELETE FROM " + quote(name) + where(conditions));
            String[] args = arguments(conditions);
            for (int i = 0; i < args.length; i++) {
                statement.bindString(i + 1, args[i]);
            }
            return statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw new LitePalSupportException("cannot delete from " + name, e);
        }
    }

    /**
     * An aggregate such as MAX or MIN of a column, read as the given type; 0 on an empty table.
     */
    public <T> T aggregate(String function, String column, Class<T> type) {
        String sql = "SELECT COALESCE(" + function + "(" + column.trim() + "), 0) FROM " + quote(name);
        try (Cursor cursor = db().rawQuery(sql, null)) {
            cursor.moveToFirst();
            @SuppressWarnings("unchecked")
            T value = (T) read(cursor, 0, type, false);
            return value;
        } catch (SQLException e) {
            throw new LitePalSupportException("cannot read " + function + " of " + name, e);
        }
    }

    /**
     * Sets the row id on the model: its own "id" field, if it has one, and the saved state.
     */
    void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        try {
            if (idField != null) {
                Class<?> t = idField.getType();
                idField.set(model, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
            }
        } catch (IllegalAccessException e) {
            throw new LitePalSupportException("cannot set the id of " + name, e);
        }
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? "" : " WHERE " + conditions[0];
    }

    private static String[] arguments(String[] conditions) {
        return conditions == null || conditions.length < 2 ? new String[0]
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    private static void bind(SQLiteStatement statement, int index, Field field, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bindString(index, field.isAnnotationPresent(Encrypt.class) ? aes((String) value, true) : (String) value);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            statement.bindLong(index, ((Date) value).getTime());
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else {
            statement.bindLong(index, ((Number) value).longValue());
        }
    }

    private static Object read(Cursor cursor, int index, Field field) {
        return read(cursor, index, field.getType(), field.isAnnotationPresent(Encrypt.class));
    }

    private static Object read(Cursor cursor, int index, Class<?> t, boolean encrypted) {
        if (cursor.isNull(index)) {
            return null;
        } else if (t == String.class) {
            return encrypted ? aes(cursor.getString(index), false) : cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return new Date(cursor.getLong(index));
    }

    /** The zero, false or null that a value of this type starts with. */
    private static Object defaultOf(Class<?> type) {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    /**
     * A new model for a loaded row: through the constructor with the fewest parameters, given
     * their defaults (some models have only constructors with arguments); the row's values
     * replace the fields afterwards.
     */
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?> chosen = null;
        for (Constructor<?> c : modelClass.getDeclaredConstructors()) {
            if (chosen == null || c.getParameterTypes().length < chosen.getParameterTypes().length) {
                chosen = c;
            }
        }
        Class<?>[] parameters = chosen.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            arguments[i] = defaultOf(parameters[i]);
        }
        chosen.setAccessible(true);
        return modelClass.cast(chosen.newInstance(arguments));
    }

    /**
     * AES/CBC of an @Encrypt field's text: a random IV before the cipher text, in Base64.
     */
    private static String aes(String text, boolean encrypt) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (encrypt) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, 16 + body.length);
                System.arraycopy(body, 0, out, 16, body.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new LitePalSupportException("cannot " + (encrypt ? "encrypt" : "decrypt") + " a field", e);
        }
    }
}
