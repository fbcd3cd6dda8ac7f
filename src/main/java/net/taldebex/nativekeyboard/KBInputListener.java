/*
 * Adds to the text-change callbacks one report of finished or cancelled text.
 */
package net.taldebex.nativekeyboard;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
	void onTextCompleted(final String finalText, boolean buttonClicked);
}
