/*
 * Fetches a page address from a remote endpoint and shows that page in a WebView with JavaScript
 * on, but only when the static mode equals 1. The OkHttp callback runs off the main thread, so the
 * WebView is touched only inside runOnUiThread.
 */
package myt.music.apk.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;

import myt.music.apk.R;
import myt.music.apk.constants.Constants;
import myt.music.apk.helpers.HttpClientFactory;
import myt.music.apk.helpers.RequestBuilder;
import myt.music.apk.models.contactUrl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class PrivacyActivity extends AppCompatActivity {
	ProgressBar progressBar;
	private WebView webView;
	/**
	 * This is static, so a value set through the int constructor is also seen by instances the
	 * system creates with the no-arg one. While it stays 0, nothing is loaded.
	 */
	static int mode;
	public PrivacyActivity(int i ){ mode = i; }

	public PrivacyActivity(){}
	public String url = "";
	OkHttpClient httpClient = HttpClientFactory.createClient();

	public void loadPrivacyPage() {
		JsonObject data = new JsonObject();
		Request request = RequestBuilder.buildRequest(
				"iletisim/myt.js",
				RequestBody.create(Constants.JSON_MEDIA_TYPE,
						data.toString()),
				Constants.METHOD.GET);

		httpClient.newCall(request)
				.enqueue(new Callback() {
					// Failures, including unreadable replies passed in from onResponse, are only
					// logged, and the page stays blank.
					public void onFailure(Call call, IOException e) {
						Log.e("", "Error: " + e.getMessage());
					}

					public void onResponse(Call call, Response response) throws IOException {
						String resBody = response.body().string();
						com.google.gson.Gson gson = new com.google.gson.Gson();
						contactUrl parsed;
						try {
							parsed = gson.fromJson(resBody, contactUrl.class);
						} catch (JsonParseException e) {
							parsed = null;
						}
						// An error page or an empty reply holds no address: it counts as a failed request.
						if (parsed == null) {
							onFailure(call, new IOException("Unreadable reply, HTTP " + response.code()));
							return;
						}
						final contactUrl urlInfo = parsed;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.getSettings().setJavaScriptEnabled(true);
								webView.loadUrl(urlInfo.url);
								progressBar.setVisibility(View.INVISIBLE);
							}
						});
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		this.progressBar = findViewById(R.id.progressBar4);
		this.progressBar.setVisibility(View.INVISIBLE);
		this.webView = findViewById(R.id.webView1);
    	// A plain WebViewClient keeps tapped links loading inside this WebView rather than opening
    	// another app.
    	this.webView.setWebViewClient(new WebViewClient());

		if ( mode == 1 ) {
			loadPrivacyPage();
		}
	}
}
