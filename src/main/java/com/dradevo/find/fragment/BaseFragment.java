/*
 * Gives subclasses a layout hook and a status-bar hook. onCreateView inflates getLayoutId()
 * without attaching it to the container, and onResume calls setStatusBar, which does nothing
 * unless overridden.
 */
package com.dradevo.find.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates getLayoutId() and lets subclasses set the status bar on
 * every resume.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    protected abstract int getLayoutId();

    public void setStatusBar() {
    }
}
