/*
 * One piece of text; longer texts are lists of these runs.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class Runs implements Serializable
{
    public String text;
}
