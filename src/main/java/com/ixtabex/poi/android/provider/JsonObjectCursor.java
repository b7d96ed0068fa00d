/*
 * Serves a JSON array as cursor rows. When element 0 is an object, its key names become the
 * columns and every row is read as an object by those names. Otherwise each element is the single
 * value of its row (oneColumn mode), and any column name maps to index 0. Reads use the current
 * position, and JSON errors are rethrown as unchecked RuntimeException.
 */
package com.ixtabex.poi.android.provider;

import android.database.CharArrayBuffer;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main goal of this class is to implement Cursor interface
 * based on sequence of Json objects.
 *
 */
public class JsonObjectCursor extends ArtCursor {
    
    private static final String EXCEPTION_MESSAGE = "Exception";
    private JSONArray jsonData;
    
    /**
     * Constructor
     * @param jsonArray array of Json rows; column names are taken from the first object
     */
    public JsonObjectCursor(JSONArray jsonArray){
        
        mBundle = Bundle.EMPTY;
        
        jsonData = jsonArray;
        // An empty array sets no columns at all.
        rowsNumber = jsonData.length();
        mPos = POSITION_BEFORE_FIRST;
        
        try{
            if (rowsNumber > 0){
                // optJSONObject gives null when element 0 is not an object, and that selects
                // single-column mode.
                JSONObject firstObject = jsonData.optJSONObject(0);
                if (firstObject!=null){
                    // An empty object has no names, and so no columns.
                    JSONArray columnsArray = firstObject.names() != null ? firstObject.names() : new JSONArray();
                    
                    mColumnCount = columnsArray.length();
                    
                    mColumnsMap = new HashMap<String, Integer>();
                    mColumnNames = new String[mColumnCount];
    
                    for(int i = 0; i < mColumnCount; i++){
                        mColumnNames[i] = columnsArray.getString(i);
                        mColumnsMap.put(mColumnNames[i], i);
                    }      
                }else{
                    oneColumn = true;
                }
            }
        }catch(JSONException e){
            throw new RuntimeException(EXCEPTION_MESSAGE, e);
        }
    }
    
    /**
     * Constructor to call on a single Json object
     * @param jsonObject a single Json object
     */
    public JsonObjectCursor(JSONObject jsonObject){
        this(new JSONArray().put(jsonObject));
    }
    
    @Override
    public void copyStringToBuffer(int index, CharArrayBuffer buffer) {
        try{
            // Reads the value by name through getString, so, unlike getElement, a key missing from
            // this row throws, wrapped as RuntimeException.
            String value = jsonData.getJSONObject(mPos).
                    getString(mColumnNames[index]);
            
            // The buffer is only grown, never shrunk. With a 4-char buffer, "Paris" gets a new
            // 5-char array, while "Rome" reuses the old one; sizeCopied marks the valid length.
            if (buffer.data.length < value.length()){
                buffer.data = new char[value.length()];
            }
            value.getChars(0, value.length(), buffer.data, 0);
            buffer.sizeCopied = value.length();
            
        }catch(JSONException e){
            throw new RuntimeException(EXCEPTION_MESSAGE, e);
        }
    }
    
    @Override
    public int getColumnIndex(String columnName) {
        // In single-column mode every name, "_id" included, resolves to column 0.
        return oneColumn ? 0 : super.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName)
        throws IllegalArgumentException {

        return oneColumn ? 0 : super.getColumnIndexOrThrow(columnName);
    }

    @Override
    protected String getElement(int index) {
        String res = null;
        try{

            if (oneColumn){
                res = jsonData.optString(mPos);
            }else{
                JSONObject jsonObject = jsonData.getJSONObject(mPos);
                // JSONObject.isNull is true for an absent key as well as for an explicit null, so
                // rows that lack one of the first row's columns read as null.
                res = jsonObject.isNull(mColumnNames[index]) ? null 
                : jsonObject.getString(mColumnNames[index]);
            }
            
            return res;
            
        }catch (JSONException e) {
            throw new RuntimeException(EXCEPTION_MESSAGE, e);
        }
    }

    @Override
    public boolean isNull(int index) {
        try{
            // In single-column mode the element itself is the value.
            return oneColumn ? jsonData.isNull(mPos) : jsonData.getJSONObject(mPos).isNull(mColumnNames[index]);
        }catch (JSONException e) {
            throw new RuntimeException(EXCEPTION_MESSAGE, e);
        }
    }
}
