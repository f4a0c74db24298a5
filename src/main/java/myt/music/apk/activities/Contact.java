/*
 * Runs a contact form that checks the name, email and message fields, makes sure a network is up,
 * fetches mail server settings from a remote endpoint, and then hands a report with device details
 * to MailSender on a worker thread. Control passes from validateAndSend to fetchMailInfo, then the
 * OkHttp callback, then submitForm on the UI thread, then sendMail on a new thread, which posts
 * its outcome back to showSendSuccess or showSendError. The callback writes mailInfo and
 * submitForm reads it. The radio group or the launch intent sets subject, and notSent decides
 * whether an exit event is logged.
 */
package myt.music.apk.activities;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.revenuecat.purchases.Purchases;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.Locale;

import myt.music.apk.R;
import myt.music.apk.components.FontedBoldTextView;
import myt.music.apk.components.FontedDemiBoldEditText;
import myt.music.apk.components.MultiRowsRadioGroup;
import myt.music.apk.constants.Constants;
import myt.music.apk.helpers.HttpClientFactory;
import myt.music.apk.helpers.MailSender;
import myt.music.apk.helpers.RequestBuilder;
import myt.music.apk.models.MailSendInfo;
import myt.music.apk.models.StringTriple;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class Contact extends AppCompatActivity implements View.OnClickListener {
	Toolbar toolbar;
	FontedDemiBoldEditText nameInput;
	FontedDemiBoldEditText emailInput;
	FontedDemiBoldEditText messageInput;
	AVLoadingIndicatorView progressIndicator;
	FontedBoldTextView progressLabel;
	RelativeLayout sendButton;
	MultiRowsRadioGroup radioGroup;
	AppCompatRadioButton telifRadio;
	MailSendInfo mailInfo;
	Contact contact;
	public FirebaseAnalytics analytics;
	/**
	 * This is the default subject when no radio button is picked; updateSubject or the intent
	 * extra in onCreate replaces it.
	 */
	String subject = "Diğer";
	/**
	 * This is cleared only when submitForm runs, so leaving after a failed fetch still counts as
	 * leaving unsent.
	 */
	boolean notSent = true;

	/**
	 * Upper-cases only the first character: "acme" gives "Acme", "Acme" comes back unchanged, and
	 * null or empty input gives an empty string.
	 */
	private String capitalize(String string) {
		if (string == null || string.length() == 0) {
			return "";
		}
		char first = string.charAt(0);
		if (Character.isUpperCase(first)) {
			return string;
		} else {
			return Character.toUpperCase(first) + string.substring(1);
		}
	}

	/**
	 * If no view in the group has that id, nothing changes; a match replaces subject only when
	 * that button is checked.
	 */
	private void updateSubject(RadioGroup radioGroup, int i) {
		CompoundButton radioButton = radioGroup.findViewById(i);
		if (radioButton == null) return;
		if (radioButton.isChecked()) {
			subject = radioButton.getText().toString();
		}
	}

	/**
	 * Runs on the thread started by submitForm, so each UI change is posted back with
	 * runOnUiThread. If the MailSender constructor returns without throwing, the send counts as a
	 * success. Any exception, including a failed package lookup for the version name, is logged to
	 * analytics and shown as an error.
	 */
	private void sendMail(StringTriple contents) {
		try {
			runOnUiThread(() ->  {this.showProgress();});

			// The locale is named in English below, so the report reads the same whatever language
			// the device uses.
			Locale currentLocale = Resources.getSystem().getConfiguration().locale;

			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			SharedPreferences sharedPref = getSharedPreferences(contact.getString(R.string.app_name), MODE_PRIVATE);

			// The subject joins the app name, the chosen subject and the purchase user ID. The
			// body lists the form fields along with the device, locale, stored IP (with a fallback
			// text), OS and app version. The last argument passes the user's email again.
			new MailSender(
					mailInfo.host,
					mailInfo.port, mailInfo.sender,
					mailInfo.senderpass, mailInfo.receiver,
					getString(R.string.app_name) + " - " + subject + " - " + Purchases.getSharedInstance().getAppUserID(),
					"Adı Soyadı : " + contents.getPrimary() +
							"\nEmail : " + contents.getSecondary() +
							"\nTelefon Modeli : " + getDeviceModel() +
							"\nDil : " + currentLocale.getDisplayName(new Locale("en")) +
							"\nIP : " + sharedPref.getString("realIP", "TANIMLI DEĞİL") + " - " + MainActivity.instance.countryName +
							"\nAndroid Sürümü : " + Build.VERSION.RELEASE +
							"\nUygulama Sürümü : " + versionName +
							"\nRevenueCat ID : " + Purchases.getSharedInstance().getAppUserID() +
							"\nAçıklama  : " + contents.getTertiary(),
					contents.getSecondary());

			runOnUiThread(() ->  {this.showSendSuccess();});
		} catch (Exception e) {
			// Analitik için yazdık
			Bundle bundle = new Bundle();
			bundle.putBoolean("gönderebildi", false);
			bundle.putBoolean("hata", true);
			analytics.logEvent("iletişim_gönder", bundle);
			e.printStackTrace();

			runOnUiThread(() ->  {this.showSendError();});
		}
	}

	/**
	 * Null or empty input fails before the pattern check; otherwise the whole string must match
	 * the platform email pattern.
	 */
	public static boolean isValidEmail(CharSequence target) {
		return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
	}

	/**
	 * Returns true when the active network is connected or connecting; no active network gives
	 * false.
	 */
	private Boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Restores the label and re-enables the button so the user can try again.
	 */
	private void showSendError() {
		progressIndicator.setVisibility(View.GONE);
		progressLabel.setVisibility(View.VISIBLE);
		sendButton.setEnabled(true);
		Toast.makeText(this, getString(R.string.contact_err), Toast.LENGTH_SHORT).show();
	}

	private void showSendSuccess() {
		Toast.makeText(this, getString(R.string.contact_ok), Toast.LENGTH_SHORT).show();

		Bundle bundle = new Bundle();
		bundle.putBoolean("gönderebildi", true);
		bundle.putBoolean("hata", false);
		analytics.logEvent("iletişim_gönder", bundle);

		finish();
	}

	/**
	 * Disables the button while a send is under way so repeated taps start nothing new.
	 */
	private void showProgress() {
		progressIndicator.setVisibility(View.VISIBLE);
		progressLabel.setVisibility(View.GONE);
		sendButton.setEnabled(false);
	}

	/**
	 * Must run after the views are looked up, because it also wires the radio group to
	 * updateSubject.
	 */
	void setupToolbar() {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		radioGroup.setOnCheckedChangeListener(((radioGroup, i) -> {updateSubject(radioGroup, i);}));
	}

	/**
	 * The red hint shows because the field is empty, and focus moves to it.
	 */
	void showEmptyError(AppCompatEditText input) {
		input.setHint(getString(R.string.cannot_be_empty));
		input.setHintTextColor(Color.RED);
		input.requestFocus();
	}

	/**
	 * Checks fields top to bottom and stops at the first problem, so each tap marks one field at
	 * most. Settings are fetched only when every field passes and a network is reported.
	 */
	void validateAndSend() {
		if (nameInput.getText().toString().length() == 0) {
			showEmptyError(nameInput);
		} else if (emailInput.getText().toString().length() == 0) {
			showEmptyError(emailInput);
		} else if (!isValidEmail(emailInput.getText().toString())) {
			// The invalid address is cleared so the red hint takes its place on screen.
			emailInput.setHint(getString(R.string.not_valid_email));
			emailInput.setHintTextColor(Color.RED);
			emailInput.setText("");
		} else if (messageInput.getText().toString().length() == 0) {
			showEmptyError(messageInput);
		} else {
			if (!isNetworkAvailable()) {
				Toast.makeText(contact, R.string.noNetwork, Toast.LENGTH_LONG).show();
			} else {
				fetchMailInfo();
			}
		}
	}

	/**
	 * Sends an empty JSON object through RequestBuilder. OkHttp runs these callbacks off the main
	 * thread, so both outcomes hop to the UI thread before touching views.
	 */
	public void fetchMailInfo () {
		OkHttpClient client = HttpClientFactory.createClient();
		JsonObject data = new JsonObject();
		Request request = RequestBuilder.buildRequest("sendmailbk.js",
				RequestBody.create(Constants.JSON_MEDIA_TYPE,
						data.toString()),
				Constants.METHOD.GET);

		client.newCall(request)
				.enqueue(new Callback() {
					public void onFailure(Call call, IOException e) {
						Log.e("", "Error: " + e.getMessage());
						runOnUiThread(() -> showSendError());
					}

					public void onResponse(Call call, Response response) throws IOException {
						// A response body can be read only once, so it is kept as a string before
						// parsing.
						String resBody = response.body().string();
						com.google.gson.Gson gson = new com.google.gson.Gson();
						// An error status or an unreadable reply leaves no settings, which submitForm reports.
						try {
							mailInfo = response.isSuccessful() ? gson.fromJson(resBody, MailSendInfo.class) : null;
						} catch (JsonParseException e) {
							mailInfo = null;
						}

						// submitForm runs here even when mailInfo is null, and it shows the error
						// in that case.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								submitForm();
							}
						});
					}
				});
	}

	/**
	 * Runs on the UI thread and reads the fields here, before the worker starts. The worker thread
	 * is started only when settings with a host have arrived.
	 */
	void submitForm() {
		notSent = false;
		progressLabel.setVisibility(View.GONE);
		progressIndicator.setVisibility(View.VISIBLE);
		sendButton.setEnabled(false);

		StringTriple contents = new StringTriple()
				.setPrimary(nameInput.getText().toString())
				.setSecondary(emailInput.getText().toString())
				.setTertiary(messageInput.getText().toString());

		if (mailInfo != null && mailInfo.host != null) {
			new Thread(() -> {sendMail(contents);}).start();
		} else {
			showSendError();
		}
	}

	/**
	 * Avoids repeating the maker when the model already starts with it, ignoring case: maker
	 * "acme" with model "acme x1" gives "Acme x1", while model "Z5" gives "Acme Z5".
	 */
	public String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	@Override
	public void onClick(View view) {
		// Only the send button is registered with this listener.
		switch (view.getId()) {
			case R.id.bottom:
				validateAndSend(); // Perform action on click

				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		this.analytics = FirebaseAnalytics.getInstance(this);

		toolbar = findViewById(R.id.my_toolbar);
		nameInput = findViewById(R.id.nameText);
		emailInput = findViewById(R.id.epostaText);
		messageInput = findViewById(R.id.contentText);
		progressIndicator = findViewById(R.id.crmProgress);
		progressLabel = findViewById(R.id.crmLabel);
		sendButton = findViewById(R.id.bottom);
		radioGroup = findViewById(R.id.radioGroup);
		telifRadio = findViewById(R.id.telif);

		sendButton.setOnClickListener(this);
		// This must be set before any send, because sendMail reads the preferences name through
		// this reference.
		contact = this;

		// Any non-null value for this extra preselects that button. The radio listener is wired
		// later in setupToolbar, so checking the button here never reaches updateSubject, and
		// subject is set directly.
		String isDigitalCopyright = getIntent().getStringExtra("telif");
		if (isDigitalCopyright != null) {
			telifRadio.setChecked(true);
			subject = "Telif Bildirimi";
		}

		setupToolbar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Logs an exit event when submitForm never ran.
		if (notSent) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("göndermeden_çıktı", true);
			analytics.logEvent("iletişim_göndermeden_çıkanlar", bundle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the form.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
