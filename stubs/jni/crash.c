/* Stand-in for the crash-log demo's native library libcrash. crashTriggerJNI writes one line to
 * stderr naming the call instead of crashing the process. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_qualelio_android_crashlog_MainActivity_crashTriggerJNI(JNIEnv *env, jobject self)
{
    fprintf(stderr, "native MainActivity.crashTriggerJNI()\n");
    fflush(stderr);
}
