/*
 * Wraps the next-continuation data found in an item section's continuations list.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class Continuations implements Serializable
{
    public NextContinuationData nextContinuationData;
}
