/*
 * Holds one video entry: its id, title, duration text and byline text.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class CompactVideoRenderer implements Serializable{
    public String videoId;
    public Title title;
    public LengthText lengthText;
    public LongBylineText longBylineText;
}
