/*
 * Stand-in for the app's missing native URL signer liburlsign (loaded by com.tormelin.common.UrlSign).
 * getNativeData(params, context) returns the query string with its signature appended:
 *   <params>&sign=<16 hex digits of FNV-1a 64 over the params bytes (UTF-8)>
 * The content server stand-in (stubs/contentserver) checks the same signature.
 * Built for the machine it runs on by build.sh (called from the pom's generate-sources).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static unsigned long long fnv1a64(const char *s, size_t n) {
    unsigned long long h = 0xcbf29ce484222325ULL;
    size_t i;
    for (i = 0; i < n; i++) {
        h ^= (unsigned char) s[i];
        h *= 0x100000001b3ULL;
    }
    return h;
}

JNIEXPORT jstring JNICALL Java_com_tormelin_common_UrlSign_getNativeData(JNIEnv *env, jclass cls, jstring param, jobject context) {
    const char *p;
    size_t n;
    char *out;
    jstring result;
    if (param == NULL) {
        return NULL;
    }
    p = (*env)->GetStringUTFChars(env, param, NULL);
    if (p == NULL) {
        return NULL;
    }
    n = strlen(p);
    out = (char *) malloc(n + 32);
    if (out == NULL) {
        (*env)->ReleaseStringUTFChars(env, param, p);
        return NULL;
    }
    snprintf(out, n + 32, "%s&sign=%016llx", p, fnv1a64(p, n));
    (*env)->ReleaseStringUTFChars(env, param, p);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
