/*
 * Data holder for one friend. Server fields are filled by JSON mapping, and the setters let the
 * app update the remark, the last position and the hidden state in place after a change, without
 * reloading. friendId, username and beHidden have no setters, so they keep the server's values.
 */
package com.dradevo.find.bean;

/**
 * A friend from /friend/list; field names are the JSON keys. trial and myself are set locally only.
 */
public class Friend {
    private long friendId;
    private String username;
    private String remark;
    private String lastTime;
    private String lastAddress;
    /**
     * Latitude and longitude stay strings as received, so callers must parse them before use.
     */
    private String lastLatitude;
    private String lastLongitude;
    private int hidden;
    private int beHidden;
    /**
     * Both flags default to false until setTrial or setMyself is called.
     */
    private boolean trial;
    private boolean myself;

    public long getFriendId() {
        return friendId;
    }

    public String getUsername() {
        return username;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastAddress() {
        return lastAddress;
    }

    public void setLastAddress(String lastAddress) {
        this.lastAddress = lastAddress;
    }

    public String getLastLatitude() {
        return lastLatitude;
    }

    public void setLastLatitude(String lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public String getLastLongitude() {
        return lastLongitude;
    }

    public void setLastLongitude(String lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getBeHidden() {
        return beHidden;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }
}
