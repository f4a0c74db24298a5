/*
 * Wraps one item section within a section list's contents.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class Contents implements Serializable{
    public ItemSectionRenderer itemSectionRenderer;
}
