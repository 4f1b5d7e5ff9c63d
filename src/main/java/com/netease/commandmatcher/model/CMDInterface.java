/*
 * Wraps a native command-matching library that is loaded once when the class is first initialized.
 * Each public method forwards to a native counterpart of the same name plus JNI. Audio reaches the
 * decoder either as raw bytes, converted to 16-bit samples, or as ready samples, always with its
 * sample count. Recognize returns the native int result.
 */
package com.netease.commandmatcher.model;

public class CMDInterface {
    static {

        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError
        // before any method can run.
        System.loadLibrary("command-matcher-lib");
    }

    public native void SetOption(int _model_type, int _mode, float sensitive1, float sensitive2, float _vad_gap);

    public boolean InitDecoder(byte[] _model, byte[] _pid, byte[] _dict) throws Exception {
        return InitDecoderJNI(_model, _pid, _dict);
    }

    public native boolean InitDecoderJNI(byte[] _model, byte[] _pid, byte[] _dict) throws Exception;

    /** Converts little-endian 16-bit PCM bytes to samples and passes them to the decoder. */
    public void SetVoiceAndCompute(byte[] captureBuffer) {
        short[] audioBuffer = null;
        int CaptureLen = 0;
        // Two bytes make one sample, so a trailing odd byte is dropped: 5 bytes give 2 samples.
        audioBuffer = new short[captureBuffer.length / 2];
        for (int i = 0; i < captureBuffer.length / 2; i++) {
            // The low byte is masked so it is not sign-extended, and the high byte keeps its sign;
            // bytes 0x34, 0x12 give 0x1234, and 0xFF, 0xFF give -1.
            audioBuffer[i] = (short) (((captureBuffer[i * 2 + 1] << 8) | (captureBuffer[i * 2] & 0xff)));
        }
        CaptureLen = captureBuffer.length / 2;

        SetVoiceAndComputeJNI(audioBuffer, CaptureLen);
    }

    public void SetVoiceAndCompute(short[] captureBuffer) {
        // The whole array is passed as one frame.
        SetVoiceAndComputeJNI(captureBuffer, captureBuffer.length);
    }

    public native void SetVoiceAndComputeJNI(short[] captureBuffer, int frame_len);

    public int Recognize() {
        return RecognizeJNI();
    }

    public native int RecognizeJNI();

    public void StopDecoder() {
        StopDecoderJNI();
    }

    public native void StopDecoderJNI();

    public boolean IsInit() {
        return IsInitJNI();
    }

    public native boolean IsInitJNI();

    public void Delete(int id) {
        DeleteJNI(id);
    }

    public native void DeleteJNI(int id);

    public byte[] Register(int id) {
        return RegisterJNI(id);
    }

    public native byte[] RegisterJNI(int id);
}
