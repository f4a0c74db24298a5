/*
 * Serializable holder of host, port, sender, password and receiver strings, in the order of
 * MailSender's first constructor arguments.
 */
package myt.music.apk.models;

import java.io.Serializable;

public class MailSendInfo implements Serializable {

    public String host ;
    public String senderpass ;
    public String sender ;
    public String port ;
    public String receiver ;

    public MailSendInfo() {
    }


}
