/*
 * Video title stored as a list of text runs.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;
import java.util.List;

public class Title implements Serializable
{
    public List<Runs> runs;
}
