/*
 * Picks a translucent, title-less platform theme for dialogs that matches whether the host
 * activity is fullscreen.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class DialogUtil {
    /**
     * Returns the fullscreen theme only when the context is an Activity whose window has
     * FLAG_FULLSCREEN set; a failed cast or any other error gives the non-fullscreen theme.
     */
    public static int resolveThemeId(Context context){
        boolean isFullScreen = false;
        try{
            Activity activity = (Activity)context;
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            int fullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            isFullScreen = (attrs.flags & fullScreenFlag) == fullScreenFlag;
        }catch(Exception e) {isFullScreen = false;}

        if(isFullScreen)
            return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        else
            return android.R.style.Theme_Translucent_NoTitleBar;
    }
}
