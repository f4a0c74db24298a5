/*
 * Serializable song record with duration, thumbnail, url and title strings, all null until
 * assigned.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class SongModel implements Serializable {

    public String duration ;
    public String thumbnail ;
    public String url ;
    public String title ;



    public SongModel() {
    }


}
