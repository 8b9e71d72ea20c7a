/*
 * Stand-in for the native library "coding" that org.valrito.coding loads. The real library holds
 * the app's ciphers, book-text keys and derived passwords, and can't be had. This one refuses
 * everything: it gives no cipher and decodes or derives nothing, so callers take their own
 * failure paths.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_org_valrito_coding_cipher(JNIEnv *env, jobject self, jint mode) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_org_valrito_coding_getExtra(JNIEnv *env, jobject self, jbyteArray data,
                                                              jobject context) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_org_valrito_coding_pdfpass(JNIEnv *env, jobject self, jstring data,
                                                          jobject context) {
    return NULL;
}
