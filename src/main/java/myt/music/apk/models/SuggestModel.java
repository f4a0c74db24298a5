/*
 * Serializable wrapper around listeler, a list of SuggestItems that stays null until assigned.
 */
package myt.music.apk.models;

import java.io.Serializable;
import java.util.List;

public class SuggestModel implements Serializable {

    public List<SuggestItems> listeler ;


    public SuggestModel() {
    }
}
