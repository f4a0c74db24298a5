/*
 * Serializable message data: title, text, left and right button labels, url with urltext,
 * imageUrl, and id, type and active, all strings.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class MsgModel implements Serializable {

    public String text ;
    public String rightbutton ;
    public String type ;
    public String id ;
    public String title ;
    public String urltext;
    public String active ;
    public String imageUrl;
    public String leftbutton ;
    public String url;

    public MsgModel() {
    }


}
