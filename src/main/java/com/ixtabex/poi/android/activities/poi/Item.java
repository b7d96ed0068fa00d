/*
 * Base for one entry of the switcher: an icon, a title and a view that is built lazily on first
 * open. openView steps a state machine NONE → LOADING → INITIALIZED → DONE. On the UI thread it
 * inflates the layout into the switcher's container. onPrepare then runs on a background thread
 * and returns the next state. When that state is INITIALIZED and the Item is still current,
 * initializeLayout fills the view. Subclasses supply onPrepare, which returns INITIALIZED or NONE,
 * and usually onInitView. Once DONE, reopening only shows the layout and calls onShow.
 */
package com.ixtabex.poi.android.activities.poi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtabex.poi.android.view.DialogFactory;

public abstract class Item {

    private View layout;
    private Context mContext;
    /**
     * These three resource ids are read by the switcher's adapter to draw this Item's row.
     */
    int layoutResId;
    int stringRes;
    int drawable;
    protected int state;

    protected static final int NONE = 0;
    protected static final int LOADING = 1;
    protected static final int INITIALIZED = 2;
    protected static final int DONE = 3;

    protected CoolViewSwitcherWithList coolList;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so Items are built on
     * the UI thread for posts to run there.
     */
    protected Handler itemHandler = new Handler();

    /**
     * Posted by subclasses from the background thread so the dialog is shown on the UI thread;
     * dismissing it acts like Back and closes this Item, if it is still the open one.
     */
    Runnable errorDialogRunnable = new Runnable() {
        @Override
        public void run() {
            DialogFactory.createErrorDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (coolList.current == Item.this)
                        coolList.handleBackKey(KeyEvent.KEYCODE_BACK);
                }
            }, getContext()).show();
        }
    };

    public Item(int layoutId, int drawableRes, int stringId) {
        setState(NONE);
        this.layoutResId = layoutId;
        this.drawable = drawableRes;
        this.stringRes = stringId;
    }

    private CoolViewSwitcherWithList getCoolList() {
        return coolList;
    }

    public Context getContext() {
        return mContext;
    }

    public View getLayout() {
        return layout;
    }

    public int getState() {
        return state;
    }

    /**
     * The default lets the switcher close this Item on Back; subclasses return true to keep it
     * open.
     */
    public boolean handleBack() {
        return false;
    }

    public void hideProgress() {
        getCoolList().setProgressVisibility(false);
    }

    protected void initialize(CoolViewSwitcherWithList coolList) {
        this.coolList = coolList;
        mContext = coolList.getContext();
    }

    void initializeLayout() {
        // Steps run in order: show the layout, drop the spinner, fill the views, run the show
        // hook, then mark DONE so later opens skip building.
        setVisible(true);
        hideProgress();
        onInitView();
        onShow();
        setState(DONE);
    }

    protected void onInitView() {

    }

    protected abstract int onPrepare();

    protected void onShow() {

    }

    public void openView() {
        if (state == DONE) {
            setVisible(true);
            onShow();
        } else if (state == NONE) {
            (new BackgroundTask()).execute();
        } else if (state == INITIALIZED) {
            initializeLayout();
        }
        else if (state == LOADING) {
            // A task is already running, so only the spinner is shown again; its onPostExecute
            // finishes the work.
            showProgress();
        }
    }

    class BackgroundTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // The int state is boxed into an Integer and unboxed by the cast in onPostExecute.
            return onPrepare();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Stored even when the view is not built, so NONE from a failure lets the next open
            // retry.
            setState((Integer) result);

            // If the user backed out while loading, or opened another Item meanwhile, the view is
            // not built now; the next openView sees INITIALIZED and builds it then.
            if (getCoolList().getContainer().getVisibility() == View.VISIBLE && getCoolList().current == Item.this) {
                if (getState() == INITIALIZED) {
                    initializeLayout();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the layout exists and is attached
            // before any subclass code runs.
            setState(LOADING);
            showProgress();

            // With no layout resource, an empty FrameLayout is the placeholder.
            if(layoutResId != 0) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                setLayout(inflater.inflate(layoutResId, null, false));
            } else {
                setLayout(new FrameLayout(getContext()));
            }

            // Each opened Item adds its own layout to the shared container; setVisible decides
            // which one shows.
            getCoolList().getContainer().addView(getLayout());
        }
    }

    public void setLayout(View layout) {
        this.layout = layout;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVisible(boolean visible) {
        if (true == visible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so hidden Item layouts take no space in the shared
            // container.
            layout.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        getCoolList().setProgressVisibility(true);
    }

}
