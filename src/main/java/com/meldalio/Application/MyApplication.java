/*
 * Builds the process-wide services once when the application starts: an analytics tracker, the
 * icon typeface, a Volley request queue, the Picasso singleton and the image loader. Each of the
 * three network paths sends its url through serverUrl before fetching, so one setting can point
 * Volley requests, Picasso loads and image-loader downloads at another server. Other code reaches
 * these through the static getters and getInstance, which return null until onCreate has run.
 */
package com.meldalio.Application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application: sets up the Volley queue, Picasso, the image loader and the analytics tracker
 * once, and holds the icon font.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; null before the application object is created.
     */
    private static MyApplication instance;
    private static Tracker tracker;
    private static Typeface fontAwesome;
    /**
     * Static so it survives a second application object in the same process;
     * Picasso.setSingletonInstance throws if a singleton already exists.
     */
    private static boolean picassoSet;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXX-Y");
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        // HurlStack asks the rewriter for the url before opening each connection, so every queued
        // request goes through serverUrl.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return serverUrl(originalUrl);
            }
        }));
        // one Picasso a process: a second application object (as under tests) keeps the first
        if (!picassoSet) {
            picassoSet = true;
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .requestTransformer(new Picasso.RequestTransformer() {
                        @Override
                        public com.squareup.picasso.Request transformRequest(com.squareup.picasso.Request request) {
                            // Requests built from a resource id carry no uri, so they pass
                            // unchanged.
                            if (request.uri == null) return request;
                            return request.buildUpon().setUri(Uri.parse(serverUrl(request.uri.toString()))).build();
                        }
                    }).build());
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Only network streams are rewritten; other uri schemes the downloader
                        // handles never reach this method.
                        return super.getStreamFromNetwork(serverUrl(imageUri), extra);
                    }
                }).build());
    }

    /**
     * The setting feed.server (e.g. http://127.0.0.1:8080), when set, replaces the scheme and
     * host of every request; unset, the url is left as it is.
     */
    static String serverUrl(String url) {
        // Read on every call, so a change to the property applies to the next request; url must
        // not be null.
        String server = System.getProperty("feed.server");
        // Finds the first slash after the scheme separator: when "://" sits at index 5, the search
        // starts at index 8, skips the host and stops at the slash before the path, and that path,
        // query included, is appended to the setting.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        // A url with nothing after the host gives -1 and is returned as it is, as is any url not
        // starting with http.
        if (server == null || !url.startsWith("http") || pathStart < 0) return url;
        return server + url.substring(pathStart);
    }

    /**
     * Nothing is created here: the value is whatever onCreate stored, null before then.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public static Tracker tracker() {
        return tracker;
    }

    public static Typeface FontAwesome() {
        return fontAwesome;
    }

    /**
     * The tag lets RequestQueue.cancelAll(tag) cancel every request added under it; requests go
     * through the rewriting stack built in onCreate.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
