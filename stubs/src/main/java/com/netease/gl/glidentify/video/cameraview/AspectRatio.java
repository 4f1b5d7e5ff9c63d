package com.netease.gl.glidentify.video.cameraview;

/**
 * Part of the camera/OpenGL recording pipeline stand-in: a width:height ratio in lowest terms.
 */
public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int a = x, b = y;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a == 0 ? new AspectRatio(x, y) : new AspectRatio(x / a, y / a);
    }

    public boolean matches(Size size) {
        AspectRatio other = of(size.getWidth(), size.getHeight());
        return other.x == x && other.y == y;
    }

    public float toFloat() {
        return (float) x / y;
    }
}
