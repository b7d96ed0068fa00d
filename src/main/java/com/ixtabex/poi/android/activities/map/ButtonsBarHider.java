/*
 * Hides a view after a delay only if no newer hider was created meanwhile, using a static count of
 * pending hiders.
 */
package com.ixtabex.poi.android.activities.map;

import android.view.View;

final class ButtonsBarHider implements Runnable{
    private final View view;
    private static int count = 0;
    ButtonsBarHider(View view) {
        count++;
        this.view = view;
    }

    public void run() {
        if (count == 1) {
            view.setVisibility(View.GONE);
        }
        count--;

    }
}
