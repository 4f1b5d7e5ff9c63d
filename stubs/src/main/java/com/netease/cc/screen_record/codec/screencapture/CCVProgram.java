package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES20;

/** Stand-in for the screen recorder's 2D texture program (the GL screen-capture pipeline is not rebuilt). */
public class CCVProgram {
    /** Texture coordinates for the quad of TextureRotationUtil.CUBE that show a bitmap upright. */
    public static final float[] CCVideo_VerticalFlip_TextureCords = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private int program = 0;

    /** Builds the program on first use, on the thread of the current GL context. */
    int getProgram() {
        if (program == 0) {
            program = OpenGlUtils.loadProgram(
                    "attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n"
                            + "void main() {\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate;\n}",
                    "precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n"
                            + "void main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        }
        return program;
    }

    public void Reset() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
