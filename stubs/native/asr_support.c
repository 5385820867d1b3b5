/*
 * Stand-in for the native libraries that com.xiaomi.offline.asrlib.AsrJniInterface loads beside
 * libmi_asr: libmaize_asr, libmars and libmace (built from this file under each name). The
 * recognizer's natives all live in libmi_asr (mi_asr.c); these only load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
