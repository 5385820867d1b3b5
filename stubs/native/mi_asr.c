/*
 * Stand-in for the native ASR library libmi_asr, reached through
 * com.xiaomi.offline.asrlib.AsrJniInterface. Each Java instance has its own state: created,
 * resources loaded, started, the PCM sent since Start, and what the grammar, slot, regex and user
 * word calls stored. SendData and Finish return ResultInfo partial and final results decoded from
 * that PCM in the code of speech_code.h (what the TTS stand-in writes). No real recognition.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <sys/stat.h>
#include <unistd.h>

#include "com_xiaomi_offline_asrlib_AsrJniInterface.h"
#include "speech_code.h"

#define MAX_TEXT 4096

typedef struct Entry {
    char *key;
    char *value;
    int enabled;
    struct Entry *next;
} Entry;

typedef struct Decoder {
    jweak owner;
    char *config;
    int loaded;
    int started;
    int segment;
    short *pcm;
    size_t count;
    size_t capacity;
    unsigned char pending;
    int hasPending;
    Entry *grammars;
    Entry *slots;
    Entry *regex;
    char *userWords;
    int regexEnabled;
    struct Decoder *next;
} Decoder;

static Decoder *g_decoders = NULL;

/* The grammar calls come from other threads than the audio: every call holds this lock. */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void unlock_guard(int *unused) {
    pthread_mutex_unlock(&g_lock);
}

#define LOCKED pthread_mutex_lock(&g_lock); int guard __attribute__((cleanup(unlock_guard))) = 0; (void) guard

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static Decoder *find(JNIEnv *env, jobject self) {
    for (Decoder *d = g_decoders; d != NULL; d = d->next) {
        if ((*env)->IsSameObject(env, d->owner, self)) {
            return d;
        }
    }
    return NULL;
}

static void free_entries(Entry *e) {
    while (e != NULL) {
        Entry *next = e->next;
        free(e->key);
        free(e->value);
        free(e);
        e = next;
    }
}

/* Stores value under key, replacing an earlier value. */
static Entry *put(Entry **list, const char *key, char *value) {
    for (Entry *e = *list; e != NULL; e = e->next) {
        if (strcmp(e->key, key) == 0) {
            free(e->value);
            e->value = value;
            return e;
        }
    }
    Entry *e = calloc(1, sizeof(Entry));
    e->key = strdup(key);
    e->value = value;
    e->next = *list;
    *list = e;
    return e;
}

static Entry *get(Entry *list, const char *key) {
    for (Entry *e = list; e != NULL; e = e->next) {
        if (strcmp(e->key, key) == 0) {
            return e;
        }
    }
    return NULL;
}

static void remove_decoder(JNIEnv *env, Decoder *d) {
    for (Decoder **p = &g_decoders; *p != NULL; p = &(*p)->next) {
        if (*p == d) {
            *p = d->next;
            break;
        }
    }
    (*env)->DeleteWeakGlobalRef(env, d->owner);
    free(d->config);
    free(d->pcm);
    free_entries(d->grammars);
    free_entries(d->slots);
    free_entries(d->regex);
    free(d->userWords);
    free(d);
}

static jobject new_list(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static jstring utf8_string(JNIEnv *env, const unsigned char *bytes, size_t len) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) bytes);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, array, (*env)->NewStringUTF(env, "UTF-8"));
}

/* A ResultInfo for text; its n-best list holds the text alone with score 1. */
static jobject result_info(JNIEnv *env, jstring text, jboolean vadEnd, jboolean last) {
    jobject nbest = new_list(env);
    if ((*env)->GetStringLength(env, text) > 0) {
        jclass floatClass = (*env)->FindClass(env, "java/lang/Float");
        jobject score = (*env)->CallStaticObjectMethod(env, floatClass,
                (*env)->GetStaticMethodID(env, floatClass, "valueOf", "(F)Ljava/lang/Float;"), 1.0f);
        jclass entryClass = (*env)->FindClass(env, "java/util/AbstractMap$SimpleImmutableEntry");
        jobject entry = (*env)->NewObject(env, entryClass,
                (*env)->GetMethodID(env, entryClass, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V"),
                text, score);
        jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
        (*env)->CallBooleanMethod(env, nbest, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"),
                entry);
    }
    jclass cls = (*env)->FindClass(env, "com/xiaomi/offline/asrlib/ResultInfo");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;ZZLjava/util/List;Ljava/util/List;Ljava/util/List;)V");
    return (*env)->NewObject(env, cls, init, text, vadEnd, last, nbest, new_list(env), new_list(env));
}

static jobject decode(JNIEnv *env, Decoder *d, jboolean last) {
    unsigned char text[MAX_TEXT];
    int ended = 0;
    size_t len = d == NULL ? 0 : speech_decode(d->pcm, d->count, text, sizeof(text), &ended);
    return result_info(env, utf8_string(env, text, len), (jboolean) (ended || last), last);
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_Create(JNIEnv *env, jobject self,
                                                                             jstring config) {
    LOCKED;
    Decoder *old = find(env, self);
    if (old != NULL) {
        remove_decoder(env, old);
    }
    char *dir = copy_string(env, config);
    struct stat st;
    if (dir == NULL || stat(dir, &st) != 0 || !S_ISDIR(st.st_mode)) {
        free(dir);
        return -1;
    }
    Decoder *d = calloc(1, sizeof(Decoder));
    d->owner = (*env)->NewWeakGlobalRef(env, self);
    d->config = dir;
    d->next = g_decoders;
    g_decoders = d;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_SetRegexProcessor(JNIEnv *env,
        jobject self, jstring name, jstring config) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || name == NULL) {
        return -1;
    }
    char *key = copy_string(env, name);
    put(&d->regex, key, copy_string(env, config));
    free(key);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_EnableRegexProcessor(JNIEnv *env,
        jobject self) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || d->regex == NULL) {
        return -1;
    }
    d->regexEnabled = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_EnableUserWords(JNIEnv *env,
        jobject self, jstring lexicon) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL) {
        return -1;
    }
    free(d->userWords);
    d->userWords = copy_string(env, lexicon);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_Start(JNIEnv *env, jobject self) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || !d->loaded) {
        return -1;
    }
    d->started = 1;
    d->count = 0;
    d->hasPending = 0;
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_SendData(JNIEnv *env, jobject self,
        jbyteArray buffer, jint size) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || !d->started || buffer == NULL) {
        return decode(env, NULL, JNI_FALSE);
    }
    jsize available = (*env)->GetArrayLength(env, buffer);
    if (size > available) {
        size = available;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (d->count + (size_t) size / 2 + 1 > d->capacity) {
        d->capacity = (d->count + (size_t) size / 2 + 1) * 2;
        d->pcm = realloc(d->pcm, d->capacity * sizeof(short));
    }
    for (jint i = 0; i < size; i++) {
        unsigned char b = (unsigned char) bytes[i];
        if (d->hasPending) {
            d->pcm[d->count++] = (short) (d->pending | (b << 8));
            d->hasPending = 0;
        } else {
            d->pending = b;
            d->hasPending = 1;
        }
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return decode(env, d, JNI_FALSE);
}

JNIEXPORT jobject JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_Finish(JNIEnv *env, jobject self) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || !d->started) {
        return decode(env, NULL, JNI_TRUE);
    }
    jobject result = decode(env, d, JNI_TRUE);
    d->started = 0;
    d->count = 0;
    return result;
}

JNIEXPORT jobject JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_FinishWithoutDecodeFinal(JNIEnv *env,
        jobject self) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d != NULL) {
        d->started = 0;
        d->count = 0;
    }
    return decode(env, NULL, JNI_TRUE);
}

JNIEXPORT jboolean JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_Release(JNIEnv *env, jobject self) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL) {
        return JNI_FALSE;
    }
    remove_decoder(env, d);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_ReloadResource(JNIEnv *env, jobject self) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || access(d->config, R_OK) != 0) {
        return -1;
    }
    d->loaded = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_UnloadResource(JNIEnv *env, jobject self) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL) {
        return -1;
    }
    d->loaded = 0;
    return 0;
}

/* Enables a stored grammar or slot by its name. */
JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_EnableDomainGrammars(JNIEnv *env,
        jobject self, jstring path, jfloat weight) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || path == NULL) {
        return -1;
    }
    char *name = copy_string(env, path);
    int found = 0;
    Entry *lists[] = {d->grammars, d->slots};
    for (int l = 0; l < 2; l++) {
        Entry *e = get(lists[l], name);
        if (e != NULL) {
            e->enabled = 1;
            found = 1;
        }
    }
    /* the hot-word grammars are enabled together under one name */
    if (!found && strcmp(name, "default_hot_grammars") == 0 && d->grammars != NULL) {
        for (Entry *e = d->grammars; e != NULL; e = e->next) {
            e->enabled = 1;
        }
        found = 1;
    }
    free(name);
    return found ? 0 : -1;
}

/* 0: unknown domain, 1: grammar stored, 2: stored and enabled. */
JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_GetDomainGrammarState(JNIEnv *env,
        jobject self, jstring domain) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || domain == NULL) {
        return 0;
    }
    char *name = copy_string(env, domain);
    Entry *e = get(d->grammars, name);
    free(name);
    return e == NULL ? 0 : e->enabled ? 2 : 1;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_SetDomainGrammars(JNIEnv *env,
        jobject self, jstring domain, jstring path) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || domain == NULL || path == NULL) {
        return -1;
    }
    char *name = copy_string(env, domain);
    put(&d->grammars, name, copy_string(env, path))->enabled = 0;
    free(name);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_SetDomainGrammarSlots(JNIEnv *env,
        jobject self, jint domainType, jstring key, jstring value) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d == NULL || key == NULL) {
        return -1;
    }
    char *name = copy_string(env, key);
    put(&d->slots, name, copy_string(env, value))->enabled = 0;
    free(name);
    return 0;
}

JNIEXPORT void JNICALL Java_com_xiaomi_offline_asrlib_AsrJniInterface_SegmentSpeech(JNIEnv *env, jobject self,
        jboolean seg) {
    LOCKED;
    Decoder *d = find(env, self);
    if (d != NULL) {
        d->segment = seg;
    }
}
