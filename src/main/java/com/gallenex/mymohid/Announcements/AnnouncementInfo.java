/*
 * Holds one announcement's text and its date string, both set only by the constructor.
 */
package com.gallenex.mymohid.Announcements;

public class AnnouncementInfo {
    private String description;
    private String date;

    public AnnouncementInfo(String description, String date) {
        this.description = description;
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
