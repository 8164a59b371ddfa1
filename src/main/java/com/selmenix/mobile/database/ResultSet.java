/*
 * Holds query rows in memory with a forward-only cursor, reading cells by column index or, through
 * the metadata, by column name.
 */
package com.selmenix.mobile.database;

import java.util.List;
import java.util.Vector;

public class ResultSet {

    private List<Object[]> rows = new Vector<Object[]>();
    /**
     * Starts before the first row, so next() must be called once before any value is read.
     */
    private int currentRowIndex = -1;
    private ResultSetMetaData metaData;

    public ResultSet(ResultSetMetaData metaData) {
        this.metaData = metaData;
    }

    void addRow(Object[] row) {
        rows.add(row);
    }

    int getRowCount() {
        return rows.size();
    }

    public boolean next() {
        currentRowIndex++;
        return currentRowIndex < rows.size();
    }

    public Object getObject(int index) {
        return rows.get(currentRowIndex)[index];
    }

    public Object getObjectByName(String name) {
        // The name is matched case-insensitively against the metadata's column names.
        return getObject(metaData.getColumenIndex(name));
    }

    public String getString(int index) {
        // Values filled by DBConnection are Strings or null, so this cast holds for them.
        return (String) getObject(index);
    }

    public String getStringByName(String name) {
        return (String) getObjectByName(name);
    }

    public ResultSetMetaData getMetaData() {
        return metaData;
    }

}
