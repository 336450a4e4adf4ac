/*
 * Hosts a ViewPager whose single page depends on server settings. After the common-info request
 * succeeds, checkControl shows the calendar page when MainActivity reports fake mode and the
 * friend list otherwise, and it restyles the activity's bottom tabs to match. Until that reply
 * arrives, the pager has no adapter. On each resume the fragment refreshes whichever page exists
 * and, for logged-in users, stores fresh user info. References to both pages are dropped on
 * detach.
 */
package com.dradevo.find.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradevo.find.MainApplication;
import com.dradevo.find.R;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.adapter.ViewPagerAdapter;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MySharedPrefrencesUtil;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    private View fragmentView;

    private ViewPager viewPager;

    private LinearLayout bottomTabs;

    private Context mContext;

    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Held so that onResume and updateFriendListData can reach the live page; both are cleared in
     * onDetach.
     */
    private CalendarFragment calendarFragment;
    private FriendListFragment friendListFragment;

    private LinearLayout messageTab, locationTab;

    /**
     * Page list passed to the adapter; each checkControl clears it and adds exactly one page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        initData();
        return fragmentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        calendarFragment = null;
        friendListFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkControl keeps only one of the two pages and clears the other, and neither exists
        // before common info arrives.
        if(calendarFragment!=null){
            calendarFragment.updateData();
        }
        if(friendListFragment!=null){
            friendListFragment.updateData();
        }
        // Runs on every resume, not only when the view is created.
        getUserInfoFromService();
    }

    /**
     * Lets other screens refresh the friend list; in fake mode no list exists and the call does
     * nothing.
     */
    public void updateFriendListData() {
        if(friendListFragment!=null){
            friendListFragment.updateData();
        }
    }

    public void initView() {
        viewPager = fragmentView.findViewById(R.id.home_view_pager);
        // The tabs live in the host activity's layout, so they are looked up through getActivity
        // rather than through this fragment's view.
        bottomTabs = getActivity().findViewById(R.id.bottom_tab_view);

        messageTab = getActivity().findViewById(R.id.message_tab);
        locationTab = getActivity().findViewById(R.id.location_tab);
    }

    public void initData() {
        getCommonInfoFromServer();
    }

    public void checkControl() {

        // fake mode shows only the calendar page and hides the message and location tabs
        boolean isFake = MainActivity.instance.isFake();

        fragments.clear();
        if(isFake){
            bottomTabs.setBackground(getResources().getDrawable(R.drawable.tab_bg_normal));
            messageTab.setVisibility(View.GONE);
            locationTab.setVisibility(View.GONE);

            calendarFragment = new CalendarFragment();
            friendListFragment = null;
            fragments.add(calendarFragment);
        }else{
            bottomTabs.setBackground(getResources().getDrawable(R.drawable.tab_bg));
            messageTab.setVisibility(View.VISIBLE);
            locationTab.setVisibility(View.VISIBLE);

            friendListFragment = new FriendListFragment();
            calendarFragment = null;
            fragments.add(friendListFragment);
        }
        // The adapter uses the activity's fragment manager, and with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page reaches onResume.
        viewPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        viewPager.setAdapter(viewPagerAdapter);

        // The tabs and the pager become visible only once a page is in place.
        bottomTabs.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    public void getCommonInfoFromServer() {
        HttpApi.getCommonInfo(new HttpRequest.HttpCallback() {
            @Override
            public void onHttpError(String message) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(String result) {
                // An empty response is neither stored nor applied, so the pager stays as laid out.
                // Failures are ignored. A fragment no longer attached stores it but has no pager to
                // rebuild; a new view asks again.
                if(!TextUtils.isEmpty(result)){
                    MySharedPrefrencesUtil.saveString(MainApplication.getInstance(), "common_info", result);
                    if(isAdded()){
                        checkControl();
                    }
                }
            }
        });
    }

    /**
     * Works like the CalendarFragment version but saves through the application instance, which
     * does not depend on this fragment being attached.
     */
    public void getUserInfoFromService() {

        if(MainActivity.instance.isLogin()){
            HttpApi.getUserInfo(new HttpRequest.HttpCallback() {
                @Override
                public void onHttpError(String message) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(String result) {
                    MySharedPrefrencesUtil.saveString(MainApplication.getInstance(), "user_info", result);
                }
            });
        }
    }
}
