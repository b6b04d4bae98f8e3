/*
 * Opens one offer's survey in a full-screen WebView. createIntent stores the offer identifier as
 * an extra, and onCreate reads it back to build the survey URL on the survey server. It adds the
 * user identifier kept in SdkManager when one is set.
 */
package com.fenlania.internal.activities.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenlania.internal.SdkManager;
import com.fenlania.internal.network.requests.BaseRequest;

/**
 * Shows the survey page of one offer from the survey server.
 */
public class SurveyActivity extends Activity {
    private static final String EXTRA_OFFER_IDENTIFIER = "offer_identifier";

    public static Intent createIntent(Context context, String offerId) {
        return new Intent(context, SurveyActivity.class).putExtra(EXTRA_OFFER_IDENTIFIER, offerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        // The path is appended to the server URL with no separator, so "survey" lands right after
        // whatever the server URL ends with. The offer identifier comes from the extra that
        // createIntent set.
        Uri.Builder url = Uri.parse(BaseRequest.getServerUrl() + "survey").buildUpon()
                .appendQueryParameter("offer_identifier", getIntent().getStringExtra(EXTRA_OFFER_IDENTIFIER));
        String userIdentifier = SdkManager.getInstance().getUserIdentifier();
        if (userIdentifier != null) {
            url.appendQueryParameter("user_identifier", userIdentifier);
        }
        webView.loadUrl(url.build().toString());
    }
}
