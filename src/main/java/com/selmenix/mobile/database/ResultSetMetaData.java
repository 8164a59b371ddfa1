/*
 * Keeps a query's column names in result order and maps names to positions.
 */
package com.selmenix.mobile.database;

public class ResultSetMetaData {

    private String[] columnNames;

    ResultSetMetaData(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumenName(int index) {
        return columnNames[index];
    }

    /**
     * Linear, case-insensitive search giving the first match or -1; for columns {"id","Name"},
     * "NAME" gives 1.
     */
    public int getColumenIndex(String name) {
        for (int i = 0; columnNames != null && i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

}
