/*
 * Serializable wrapper holding one videoId string, used as the id of VideoItem.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class Id implements Serializable {

    public String videoId ;

    public Id() {
    }


}
