/*
 * Shows the fragment_param layout through the base class's view setup, with no views, listeners or
 * state of its own.
 */
package com.dradevo.find.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradevo.find.R;

public class ParamFragment extends BaseFragment {
    private static final String TAG = "ParamFragment";

    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        return this.fragmentView;
    }

    @Override
    protected int getLayoutId() {
        // The base class uses this id to build the view that onCreateView returns.
        return R.layout.fragment_param;
    }
}
