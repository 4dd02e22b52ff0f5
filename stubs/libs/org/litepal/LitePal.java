/*
 * Stand-in for LitePal's LitePal entry class (LitePal is not served by any registry here), written
 * from the app's callers: initialize, where, order, findAll, findFirst, findLast, delete,
 * deleteAll, max and min, over the app's SQLite database "litepal.db".
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.ModelTable;

import java.util.List;

/**
 * Static entry to the stored models. Conditions are a WHERE clause with "?" marks followed by its
 * arguments, which go to SQLite as parameters; column names are the models' field names.
 */
public class LitePal {

    /** Opens the database; the application calls this before any model is used. */
    public static void initialize(Context context) {
        ModelTable.open(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions, null);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(null, column);
    }

    /** All rows of the class's table, by id. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelTable.of(modelClass).find(modelClass, null, "id");
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery(null, null).findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new FluentQuery(null, null).findLast(modelClass);
    }

    /** Deletes the row with the given id; returns how many rows went (0 or 1). */
    public static int delete(Class<?> modelClass, long id) {
        return ModelTable.of(modelClass).delete(new String[]{"id = ?", String.valueOf(id)});
    }

    /** Deletes the rows matching the conditions, or all rows when none are given. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return ModelTable.of(modelClass).delete(conditions);
    }

    /** The largest value of a column, read as the given type; 0 when the table is empty. */
    public static <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return ModelTable.of(modelClass).aggregate("MAX", columnName, columnType);
    }

    /** The smallest value of a column, read as the given type; 0 when the table is empty. */
    public static <T> T min(Class<?> modelClass, String columnName, Class<T> columnType) {
        return ModelTable.of(modelClass).aggregate("MIN", columnName, columnType);
    }
}
