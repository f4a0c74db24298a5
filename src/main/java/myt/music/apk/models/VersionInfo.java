/*
 * Serializable version record. Besides its text fields it holds two String arrays,
 * iptaledilebilirler and zorunlular, both null until assigned.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    public String description ;
    public String packageName ;
    public String iptaledilebilirler[]  ;
    public String zorunlular[]  ;
    public String description_pro ;
    public String title ;
    public String urltext ;

    public VersionInfo() {
    }


}
