/*
 * Base fragment for the top pages. Subclasses call noticeLoadFinish when their data is loaded,
 * which notifies the optional StateListener. They can also override the empty onActive, onDeActive
 * and onRefresh hooks, which the pager adapter calls.
 */
package com.mivatra.main.content.top;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class TopContentFragment extends Fragment {

    public interface StateListener {
        void onDataLoadFinish();
    }

    private StateListener stateListener = null;

    public TopContentFragment setStateListener(StateListener listener) {
        this.stateListener = listener;
        return this;
    }

    protected void noticeLoadFinish() {
        if( this.stateListener != null ) {
            this.stateListener.onDataLoadFinish();
        }
    }

    public void onActive() {};
    public void onDeActive() {};
    public void onRefresh() {};

    /**
     * Debug logging is off by default; when enabled, the tag is the class name prefixed with "@".
     */
    private boolean enableLog = false;
    protected void Log( String className, String message ) {
        if( enableLog ) {
            Log.d("@" + className, message);
        }
    }

}
