/*
 * Holds one shared DatabaseHandler in a static field, which init sets or replaces.
 */
package com.sollelia.app.database;

import android.content.Context;

public class DatabaseManager {
    public static DatabaseHandler dbh;

    public static void init(Context cnx) {
        dbh = new DatabaseHandler(cnx);
    }
}
