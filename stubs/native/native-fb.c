#include <jni.h>
JNIEXPORT jstring JNICALL Java_com_ss_fashion_core_CoreLinker_getStr(JNIEnv *env, jclass c, jint n) { return (*env)->NewStringUTF(env, ""); }
