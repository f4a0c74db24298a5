/*
 * Mutable state for one media entry: id, title, thumbnail and author, file URLs and paths, and
 * flags for download, conversion, playback and swipe state. Both constructors leave every boolean
 * false and conversionPercent at 0, so a new item always starts idle. They differ in which
 * descriptive fields they fill and in where duration comes from.
 */
package myt.music.apk.models;

import java.util.Random;

public class MediaItem {

    public String videoId;
    public String title;
    public String displayDuration;
    public String duration;
    public String thumbnail;
    public String mp4Url;
    public String mp3Url;
    public String author;
    public String buttonText;
    public String mp4Path;
    public String mp3Path;
    public long index;
    public boolean converting;
    public int conversionPercent;
    public boolean isMp4Download;
    public boolean conversionNoticeShown;
    public boolean mp3Cancelled;
    public boolean isMp3Download;
    public boolean finished;
    public boolean swipeOpen;
    public boolean downloading;
    public boolean playing;
    public boolean canRetry = false;
    public boolean mp4Cancelled;
    public String appUrl;
    public String type;


        /**
         * Author, buttonText, mp4Url and type are left null here, while appUrl, mp4Path and
         * mp3Path are set to "".
         */
        public MediaItem(String videoId, String title, String thumbnail,String displayDuration,long index) {
            // Besides the fields named in the doc above, mp3Url and mp4Url also stay null, and
            // duration is picked at random below instead of being passed in.
            this.videoId = videoId;
            this.title = title;
            this.displayDuration = displayDuration;
            this.thumbnail = thumbnail;
            this.conversionPercent = 0;
            this.index = index;
            this.converting = false;
            this.isMp4Download = false;
            this.conversionNoticeShown = false;
            this.isMp3Download = false;
            this.finished = false;
            this.downloading = false;
            this.playing = false;
            this.appUrl = "";
            this.mp4Path = "";
            this.mp3Path = "";
            // random duration of one to three minutes
            int random = new Random().nextInt(3) % 3;
            // nextInt(3) yields 0, 1 or 2 and % 3 leaves it unchanged, so exactly one case always
            // matches and duration is never null. For example, a draw of 1 gives "PT2M00S", an ISO
            // 8601 duration of two minutes.
            switch (random) {
                case 0 :
                    this.duration = "PT1M00S";
                    break;
                case 1 :
                    this.duration = "PT2M00S";
                    break;
                case 2 :
                    this.duration = "PT3M00S";
                    break;
            }

        }
    /**
     * The conversionPercent argument is ignored and the percent always starts at 0.
     */
    public MediaItem(String videoId, String title, String thumbnail, String displayDuration, String duration, long index, int conversionPercent, String author,String appUrl,String type,String buttonText,String mp3Path,String mp4Path) {
        // Unlike the five-argument constructor, duration comes from the caller, and author,
        // appUrl, type, buttonText and both paths are copied as given, nulls included; mp3Url and
        // mp4Url stay null.
        this.videoId = videoId;
        this.title = title;
        this.displayDuration = displayDuration;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.index = index;
        this.conversionPercent = 0;
        this.author = author;
        this.converting = false;
        this.isMp4Download = false;
        this.conversionNoticeShown = false;
        this.isMp3Download = false;
        this.finished = false;
        this.downloading = false;
        this.playing = false;
        this.appUrl = appUrl;
        this.type = type;
        this.buttonText = buttonText;
        this.mp4Path = mp4Path;
        this.mp3Path = mp3Path;
    }

}
