package kr.co.callalin.npaccount.listener;

/**
 * Tells which of the dialog's two buttons the player tapped.
 */
public interface AlertDialogCallback {
    void onClickPositiveButton();

    void onClickNegativeButton();
}
