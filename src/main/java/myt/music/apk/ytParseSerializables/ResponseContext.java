/*
 * Top-level response object whose contents lead to a section list.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class ResponseContext implements Serializable
{
    public ResponseContextContents contents;
}
