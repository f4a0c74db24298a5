/*
 * Holds the item section returned inside a continuation response.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class ResponseContextContentsContinuation implements Serializable
{
    public ItemSectionRenderer itemSectionContinuation;
}
