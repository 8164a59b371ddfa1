/*
 * Opens a fresh read-write connection to a database file on every call. The static helpers each
 * open a connection, run one statement, and close it in a finally block.
 */
package com.selmenix.mobile.database;

import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

    public synchronized static DBConnection getConnection(String pathFile) throws Exception {

        // The flags ask for read-write access only, not creation, so the file must already exist.
        SQLiteDatabase database= SQLiteDatabase.openDatabase(pathFile,null,SQLiteDatabase.OPEN_READWRITE);
        DBConnection conn = new DBConnection(database);

        return conn;
    }
    
    public static ResultSet executeQuery(String connectionPathFile, String sql, Object[] params) throws Exception {
        DBConnection conn = getConnection(connectionPathFile);
        try {
            // The result is fully copied into memory before close runs, so it stays usable after
            // return.
            return conn.executeQuery(sql, params);
        } finally {
            conn.close();
        }
    }
    
    public static void executeUpdate(String connectionPathFile, String sql, Object[] params) throws Exception {
        DBConnection conn = getConnection(connectionPathFile);
        try {
        	// The update runs in its own transaction: an exception rolls it back and is rethrown,
        	// and the connection is closed either way.
        	conn.beginTransaction();
            conn.executeUpdate(sql, params);
            conn.commit();
        } catch (Exception e) {
        	conn.rollbak();
            throw e;
        } finally {
            conn.close();
        }
    }

}
