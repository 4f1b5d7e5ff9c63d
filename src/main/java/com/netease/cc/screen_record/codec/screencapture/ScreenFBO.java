/*
 * Draws an external OES texture as a full-viewport quad, either into a private RGBA texture
 * attached to a framebuffer object or straight into the default framebuffer, optionally passing
 * each pixel through a colour lookup-table image mixed by an intensity. init compiles the program
 * and fills direct vertex and texture-coordinate buffers, and the renderToTexture overloads call
 * it lazily before drawing. setRecordRect crops the source by rewriting the texture coordinates,
 * which the next render uploads once. captureFrame reads the framebuffer texture back as a
 * vertically flipped, scaled Bitmap. resetOpenGLData frees the GL objects but keeps the size and
 * crop, so the next render rebuilds everything; every GL call here assumes a current GL context on
 * the calling thread.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.netease.cc.screen_record.codec.encoder.Rotation;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteFramebuffers;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glFramebufferTexture2D;
import static android.opengl.GLES20.glGenFramebuffers;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glTexImage2D;
import static android.opengl.GLES20.glTexParameterf;

public class ScreenFBO extends BaseFBO {

    private static final String TAG = "[CCR]-" + "SFB";

    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f,   // 3 top right
    };

    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };


    ScreenFBO(int width, int height){
        super(width, height);
    }


    /**
     * Passes clip-space positions through unchanged and multiplies texture coordinates by
     * textureTransform, which both render methods set to identity, so the cropped coordinates
     * reach the fragment shader as they are.
     */
    private final String mVertexShader = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "\t   textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";

    /**
     * Plain pass-through sampler for the external OES texture, used when init is called with the
     * LUT flag off.
     */
    private final String mFragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    //lut滤镜的处理
    private final String mLutFragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "     vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\t\tfloat blueColor = textureColor.b * 63.0;\n" +
            "\t\tvec2 quad1;\n" +
            "\t\tquad1.y = floor(floor(blueColor) / 8.0);\n" +
            "\t\tquad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "\t\tvec2 quad2;\n" +
            "\t\tquad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "\t\tquad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "\t\tvec2 texPos1;\n" +
            "\t\ttexPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "\t\ttexPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "\t\tvec2 texPos2;\n" +
            "\t\ttexPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "\t\ttexPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "\t\tvec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "\t\tvec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "\t\tvec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "\t\tgl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n" +
            "}";

    /**
     * Attribute and uniform locations looked up from mGLProgId in init; they are only valid for
     * the program that was current when init ran.
     */
    protected int maPositionHandle;
    protected int maTextureHandle;
    private int mTextureTransformMatrixLocation;//矩阵的id
    protected int mExternalOESTexture;
    protected int mGlLutTexture;
    protected int mIntensity;

    /**
     * Guards the one-time setup in init; resetOpenGLData clears it so the next render compiles a
     * fresh program.
     */
    private boolean mIsInitialized = false;

    /**
     * One-element arrays for the framebuffer and its colour texture; null means no framebuffer
     * exists, and both are created and deleted together.
     */
    private int[] mFrameBuffers = null;
    private int[] mTextureIds = null;

    private int mGLProgId = 0;

    /**
     * Direct, native-order float buffers, as glVertexAttribPointer needs for client-side arrays;
     * each holds four x,y pairs for the triangle strip.
     */
    protected FloatBuffer mFBVertex = null;
    protected FloatBuffer mFBTexture = null;

    //图像的矩阵数组
    private float[] mTextureArr = null;
    /**
     * Uncropped texture coordinates from TextureRotationUtil, whose entries are expected to be
     * only 0 or 1 so updateTextureArray can map them onto the crop rectangle.
     */
    private float[] mBaseTextureArr = null;
    /**
     * Crop rectangle in normalized texture coordinates, kept as a private copy; it survives
     * resetOpenGLData and is reapplied when init runs again.
     */
    private RectF mRecordRect = null;
    /**
     * Chooses which fragment shader init compiles; it only takes effect while the program is not
     * yet built.
     */
    private boolean mIsLut = false;

    /**
     * Binds nothing when no framebuffer exists, so callers must check mFrameBuffers themselves if
     * they need the offscreen target.
     */
    private void BindFrameBuffer() {
        if (mFrameBuffers != null) {
            glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffers[0]);
        }
    }

    /**
     * Rebuilds the framebuffer only when it is missing or its size changed; the render methods
     * pass the current output size, so from there it only fills a missing framebuffer.
     */
    private void initFrameBuffer(int width, int height) {
        if (mFrameBuffers != null && (mOutputWidth != width || mOutputHeight != height)) {
            destroyFramebuffers();
        }
        if (mFrameBuffers == null) {
            mOutputWidth = width;
            mOutputHeight = height;
            mFrameBuffers = new int[1];
            mTextureIds = new int[1];
            glGenFramebuffers(1, mFrameBuffers, 0);
            glGenTextures(1, mTextureIds, 0);
            glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
            //为纹理分配内存
            glTexImage2D(GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // Linear filtering with clamp-to-edge keeps the texture complete without mipmaps,
            // which is required for a non-power-of-two render target.
            glTexParameterf(GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Attaches the texture as colour attachment 0, so everything drawn while this
            // framebuffer is bound lands in mTextureIds[0].
            glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffers[0]);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mTextureIds[0], 0);
            // Unbinding leaves the default framebuffer current, so setup does not redirect
            // whatever the caller draws next.
            glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * 通过裁剪区域计算并更新纹理坐标
     */
    private float[] updateTextureArray() {
        // Maps each base coordinate onto the crop: even indices are u, odd are v, with 0 becoming
        // left/top and anything else right/bottom. Example: rect (left 0.25, top 0.1, right 0.75,
        // bottom 0.9) turns a base pair (0, 1) into (0.25, 0.9). The result is stored in
        // mTextureArr so the next render uploads it; without a rect or base array it returns the
        // base array and leaves mTextureArr untouched.
        if (mRecordRect != null && mBaseTextureArr != null) {
            mTextureArr = new float[8];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mBaseTextureArr.length; i++) {
                if (i % 2 == 0) {
                    mTextureArr[i] = mBaseTextureArr[i] == 0.0f ? mRecordRect.left : mRecordRect.left + mRecordRect.width();
                } else {
                    mTextureArr[i] = mBaseTextureArr[i] == 0.0f ? mRecordRect.top : mRecordRect.top + mRecordRect.height();
                }
                sb.append(mTextureArr[i]).append(" ");
            }
            Log.i(TAG, "[rect] update Texture Arr " + sb.toString());
            return mTextureArr;
        }
        return mBaseTextureArr;
    }


    /**
     * Reads the offscreen framebuffer into a Bitmap scaled by mScale; 0.5 on a 1080x1920 output
     * yields 540x960.
     */
    @Override
    public Bitmap captureFrame(float mScale) {


        int width = mOutputWidth;
        int height = mOutputHeight;

        // Sizes are -1 after destroyFramebuffers, so a capture after teardown returns null instead
        // of allocating.
        if (width <= 0 || height <= 0) {
            return null;
        }

        BindFrameBuffer();

        // One int per pixel holds the four RGBA bytes glReadPixels writes.
        final int mCapturePixelSize = width * height;
        IntBuffer mBitmapBuffer = IntBuffer.allocate(mCapturePixelSize);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mBitmapBuffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 bitmaps store their bytes in R, G, B, A order in memory, so the raw GL bytes
        // copy across without swizzling.
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(mBitmapBuffer.array()));

        glBindFramebuffer(GL_FRAMEBUFFER, 0);

        if (bitmap != null) {
            //像素的顺序不一致 必须翻转
            Matrix m = new Matrix();
            // glReadPixels returns rows bottom-up, so the negative y scale flips the image upright
            // while scaling both axes by mScale.
            m.postScale(mScale, -mScale); //镜像垂直翻转
            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            bitmap.recycle();
            return temp;
        }

        return null;
    }

    /**
     * Frees the texture and framebuffer and marks the size as -1; resetOpenGLData restores the
     * size afterwards so a later render can recreate them.
     */
    @Override
    public void destroyFramebuffers() {
        if (mTextureIds != null) {
            glDeleteTextures(1, mTextureIds, 0);
            mTextureIds = null;
        }
        if (mFrameBuffers != null) {
            glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        mOutputWidth = -1;
        mOutputHeight = -1;
    }

    /**
     * Returns -1 while no framebuffer texture exists, the same sentinel the render methods use for
     * a missing texture.
     */
    @Override
    public int getTextureId() {
        return mTextureIds != null ? mTextureIds[0] : -1;
    }

    /**
     * Builds the vertex buffer, base texture coordinates, cropped texture buffer and shader
     * program in that order; the crop step needs mBaseTextureArr filled first.
     */
    @Override
    void init(boolean convertTop, boolean isLutFilter) {

        // Stored on every call, but the program below is compiled only once, so switching the LUT
        // mode requires resetOpenGLData before the next init.
        mIsLut = isLutFilter;
        if (!mIsInitialized) {
            // Four bytes per float; the position is rewound after put because GL reads from the
            // buffer's current position.
            mFBVertex = ByteBuffer
                    .allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();

            ((Buffer) mFBVertex.put(TextureRotationUtil.CUBE)).position(0);

            mFBTexture = ByteBuffer
                    .allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            //创建基础纹理坐标
            mBaseTextureArr = new float[8];
            // convertTop is forwarded to the rotation lookup; the render methods pass their
            // framebuffer flag here, so the first render's target fixes the base orientation.
            float[] textureCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, convertTop);
            System.arraycopy(textureCords, 0, mBaseTextureArr, 0, mBaseTextureArr.length);

            // Applies a crop set before init, since setRecordRect could not compute coordinates
            // while mBaseTextureArr was still null.
            float[] textureResult = updateTextureArray();

            ((Buffer) mFBTexture.put(textureResult)).position(0);

            // Both programs share the vertex shader; only the LUT variant has the second sampler
            // and intensity uniforms to look up.
            if (!mIsLut) {

                //创建显示program
                mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);

                maPositionHandle = glGetAttribLocation(mGLProgId, "position");
                maTextureHandle = glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
                mTextureTransformMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");
                mExternalOESTexture = glGetUniformLocation(mGLProgId, "inputImageTexture");
            } else {
                //创建显示program
                mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mLutFragmentShader);
                maPositionHandle = glGetAttribLocation(mGLProgId, "position");
                maTextureHandle = glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
                mTextureTransformMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");
                mExternalOESTexture = glGetUniformLocation(mGLProgId, "inputImageTexture");
                mGlLutTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
                mIntensity = GLES20.glGetUniformLocation(mGLProgId, "intensity");
            }

            mIsInitialized = true;
        }
    }

    /**
     * Drops the base-class matrix and pending vertex array, then frees all GL objects through
     * resetOpenGLData.
     */
    @Override
    public void release() {
        mTextureTransformMatrix = null;
        mVertexArr = null;
        resetOpenGLData();
    }

    /**
     * Draws the external texture through the current program, optionally sampling a LUT texture on
     * unit 1 mixed by intensity; framebuffer selects the offscreen target instead of the default
     * framebuffer.
     */
    @Override
    void renderToTexture(int externalOESTextureId, int lutTextureId, float intensity,boolean framebuffer) {
        if (!mIsInitialized) {
            // Lazy init keeps mIsLut as it is, so the shader type comes from the last explicit
            // init call.
            init(framebuffer, mIsLut);
        }
        if (framebuffer) {
            if (mFrameBuffers == null) {
                initFrameBuffer(mOutputWidth, mOutputHeight);
            }
            BindFrameBuffer();
            // Skips drawing entirely if the framebuffer could not be created, rather than drawing
            // into whatever target is bound.
            if (mFrameBuffers == null) {
                return;
            }
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Pending arrays are uploaded once and then nulled, so later frames reuse the buffers
        // until setRecordRect or the base class provides new data.
        if (mVertexArr != null && mFBVertex != null) {
            ((Buffer) mFBVertex).clear();
            ((Buffer) mFBVertex.put(mVertexArr)).position(0);
            mVertexArr = null;
        }

        if (mTextureArr != null && mFBTexture != null) {
            ((Buffer) mFBTexture).clear();
            ((Buffer) mFBTexture.put(mTextureArr)).position(0);
            mTextureArr = null;
        }

        // The viewport always covers the whole output, and the clear leaves opaque black wherever
        // the quad does not draw.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mGLProgId);
        if (mIsInitialized) {
            ((Buffer) mFBVertex).position(0);
            GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mFBVertex);
            GLES20.glEnableVertexAttribArray(maPositionHandle);

            ((Buffer) mFBTexture).position(0);
            GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, mFBTexture);
            GLES20.glEnableVertexAttribArray(maTextureHandle);
            //纹理变换矩阵置为单位矩阵
            android.opengl.Matrix.setIdentityM(mTextureTransformMatrix, 0);
            // Entries are two floats each with stride 0, matching the tightly packed x,y pairs in
            // both buffers.
            GLES20.glUniformMatrix4fv(mTextureTransformMatrixLocation, 1, false, mTextureTransformMatrix, 0);
            //绑定外接纹理用于内部处理
            if (externalOESTextureId != -1) {
                // A texture id of -1 skips binding, leaving whatever external texture is already
                // bound to unit 0.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalOESTextureId);
                GLES20.glUniform1i(mExternalOESTexture, 0);
            }

            // The LUT shader splits blue*63 into two tiles of an 8x8 grid in a 512-wide image,
            // looks up r and g inside each tile at texel centres, blends the tiles by the blue
            // fraction, then mixes with the source by intensity and keeps the source alpha.
            // Example: blue 0.5 gives 31.5, tiles (7,3) and (0,4), blended half and half.
            if (lutTextureId != -1){
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
                GLES20.glUniform1i(mGlLutTexture, 1);
                GLES20.glUniform1f(mIntensity, intensity);
            }
            // Four vertices as a triangle strip cover the whole quad; afterwards the attributes,
            // external texture and framebuffer are unbound for the next caller.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(maPositionHandle);
            GLES20.glDisableVertexAttribArray(maTextureHandle);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Same path as the LUT overload without unit 1; the external sampler uniform is left at its
     * default of 0, which matches texture unit 0.
     */
    @Override
    void renderToTexture(int externalOESTextureId,boolean framebuffer) {
        if (!mIsInitialized) {
            init(framebuffer, mIsLut);
        }
        if (framebuffer) {
            if (mFrameBuffers == null) {
                initFrameBuffer(mOutputWidth, mOutputHeight);
            }
            BindFrameBuffer();
            if (mFrameBuffers == null) {
                return;
            }
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        if (mVertexArr != null && mFBVertex != null) {
            ((Buffer) mFBVertex).clear();
            ((Buffer) mFBVertex.put(mVertexArr)).position(0);
            mVertexArr = null;
        }

        if (mTextureArr != null && mFBTexture != null) {
            ((Buffer) mFBTexture).clear();
            ((Buffer) mFBTexture.put(mTextureArr)).position(0);
            mTextureArr = null;
        }

        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mGLProgId);
        if (mIsInitialized) {
            ((Buffer) mFBVertex).position(0);
            GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mFBVertex);
            GLES20.glEnableVertexAttribArray(maPositionHandle);

            ((Buffer) mFBTexture).position(0);
            GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, mFBTexture);
            GLES20.glEnableVertexAttribArray(maTextureHandle);
            //纹理变换矩阵置为单位矩阵
            android.opengl.Matrix.setIdentityM(mTextureTransformMatrix, 0);
            GLES20.glUniformMatrix4fv(mTextureTransformMatrixLocation, 1, false, mTextureTransformMatrix, 0);
            //绑定外接纹理用于内部处理
            if (externalOESTextureId != -1) {
                // Binds the source to unit 0 only when a valid id is given; the draw still runs
                // without one.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalOESTextureId);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(maPositionHandle);
            GLES20.glDisableVertexAttribArray(maTextureHandle);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }


    /**
     * Frees the program and framebuffer but keeps the output size and crop, so the next render
     * rebuilds at the same size and reapplies the crop.
     */
    @Override
    public void resetOpenGLData() {
        if (mGLProgId != 0) {
            GLES20.glDeleteProgram(mGLProgId);
            mGLProgId = 0;
        }
        int outputWidth = mOutputWidth;
        int outputHeight = mOutputHeight;
        destroyFramebuffers();
        // The output size is kept so the next render can rebuild the framebuffer at that size.
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        // The buffers are rebuilt by init, which reruns because mIsInitialized becomes false.
        mFBVertex = null;
        mFBTexture = null;
        mIsInitialized = false;
    }

    /**
     * Stores a copy of the crop and queues new texture coordinates for the next render; null
     * restores the uncropped coordinates.
     */
    @Override
    void setRecordRect(RectF recordRect) {
        if (recordRect == null) {
            mRecordRect = null;
            // Before init there is no base array, so clearing the crop only resets the rect.
            if (mBaseTextureArr != null) {
                mTextureArr = new float[8];
                System.arraycopy(mBaseTextureArr, 0, mTextureArr, 0, mBaseTextureArr.length);
            }
        } else {
            if (mRecordRect == null) {
                mRecordRect = new RectF();
            }
            // An unchanged rect is ignored, which avoids re-uploading coordinates and logging on
            // every frame.
            if (!mRecordRect.equals(recordRect)) {
                mRecordRect.top = recordRect.top;
                mRecordRect.left = recordRect.left;
                mRecordRect.right = recordRect.right;
                mRecordRect.bottom = recordRect.bottom;
                updateTextureArray();
                Log.i(TAG, "[rect] set Rect " + recordRect);
            }
        }
    }
}
