package com.meldalio.meldalio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalio.Application.MyApplication;
import com.meldalio.model.FSFeed;
import com.google.android.gms.analytics.HitBuilders;

import org.parceler.Parcels;

/**
 * Shows a web page: page_url when with_url is set, else the source of the feed in
 * intent_feed_item.
 */
public class FSWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.web_view);
        // pages open inside the app, not in a browser
        webView.setWebViewClient(new WebViewClient());
        String url;
        // A missing or false with_url falls back to the feed parcel, so the intent must then carry
        // intent_feed_item.
        if (getIntent().getBooleanExtra("with_url", false)) {
            url = getIntent().getStringExtra("page_url");
        } else {
            FSFeed feed = Parcels.unwrap(getIntent().getParcelableExtra("intent_feed_item"));
            url = feed.getFeed_source();
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen counts as another screen view.
        MyApplication.tracker().setScreenName("Web Page Screen");
        MyApplication.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
}
