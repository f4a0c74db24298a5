/*
 * Serializable suggestion entry with a url and a name string.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class SuggestItems implements Serializable {

    public String url ;
    public String name ;


    public SuggestItems() {
    }


}
