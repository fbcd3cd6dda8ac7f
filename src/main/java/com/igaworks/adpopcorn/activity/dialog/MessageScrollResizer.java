/*
 * Runnable posted after the message lays out. Once the message text is at least 320 scaled px
 * tall, it fixes the scroll view to 640 by 320 scaled px, and the rest of the text scrolls.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

class MessageScrollResizer
implements Runnable {
    private final TextView textView;
    private final ScrollView scrollView;
    final MessageDialog dialog;

    MessageScrollResizer(MessageDialog dialog, TextView textView, ScrollView scrollView) {
        this.dialog = dialog;
        this.textView = textView;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // For example, with heightScale 2.0 the limit is 640 px; shorter text keeps the scroll
        // view at wrap_content.
        if (this.textView != null && this.textView.getHeight() >= (int)(320.0 * this.dialog.heightScale)) {
            this.scrollView.setLayoutParams(new LinearLayout.LayoutParams((int)(640.0 * this.dialog.widthScale), (int)(320.0 * this.dialog.heightScale)));
        }
    }
}
