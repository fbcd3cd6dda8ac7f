package com.google.android.gms.games;

import android.net.Uri;

import com.callalin.standin.StandInAccounts;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): a player, made from the Play Games account.
 */
public class Player {

    private final StandInAccounts.Account account;
    private final long lastPlayedWithTimestamp;

    Player(StandInAccounts.Account account, long lastPlayedWithTimestamp) {
        this.account = account;
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public static Player of(StandInAccounts.Account account) {
        return new Player(account, -1);
    }

    public String getPlayerId() {
        return account.id;
    }

    public String getDisplayName() {
        return account.name;
    }

    public Uri getIconImageUri() {
        return null;
    }

    public Uri getHiResImageUri() {
        return null;
    }

    public long getLastPlayedWithTimestamp() {
        return lastPlayedWithTimestamp;
    }
}
