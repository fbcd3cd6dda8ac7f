package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyShareType;

/**
 * Facebook sign-in and sharing. Only sharing is here so far (the share screen's caller): the text
 * goes to the Facebook app, which the share screen has found installed.
 */
public class NPFacebook {

    public NPFacebook(Activity activity) {
    }

    public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(NXToyShareType.FACEBOOK.getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        activity.startActivity(intent);
    }
}
