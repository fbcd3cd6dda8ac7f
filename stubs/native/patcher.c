/*
 * STAND-IN for the game engine's native patcher plugin (libpatcher.so), which NXPatcher.init
 * loads. It implements the JNI callbacks of com.callalin.pub.bar.jni.NXPatcherJNICallback and only
 * records each call as one line, "name arg1 arg2 ..." (strings as given, null as "null");
 * com.callalin.standin.PatcherEngine.takeCalls() hands the lines to the host and forgets them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char calls[1 << 16];
static size_t used;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Appends one line; %S takes a jstring. */
static void record(JNIEnv *env, const char *format, ...) {
    char line[4096];
    size_t n = 0;
    va_list args;
    va_start(args, format);
    for (const char *f = format; *f && n < sizeof line - 2; f++) {
        if (*f != '%') {
            line[n++] = *f;
            continue;
        }
        char kind = *++f;
        if (kind == 'S') {
            jstring s = va_arg(args, jstring);
            const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            n += snprintf(line + n, sizeof line - n, "%s", chars ? chars : "null");
            if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
        } else if (kind == 'd') {
            n += snprintf(line + n, sizeof line - n, "%d", va_arg(args, int));
        } else if (kind == 'l') {
            n += snprintf(line + n, sizeof line - n, "%lld", (long long) va_arg(args, jlong));
        } else if (kind == 'b') {
            n += snprintf(line + n, sizeof line - n, "%s", va_arg(args, int) ? "true" : "false");
        }
        if (n > sizeof line - 2) n = sizeof line - 2;
    }
    va_end(args);
    line[n++] = '\n';
    pthread_mutex_lock(&lock);
    if (used + n < sizeof calls) {
        memcpy(calls + used, line, n);
        used += n;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_callalin_pub_bar_jni_NXPatcherJNICallback_nativePatcherInitResult(
        JNIEnv *env, jclass cls, jboolean result, jint errorCode, jstring errorMsg) {
    record(env, "nativePatcherInitResult %b %d %S", result, errorCode, errorMsg);
}

JNIEXPORT void JNICALL Java_com_callalin_pub_bar_jni_NXPatcherJNICallback_nativeCheckBuildResult(
        JNIEnv *env, jclass cls, jint status, jint errorCode, jstring errorMsg) {
    record(env, "nativeCheckBuildResult %d %d %S", status, errorCode, errorMsg);
}

JNIEXPORT void JNICALL Java_com_callalin_pub_bar_jni_NXPatcherJNICallback_nativeCheckResourceProgress(
        JNIEnv *env, jclass cls, jint done, jint total) {
    record(env, "nativeCheckResourceProgress %d %d", done, total);
}

JNIEXPORT void JNICALL Java_com_callalin_pub_bar_jni_NXPatcherJNICallback_nativeCheckResourceResult(
        JNIEnv *env, jclass cls, jint status, jlong totalSize, jlong receivedTotalSize, jint totalCount,
        jint receivedTotalCount, jlong currentSize, jlong receivedCurrentSize, jint currentCount,
        jint receivedCurrentCount, jstring groupKeys, jstring groupValues, jint targetPatchVersion,
        jint errorCode, jstring errorMsg) {
    record(env, "nativeCheckResourceResult %d %l %l %d %d %l %l %d %d %S %S %d %d %S", status, totalSize,
           receivedTotalSize, totalCount, receivedTotalCount, currentSize, receivedCurrentSize, currentCount,
           receivedCurrentCount, groupKeys, groupValues, targetPatchVersion, errorCode, errorMsg);
}

JNIEXPORT void JNICALL Java_com_callalin_pub_bar_jni_NXPatcherJNICallback_nativeOnComplete(
        JNIEnv *env, jclass cls, jstring files, jstring paths, jint patchVersion, jint errorCode, jstring errorMsg) {
    record(env, "nativeOnComplete %S %S %d %d %S", files, paths, patchVersion, errorCode, errorMsg);
}

JNIEXPORT void JNICALL Java_com_callalin_pub_bar_jni_NXPatcherJNICallback_nativeOnDownloadProgress(
        JNIEnv *env, jclass cls, jlong totalSize, jlong receivedTotalSize, jint totalCount, jint receivedTotalCount,
        jlong currentSize, jlong receivedCurrentSize, jint currentCount, jint receivedCurrentCount,
        jstring groupKeys, jstring groupValues, jint targetPatchVersion) {
    record(env, "nativeOnDownloadProgress %l %l %d %d %l %l %d %d %S %S %d", totalSize, receivedTotalSize,
           totalCount, receivedTotalCount, currentSize, receivedCurrentSize, currentCount, receivedCurrentCount,
           groupKeys, groupValues, targetPatchVersion);
}

JNIEXPORT void JNICALL Java_com_callalin_pub_bar_jni_NXPatcherJNICallback_nativeOnFileDownloaded(
        JNIEnv *env, jclass cls, jstring fileName, jstring filePath) {
    record(env, "nativeOnFileDownloaded %S %S", fileName, filePath);
}

JNIEXPORT jstring JNICALL Java_com_callalin_standin_PatcherEngine_takeCalls(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    calls[used] = '\0';
    jstring taken = (*env)->NewStringUTF(env, calls);
    used = 0;
    pthread_mutex_unlock(&lock);
    return taken;
}
