/*
 * Holds a section's entry list plus its continuation entries.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;
import java.util.List;

public class ItemSectionRenderer implements Serializable{
    public List<ItemSectionRendererContents> contents;
    public List<Continuations> continuations;
}
