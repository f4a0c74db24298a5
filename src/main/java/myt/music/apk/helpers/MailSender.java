/*
 * Sends one plain-text email over authenticated SMTP as a side effect of construction, so the
 * object has no use once built. Any failure while building or sending reaches the caller as a
 * MessagingException from the constructor.
 */
package myt.music.apk.helpers;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {

    public MailSender(String host,String port,final String sender,final String senderPass,String receiver,String subject,String text,String replyTo) throws MessagingException {

        // The SMTP settings go into the process-wide system properties object, so they stay set
        // after this call.
        Properties properties = System.getProperties();
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.host", host);

        Session session = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(sender, senderPass);
            }
        });
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // receiver and replyTo go through InternetAddress.parse, so each may hold a
        // comma-separated list of addresses.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver));
        message.setSubject(subject);
        message.setText(text);
        message.setReplyTo(InternetAddress.parse(replyTo));
        Transport.send(message);

    }



}
