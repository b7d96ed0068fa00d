/*
 * Presents a growing series of cursors as one. addItem wraps the cursor held so far, together with
 * the new one, in a MergeCursor, so rows appear in the order they were added and each addition
 * nests one level deeper. Reads, column lookups and moves are passed to that held cursor, while
 * the closed flag and both observer lists belong to this class. At column index 1000 (the index
 * ArtCursor gives for "_id"), the string, int, long and double getters answer with the combined
 * position. addItem notifies both observer lists, and close closes the held cursor.
 */
package com.ixtabex.poi.android.provider;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Adds variable sized cursors in a stack. This class intended to
 * easy push sequences of data to the end of the list.
 *
 */
public class CursorStackCursor implements Cursor {
    
    protected static final String NOT_APPLICABLE_OPERATION_MSG = "Not applicable operation.";
    /**
     * Has to match ArtCursor's virtual "_id" index. getColumnIndex is delegated, so 1000 only
     * arrives here when the held cursor hands it out.
     */
    protected static final int VIRTUAL_INDEX_COLUMN = 1000; 
    protected boolean mClosed = false;
    DataSetObservable mDataSetObservable = new DataSetObservable();
    ContentObservable mContentObservable = new ContentObservable();

    /**
     * Replaced by a new MergeCursor on each addItem; every other call is forwarded to it.
     */
    private Cursor currentMergedCursor;
    
    /**
     * Create stack from one cursor.
     * @param initialCursor a cursor a stack will bulid from
     */
    public CursorStackCursor(Cursor initialCursor){
        currentMergedCursor = initialCursor;
    }
    
    /**
     * Appends the rows of additionalCursor after the current ones. Starting from A with 2 rows,
     * addItem(B) with 3 rows gives MergeCursor(A, B) with getCount 5. Then addItem(C) with 1 row
     * gives MergeCursor(MergeCursor(A, B), C) with getCount 6.
     */
    public void addItem(Cursor additionalCursor){
        // The new MergeCursor starts before the first row, so a position held before the call is
        // not carried over.
        currentMergedCursor = new MergeCursor(
                new Cursor[]{currentMergedCursor, additionalCursor});
        
        mDataSetObservable.notifyChanged();
        // Data set observers hear of the new rows first, then content observers are told with
        // selfChange set to true.
        mContentObservable.notifyChange(true);
    }
    
    /**
     * Marks this cursor closed, closes the cursors it holds and drops its content observers
     */
    @Override
    public void close() {
        mClosed = true;
        currentMergedCursor.close();
        mContentObservable.unregisterAll();        
    }

    @Override
    public void copyStringToBuffer(int index, CharArrayBuffer buffer) {
        currentMergedCursor.copyStringToBuffer(index, buffer);

    }

    /**
     * Notifies observers set using
     * {@link Cursor#registerDataSetObserver(DataSetObserver)} that the
     * data set is invalidated
     */
    @Override
    public void deactivate() {
        // The held cursor itself is not deactivated.
        mDataSetObservable.notifyInvalidated();
    }

    @Override
    public byte[] getBlob(int index) {
        return currentMergedCursor.getBlob(index);
    }

    @Override
    public int getColumnCount() {
        return currentMergedCursor.getColumnCount();
    }

    @Override
    public int getColumnIndex(String columnName) {
        return currentMergedCursor.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName)
        throws IllegalArgumentException {
        return currentMergedCursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int index) {
        return currentMergedCursor.getColumnName(index);
    }

    @Override
    public String[] getColumnNames() {
        return currentMergedCursor.getColumnNames();
    }

    @Override
    public int getCount() {
        return currentMergedCursor.getCount();
    }

    @Override
    public double getDouble(int index) {
        // The virtual id column answers the combined position, as in getInt and getLong.
        if (index == VIRTUAL_INDEX_COLUMN){
            return currentMergedCursor.getPosition();
        }
        return currentMergedCursor.getDouble(index);
    }

    @Override
    public int getType(int index) {
        return currentMergedCursor.getType(index);
    }

    @Override
    public Bundle getExtras() {
        return currentMergedCursor.getExtras();
    }

    @Override
    public void setExtras(Bundle extras) {
        currentMergedCursor.setExtras(extras);
    }

    @Override
    public float getFloat(int index) {
        // Unlike getInt, getLong, getDouble and getString, this getter passes index 1000 straight
        // to the held cursor, as getShort, getType and isNull also do.
        return currentMergedCursor.getFloat(index);
    }

    @Override
    public int getInt(int index) {
        // Index 1000 returns the position across all stacked cursors, not a column of the held
        // cursor.
        if (index == VIRTUAL_INDEX_COLUMN){
            return currentMergedCursor.getPosition();
        }
        return currentMergedCursor.getInt(index);
    }

    @Override
    public long getLong(int index) {
        if (index == VIRTUAL_INDEX_COLUMN){
            return currentMergedCursor.getPosition();
        }
        return currentMergedCursor.getLong(index);
    }

    @Override
    public int getPosition() {
        // Reports the combined position, counted over every stacked cursor in order.
        return currentMergedCursor.getPosition();
    }

    @Override
    public short getShort(int index) {
        return currentMergedCursor.getShort(index);
    }

    @Override
    public String getString(int index) {
        if (index == VIRTUAL_INDEX_COLUMN){
            return String.valueOf(currentMergedCursor.getPosition());
        }
        return currentMergedCursor.getString(index);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return currentMergedCursor.getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast() {
        return currentMergedCursor.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return currentMergedCursor.isBeforeFirst();
    }

    @Override
    public boolean isClosed() {
        // Answers this wrapper's own flag, which only close sets, not the state of the held
        // cursor.
        return mClosed;
    }

    @Override
    public boolean isFirst() {
        return currentMergedCursor.isFirst();
    }

    @Override
    public boolean isLast() {
        return currentMergedCursor.isLast();
    }

    @Override
    public boolean isNull(int index) {
        return currentMergedCursor.isNull(index);
    }

    @Override
    public boolean move(int offset) {
        return currentMergedCursor.move(offset);
    }

    @Override
    public boolean moveToFirst() {
        return currentMergedCursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return currentMergedCursor.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        return currentMergedCursor.moveToNext();
    }

    @Override
    public boolean moveToPosition(int position) {
        return currentMergedCursor.moveToPosition(position);
    }

    @Override
    public boolean moveToPrevious() {
        return currentMergedCursor.moveToPrevious();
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
     * Just calls notifyChanged on the data set observers.
     */
    @Override
    public boolean requery() {
        mDataSetObservable.notifyChanged();
        return true;
    }

    @Override
    public Bundle respond(Bundle extras) {
        // Unlike ArtCursor, which answers an empty bundle, any respond call throws here.
        throw new RuntimeException(NOT_APPLICABLE_OPERATION_MSG);
    }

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
        // close already unregistered every content observer, so later calls are skipped.
        if (!mClosed) {
            mContentObservable.unregisterObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
