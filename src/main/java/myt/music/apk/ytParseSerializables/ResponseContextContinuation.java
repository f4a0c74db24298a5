/*
 * Top-level continuation response, holding its continuation contents.
 */
package myt.music.apk.ytParseSerializables;

import java.io.Serializable;

public class ResponseContextContinuation implements Serializable{
    public ResponseContextContentsContinuation continuationContents;
}
