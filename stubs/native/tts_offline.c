/*
 * Stand-in for the native TTS library libtts-offline, reached through com.xiaomi.ai.local.JniTts.
 * init checks the model folder (tts.model in it), instances are plain handles, and synthesis
 * renders the text into 16 kHz 16-bit PCM in the code of speech_code.h, handed to the callback in
 * chunks of CHUNK_SAMPLES, the last one marked final. No real voice.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <sys/stat.h>
#include <unistd.h>

#include "com_xiaomi_ai_local_JniTts.h"
#include "speech_code.h"

#define CHUNK_SAMPLES 3200
#define MAX_LENGTH 300

/* codes of com.xiaomi.ai.local.tts.Constants.INIT_ERR_CODE */
#define NO_ERR 0
#define CANNOT_ACCESS_BASE_DIR 101
#define CANNOT_ACCESS_FILE 103
#define TTS_ENGINE_INIT_AGAIN 107

typedef struct {
    int engine;
} TtsInstance;

static int g_inited = 0;

JNIEXPORT jstring JNICALL Java_com_xiaomi_ai_local_JniTts_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "tts-offline stand-in 1.0");
}

JNIEXPORT jint JNICALL Java_com_xiaomi_ai_local_JniTts_init(JNIEnv *env, jclass cls, jstring path) {
    if (g_inited) {
        return TTS_ENGINE_INIT_AGAIN;
    }
    if (path == NULL) {
        return CANNOT_ACCESS_BASE_DIR;
    }
    const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    int ret = NO_ERR;
    if (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode) || access(dir, R_OK) != 0) {
        ret = CANNOT_ACCESS_BASE_DIR;
    } else {
        char model[4096];
        snprintf(model, sizeof(model), "%s/tts.model", dir);
        if (access(model, R_OK) != 0) {
            ret = CANNOT_ACCESS_FILE;
        }
    }
    (*env)->ReleaseStringUTFChars(env, path, dir);
    g_inited = ret == NO_ERR;
    return ret;
}

JNIEXPORT void JNICALL Java_com_xiaomi_ai_local_JniTts_release(JNIEnv *env, jclass cls) {
    g_inited = 0;
}

JNIEXPORT jlong JNICALL Java_com_xiaomi_ai_local_JniTts_createTtsInstance(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(TtsInstance));
}

JNIEXPORT jboolean JNICALL Java_com_xiaomi_ai_local_JniTts_createEngine(JNIEnv *env, jclass cls, jlong handle) {
    TtsInstance *instance = (TtsInstance *) (intptr_t) handle;
    if (instance == NULL || !g_inited) {
        return JNI_FALSE;
    }
    instance->engine = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_xiaomi_ai_local_JniTts_openLog(JNIEnv *env, jclass cls, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_xiaomi_ai_local_JniTts_resetEngine(JNIEnv *env, jclass cls, jlong handle) {
    TtsInstance *instance = (TtsInstance *) (intptr_t) handle;
    if (instance != NULL) {
        instance->engine = 0;
    }
}

JNIEXPORT void JNICALL Java_com_xiaomi_ai_local_JniTts_deleteTtsInstance(JNIEnv *env, jclass cls, jlong handle) {
    free((TtsInstance *) (intptr_t) handle);
}

JNIEXPORT jint JNICALL Java_com_xiaomi_ai_local_JniTts_getMaxAcceptableLength(JNIEnv *env, jclass cls) {
    return MAX_LENGTH;
}

/* Hands samples [from, to) to the callback; returns the callback's answer (0 = go on). */
static jint send_chunk(JNIEnv *env, jobject callback, jmethodID onData, const short *pcm, size_t from,
                       size_t to, jboolean last) {
    jsize bytes = (jsize) ((to - from) * 2);
    jbyteArray data = (*env)->NewByteArray(env, bytes);
    jbyte *dst = (*env)->GetByteArrayElements(env, data, NULL);
    for (size_t i = from; i < to; i++) {
        dst[(i - from) * 2] = (jbyte) (pcm[i] & 0xFF);
        dst[(i - from) * 2 + 1] = (jbyte) ((pcm[i] >> 8) & 0xFF);
    }
    (*env)->ReleaseByteArrayElements(env, data, dst, 0);
    jint ret = (*env)->CallIntMethod(env, callback, onData, data, last);
    (*env)->DeleteLocalRef(env, data);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_xiaomi_ai_local_JniTts_synthesis(JNIEnv *env, jclass cls, jlong handle,
                                                                    jstring text, jobject callback) {
    TtsInstance *instance = (TtsInstance *) (intptr_t) handle;
    if (instance == NULL || !instance->engine || text == NULL || callback == NULL) {
        return JNI_FALSE;
    }
    jclass callbackClass = (*env)->GetObjectClass(env, callback);
    jmethodID onData = (*env)->GetMethodID(env, callbackClass, "onData", "([BZ)I");
    if (onData == NULL) {
        return JNI_FALSE;
    }
    const char *utf = (*env)->GetStringUTFChars(env, text, NULL);
    size_t length = strlen(utf);
    /* leading and trailing silence around the tones */
    size_t count = SILENCE_SAMPLES + length * 8 * SYMBOL + SILENCE_SAMPLES;
    short *pcm = calloc(count, sizeof(short));
    for (size_t i = 0; i < length; i++) {
        speech_encode_byte((unsigned char) utf[i], pcm + SILENCE_SAMPLES + i * 8 * SYMBOL);
    }
    (*env)->ReleaseStringUTFChars(env, text, utf);
    jboolean ok = JNI_TRUE;
    for (size_t from = 0; from < count; from += CHUNK_SAMPLES) {
        size_t to = from + CHUNK_SAMPLES < count ? from + CHUNK_SAMPLES : count;
        jint answer = send_chunk(env, callback, onData, pcm, from, to, to == count);
        if (answer < 0) {
            ok = JNI_FALSE;
            break;
        }
        if (answer != 0) {
            /* the caller stopped the synthesis */
            break;
        }
    }
    free(pcm);
    return ok;
}
