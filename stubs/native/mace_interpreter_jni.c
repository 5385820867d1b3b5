/*
 * Stand-in for the native library libmace_interpreter_jni, reached through
 * com.xiaomi.mace.MaceNativeInterpreterWrapper. An interpreter remembers the input and output
 * node names, shapes, data types and formats set on it; init checks that the graph file can be
 * read; run returns one float array per output node, of that node's shape, computed from the
 * inputs: the mean of each input, summed with its position as weight, scaled per output position
 * and made a softmax over each node's last dimension. No real model.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "com_xiaomi_mace_MaceNativeInterpreterWrapper.h"

#define MAX_NODES 16
#define MAX_DIMS 8

typedef struct {
    int count;
    char *names;
    int dims[MAX_NODES];
    long shape[MAX_NODES][MAX_DIMS];
    char *dataTypes;
    char *dataFormats;
} Nodes;

typedef struct {
    Nodes io[2]; /* 0: outputs, 1: inputs */
    int runtimeType;
    int numThreads;
    char *storagePath;
    int ready;
} Interpreter;

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static Nodes *nodes(jlong handle, jint type) {
    Interpreter *interpreter = (Interpreter *) (intptr_t) handle;
    return interpreter == NULL ? NULL : &interpreter->io[type == 1 ? 1 : 0];
}

static long element_count(const Nodes *n, int node) {
    long total = 1;
    for (int i = 0; i < n->dims[node]; i++) {
        total *= n->shape[node][i];
    }
    return total;
}

JNIEXPORT void JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_delete(JNIEnv *env, jclass cls,
        jlong handle) {
    Interpreter *interpreter = (Interpreter *) (intptr_t) handle;
    if (interpreter == NULL) {
        return;
    }
    for (int t = 0; t < 2; t++) {
        free(interpreter->io[t].names);
        free(interpreter->io[t].dataTypes);
        free(interpreter->io[t].dataFormats);
    }
    free(interpreter->storagePath);
    free(interpreter);
}

JNIEXPORT jlong JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_createInterpreter(JNIEnv *env,
        jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Interpreter));
}

/* 0 when the graph file can be read and every node has a shape, else 1. */
JNIEXPORT jint JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_init(JNIEnv *env, jclass cls,
        jlong handle, jstring graphFile, jstring weightFile) {
    Interpreter *interpreter = (Interpreter *) (intptr_t) handle;
    char *graph = copy_string(env, graphFile);
    int ok = interpreter != NULL && graph != NULL && access(graph, R_OK) == 0
            && interpreter->io[0].count > 0 && interpreter->io[1].count > 0;
    free(graph);
    if (ok) {
        interpreter->ready = 1;
    }
    return ok ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_setIONodeDataFormats(JNIEnv *env,
        jclass cls, jlong handle, jint type, jstring format) {
    Nodes *n = nodes(handle, type);
    if (n != NULL) {
        free(n->dataFormats);
        n->dataFormats = copy_string(env, format);
    }
}

JNIEXPORT void JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_setIONodeDataTypes(JNIEnv *env,
        jclass cls, jlong handle, jint type, jstring dataType) {
    Nodes *n = nodes(handle, type);
    if (n != NULL) {
        free(n->dataTypes);
        n->dataTypes = copy_string(env, dataType);
    }
}

JNIEXPORT void JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_setIONodeNames(JNIEnv *env,
        jclass cls, jlong handle, jint type, jstring ioNames) {
    Nodes *n = nodes(handle, type);
    if (n != NULL) {
        free(n->names);
        n->names = copy_string(env, ioNames);
    }
}

/* Shapes are "1,500,128:1,20": nodes split by ':', dimensions by ','. */
JNIEXPORT void JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_setIONodeShapes(JNIEnv *env,
        jclass cls, jlong handle, jint type, jstring shapes) {
    Nodes *n = nodes(handle, type);
    char *text = copy_string(env, shapes);
    if (n == NULL || text == NULL) {
        free(text);
        return;
    }
    n->count = 0;
    char *nodeSave = NULL;
    for (char *node = strtok_r(text, ":", &nodeSave); node != NULL && n->count < MAX_NODES;
         node = strtok_r(NULL, ":", &nodeSave)) {
        int dims = 0;
        char *dimSave = NULL;
        for (char *dim = strtok_r(node, ",", &dimSave); dim != NULL && dims < MAX_DIMS;
             dim = strtok_r(NULL, ",", &dimSave)) {
            n->shape[n->count][dims++] = atol(dim);
        }
        n->dims[n->count++] = dims;
    }
    free(text);
}

JNIEXPORT jint JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_setMaceConfig(JNIEnv *env, jclass cls,
        jlong handle, jint runtimeType, jint numThreads, jint cpuAffinityPolicy, jint gpuPerfHint,
        jint gpuPriorityHint) {
    Interpreter *interpreter = (Interpreter *) (intptr_t) handle;
    if (interpreter == NULL) {
        return 1;
    }
    interpreter->runtimeType = runtimeType;
    interpreter->numThreads = numThreads;
    return 0;
}

JNIEXPORT void JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_setGPUContext(JNIEnv *env, jclass cls,
        jlong handle, jstring storagePath, jstring openclCacheFullPath, jint openclCacheReusePolicy) {
    Interpreter *interpreter = (Interpreter *) (intptr_t) handle;
    if (interpreter != NULL) {
        free(interpreter->storagePath);
        interpreter->storagePath = copy_string(env, storagePath);
    }
}

/* Mean of one input array (float[] or int[]); 0 for anything else. */
static double input_mean(JNIEnv *env, jobject input) {
    if (input == NULL) {
        return 0;
    }
    double sum = 0;
    jsize len = 0;
    if ((*env)->IsInstanceOf(env, input, (*env)->FindClass(env, "[F"))) {
        len = (*env)->GetArrayLength(env, input);
        jfloat *values = (*env)->GetFloatArrayElements(env, input, NULL);
        for (jsize i = 0; i < len; i++) {
            sum += values[i];
        }
        (*env)->ReleaseFloatArrayElements(env, input, values, JNI_ABORT);
    } else if ((*env)->IsInstanceOf(env, input, (*env)->FindClass(env, "[I"))) {
        len = (*env)->GetArrayLength(env, input);
        jint *values = (*env)->GetIntArrayElements(env, input, NULL);
        for (jsize i = 0; i < len; i++) {
            sum += values[i];
        }
        (*env)->ReleaseIntArrayElements(env, input, values, JNI_ABORT);
    }
    return len == 0 ? 0 : sum / len;
}

JNIEXPORT jobjectArray JNICALL Java_com_xiaomi_mace_MaceNativeInterpreterWrapper_run(JNIEnv *env, jclass cls,
        jlong handle, jobjectArray inputs) {
    Interpreter *interpreter = (Interpreter *) (intptr_t) handle;
    if (interpreter == NULL || !interpreter->ready) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                "interpreter not initialised");
        return NULL;
    }
    jsize inputCount = inputs == NULL ? 0 : (*env)->GetArrayLength(env, inputs);
    if (inputCount != interpreter->io[1].count) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                "input count does not match the input nodes");
        return NULL;
    }
    double h = 0;
    for (jsize i = 0; i < inputCount; i++) {
        jobject input = (*env)->GetObjectArrayElement(env, inputs, i);
        h += (i + 1) * tanh(input_mean(env, input));
        (*env)->DeleteLocalRef(env, input);
    }
    Nodes *out = &interpreter->io[0];
    jobjectArray result = (*env)->NewObjectArray(env, out->count, (*env)->FindClass(env, "[F"), NULL);
    for (int node = 0; node < out->count; node++) {
        long total = element_count(out, node);
        long last = out->dims[node] > 0 ? out->shape[node][out->dims[node] - 1] : 1;
        if (last <= 0) {
            last = 1;
        }
        float *values = malloc(sizeof(float) * (total > 0 ? total : 1));
        for (long start = 0; start < total; start += last) {
            double norm = 0;
            for (long j = 0; j < last && start + j < total; j++) {
                values[start + j] = (float) exp(h * (j % 2 == 0 ? -1 : 1) / (1 + j / 2 + start / last));
                norm += values[start + j];
            }
            for (long j = 0; j < last && start + j < total; j++) {
                values[start + j] = (float) (values[start + j] / norm);
            }
        }
        jfloatArray array = (*env)->NewFloatArray(env, (jsize) total);
        (*env)->SetFloatArrayRegion(env, array, 0, (jsize) total, values);
        (*env)->SetObjectArrayElement(env, result, node, array);
        (*env)->DeleteLocalRef(env, array);
        free(values);
    }
    return result;
}
