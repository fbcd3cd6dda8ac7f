package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

/**
 * The choice of the platform (login type) to change or link the account to: the change screen.
 */
public class NXPAccountMenuSelectPlatformState extends NXPAccountMenuChangeState {
}
