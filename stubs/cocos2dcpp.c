/* Stand-in for the game's native library libcocos2dcpp (the game's C++ side is not rebuilt here):
 * each reply that funnyActivity sends it is written as one line to stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_sydania_online_funnyActivity_nativeCallIn(JNIEnv *env, jobject self,
		jint type, jstring value) {
	const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	fprintf(stderr, "nativeCallIn %d %s\n", (int) type, text ? text : "null");
	fflush(stderr);
	if (text)
		(*env)->ReleaseStringUTFChars(env, value, text);
}
