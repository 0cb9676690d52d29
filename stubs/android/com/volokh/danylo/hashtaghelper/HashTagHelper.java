// Replacement for the HashTagHelper library (not served here). handle(textView) follows the
// view's text as it changes and makes each #tag a link in the given colour; a tap calls
// onHashTagClicked with the tag's text without the '#'.
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashTagHelper {
    private static final Pattern TAG = Pattern.compile("#(\\w+)");
    // one helper a view: a view bound again drops the watcher of its earlier helper
    private static final Map<TextView, TextWatcher> WATCHERS = new WeakHashMap<>();

    private final int color;
    private final OnHashTagClickListener listener;

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static class Creator {
        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void handle(TextView textView) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colourTags(s);
            }
        };
        TextWatcher old = WATCHERS.put(textView, watcher);
        if (old != null) textView.removeTextChangedListener(old);
        textView.addTextChangedListener(watcher);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(textView.getText());
    }

    private void colourTags(Spannable text) {
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            text.setSpan(new TagSpan(matcher.group(1)), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class TagSpan extends ClickableSpan {
        private final String hashTag;

        TagSpan(String hashTag) {
            this.hashTag = hashTag;
        }

        @Override
        public void onClick(View widget) {
            listener.onHashTagClicked(hashTag);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
            paint.setUnderlineText(false);
        }
    }
}
