/* Stand-in for the native game library libmolevillage (the cocos2d-x game). Each native method
 * that the Java side declares writes one line to stderr naming the call and its arguments. */
#include <jni.h>
#include <stdio.h>

static void say_str(JNIEnv *env, const char *name, jstring cls, jint ret, jstring msg)
{
    const char *sc = cls ? (*env)->GetStringUTFChars(env, cls, NULL) : NULL;
    const char *sm = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    fprintf(stderr, "native %s(%s, %d, %s)\n", name, sc ? sc : "null", (int) ret, sm ? sm : "null");
    fflush(stderr);
    if (sc) (*env)->ReleaseStringUTFChars(env, cls, sc);
    if (sm) (*env)->ReleaseStringUTFChars(env, msg, sm);
}

static void say(const char *name)
{
    fprintf(stderr, "native %s()\n", name);
    fflush(stderr);
}

static void say_int(const char *name, jint value)
{
    fprintf(stderr, "native %s(%d)\n", name, (int) value);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_qualelio_amole_AndroidControl_nativeOnMusicCompletion(JNIEnv *env, jclass c)
{ say("AndroidControl.nativeOnMusicCompletion"); }

JNIEXPORT void JNICALL Java_com_qualelio_amole_AndroidControl_nativeDialogPositiveClick(JNIEnv *env, jclass c, jint tag)
{ say_int("AndroidControl.nativeDialogPositiveClick", tag); }

JNIEXPORT void JNICALL Java_com_qualelio_amole_AndroidControl_nativeDialogNegativeClick(JNIEnv *env, jclass c, jint tag)
{ say_int("AndroidControl.nativeDialogNegativeClick", tag); }

JNIEXPORT void JNICALL Java_com_qualelio_amole_AndroidControl_nativeOnEditorAction(JNIEnv *env, jclass c, jint tag)
{ say_int("AndroidControl.nativeOnEditorAction", tag); }

JNIEXPORT void JNICALL Java_com_qualelio_amole_AndroidControl_nativeOnTakeScreenshotCompleted(JNIEnv *env, jclass c, jstring path)
{
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    fprintf(stderr, "native AndroidControl.nativeOnTakeScreenshotCompleted(%s)\n", s ? s : "null");
    fflush(stderr);
    if (s) (*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT void JNICALL Java_com_qualelio_amole_a4399_wxapi_WXEntryActivity_nativeGetShareReward(JNIEnv *env, jclass c)
{ say("WXEntryActivity.nativeGetShareReward"); }

JNIEXPORT void JNICALL Java_com_qualelio_amole_a4399_wbapi_SinaWeiboActivity_nativeGetShareReward(JNIEnv *env, jclass c)
{ say("SinaWeiboActivity.nativeGetShareReward"); }

JNIEXPORT void JNICALL Java_com_qualelio_amole_a4399_wbapi_TencentWeiboActivity_nativeGetShareReward(JNIEnv *env, jclass c)
{ say("TencentWeiboActivity.nativeGetShareReward"); }

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_LoginWrapper_nativeOnLoginResult(JNIEnv *env, jclass c, jstring cls, jint ret, jstring msg)
{ say_str(env, "LoginWrapper.nativeOnLoginResult", cls, ret, msg); }

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_LoginWrapper_nativeOnAntiAddictionResult(JNIEnv *env, jclass c, jstring cls, jint ret, jstring msg)
{ say_str(env, "LoginWrapper.nativeOnAntiAddictionResult", cls, ret, msg); }

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_LoginWrapper_nativeOnExitResult(JNIEnv *env, jclass c, jstring cls, jint ret, jstring msg)
{ say_str(env, "LoginWrapper.nativeOnExitResult", cls, ret, msg); }

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_LoginWrapper_nativeOnFriendListResult(JNIEnv *env, jclass c, jstring cls, jint ret, jstring msg)
{ say_str(env, "LoginWrapper.nativeOnFriendListResult", cls, ret, msg); }

JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_IAPWrapper_nativeOnPayResult(JNIEnv *env, jclass c, jstring cls, jint ret, jstring msg)
{ say_str(env, "IAPWrapper.nativeOnPayResult", cls, ret, msg); }

JNIEXPORT void JNICALL Java_com_qualelio_amole_FeedBackModule_nativeOnFeedbackInfo(JNIEnv *env, jclass c, jstring message, jobjectArray contacts, jint unread)
{
    const char *sm = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    jsize n = contacts ? (*env)->GetArrayLength(env, contacts) : 0;
    fprintf(stderr, "native FeedBackModule.nativeOnFeedbackInfo(%s, [", sm ? sm : "null");
    for (jsize i = 0; i < n; i++) {
        jstring contact = (jstring) (*env)->GetObjectArrayElement(env, contacts, i);
        const char *s = contact ? (*env)->GetStringUTFChars(env, contact, NULL) : NULL;
        fprintf(stderr, "%s%s", i ? ", " : "", s ? s : "null");
        if (s) (*env)->ReleaseStringUTFChars(env, contact, s);
    }
    fprintf(stderr, "], %d)\n", (int) unread);
    fflush(stderr);
    if (sm) (*env)->ReleaseStringUTFChars(env, message, sm);
}
