package com.meldalio.helper;

import android.util.Log;

/**
 * A logger to output the information pass to it.(for debug)
 */
public class Logger {
    public static void info(String s){
        // Every message goes to debug level under one tag.
        Log.d("StyleGallery",s);
    }
}
