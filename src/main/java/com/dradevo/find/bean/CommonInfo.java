/*
 * Read-only holder for the server settings. All fields are private with getters only, so values
 * come from mapping the same-named JSON keys and do not change afterwards. Most switches and texts
 * are strings, while funcMode and trialBannerSwitch are ints and onlineKFWaiting is a long, so
 * callers compare each by its own type.
 */
package com.dradevo.find.bean;

/**
 * Server settings from /system/info (cached JSON "common_info"); field names are the JSON keys.
 */
public class CommonInfo {
    private int funcMode;
    private String paySwitch;
    private String wxInviteOffSwitch;
    private String homeNoticeTv;
    private String addFriendTitleTv;
    private String contactEmail;
    private String contactQQ;
    private String contactWx;
    /**
     * A long, unlike the string switches; no unit is fixed here.
     */
    private long onlineKFWaiting;
    private String refundApplyOffSwitch;
    private String onlineKFSwitch;
    private String onlyVipKF;
    private String payNoticeTv;
    private String vipPageTrialSwitch;
    private String homeButtonTv;
    private String payPrioritySwitch;
    /**
     * An int, unlike the other switches, so it is compared as a number rather than as text.
     */
    private int trialBannerSwitch;
    private String mePageTrialSwitch;

    public int getFuncMode() {
        return funcMode;
    }

    public String getPaySwitch() {
        return paySwitch;
    }

    public String getWxInviteOffSwitch() {
        return wxInviteOffSwitch;
    }

    public String getHomeNoticeTv() {
        return homeNoticeTv;
    }

    public String getAddFriendTitleTv() {
        return addFriendTitleTv;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactQQ() {
        return contactQQ;
    }

    public String getContactWx() {
        return contactWx;
    }

    public long getOnlineKFWaiting() {
        return onlineKFWaiting;
    }

    public String getRefundApplyOffSwitch() {
        return refundApplyOffSwitch;
    }

    public String getOnlineKFSwitch() {
        return onlineKFSwitch;
    }

    public String getOnlyVipKF() {
        return onlyVipKF;
    }

    public String getPayNoticeTv() {
        return payNoticeTv;
    }

    public String getVipPageTrialSwitch() {
        return vipPageTrialSwitch;
    }

    public String getHomeButtonTv() {
        return homeButtonTv;
    }

    public String getPayPrioritySwitch() {
        return payPrioritySwitch;
    }

    public int getTrialBannerSwitch() {
        return trialBannerSwitch;
    }

    public String getMePageTrialSwitch() {
        return mePageTrialSwitch;
    }
}
