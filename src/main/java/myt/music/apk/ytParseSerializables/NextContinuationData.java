/*
 * Holds the continuation string carried inside a continuations entry.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class NextContinuationData implements Serializable
{
    public String continuation;
}
