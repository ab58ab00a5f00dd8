/*
 * REPLACEMENT for the app's native "Encrypt" library, whose original cannot be had. It implements
 * EncryptUtil's two native methods as one keyed symmetric transform: each byte is XORed with a
 * keystream (xorshift seeded from KEY), so decrypt(encrypt(x)) == x and the wire bytes are not the
 * plain XML. The cloud replacement (stubs/server) goes through the same library.
 */
#include <jni.h>
#include <stdlib.h>

static const char KEY[] = "syrerex-cloud-stub";

static jbyteArray transform(JNIEnv *env, jbyteArray input)
{
	if (input == NULL)
		return NULL;
	jsize n = (*env)->GetArrayLength(env, input);
	jbyte *data = (*env)->GetByteArrayElements(env, input, NULL);
	jbyte *out = malloc(n > 0 ? n : 1);
	unsigned int state = 2166136261u;
	for (const char *k = KEY; *k; k++)
		state = (state ^ (unsigned char) *k) * 16777619u;
	for (jsize i = 0; i < n; i++) {
		state ^= state << 13;
		state ^= state >> 17;
		state ^= state << 5;
		out[i] = data[i] ^ (jbyte) (state & 0xff);
	}
	(*env)->ReleaseByteArrayElements(env, input, data, JNI_ABORT);
	jbyteArray result = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, result, 0, n, out);
	free(out);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_talnelix_syrerex_encrypt_EncryptUtil_encrypt(JNIEnv *env, jclass cls,
		jbyteArray input, jboolean flag, jobject context)
{
	return transform(env, input);
}

JNIEXPORT jbyteArray JNICALL Java_com_talnelix_syrerex_encrypt_EncryptUtil_decrypt(JNIEnv *env, jclass cls,
		jbyteArray input, jboolean flag, jobject context)
{
	return transform(env, input);
}
