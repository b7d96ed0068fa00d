/*
 * Implements the Android Cursor contract over rows that a subclass supplies as text. The subclass
 * fills rowsNumber, the column fields and oneColumn, and answers getElement for the row at mPos;
 * this class handles position, column lookup and typed reads. Every typed getter parses the string
 * from getString, which answers the virtual column 1000 with the current position before it falls
 * through to getElement. Navigation keeps mPos between -1 (before first) and rowsNumber (after
 * last).
 */
package com.ixtabex.poi.android.provider;

import android.content.ContentResolver;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Base cursor over row data addressed by position and column index.
 * Column index 1000 is a virtual "_id" column returning the row position.
 */
public abstract class ArtCursor implements Cursor {
    
    protected static final String NOT_APPLICABLE_OPERATION_MSG = "Not applicable operation.";
    
    /**
     * Index handed out for the name "_id". getString, getColumnName and getColumnIndex treat it
     * apart from the real columns, so it has to stay outside 0..mColumnCount-1.
     */
    protected static final int VIRTUAL_INDEX_COLUMN = 1000;
    protected static final int POSITION_BEFORE_FIRST = -1;
    
    /**
     * Set by a subclass when rows are bare values rather than named columns; getColumnName then
     * answers "" for every real index.
     */
    protected boolean oneColumn = false;
    
    protected boolean mClosed = false;   
    
    protected int rowsNumber;
    
    protected int mColumnCount;
    /**
     * Current row, from -1 (before first) to rowsNumber (after last); getElement reads the row at
     * this index.
     */
    protected int mPos;
    
    protected String [] mColumnNames;
    /**
     * Maps each column name to its index in mColumnNames; both column-index lookups read it for
     * every name except "_id".
     */
    protected HashMap<String, Integer> mColumnsMap;
    
    protected Bundle mBundle = Bundle.EMPTY;
    
    DataSetObservable mDataSetObservable = new DataSetObservable();
    ContentObservable mContentObservable = new ContentObservable();

    @Override
    public void close() {
        mClosed = true;
        mContentObservable.unregisterAll();
    }

    /**
     * not applicable
     */
    @Override
    public void deactivate() {
        throw new RuntimeException(NOT_APPLICABLE_OPERATION_MSG);
    }

    /**
     * not applicable
     */
    @Override
    public byte[] getBlob(int index) {
        throw new RuntimeException("Not binary data.");
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // The virtual id column is matched by name before the map is consulted, so "_id" never
        // gives -1.
        if (columnName.equals("_id")){
            return VIRTUAL_INDEX_COLUMN;
        }else{
            Integer columnIndex = mColumnsMap.get(columnName);
            return columnIndex == null ? -1 : columnIndex;
        }
    }

    @Override
    public int getColumnIndexOrThrow(String columnName)
        throws IllegalArgumentException {
        
        if (columnName.equals("_id")){
            return VIRTUAL_INDEX_COLUMN;
        }else{
            Integer columnIndex = mColumnsMap.get(columnName);
            if (columnIndex == null){
                throw new IllegalArgumentException();
            }
            return columnIndex;
        }
    }

    @Override
    public String getColumnName(int index) {
        // virtual _id column
        if (index == VIRTUAL_INDEX_COLUMN){
            return "_id";
        }else if (oneColumn){
            return "";
        }else{
            String columnName = null;
            // An index outside mColumnNames, other than 1000, yields null instead of an exception.
            try{
                columnName = mColumnNames[index];
            }catch(ArrayIndexOutOfBoundsException e){};
            return columnName;
        }
    }

    @Override
    public String[] getColumnNames() {
        return mColumnNames;
    }

    @Override
    public int getCount() {
        return rowsNumber;
    }

    @Override
    public double getDouble(int index) {
        // Parses the text from getString, so index 1000 gives the row position, and text that
        // isn't a number makes the parse throw.
        return Double.valueOf(getString(index));
    }

    /**
     * Returns the value at column index of row mPos as text; getString never passes 1000 here, and
     * a null result is reported by getType as FIELD_TYPE_NULL.
     */
    protected abstract String getElement(int index);
    
    @Override
    public Bundle getExtras() {
        return mBundle;
    }

    @Override
    public void setExtras(Bundle extras) {
        mBundle = extras;
    }

    @Override
    public float getFloat(int index) {
        return Float.valueOf(getString(index));
    }

    @Override
    public int getInt(int index) {
        return Integer.valueOf(getString(index));
    }

    @Override
    public long getLong(int index) {
        return Long.valueOf(getString(index));
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public int getType(int index) {
        // All values are text, so only two types are reported, and a column holding a number still
        // answers FIELD_TYPE_STRING.
        return getString(index) == null ? FIELD_TYPE_NULL : FIELD_TYPE_STRING;
    }

    @Override
    public short getShort(int index) {
        return Short.valueOf(getString(index));
    }

    @Override
    public String getString(int index) {
        if (index == VIRTUAL_INDEX_COLUMN){
            return String.valueOf(mPos);
        }
        return getElement(index);
    }

    /**
     * not applicable
     */
    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return mPos == rowsNumber;
    }

    @Override
    public boolean isBeforeFirst() {
        return mPos == POSITION_BEFORE_FIRST;
    }

    @Override
    public boolean isClosed() {
        return mClosed;
    }

    @Override
    public boolean isFirst() {
        // With zero rows, position 0 is not a row, so the count check keeps isFirst false; isLast
        // does the same for rowsNumber - 1.
        return mPos == 0 && rowsNumber > 0;
    }

    @Override
    public boolean isLast() {
        return mPos == rowsNumber - 1 && rowsNumber > 0;
    }

    @Override
    public boolean move(int offset) {
        boolean res = false;
        // moving forward
        if (offset > 0){
            if (mPos + offset >= rowsNumber){
                mPos = rowsNumber;
            }else{
                mPos += offset;
                res = true;
            }
        // moving backward
        }else if (offset < 0){
            if (mPos + offset <= POSITION_BEFORE_FIRST){
                mPos = POSITION_BEFORE_FIRST;
            }else{
                mPos += offset;
                res = true;
            }
        }else{ // offset == 0
            res = true;
        }
        return res;
    }

    @Override
    public boolean moveToFirst() {
        if (rowsNumber > 0) {
            mPos = 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToLast() {
        if (rowsNumber > 0) {
            mPos = rowsNumber - 1;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToNext() {
        return move(1);
    }

    @Override
    public boolean moveToPosition(int position) {
        // Accepts -1 through rowsNumber, so the before-first and after-last positions can be set
        // and return true; any other value returns false and leaves mPos unchanged.
        if (position < POSITION_BEFORE_FIRST || position > rowsNumber){
            return false;
        }
        mPos = position;
        return true;
    }

    @Override
    public boolean moveToPrevious() {
        return move(-1);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        mContentObservable.registerObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * not applicable
     */
    @Override
    public boolean requery() {
        throw new RuntimeException(NOT_APPLICABLE_OPERATION_MSG);
    }

    @Override
    public Bundle respond(Bundle extras) {
        return Bundle.EMPTY;
    }

    /**
     * not applicable
     */
    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        throw new RuntimeException(NOT_APPLICABLE_OPERATION_MSG);
        
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        // close has already unregistered all content observers, so unregistering after close is
        // skipped.
        if (!mClosed) {
            mContentObservable.unregisterObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
