/* The "endecrypt" JNI library behind common/FileEnDecrypt: a keyed byte stream transform.
 * The key stream is a xorshift64* generator seeded from an FNV-1a hash of the key (the uid);
 * encrypting adds the stream to each byte, decrypting subtracts it. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FIXED_KEY "photoplus"

typedef struct { unsigned long long s; int n; unsigned long long w; } stream;

static void stream_init(stream *st, const char *key) {
    unsigned long long h = 1469598103934665603ULL;
    for (const unsigned char *p = (const unsigned char *)key; *p; p++) { h ^= *p; h *= 1099511628211ULL; }
    st->s = h ? h : 0x9E3779B97F4A7C15ULL;
    st->n = 0;
}

static unsigned char stream_next(stream *st) {
    if (st->n == 0) {
        st->s ^= st->s >> 12; st->s ^= st->s << 25; st->s ^= st->s >> 27;
        st->w = st->s * 2685821657736338717ULL;
        st->n = 8;
    }
    st->n--;
    return (unsigned char)(st->w >> (st->n * 8));
}

static void transform(stream *st, unsigned char *b, size_t n, int dir) {
    for (size_t i = 0; i < n; i++) b[i] = (unsigned char)(b[i] + dir * stream_next(st));
}

/* Seeds st from the Java key string; a null key counts as "". */
static void stream_from(JNIEnv *env, stream *st, jstring key) {
    if (key == NULL) { stream_init(st, ""); return; }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    stream_init(st, k);
    (*env)->ReleaseStringUTFChars(env, key, k);
}

static jbyteArray bytes(JNIEnv *env, jbyteArray src, jstring uid, int dir) {
    if (src == NULL) return NULL;
    stream st;
    stream_from(env, &st, uid);
    jsize n = (*env)->GetArrayLength(env, src);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, src, NULL);
    transform(&st, (unsigned char *)b, (size_t)n, dir);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, src, b, JNI_ABORT);
    return out;
}

/* A string's UTF-16 units, transformed, written as hex (4 digits per unit). */
static jstring str_encrypt(JNIEnv *env, jstring src, stream *st) {
    if (src == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, src);
    const jchar *c = (*env)->GetStringChars(env, src, NULL);
    char *hex = malloc((size_t)n * 4 + 1);
    for (jsize i = 0; i < n; i++) {
        unsigned char u[2] = { (unsigned char)(c[i] >> 8), (unsigned char)c[i] };
        transform(st, u, 2, 1);
        sprintf(hex + i * 4, "%02x%02x", u[0], u[1]);
    }
    hex[n * 4] = 0;
    (*env)->ReleaseStringChars(env, src, c);
    jstring out = (*env)->NewStringUTF(env, hex);
    free(hex);
    return out;
}

static jstring str_decrypt(JNIEnv *env, jstring src, stream *st) {
    if (src == NULL) return NULL;
    const char *hex = (*env)->GetStringUTFChars(env, src, NULL);
    jsize n = (jsize)(strlen(hex) / 4);
    jchar *c = malloc(sizeof(jchar) * (size_t)(n ? n : 1));
    for (jsize i = 0; i < n; i++) {
        unsigned int a = 0, b = 0;
        sscanf(hex + i * 4, "%2x%2x", &a, &b);
        unsigned char u[2] = { (unsigned char)a, (unsigned char)b };
        transform(st, u, 2, -1);
        c[i] = (jchar)((u[0] << 8) | u[1]);
    }
    (*env)->ReleaseStringUTFChars(env, src, hex);
    jstring out = (*env)->NewString(env, c, n);
    free(c);
    return out;
}

/* Transforms the file at path in place; JNI_FALSE if it can't be opened, read or written. */
static jboolean file(JNIEnv *env, jstring path, jstring uid, int dir) {
    if (path == NULL) return JNI_FALSE;
    stream st;
    stream_from(env, &st, uid);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r+b");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return JNI_FALSE;
    unsigned char buf[65536];
    size_t n;
    int ok = 1;
    long pos = 0;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
        transform(&st, buf, n, dir);
        if (fseek(f, pos, SEEK_SET) != 0 || fwrite(buf, 1, n, f) != n) { ok = 0; break; }
        pos += (long)n;
        if (fseek(f, pos, SEEK_SET) != 0) { ok = 0; break; }
    }
    if (ferror(f)) ok = 0;
    if (fclose(f) != 0) ok = 0;
    return ok ? JNI_TRUE : JNI_FALSE;
}

#define FN(name) Java_com_brinedor_photoplus_common_FileEnDecrypt_##name

JNIEXPORT jstring JNICALL FN(encryptStr)(JNIEnv *env, jclass c, jstring src, jstring uid) {
    stream st; stream_from(env, &st, uid); return str_encrypt(env, src, &st);
}
JNIEXPORT jstring JNICALL FN(decryptStr)(JNIEnv *env, jclass c, jstring src, jstring uid) {
    stream st; stream_from(env, &st, uid); return str_decrypt(env, src, &st);
}
JNIEXPORT jstring JNICALL FN(encryptStr2)(JNIEnv *env, jclass c, jstring src) {
    stream st; stream_init(&st, FIXED_KEY); return str_encrypt(env, src, &st);
}
JNIEXPORT jbyteArray JNICALL FN(encryptByte)(JNIEnv *env, jclass c, jbyteArray src, jstring uid) {
    return bytes(env, src, uid, 1);
}
JNIEXPORT jbyteArray JNICALL FN(decryptByte)(JNIEnv *env, jclass c, jbyteArray src, jstring uid) {
    return bytes(env, src, uid, -1);
}
JNIEXPORT jboolean JNICALL FN(encryptVideo)(JNIEnv *env, jclass c, jstring path, jstring uid) {
    return file(env, path, uid, 1);
}
JNIEXPORT jboolean JNICALL FN(decryptVideo)(JNIEnv *env, jclass c, jstring path, jstring uid) {
    return file(env, path, uid, -1);
}
