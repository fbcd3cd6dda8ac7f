/*
 * Runnable posted after the list is laid out. If the list's height reaches the cap (500 scaled px
 * when compactList is set, otherwise 800), it pins the list to 640 scaled px wide by the cap high,
 * so longer lists scroll inside the dialog.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.widget.LinearLayout;
import android.widget.ListView;

class ListResizer
implements Runnable {
    private final ListView listView;
    final ListDialog dialog;

    ListResizer(ListDialog dialog, ListView listView) {
        this.dialog = dialog;
        this.listView = listView;
    }

    @Override
    public void run() {
        if (this.dialog.compactList) {
            // For example, with heightScale 1.5 the compact cap is (int)(500 * 1.5) = 750 px; a
            // shorter list keeps its wrap_content height.
            if (this.listView != null && this.listView.getHeight() >= (int)(500.0 * this.dialog.heightScale)) {
                this.listView.setLayoutParams(new LinearLayout.LayoutParams((int)(640.0 * this.dialog.widthScale), (int)(500.0 * this.dialog.heightScale)));
            }
        } else if (this.listView != null && this.listView.getHeight() >= (int)(800.0 * this.dialog.heightScale)) {
            this.listView.setLayoutParams(new LinearLayout.LayoutParams((int)(640.0 * this.dialog.widthScale), (int)(800.0 * this.dialog.heightScale)));
        }
    }
}
