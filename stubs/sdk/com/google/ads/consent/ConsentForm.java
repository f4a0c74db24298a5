// Stand-in for the ads consent library's ConsentForm: instead of the hosted web form, a plain
// dialog lists the options the builder enabled. The status chosen is stored in
// ConsentInformation and reported through onConsentFormClosed; the ad-free option keeps the
// stored status and reports userPrefersAdFree.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The builder's flags fill labels and choices in step, in the fixed order personalized,
 * non-personalized, ad-free, so a tapped row index picks its status; close() stores that status
 * before reading it back for the listener.
 */
public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> labels = new ArrayList<>();
    // One entry per label; null stands for the ad-free option.
    private final List<ConsentStatus> choices = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        if (builder.personalized) {
            labels.add("Personalized ads");
            choices.add(ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            labels.add("Non-personalized ads");
            choices.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (builder.adFree) {
            labels.add("Ad-free version");
            choices.add(null);
        }
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormLoaded();
                }
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        close(choices.get(which));
                    }
                })
                .show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    private void close(ConsentStatus chosen) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        if (chosen != null) {
            consentInformation.setConsentStatus(chosen);
        }
        if (listener != null) {
            listener.onConsentFormClosed(consentInformation.getConsentStatus(), chosen == null);
        }
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        /**
         * privacyPolicyUrl is ignored here, while the library's form links to it.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
