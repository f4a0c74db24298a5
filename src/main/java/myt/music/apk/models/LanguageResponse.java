/*
 * Serializable bag of configuration strings. Each field, whatever it carries, is typed as a public
 * String and stays null until assigned, so any conversion to other types is left to the code that
 * reads it. The constructor assigns nothing.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class LanguageResponse implements Serializable {


    public String downUrl ;
    public String indirme_gecisi;
    public String mp3playerimage;
    public String country ;
    public String countryName ;
    public String riskli;
    public String zamankontrol;
    public String fbiprepass2;
    public String native_1;
    public String native_2;
    public String banner;
    public String mp3player;
    public String realIP;
    public String searchUrl;
    public String acilis_gecisi;
    public String odullu;
    public String ads;
    public String language ;
    public String aramacachesil;
    public String benzercachesil;
    public String arabulpasskoy;
    public String birpassbk1;
    public String yonlendirilenUygulama;

    public LanguageResponse() {
    }


}
