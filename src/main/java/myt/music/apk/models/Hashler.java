/*
 * Serializable holder of seven public string fields, all null until assigned; the constructor sets
 * nothing.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class Hashler implements Serializable {

    public String site_mp4;
    public String mp4_acik;
    public String site_mp4_yedek;
    public String hash_yedek;
    public String hash;
    public String site;
    public String site_yedek;


    public Hashler() {
    }


}
