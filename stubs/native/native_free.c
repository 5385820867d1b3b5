/*
 * Stand-in for the native library libnative_free, reached through
 * com.xiaomi.forcenativefree.JniInterface: freeToOs hands no memory back and does nothing.
 */
#include <jni.h>

#include "com_xiaomi_forcenativefree_JniInterface.h"

JNIEXPORT void JNICALL Java_com_xiaomi_forcenativefree_JniInterface_freeToOs(JNIEnv *env, jobject self) {
}
