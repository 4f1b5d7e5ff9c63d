/*
 * Declares the contract of a device camera for the engine: choosing and starting a preview size,
 * binding and refreshing a GL texture, locking and unlocking the preview frame buffer, and resume
 * and stop hooks.
 */
package com.netease.neox.media.camera;

/**
 * A device camera whose preview feeds a GL texture and an NV21 buffer for the engine.
 */
public interface IHWCamera
{
	boolean bindTexture(int texture_id);

	void close();

	int getFacing();

	int getIndex();

	int[] getPreviewSize();

	int getRotation();

	int[] getSupportedPreviewSizes();

	boolean isPreviewReady();

	byte[] lockBuffer();

	void onResume();

	void onStop();

	boolean setPreviewSize(int width, int height);

	boolean startPreview();

	void stopPreview();

	void unlockBuffer();

	void updateTexture();
}
