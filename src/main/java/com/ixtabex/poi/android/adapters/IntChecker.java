/*
 * Keeps checked integer ids in a list without duplicates; performCheckAction toggles one id, and
 * getChecked hands out the list object itself.
 */
package com.ixtabex.poi.android.adapters;

import java.util.ArrayList;

public class IntChecker {

    ArrayList<Integer> checked = new ArrayList<Integer>();

    private void uncheck(int id){
        // Boxing the id picks remove(Object) over remove(int index), so the id's value is removed
        // rather than the element at that index.
        checked.remove( new Integer(id) );
    }

    public void check(int id){
        if ( !isChecked(id) ){
            checked.add(id);
        }
    }

    public void check(ArrayList<Integer> ids) {
        for( Integer id: ids )
            this.check( id.intValue() );
    }

    public void flushAll(){
        checked.clear();
    }

    public ArrayList<Integer> getChecked() {
        return checked;
    }

    public boolean isChecked(int id){
        return checked.contains(id);
    }

    public void performCheckAction( int id ){
        if( isChecked(id)){
            uncheck(id);
        }
        else{
            check(id);
        }
    }
}
