/*
 * Byline text of a video, stored as a list of text runs.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;
import java.util.List;

public class LongBylineText implements Serializable{

    public List<Runs> runs;
}
