/*
 * Shows the fragment_empty_location layout and nothing else; the root view comes from BaseFragment
 * and initView wires nothing.
 */
package com.dradevo.find.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dradevo.find.R;

public class EmptyLocationFragment extends BaseFragment {

    private static final String TAG = "EmptyLocationFragment";

    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return fragmentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_empty_location;
    }

    /**
     * Runs once for each created view, with no views to look up and no listeners to set.
     */
    public void initView() {


    }
}
