/*
 * Wraps the section list found in a response's contents.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class ResponseContextContents implements Serializable
{
    public SectionListRenderer sectionListRenderer;
}
