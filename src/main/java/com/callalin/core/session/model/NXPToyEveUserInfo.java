package com.callalin.core.session.model;

/**
 * The player's identity on the Eve pages, which a page hands to the SDK and later reads back.
 */
public class NXPToyEveUserInfo {
    /**
     * Public fields with no defaults: both are null until set.
     */
    public String token;
    public String playerId;
}
