/*
 * Stand-in for the app's missing native library libamrsmt: the JNI glue of com.norvono.audio.AMRCodec
 * over Debian's libopencore-amrnb. AMR-NB, 8 kHz 16-bit little-endian mono PCM, 160-sample frames,
 * frames in storage format (a header byte, then the packed bits).
 * amrEncode: pcmBufLen in samples, amrBufLen in bytes; returns the AMR bytes written (whole frames).
 * amrDecode: amrBufLen in bytes (one or more frames), pcmBufLen in bytes; returns the PCM samples written.
 */
#include <jni.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>

#define FRAME 160

static void *enc, *dec;
/* packed payload bytes by frame type (header byte not counted) */
static const int packed[16] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

JNIEXPORT void JNICALL Java_com_norvono_audio_AMRCodec_initialize(JNIEnv *env, jobject obj)
{
	enc = Encoder_Interface_init(0);
	dec = Decoder_Interface_init();
}

JNIEXPORT void JNICALL Java_com_norvono_audio_AMRCodec_destory(JNIEnv *env, jobject obj)
{
	Encoder_Interface_exit(enc);
	Decoder_Interface_exit(dec);
	enc = dec = NULL;
}

JNIEXPORT jint JNICALL Java_com_norvono_audio_AMRCodec_amrEncode(JNIEnv *env, jobject obj, jint mode,
		jbyteArray pcmBuf, jint pcmBufLen, jbyteArray amrBuf, jint amrBufLen)
{
	short pcm[FRAME];
	unsigned char out[32];
	int i, n, len = 0;

	for (i = 0; i + FRAME <= pcmBufLen && len + (int)sizeof(out) <= amrBufLen; i += FRAME) {
		(*env)->GetByteArrayRegion(env, pcmBuf, i * 2, sizeof(pcm), (jbyte *)pcm);
		n = Encoder_Interface_Encode(enc, (enum Mode)mode, pcm, out, 0);
		(*env)->SetByteArrayRegion(env, amrBuf, len, n, (jbyte *)out);
		len += n;
	}
	return len;
}

JNIEXPORT jint JNICALL Java_com_norvono_audio_AMRCodec_amrDecode(JNIEnv *env, jobject obj,
		jbyteArray amrBuf, jint amrBufLen, jbyteArray pcmBuf, jint pcmBufLen)
{
	unsigned char in[32];
	short pcm[FRAME];
	int pos = 0, n = 0, size;

	while (pos < amrBufLen && (n + FRAME) * 2 <= pcmBufLen) {
		(*env)->GetByteArrayRegion(env, amrBuf, pos, 1, (jbyte *)in);
		size = 1 + packed[(in[0] >> 3) & 0x0f];
		if (pos + size > amrBufLen)
			break;	/* truncated frame */
		(*env)->GetByteArrayRegion(env, amrBuf, pos + 1, size - 1, (jbyte *)in + 1);
		Decoder_Interface_Decode(dec, in, pcm, 0);
		(*env)->SetByteArrayRegion(env, pcmBuf, n * 2, sizeof(pcm), (jbyte *)pcm);
		pos += size;
		n += FRAME;
	}
	return n;
}
