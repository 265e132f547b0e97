/*
 * Holds one video's title, link, description, thumbnail URL, id and published value as public
 * strings filled by the constructor.
 */
package com.gallenex.mymohid.Videos;

/**
 * One entry of "multimedia_videos".
 */
public class VideoInfo {
    public String title, link, desc, thumbUrl, id, published;

    public VideoInfo(String title, String link, String desc, String thumbUrl, String id, String published) {
        this.title = title;
        this.link = link;
        this.desc = desc;
        this.thumbUrl = thumbUrl;
        this.id = id;
        this.published = published;
    }
}
