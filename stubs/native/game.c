/*
 * Stand-in for the native game library libgame: it receives LittleGameHelper's four callbacks and
 * prints one line for each through Java's System.out, e.g. game: loginCallback(1, "", "42").
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_cn_zenvomex_littlegame_LittleGameHelper_loginCallback(
        JNIEnv *env, jobject self, jint result, jstring userId, jstring token) {
    const char *u = (*env)->GetStringUTFChars(env, userId, NULL);
    const char *t = (*env)->GetStringUTFChars(env, token, NULL);
    char line[512];
    snprintf(line, sizeof line, "game: loginCallback(%d, \"%s\", \"%s\")", (int) result, u, t);
    (*env)->ReleaseStringUTFChars(env, userId, u);
    (*env)->ReleaseStringUTFChars(env, token, t);
    say(env, line);
}

JNIEXPORT void JNICALL Java_cn_zenvomex_littlegame_LittleGameHelper_payCallback(
        JNIEnv *env, jobject self, jint result) {
    char line[64];
    snprintf(line, sizeof line, "game: payCallback(%d)", (int) result);
    say(env, line);
}

JNIEXPORT void JNICALL Java_cn_zenvomex_littlegame_LittleGameHelper_clearSessionCallback(
        JNIEnv *env, jobject self) {
    say(env, "game: clearSessionCallback()");
}

JNIEXPORT void JNICALL Java_cn_zenvomex_littlegame_LittleGameHelper_payCallback2(
        JNIEnv *env, jobject self) {
    say(env, "game: payCallback2()");
}
