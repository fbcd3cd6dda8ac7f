package com.linecorp.linesdk;

import android.net.Uri;

/**
 * STAND-IN for the LINE SDK v5 (not served): the user's profile.
 */
public class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPictureUrl() {
        // Always null in this stub, where the LINE SDK gives the user's picture.
        return null;
    }
}
