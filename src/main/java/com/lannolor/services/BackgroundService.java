package com.lannolor.services;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

/**Background Job Processor. Which helps us to call Service method from fragment.
 *
 */
public class BackgroundService extends AsyncTask<Object, Object, Object> {

    private Fragment fragment;
    private boolean isConditionNeed;

    /**
     * Without a fragment, progress and results are always delivered unconditionally.
     */
    public BackgroundService() {
        isConditionNeed = false;
    }
    /**Sending Fragment refrence will prevent onPostExecute if fragment is removing,
     * and progress updates unless the fragment is visible and attached.
     * @param fragment is Your Controller fragment class.
     */
    public BackgroundService(Fragment fragment) {
        this.fragment = fragment;
        // Enables the fragment-state checks in onProgressUpdate and onPostExecute.
        isConditionNeed = true;
    }

    @Override
    protected void onPreExecute() {
        doBefore();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Runs off the UI thread, so doItBg must not touch views; its return value becomes the
        // argument of doAfter.
        return doItBg(params);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (isConditionNeed) {
            if (fragment != null) {
                // Non-short-circuit & evaluates all three checks, but the result equals &&;
                // updates reach only a visible, attached fragment that is not being removed.
                if (fragment.isVisible() & !fragment.isRemoving() & !fragment.isDetached()) {
                    doProgressUpdate(values);
                }
            }
        } else {
            doProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        // Only removal blocks the result, unlike progress updates, which also need visibility and
        // attachment.
        if (isConditionNeed) {
            // With the fragment constructor, a null fragment suppresses doAfter entirely; a
            // detached or hidden fragment still receives it.
            if (fragment != null)
                if (!fragment.isRemoving()) {
                    doAfter(o);
                }
        } else {
            doAfter(o);
        }
    }

    /**Empty method.
     * You can set your Service Call in this Method.
     * @param params is parameters you send is in "objecName doItBg(here)" method call from header.
     * @return child need to return object after Service call.
     */
    public Object doItBg(Object... params) {
        return null;
    }

    /**
     * Called on the UI thread before the background work starts.
     */
    public void doBefore(){}
    /**
     * This API 's can process on action perfoemd on server.
     * @param response in this object we should process the data.
     */
    public void doAfter(Object response){}

    /**
     * This method do operation on publishProgress();
     * @param values value passed on "#publishProgress(*here)" method call (see the main Header)
     */
    public void doProgressUpdate(Object... values){}
}
