package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

/**
 * The game's listener of the mailbox's settings.
 */
public interface NXPMailboxSettingListener {
    void onResult(NXToyMailboxSettingResult result);
}
