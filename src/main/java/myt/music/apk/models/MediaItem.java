package myt.music.apk.models;

import java.util.Random;

/**
 * A playable item that carries its metadata and state flags.
 */
public class MediaItem {

    public String videoId;
    public String title;
    public String url;
    public String duration;
    public String thumbnail;
    public String status;
    public String rawResponse;
    public String channel;
    public String quality;
    public String uploader;
    public String kind;
    public long timestamp;
    public boolean loaded;
    public int retryCount;
    public boolean muted;
    public boolean cached;
    public boolean visible;
    public boolean hidden;
    public boolean locked;
    public boolean paused;
    public boolean failed;
    public boolean completed;
    public boolean selected = false;
    public boolean warned;
    public String subtitle;
    public String pageToken;


        /**
         * Channel, quality, status and pageToken are left null here, while subtitle, uploader and
         * kind are set to "".
         */
        public MediaItem(String videoId, String title, String thumbnail,String url,long timestamp) {
            this.videoId = videoId;
            this.title = title;
            this.url = url;
            this.thumbnail = thumbnail;
            this.retryCount = 0;
            this.timestamp = timestamp;
            this.loaded = false;
            this.muted = false;
            this.cached = false;
            this.hidden = false;
            this.locked = false;
            this.failed = false;
            this.completed = false;
            this.subtitle = "";
            this.uploader = "";
            this.kind = "";
            // random duration of one to three minutes
            int random = new Random().nextInt(3) % 3;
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
     * The retryCount argument is ignored and the count always starts at 0; parsedItag is stored as
     * quality.
     */
    public MediaItem(String videoId, String title, String thumbnail, String url, String duration, long timestamp, int retryCount, String channel,String subtitle,String pageToken,String parsedItag,String kind,String uploader) {
        this.videoId = videoId;
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.timestamp = timestamp;
        this.retryCount = 0;
        this.channel = channel;
        this.loaded = false;
        this.muted = false;
        this.cached = false;
        this.hidden = false;
        this.locked = false;
        this.failed = false;
        this.completed = false;
        this.subtitle = subtitle;
        this.pageToken = pageToken;
        this.quality = parsedItag;
        this.uploader = uploader;
        this.kind = kind;
    }

}
