/*
 * Guesses whether the app runs on an Android emulator from the home launcher's package, build
 * properties, the radio version, screen size and signs of root access. detectEmulator runs these
 * checks in a fixed order and stops at the first that decides. It returns a known emulator label,
 * the 'NoEmulator' value, or the launcher package name itself, which is empty when no home
 * activity resolves.
 */
package com.callalin.nexonanalyticssdk.feature.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.io.File;

public enum NxEmulatorInfo {
    INSTANCE;

    public static final String NAME_EMULATOR_BLUESTACKS = "Bluestacks";
    public static final String NAME_EMULATOR_LDPLAYER = "Ldplayer";
    public static final String NAME_EMULATOR_MEMU = "Memu";
    public static final String NAME_EMULATOR_NOX = "Nox";
    public static final String PACKAGE_LAUNCHER_BLUESTACKS = "com.bluestacks";
    public static final String PACKAGE_LAUNCHER_LDPLAYER = "com.ldmnq";
    public static final String PACKAGE_LAUNCHER_MEMU = "com.microvirt";
    public static final String PACKAGE_LAUNCHER_NOX = "com.vphone";
    public static final String VALUE_NO_EMULATOR = "NoEmulator";
    /**
     * Probed in order by checkForBinary, which joins each entry with a file name; an entry without
     * a trailing slash still gets a separator, e.g. '/cache' with 'su' checks '/cache/su'.
     */
    public String[] binaryPaths = {
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/system/app/Superuser.apk",
            "/cache",
            "/data",
            "/dev"
    };

    public static NxEmulatorInfo getInstance() {
        return INSTANCE;
    }

    public String detectEmulator(Context context) {
        String launcherPackageName = getLauncherPackageName(context);
        // A known emulator launcher decides first and returns a readable label.
        String emulator = getGeneralEmulatorName(launcherPackageName);

        if (emulator != null) {
            NxLogcat.d("GeneralEmulator Name : " + emulator);
            return emulator;
        }

        // Generic build values mark an emulator, but the result is the launcher package name, not
        // a label.
        boolean emulatorCheckBasic = this.checkBasicEmulator();
        if (emulatorCheckBasic) {
            NxLogcat.i("Basic Emulator : " + emulatorCheckBasic);
            return launcherPackageName;
        }

        // A non-empty radio version is taken as real hardware and ends the checks.
        boolean emulatorCheckBaseBand = this.checkBaseBand();
        if (emulatorCheckBaseBand) {
            NxLogcat.i("BaseBand : " + emulatorCheckBaseBand);
            return VALUE_NO_EMULATOR;
        }

        boolean isTablet = isTablet(context);
        if (isTablet) {
            boolean rooting = checkRooting();
            boolean genuinePackageName = checkGenuineLauncherPackageName(launcherPackageName);
            // A tablet counts as an emulator only with root signs and a launcher lacking every
            // vendor keyword; a rooted tablet with such a keyword still counts as real.
            if (rooting && !genuinePackageName) {
                NxLogcat.i("This Emulator Tablet Device!");
                return launcherPackageName;
            } else {
                NxLogcat.i("This Real Tablet Device : " + isTablet);
                return VALUE_NO_EMULATOR;
            }
        }

        // Non-tablet devices with no radio version end here and return the launcher package name.
        return launcherPackageName;
    }

    public boolean checkGenuineLauncherPackageName(String launcherPackageName) {
        // Case-sensitive substring tests, so any package containing 'com.sec.android' matches,
        // while an empty name matches none.
        boolean deviceLauncKeyword = launcherPackageName.contains("miui") || launcherPackageName.contains("huawei") || launcherPackageName.contains("com.sec.android") || launcherPackageName.contains("sonyericsson");
        NxLogcat.i("Genuin LauncherPackage : " + deviceLauncKeyword);
        return deviceLauncKeyword;
    }

    public boolean checkRooting() {
        boolean testKeys = this.detectTestKeys();
        boolean suBinary = this.checkForSuBinary();
        boolean busyBox = this.checkForBusyBoxBinary();
        NxLogcat.i("find TestKey : " + testKeys + ", Su binary :" + suBinary + ", Busybox : " + busyBox);
        // All three checks run and are logged before combining; any one of them is enough.
        return testKeys || suBinary || busyBox;
    }

    public boolean detectTestKeys() {
        String tags = Build.TAGS;
        NxLogcat.d("Build Tags : " + tags);
        return tags != null && tags.contains("test-keys");
    }

    public boolean checkForSuBinary() {
        return checkForBinary("su");
    }

    public boolean checkForBusyBoxBinary() {
        return checkForBinary("busybox");
    }

    public boolean checkForBinary(String filename) {
        // Returns at the first path that exists, e.g. '/system/xbin/su'; a directory with that
        // name counts too.
        for (String path : this.binaryPaths) {
            File f = new File(path, filename);
            boolean fileExists = f.exists();
            if (fileExists) {
                NxLogcat.i("file exist path : " + f + ", fileExist : " + fileExists);
                return true;
            }
        }

        return false;
    }

    public boolean isTablet(Context context) {
        // Both tests use the same masked value, so at most one can be true; either one makes the
        // device count as a tablet.
        boolean xlarge = (context.getResources().getConfiguration().screenLayout & 15) == 4;
        boolean large = (context.getResources().getConfiguration().screenLayout & 15) == 3;
        NxLogcat.i("Tablet Size, XLarge : " + xlarge + ", Large : " + large);
        return xlarge || large;
    }

    public boolean checkBasicEmulator() {
        // One match is enough; model tests are substring checks, the 'droid4x' test ignores case,
        // and hardware and product must match exactly.
        boolean result = (Build.FINGERPRINT.startsWith("generic")) || Build.MODEL.contains("google_sdk") || Build.MODEL.toLowerCase().contains("droid4x") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86") || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("vbox86p");
        if (result) return true;
        // Brand and device must both start with 'generic' for this fallback to count.
        result |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if (result) return true;
        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    public boolean checkBaseBand() {
        String baseBand = Build.getRadioVersion();
        NxLogcat.d("base band : " + baseBand);
        return baseBand != null && !baseBand.isEmpty();
    }

    /**
     * Substring tests run in a fixed order and the first hit wins, so a package containing two of
     * these strings gets the earlier label; null means none matched.
     */
    public String getGeneralEmulatorName(String launcherPackageName) {
        if (launcherPackageName.contains("com.vphone")) {
            return "Nox";

        } else if (launcherPackageName.contains("com.microvirt")) {
            return "Memu";

        } else if (launcherPackageName.contains("com.ldmnq")) {
            return "Ldplayer";

        } else if (launcherPackageName.contains("com.bluestacks")) {
            return "Bluestacks";
        }
        return null;
    }

    public String getLauncherPackageName(Context context) {
        PackageManager pm = context.getPackageManager();

        // The default handler of the home intent is the current launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A device with no home activity has no launcher package.
        String currentHomePackage = resolveInfo == null ? "" : resolveInfo.activityInfo.packageName;
        NxLogcat.i("Launcher Package Name : " + currentHomePackage);
        return currentHomePackage;
    }
}
