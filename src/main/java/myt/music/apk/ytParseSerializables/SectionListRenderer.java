/*
 * List of content blocks, each wrapping an item section.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;
import java.util.List;

public class SectionListRenderer implements Serializable
{
    public List<Contents> contents;
}
