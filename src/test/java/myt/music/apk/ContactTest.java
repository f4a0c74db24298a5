/*
 * Fills and submits the contact form step by step, checking validation errors, a failed fetch of
 * the mail settings and a sent mail. The local SMTP server receives the mail, and
 * LocalServers.mails() reads back what it got.
 */
package myt.music.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.revenuecat.purchases.Purchases;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import localserver.LocalServers;
import myt.music.apk.activities.Contact;
import myt.music.apk.activities.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The contact form checks its fields, then mails over SMTP with the settings the backend gives. */
public class ContactTest extends AppTest {

    @Test
    public void contactFormChecksFieldsThenSendsMail() throws Exception {
        MainActivity main = launchMain();
        // The form is reached from the navigation drawer, and next() asserts that Contact was the
        // activity started.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        Contact contact = next(main, Contact.class);
        EditText name = contact.findViewById(R.id.nameText);
        EditText email = contact.findViewById(R.id.epostaText);
        EditText message = contact.findViewById(R.id.contentText);

        contact.findViewById(R.id.bottom).performClick();
        // Validation errors appear as field hints; an empty form stops at the name.
        assertEquals(contact.getString(R.string.cannot_be_empty), name.getHint().toString());
        name.setText("Ayşe Yılmaz");
        email.setText("ayse@");
        contact.findViewById(R.id.bottom).performClick();
        assertEquals(contact.getString(R.string.not_valid_email), email.getHint().toString());
        // A rejected email is also cleared from the field, which is what lets its hint show.
        assertEquals("", email.getText().toString());
        // Invalid input never reaches the network: the mail settings were not requested.
        assertTrue(LocalServers.requests("/app/sendmailbk.js").isEmpty());

        email.setText("ayse@example.com");
        message.setText("Merhaba, uygulama çok güzel.");
        // Mail settings behind an error page: the form reports the failure and can be sent again.
        LocalServers.broken.put("/app/sendmailbk.js", 500);
        contact.findViewById(R.id.bottom).performClick();
        // The failure is reported by toast; waitFor keeps the looper running until it appears.
        waitFor("the error toast", 10000, () -> contact.getString(R.string.contact_err).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the send button is enabled again, which is what allows the retry
        // below.
        assertTrue(contact.findViewById(R.id.bottom).isEnabled());
        assertEquals(0, LocalServers.mails().length);

        LocalServers.broken.clear();
        contact.findViewById(R.id.bottom).performClick();
        // Success both delivers exactly one mail and closes the form.
        waitFor("the mail", 20000, () -> LocalServers.mails().length == 1 && contact.isFinishing());
        MimeMessage mail = LocalServers.mails()[0];
        // Subject is a fixed prefix followed by the purchase service's app user id.
        assertEquals("MYT Music - Diğer - " + Purchases.getSharedInstance().getAppUserID(), mail.getSubject());
        // Recipient comes from the mail settings the local backend serves, not from the form.
        assertEquals("receiver@localhost", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        // The address typed in the form becomes the reply-to, so an answer goes to the user.
        assertEquals("ayse@example.com", mail.getReplyTo()[0].toString());
        assertTrue(((String) mail.getContent()).contains("Merhaba, uygulama çok güzel."));
        // The success toast is the latest one, shown after the mail was sent.
        assertEquals(contact.getString(R.string.contact_ok), ShadowToast.getTextOfLatestToast());
    }
}
