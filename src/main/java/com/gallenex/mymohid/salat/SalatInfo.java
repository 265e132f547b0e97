/*
 * Mutable holder for one prayer entry. It carries the display times, the text shown in place of a
 * time, a tag, and whether the entry is text. It also keeps the PendingIntents of its mute and
 * alert alarms so they can be cancelled later. The strings start as "" rather than null, so the
 * equals checks callers make on them only meet null if a setter is given one.
 */
package com.gallenex.mymohid.salat;

import android.app.PendingIntent;

/**
 * One row of the prayer list; salat_tag is its position (MyMV's salat codes).
 */
public class SalatInfo {
    private String salat_time = "";
    private String salat_title = "";
    private String mhid_adhan_time = "";
    private String salat_text_string = "";
    /**
     * The entry's position in the prayer list; MainSalatActivity matches it against the index of a
     * SALAT_UPDATE event.
     */
    private int salat_tag = 0;
    /**
     * Starts true, so an entry counts as text until it is set false; AlarmTest expects false for
     * Fajr after a sync.
     */
    private Boolean isText = true;
    /**
     * Null while no alarm is scheduled; AlarmHelper.deleteAlarm does nothing when given null.
     */
    private PendingIntent muteIntent = null;
    private PendingIntent alertIntent = null;

    public String getSalat_time() { return salat_time; }
    public void setSalat_time(String salat_time) { this.salat_time = salat_time; }

    public String getSalat_title() { return salat_title; }
    public void setSalat_title(String salat_title) { this.salat_title = salat_title; }

    public String getMhid_adhan_time() { return mhid_adhan_time; }
    public void setMhid_adhan_time(String mhid_adhan_time) { this.mhid_adhan_time = mhid_adhan_time; }

    public String getSalat_text_string() { return salat_text_string; }
    public void setSalat_text_string(String salat_text_string) { this.salat_text_string = salat_text_string; }

    public int getSalat_tag() { return salat_tag; }
    public void setSalat_tag(int salat_tag) { this.salat_tag = salat_tag; }

    public Boolean getIsText() { return isText; }
    public void setIsText(Boolean isText) { this.isText = isText; }

    public PendingIntent getMuteIntent() { return muteIntent; }
    public void setMuteIntent(PendingIntent muteIntent) { this.muteIntent = muteIntent; }

    public PendingIntent getAlertIntent() { return alertIntent; }
    public void setAlertIntent(PendingIntent alertIntent) { this.alertIntent = alertIntent; }
}
