/*
 * STAND-IN for the game engine's native plug-in (the engine is not rebuilt here). It implements the
 * native side of every built JNI bridge of kr.co.callalin.npaccount.jnisupport (the listeners'
 * callbacks and Finalize) and NXPUnreal.OnReceivePushNotification, and does nothing but hand each
 * call to the host's recorder, com.callalin.standin.EnginePlugin, as "Class.Method ptr [int] [text]".
 * The example loads it (System.loadLibrary("engineplugin")) as the engine loads its plug-in.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *head, jstring text, int hasText) {
    jclass recorder = (*env)->FindClass(env, "com/callalin/standin/EnginePlugin");
    if (recorder == NULL) return;
    jstring jhead = (*env)->NewStringUTF(env, head);
    if (hasText) {
        jmethodID method = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;Ljava/lang/String;)V");
        (*env)->CallStaticVoidMethod(env, recorder, method, jhead, text);
    } else {
        jmethodID method = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;)V");
        (*env)->CallStaticVoidMethod(env, recorder, method, jhead);
    }
}

static void call(JNIEnv *env, const char *name, jlong ptr) {
    char head[256];
    snprintf(head, sizeof head, "%s %lld", name, (long long) ptr);
    record(env, head, NULL, 0);
}

static void callText(JNIEnv *env, const char *name, jlong ptr, jstring text) {
    char head[256];
    snprintf(head, sizeof head, "%s %lld", name, (long long) ptr);
    record(env, head, text, 1);
}

static void callInt(JNIEnv *env, const char *name, jlong ptr, jint value) {
    char head[256];
    snprintf(head, sizeof head, "%s %lld %d", name, (long long) ptr, (int) value);
    record(env, head, NULL, 0);
}

static void callIntText(JNIEnv *env, const char *name, jlong ptr, jint value, jstring text) {
    char head[256];
    snprintf(head, sizeof head, "%s %lld %d", name, (long long) ptr, (int) value);
    record(env, head, text, 1);
}

#define FN(cls, m) JNIEXPORT void JNICALL Java_kr_co_callalin_npaccount_jnisupport_##cls##_##m
#define PTR(cls, m) FN(cls, m)(JNIEnv *env, jclass c, jlong ptr) { call(env, #cls "." #m, ptr); }
#define PTR_TEXT(cls, m) FN(cls, m)(JNIEnv *env, jclass c, jlong ptr, jstring s) { callText(env, #cls "." #m, ptr, s); }
#define PTR_INT(cls, m) FN(cls, m)(JNIEnv *env, jclass c, jlong ptr, jint i) { callInt(env, #cls "." #m, ptr, i); }
#define PTR_INT_TEXT(cls, m) FN(cls, m)(JNIEnv *env, jclass c, jlong ptr, jint i, jstring s) { callIntText(env, #cls "." #m, ptr, i, s); }

PTR_TEXT(NPCloseListenerJNISupport, OnClose)
PTR(NPCloseListenerJNISupport, Finalize)
PTR_TEXT(NXPBillingCheckPurchasableItemListenerJNISupport, OnResult)
PTR(NXPBillingCheckPurchasableItemListenerJNISupport, Finalize)
PTR_INT(NPGCMListenerJNISupport, OnResult)
PTR(NPGCMListenerJNISupport, Finalize)
PTR_TEXT(NXPBannerListenerJNISupport, OnBannerClick)
PTR_TEXT(NXPBannerListenerJNISupport, OnFailed)
PTR(NXPBannerListenerJNISupport, OnDismissBanner)
PTR(NXPBannerListenerJNISupport, Finalize)
PTR_INT(NXPDeviceNotificationStatusListenerJNISupport, OnResult)
PTR(NXPDeviceNotificationStatusListenerJNISupport, Finalize)
PTR_TEXT(NXPEndingBannerListenerJNISupport, OnBannerClick)
PTR_TEXT(NXPEndingBannerListenerJNISupport, OnFailed)
PTR(NXPEndingBannerListenerJNISupport, OnDismissBanner)
PTR(NXPEndingBannerListenerJNISupport, OnExit)
PTR(NXPEndingBannerListenerJNISupport, Finalize)
PTR_INT_TEXT(NXPListenerJNISupport, OnResult)
PTR(NXPListenerJNISupport, Finalize)
PTR_TEXT(NXPMailboxEventObserverJNISupport, OnNewMail)
PTR(NXPMailboxEventObserverJNISupport, Finalize)
PTR_TEXT(NXPMailboxListenerJNISupport, OnResult)
PTR(NXPMailboxListenerJNISupport, Finalize)
PTR_TEXT(NXPMailboxSettingListenerJNISupport, OnResult)
PTR(NXPMailboxSettingListenerJNISupport, Finalize)
PTR_INT_TEXT(NXPPlateListenerJNISupport, OnActionPerformed)
PTR(NXPPlateListenerJNISupport, Finalize)
PTR_TEXT(NXPPushTokenListenerJNISupport, OnResult)
PTR(NXPPushTokenListenerJNISupport, Finalize)
PTR_TEXT(NXPRuntimePermissionListenerJNISupport, OnResult)
PTR(NXPRuntimePermissionListenerJNISupport, Finalize)
PTR_TEXT(NXPTodayListenerJNISupport, OnClick)
PTR_TEXT(NXPTodayListenerJNISupport, OnClose)
PTR(NXPTodayListenerJNISupport, Finalize)
PTR_INT_TEXT(NXPToyResultListenerJNISupport, OnResult)
PTR(NXPToyResultListenerJNISupport, Finalize)
PTR_TEXT(NXPTwitchPrimeMembershipListenerJNISupport, OnResult)
PTR(NXPTwitchPrimeMembershipListenerJNISupport, Finalize)
PTR_TEXT(NXPTwitchPrimeOffersListenerJNISupport, OnResult)
PTR(NXPTwitchPrimeOffersListenerJNISupport, Finalize)
PTR_TEXT(NXPWebListenerJNISupport, OnResult)
PTR(NXPWebListenerJNISupport, Finalize)

FN(NXPUnreal, OnReceivePushNotification)(JNIEnv *env, jclass c, jstring json) {
    record(env, "NXPUnreal.OnReceivePushNotification", json, 1);
}
