/*
 * Computes a centered crop rectangle that cuts a frame of the given size to a target aspect ratio.
 * When the source is wider it keeps the full height, and when it is taller it keeps the full
 * width.
 */
package com.netease.gl.glidentify.video.utils;

import android.graphics.Rect;

import com.netease.gl.glidentify.video.cameraview.AspectRatio;
import com.netease.gl.glidentify.video.cameraview.Size;

public class CropHelper
{

	public static Rect computeCrop(Size targetSize,
			AspectRatio targetAspectRatio)
	{
		final int w = targetSize.getWidth();
		final int h = targetSize.getHeight();
		final Rect cropRect;
		if (targetAspectRatio.matches(targetSize))
		{
			// Keep the same
			cropRect = new Rect(0, 0, w, h);
		} else
		{
			int cropX = 0;
			int cropY = 0;
			int cropW = w;
			int cropH = h;
			final AspectRatio srcRatio = AspectRatio.of(w, h);
			if (srcRatio.toFloat() > targetAspectRatio.toFloat())
			{
				// source is wider: keep full height, crop width
				cropW = (int) (h * targetAspectRatio.toFloat());
				// Example: 1920x1080 cropped to 4:3 gives cropW 1440 and cropX 240, so the rect is
				// (240, 0, 1680, 1080). Integer division drops an odd leftover pixel.
				cropX = (w - cropW) / 2;
			} else
			{
				// source is taller: keep full width, crop height
				cropH = (int) (w / targetAspectRatio.toFloat());
				cropY = (h - cropH) / 2;
			}
			cropRect = new Rect(cropX, cropY, cropX + cropW, cropY + cropH);
		}

		return cropRect;
	}

}
