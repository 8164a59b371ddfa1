/*
 * Wraps one Android SQLiteDatabase to give a small JDBC-like interface for transactions, queries
 * and updates. Queries copy every cursor row into an in-memory ResultSet and close the cursor, so
 * results stay readable after the connection closes.
 */
package com.selmenix.mobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBConnection {

    private SQLiteDatabase database;

    DBConnection(SQLiteDatabase database) {
    	this.database = database;
    }
    
    public void beginTransaction() {
    	database.beginTransaction();
    }
    
    public void commit() {
    	// Marking the transaction successful before ending it is what makes Android keep the
    	// changes. Ending it without this mark discards them.
    	database.setTransactionSuccessful();
    	database.endTransaction();
    }
    
    public void rollbak() {
    	// Ends the transaction without marking it successful, so the database discards its
    	// changes.
    	database.endTransaction();
    }
    
    public void close() {
    	database.close();
    }

    
    public ResultSet executeQuery(String sql, Object[] params) throws Exception {
        
        // Values are bound in their string form.
        String[] args = (params == null) ? null : new String[params.length];
        for (int i = 0; args != null && i < args.length; i++) {
            args[i] = (params[i] == null) ? null : params[i].toString();
        }
        Cursor cursor = database.rawQuery(sql, args);
        ResultSetMetaData rsmd = new ResultSetMetaData(cursor.getColumnNames()); 
        ResultSet rs = new ResultSet(rsmd);
        
        int colCount = rsmd.getColumnCount();
        while (cursor.moveToNext()) {
        	Object[] row = new Object[colCount];
            for (int i = 0; i < colCount; i++) {
                // Every column is read as a string, so row values are Strings or null whatever the
                // column type.
                row[i] = cursor.getString(i);
            }
            rs.addRow(row);
        }
        cursor.close();
        
        // A query with no rows returns null rather than an empty ResultSet, so callers must check
        // for null before calling next().
        if (rs.getRowCount() <= 0)
        	rs = null;
        
        return rs;
    }
    
    public boolean executeUpdate(String sql, Object[] params) throws Exception {
    	    	
    	// Replacing a null array with an empty one means execSQL always gets a bind-argument
    	// array.
    	if (params == null)
    		params = new Object[0];
    	database.execSQL(sql, params);
    	
        // Always true; a failure surfaces only as an exception from execSQL.
        return true;
    }

}
