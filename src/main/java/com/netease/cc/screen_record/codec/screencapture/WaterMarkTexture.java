/*
 * Holds a watermark bitmap, uploads it once as a GL texture, and computes a four-vertex quad in
 * normalized device coordinates that places it inside a video frame. setBitmap stores the image
 * size and placement options, and init supplies the target and render frame sizes. Each of them
 * recomputes the vertex buffer once both sides are known, so they can be called in either order.
 * The texture upload waits for updateTexture or getTextureId, which must run with a current GL
 * context, and the bitmap reference is dropped after the upload. Callers read the quad and the
 * vertically flipped texture coordinates through getRBVertex and getFBTexture.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.netease.cc.screen_record.codec.WaterMarkInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class WaterMarkTexture
{
    /**
     * -1 means no texture has been uploaded; getTextureId uses it to trigger a lazy upload, and
     * resetOpenGlData restores it after deleting the texture.
     */
    private int               mTextureId                  = -1;
    private FloatBuffer       mWaterMarkVerticesCoord     = null;
    private FloatBuffer       mWaterMarkTextureCoord      = null;

    private Bitmap mBitmap               = null;
    private int               mInputWidth                 = 0;
    private int               mInputHeight                = 0;
    private int               mTargetVideoWidth           = 0;
    private int               mTargetVideoHeight          = 0;
    private boolean           mExternalWaterMark          = false;
    private int               mWaterMarkWidth             = 0;
    /**
     * Pixel offsets from the chosen corner; a negative value in either one selects the default
     * external placement and the size that includes render scaling.
     */
    private int               mExternalWaterMarkOffsetLTX = -1;
    private int               mExternalWaterMarkOffsetLTY = -1;
    private WaterMarkInfo.LOCATION_BASE mExternalWaterMarkLB        = WaterMarkInfo.LOCATION_BASE.RIGHT_BOTTOM;

    private int               mRenderVideoWidth           = 0;
    private int               mRenderVideoHeight          = 0;
    /**
     * When true, the quad is scaled and anchored to the render size inside the target frame rather
     * than to the full target.
     */
    private boolean           mWaterMarkInCenterRegion    = true;

    public void init(int inTargetVideoWidth, int inTargetVideoHeight, int inRenderVideoWidth, int inRenderVideoHeight, boolean inWaterMarkInCenterRegion)
    {
        mTargetVideoWidth = inTargetVideoWidth;
        mTargetVideoHeight = inTargetVideoHeight;
        mRenderVideoWidth = inRenderVideoWidth;
        mRenderVideoHeight = inRenderVideoHeight;
        mWaterMarkInCenterRegion = inWaterMarkInCenterRegion;

        if(mWaterMarkVerticesCoord == null)
        {
            // One float per CUBE entry at 4 bytes each (Float.SIZE / 8), in native byte order as
            // GL expects for client-side arrays.
            mWaterMarkVerticesCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        if(mWaterMarkTextureCoord == null)
        {
            mWaterMarkTextureCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Texture coordinates are written once here; updateVertexArr never changes them, only
            // the vertex positions.
            mWaterMarkTextureCoord.put(CCVProgram.CCVideo_VerticalFlip_TextureCords).position(0);
        }
        // If setBitmap ran before init, the image size is already known, so the quad is recomputed
        // now with the new frame sizes.
        if(mInputWidth > 0 && mInputHeight > 0)
        {
            updateVertexArr(mInputWidth, mInputHeight);
        }
    }

    public int updateTexture()
    {
        // The upload comes first so the returned id is valid; with no pending bitmap it keeps the
        // current texture and only recomputes the quad.
        initTexture();
        updateVertexArr(mInputWidth, mInputHeight);
        return mTextureId;
    }

    public void initTexture()
    {
        if(mBitmap!=null)
        {
            // The bitmap reference is dropped after the upload but not recycled here, so a further
            // upload needs another setBitmap call.
            mTextureId = GlUtil.loadTexture(mBitmap, mTextureId, true);
            mBitmap = null;
        }
    }

    public int getTextureId()
    {
        // Uploads on first request; if no bitmap has been set, the id stays -1.
        if(mTextureId == -1)
        {
            updateTexture();
        }

        return mTextureId;
    }

    public void release()
    {
        if (mBitmap != null)
        {
            if (!mBitmap.isRecycled())
            {
                mBitmap.recycle();
            }

            mBitmap = null;
        }

        // The texture deletion is a GL call, so release needs the GL context current just as the
        // upload does.
        resetOpenGlData();
    }

    public void resetOpenGlData()
    {
        if(mTextureId != -1)
        {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }

        // Nulling the buffers makes init or updateVertexArr allocate fresh ones; until then
        // getRBVertex and getFBTexture return null.
        mWaterMarkVerticesCoord = null;
        mWaterMarkTextureCoord = null;

    }

    public void setExternalWaterMark(boolean enable)
    {
        mExternalWaterMark = enable;
    }

    public void setBitmap(Bitmap bitmap, int waterMarkWidth, int waterMarkOffsetLTX, int waterMarkOffsetLTY, WaterMarkInfo.LOCATION_BASE waterMarkLB)
    {
        if(bitmap != null)
        {
            // The input size is kept after the upload drops this bitmap, so later init calls can
            // still place the quad.
            mBitmap = Bitmap.createBitmap(bitmap);
            mInputWidth = mBitmap.getWidth();
            mInputHeight = mBitmap.getHeight();
            mWaterMarkWidth = waterMarkWidth;
            mExternalWaterMarkOffsetLTX = waterMarkOffsetLTX;
            mExternalWaterMarkOffsetLTY = waterMarkOffsetLTY;
            mExternalWaterMarkLB = waterMarkLB;
            // Has no effect until init has supplied positive target and render sizes.
            updateVertexArr(mInputWidth, mInputHeight);
        }
    }

    public FloatBuffer getFBTexture()
    {
        return mWaterMarkTextureCoord;
    }

    public FloatBuffer getRBVertex()
    {
        return mWaterMarkVerticesCoord;
    }

    private void updateVertexArr(int inputWidth, int inputHeight)
    {
        // Every size must be positive before any division; otherwise the vertex buffer keeps its
        // previous contents.
        boolean done = mRenderVideoHeight > 0 && mRenderVideoWidth > 0 && mTargetVideoHeight > 0 && mTargetVideoWidth > 0;
        float wx = 1.0f;

        if (done && inputWidth > 0 && inputHeight > 0)
        {
            // In external mode, wx shrinks the quad to waterMarkWidth pixels wide, and the same
            // factor scales the height to keep the aspect ratio; e.g. 100 over a 200-pixel bitmap
            // gives 0.5. A width at or above the bitmap width leaves it at 1.
            if (mWaterMarkWidth > 0 && mWaterMarkWidth < inputWidth)
            {
                wx = (float)mWaterMarkWidth / (float) inputWidth;
            }
            float x = 0;
            float y = 0;

            //width>height
            if (mTargetVideoWidth > mTargetVideoHeight)
            {
                // x and y are the NDC size of one target pixel, since NDC spans 2 units per axis:
                // for 1280x720, y = 2/720 and x = 720 * (2/720) / 1280 = 2/1280.
                y = 2.0f / mTargetVideoHeight;
                x = mTargetVideoHeight * y / mTargetVideoWidth;
            }
            else
            {
                // When the frame is not wider than tall, both factors come from the height: for
                // 720x1280, x = 2/1280 and y = 720 * x / 1280.
                x = 2.0f / mTargetVideoHeight;
                y = mTargetVideoWidth * x / mTargetVideoHeight;
            }

            float ratio = 1.0f;

            if (mWaterMarkInCenterRegion)
            {
                // Only one axis sets the scale; e.g. a target 1280 wide rendered 960 wide gives
                // ratio 0.75, which shrinks the per-pixel sizes.
                if (mTargetVideoWidth > mRenderVideoWidth)
                {
                    // 宽度适配，水印的绘制都按宽度计算
                    ratio = (float) mRenderVideoWidth / (float) mTargetVideoWidth;
                }
                else
                {
                    ratio = (float) mRenderVideoHeight / (float) mTargetVideoHeight;
                }
                x *= ratio;
                y *= ratio;
            }
            // Quad width and height in NDC before wx scaling: bitmap pixels times the per-pixel
            // size.
            float waterMarkOffsetRight = (float) inputWidth * x;
            float waterMarkOffsetBottom = (float) inputHeight * y;

            if(mExternalWaterMarkOffsetLTX >= 0 && mExternalWaterMarkOffsetLTY >= 0)
            {
                // With explicit offsets, the size ignores the center-region ratio and uses the
                // plain target-pixel size.
                waterMarkOffsetRight = ((float)inputWidth)*2/mTargetVideoWidth;
                waterMarkOffsetBottom = ((float)inputHeight)*2/mTargetVideoHeight;
            }

            // ratioX and ratioY are the half-extents of the region the quad is anchored to; at
            // most one of them is reduced, and height takes precedence.
            float ratioX = 1.0f;
            float ratioY = 1.0f;
            if (mWaterMarkInCenterRegion)
            {
                if (mTargetVideoHeight > mRenderVideoHeight)
                {
                    // 高度适配，水印的绘制都按高度计算
                    ratioY = (float) mRenderVideoHeight / (float) mTargetVideoHeight;
                }
                else if (mTargetVideoWidth > mRenderVideoWidth)
                {
                    ratioX = (float) mRenderVideoWidth / (float) mTargetVideoWidth;
                }
            }

            // A 50-pixel margin in the same per-pixel units, used only by the built-in placement.
            float rightBottomOffsetX = 50 * x;
            float rightBottomOffsetY = 50 * y;
            float left = 0;
            float bottom= 0;

            if (!mExternalWaterMark)
            {
                // Built-in placement puts the full-size quad against the positive-X, positive-Y
                // corner of the region, inset by the margin.
                left = ratioX - rightBottomOffsetX - waterMarkOffsetRight;
                bottom = ratioY - rightBottomOffsetY - waterMarkOffsetBottom;
            }
            else
            {
                if(mExternalWaterMarkOffsetLTX < 0 || mExternalWaterMarkOffsetLTY < 0)
                {
                    // Without offsets, the external mark sits flush with the positive-X edge and
                    // 25 pixels in from the negative-Y edge.
                    left = ratioX - waterMarkOffsetRight*wx;
                    bottom = -ratioY + 25 * y;
                }
                else
                {
                    switch (mExternalWaterMarkLB)
                    {
                        case LEFT_BOTTOM:
                            // Pixel offsets become NDC through 2 / target size and are measured
                            // inward from the named corner; on positive-side edges the scaled quad
                            // size is also subtracted, so the quad's far edge lands at the offset.
                            left = -ratioX + ((float)mExternalWaterMarkOffsetLTX)*2/mTargetVideoWidth;
                            bottom = -ratioY + ((float) mExternalWaterMarkOffsetLTY )*2/mTargetVideoHeight;
                            break;
                        case RIGHT_TOP:
                            left = ratioX - ((float)mExternalWaterMarkOffsetLTX)*2/mTargetVideoWidth - waterMarkOffsetRight*wx;
                            bottom = ratioY - ((float) mExternalWaterMarkOffsetLTY )*2/mTargetVideoHeight - waterMarkOffsetBottom*wx;
                            break;
                        case RIGHT_BOTTOM:
                            left = ratioX - ((float)mExternalWaterMarkOffsetLTX)*2/mTargetVideoWidth - waterMarkOffsetRight*wx;
                            bottom = -ratioY + ((float) mExternalWaterMarkOffsetLTY )*2/mTargetVideoHeight;
                            break;
                        case LEFT_TOP:
                            left = -ratioX + ((float)mExternalWaterMarkOffsetLTX)*2/mTargetVideoWidth;
                            bottom = ratioY - ((float) mExternalWaterMarkOffsetLTY )*2/mTargetVideoHeight - waterMarkOffsetBottom*wx;
                            break;
                        default:
                            // Any other value is placed as RIGHT_BOTTOM.
                            left = ratioX - ((float)mExternalWaterMarkOffsetLTX)*2/mTargetVideoWidth - waterMarkOffsetRight*wx;
                            bottom = -ratioY + ((float) mExternalWaterMarkOffsetLTY )*2/mTargetVideoHeight;
                            break;
                    }
                }
            }

            // Two floats per vertex in the order bottom-left, bottom-right, top-left, top-right.
            float cube[] = new float[]{
                    left, bottom,
                    left + waterMarkOffsetRight * wx, bottom,
                    left, bottom + waterMarkOffsetBottom*wx,
                    left + waterMarkOffsetRight * wx, bottom + waterMarkOffsetBottom*wx};
            // resetOpenGlData may have nulled the buffers, so they are reallocated here exactly as
            // in init.
            if(mWaterMarkVerticesCoord == null)
            {
                mWaterMarkVerticesCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
            }
            if(mWaterMarkTextureCoord == null)
            {
                mWaterMarkTextureCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
                mWaterMarkTextureCoord.put(CCVProgram.CCVideo_VerticalFlip_TextureCords).position(0);
            }
            // Position is reset to 0 so the quad is read from its start.
            mWaterMarkVerticesCoord.put(cube).position(0);
        }
    }
}
