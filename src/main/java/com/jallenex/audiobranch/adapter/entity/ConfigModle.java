/*
 * Holds two integer settings with defaults: the interval for updating records (60) and the length
 * of free conversion (1800). The code does not state units.
 */
package com.jallenex.audiobranch.adapter.entity;

public class ConfigModle {
    /**
     * 更新记录的时间间隔
     */
    private int updateUserTimes  = 60;
    /**
     * 免费转换的时长
     */
    private int freeUserTimes = 1800;

    public ConfigModle(){};

    public ConfigModle(int updateTime, int freeTime) {
        this.updateUserTimes = updateTime;
        this.freeUserTimes = freeTime;
    }

    public int getUpdateUserTimes() {
        return updateUserTimes;
    }

    public void setUpdateUserTimes(int updateUserTimes) {
        this.updateUserTimes = updateUserTimes;
    }

    public int getFreeUserTimes() {
        return freeUserTimes;
    }

    public void setFreeUserTimes(int freeUserTimes) {
        this.freeUserTimes = freeUserTimes;
    }
}
