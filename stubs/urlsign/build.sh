#!/bin/bash
# Builds stubs/urlsign/urlsign.c into <out dir>/liburlsign.so for this machine.
# usage: build.sh <java.home> <out dir>
set -e
JH=$1; OUT=$2
[ -f "$JH/include/jni.h" ] || JH=$(dirname "$JH")
mkdir -p "$OUT"
SRC=$(dirname "$0")/urlsign.c
if [ ! -f "$OUT/liburlsign.so" ] || [ "$SRC" -nt "$OUT/liburlsign.so" ]; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$SRC" -o "$OUT/liburlsign.so"
fi
