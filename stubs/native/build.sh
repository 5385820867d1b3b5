#!/bin/sh
# Builds the JNI stand-ins of stubs/native with the machine's gcc, under the names that the app's
# System.loadLibrary calls ask for. Called by the build: build.sh <java.home> <headers dir> <out dir>
set -e
here=$(dirname "$0")
jdk=$1; headers=$2; out=$3
mkdir -p "$out"
build() {
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -I"$headers" -o "$out/lib$2.so" "$here/$1" -lm -lpthread
}
build mi_asr.c mi_asr
build asr_support.c maize_asr
build asr_support.c mars
build asr_support.c mace
build tts_offline.c tts-offline
build mace_interpreter_jni.c mace_interpreter_jni
build native_free.c native_free
