/*
 * Duration text, given either as one plain string or as text runs.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;
import java.util.List;

public class LengthText implements Serializable
{
    public String simpleText;
    public List<Runs> runs;
}
