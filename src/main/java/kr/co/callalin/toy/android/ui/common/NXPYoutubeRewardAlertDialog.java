package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The YouTube reward event's alert: the alert with a picture above it and a description below its
 * message.
 */
public class NXPYoutubeRewardAlertDialog extends NXPAlertDialog {

    /**
     * The Builder copies this in before the dialog is shown. A value of 0 keeps the plain alert
     * layout.
     */
    private int imageResId;

    protected NXPYoutubeRewardAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (imageResId != 0) {
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(getContext());
            image.setImageResource(imageResId);
            // The picture spans the full width above the alert.
            content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewGroup) alertView.getParent()).removeView(alertView);
            content.addView(alertView);
            setContentView(content);
        }
    }

    public static class Builder extends NXPAlertDialog.Builder {

        private String message;
        private String description;
        private int imageResId;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(String titleText) {
            super.setTitle(titleText);
            return this;
        }

        @Override
        public Builder setMessage(String messageText) {
            // The message is kept so that create can join the description to it.
            message = messageText;
            super.setMessage(messageText);
            return this;
        }

        public Builder setDescription(String descriptionText) {
            description = descriptionText;
            return this;
        }

        public Builder setImageResource(int resId) {
            imageResId = resId;
            return this;
        }

        @Override
        public Builder setPositiveButton(String text, View.OnClickListener onClickListener) {
            super.setPositiveButton(text, onClickListener);
            return this;
        }

        @Override
        public Builder setNegativeButton(String text, View.OnClickListener onClickListener) {
            super.setNegativeButton(text, onClickListener);
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            super.setOnCancelListener(cancelListener);
            return this;
        }

        @Override
        protected NXPAlertDialog createDialog() {
            NXPYoutubeRewardAlertDialog dialog = new NXPYoutubeRewardAlertDialog(context);
            // This must be set here, because onCreate reads it when the dialog is first shown.
            dialog.imageResId = imageResId;
            return dialog;
        }

        @Override
        public NXPAlertDialog create() {
            NXPAlertDialog dialog = super.create();
            if (description != null) {
                // For example, "Watch" and "Get a gem" become "Watch\n\nGet a gem". Without a
                // message only the description shows, and without a description the message stays
                // as set.
                dialog.setMessage(message == null ? description : message + "\n\n" + description);
            }
            return dialog;
        }
    }
}
