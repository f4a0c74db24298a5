/*
 * Wraps one section entry, which may carry a compact video.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class ItemSectionRendererContents implements Serializable{
    public CompactVideoRenderer compactVideoRenderer;
}
