package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The answer of NXPGameCenterManager.connect: an NXToyGpgLoginResult when it came from the sign-in.
 */
public interface NXPGooglePlayGameConnectListener extends NPListener {
}
