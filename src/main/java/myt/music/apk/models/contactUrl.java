/*
 * Serializable holder for a single url string, null until assigned.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class contactUrl implements Serializable {

    public String url ;

    public contactUrl() {
    }

}
