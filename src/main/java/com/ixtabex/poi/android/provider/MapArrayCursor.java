package com.ixtabex.poi.android.provider;

import android.database.CharArrayBuffer;

import java.util.Arrays;
import java.util.Map;

/**
 * Cursor over an array of maps, one map per row. Column names are the
 * keys of the first map.
 */
public class MapArrayCursor extends ArtCursor{
    
    private Map<String, Object>[] itemsArray;
    private String [] columnNames; 
    
    /**
     * Constructor
     * @param mapArray array of maps
     */
    public MapArrayCursor(Map<String, Object>[] mapArray){
        itemsArray = mapArray;
        if (mapArray.length > 0){
            columnNames = new String[mapArray[0].size()];
            // Only the first map's keys become columns, so every row is read by those keys.
            mapArray[0].keySet().toArray(columnNames);
            // sorting array to be able to use Binary search
            Arrays.sort(columnNames);
            mColumnCount = columnNames.length;
        }else{
            // An empty array yields no columns and a count of zero.
            columnNames = new String[]{};
        }
        
        rowsNumber = mapArray.length;
    }

    @Override
    public void copyStringToBuffer(int index, CharArrayBuffer buffer){
        
    }

    @Override
    public int getColumnIndex(String columnName) {        
        // Relies on the sort done in the constructor. An unknown name gives -1, whatever negative
        // insertion point the search returns.
        int res = Arrays.binarySearch(columnNames, columnName);
        return res < 0 ? -1 : res;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName)
        throws IllegalArgumentException {
        
        int res = Arrays.binarySearch(columnNames, columnName);
        
        if (res < 0){
            throw new IllegalArgumentException("no such column: " + columnName);
        }
        
        return res;
    }
    
    @Override
    protected String getElement(int index) {
        // A key missing from the row's map, or a null value, throws NullPointerException.
        return itemsArray[mPos].get(columnNames[index]).toString();
    }


    @Override
    public boolean isNull(int index) {
        // A null row map, or a missing or null value in it, counts as null.
        return itemsArray[mPos] == null || itemsArray[mPos].get(columnNames[index]) == null;
    }

  

}
