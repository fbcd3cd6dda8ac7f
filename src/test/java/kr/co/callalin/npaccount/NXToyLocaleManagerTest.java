package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NXToyLocaleManagerTest {

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    @Test
    public void stringsAnswerInTheLocaleOfTheCommonPreferences() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // The locale is read from the common preferences on each call, so changing it switches the
        // strings of the same manager.
        NXToyCommonPreferenceController.getInstance().setLocale("ko_KR");
        assertEquals("확인", localeManager.getString(R.string.confirm));
        NXToyCommonPreferenceController.getInstance().setLocale("ja_JP");
        assertEquals("確認", localeManager.getString(R.string.confirm));
        NXToyCommonPreferenceController.getInstance().setLocale("en_US");
        assertEquals("Confirm", localeManager.getString(R.string.confirm));
        // An explicit locale overrides the one in the preferences, which is en_US here.
        assertEquals("취소", localeManager.getString(R.string.npres_cancel, "ko_KR"));
    }

    @Test
    public void stringsFallBackToEnglish() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // A locale without texts of its own.
        NXToyCommonPreferenceController.getInstance().setLocale("zh_TW");
        // zh_TW has no texts of its own and answers English, not Korean or Japanese.
        assertEquals("Confirm", localeManager.getString(R.string.confirm));
        // A text that the locale lacks.
        assertEquals("Camera", localeManager.getString(R.string.npres_runtime_permission_group_camera, "ja_JP"));
        // An unknown code.
        assertEquals("Confirm", localeManager.getString(R.string.confirm, "xx"));
    }
}
