/*
 * STAND-IN, not the device security module: libngsm, the native side of com.callalin.ngsm.Ngsm.
 * It keeps the secure values it is given (keyed slots of a long, a float and a double) and answers
 * init and run through the Ngsm callbacks (onInitComplete, onRunComplete) with 0 once it holds
 * what the call needs. It detects nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SLOTS 256

typedef struct {
    int used;
    jlong key;
    jlong l;
    jfloat f;
    jdouble d;
} Slot;

static Slot slots[MAX_SLOTS];
static jlong next_key = 1;
static jobject ngsm_ref;
static int ngsm_opt;
static int paused;

static Slot *find(jlong key) {
    for (int i = 0; i < MAX_SLOTS; i++) {
        if (slots[i].used && slots[i].key == key) return &slots[i];
    }
    return NULL;
}

static Slot *find_or_add(jlong key) {
    Slot *slot = find(key);
    if (slot) return slot;
    for (int i = 0; i < MAX_SLOTS; i++) {
        if (!slots[i].used) {
            memset(&slots[i], 0, sizeof(Slot));
            slots[i].used = 1;
            slots[i].key = key;
            if (key >= next_key) next_key = key + 1;
            return &slots[i];
        }
    }
    return NULL;
}

#define FN(name) Java_com_callalin_ngsm_Ngsm_##name

JNIEXPORT jlong JNICALL FN(ngsmNativeCreateSecuData)(JNIEnv *env, jobject self, jint init) {
    Slot *slot = find_or_add(next_key);
    if (!slot) return 0;
    slot->l = init;
    slot->f = (jfloat) init;
    slot->d = (jdouble) init;
    return slot->key;
}

/* Set stores the value under the key (adding the key if new); Add and Sub change a kept value. */
JNIEXPORT jboolean JNICALL FN(ngsmNativeSetSecuData)(JNIEnv *env, jobject self, jlong key, jlong val) {
    Slot *slot = find_or_add(key);
    if (!slot) return JNI_FALSE;
    slot->l = val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeSetSecuDataFloat)(JNIEnv *env, jobject self, jlong key, jfloat val) {
    Slot *slot = find_or_add(key);
    if (!slot) return JNI_FALSE;
    slot->f = val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeSetSecuDataDouble)(JNIEnv *env, jobject self, jlong key, jdouble val) {
    Slot *slot = find_or_add(key);
    if (!slot) return JNI_FALSE;
    slot->d = val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeAddSecuData)(JNIEnv *env, jobject self, jlong key, jlong val) {
    Slot *slot = find(key);
    if (!slot) return JNI_FALSE;
    slot->l += val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeAddSecuDataFloat)(JNIEnv *env, jobject self, jlong key, jfloat val) {
    Slot *slot = find(key);
    if (!slot) return JNI_FALSE;
    slot->f += val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeAddSecuDataDouble)(JNIEnv *env, jobject self, jlong key, jdouble val) {
    Slot *slot = find(key);
    if (!slot) return JNI_FALSE;
    slot->d += val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeSubSecuData)(JNIEnv *env, jobject self, jlong key, jlong val) {
    Slot *slot = find(key);
    if (!slot) return JNI_FALSE;
    slot->l -= val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeSubSecuDataFloat)(JNIEnv *env, jobject self, jlong key, jfloat val) {
    Slot *slot = find(key);
    if (!slot) return JNI_FALSE;
    slot->f -= val;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ngsmNativeSubSecuDataDouble)(JNIEnv *env, jobject self, jlong key, jdouble val) {
    Slot *slot = find(key);
    if (!slot) return JNI_FALSE;
    slot->d -= val;
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL FN(ngsmNativeGetSecuData)(JNIEnv *env, jobject self, jlong key) {
    Slot *slot = find(key);
    return slot ? slot->l : 0;
}

JNIEXPORT jfloat JNICALL FN(ngsmNativeGetSecuDataFloat)(JNIEnv *env, jobject self, jlong key) {
    Slot *slot = find(key);
    return slot ? slot->f : 0;
}

JNIEXPORT jdouble JNICALL FN(ngsmNativeGetSecuDataDouble)(JNIEnv *env, jobject self, jlong key) {
    Slot *slot = find(key);
    return slot ? slot->d : 0;
}

JNIEXPORT void JNICALL FN(ngsmNativeReleaseSecuData)(JNIEnv *env, jobject self, jlong key) {
    Slot *slot = find(key);
    if (slot) slot->used = 0;
}

JNIEXPORT void JNICALL FN(ngsmNativeReleaseSecuDataAll)(JNIEnv *env, jobject self) {
    memset(slots, 0, sizeof(slots));
}

JNIEXPORT jstring JNICALL FN(ngsmNativeVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "2.4.4-standin");
}

static void call_back(JNIEnv *env, const char *method, int result) {
    if (!ngsm_ref) return;
    jclass cls = (*env)->GetObjectClass(env, ngsm_ref);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "(I)V");
    if (id) (*env)->CallVoidMethod(env, ngsm_ref, id, result);
}

/* Keeps the Ngsm object and the option, then reports init done (0). */
JNIEXPORT void JNICALL FN(ngsmNativeInit)(JNIEnv *env, jobject self, jobject activity, jobject context, jobject ngsm, jint opt) {
    if (ngsm_ref) (*env)->DeleteGlobalRef(env, ngsm_ref);
    ngsm_ref = (*env)->NewGlobalRef(env, ngsm);
    ngsm_opt = opt;
    paused = 0;
    call_back(env, "onInitComplete", 0);
}

/* Run answers 0 once init has been given an option and while not paused, else 1. */
JNIEXPORT void JNICALL FN(ngsmNativeRun)(JNIEnv *env, jobject self, jstring ip, jstring name) {
    if (!ngsm_ref) {
        ngsm_ref = (*env)->NewGlobalRef(env, self);
    }
    call_back(env, "onRunComplete", ngsm_opt != 0 && !paused ? 0 : 1);
}

JNIEXPORT void JNICALL FN(ngsmNativePause)(JNIEnv *env, jobject self) {
    paused = 1;
}

JNIEXPORT void JNICALL FN(ngsmNativeResume)(JNIEnv *env, jobject self) {
    paused = 0;
}
