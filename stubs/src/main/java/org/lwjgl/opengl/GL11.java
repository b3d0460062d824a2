package org.lwjgl.opengl;

/**
 * Stand-in for LWJGL's OpenGL 1.1 binding (there is no GL context here): only the constants the
 * mod uses and glGetTexLevelParameteri, which answers the size of the texture bound last.
 */
public final class GL11 {
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_TEXTURE_WIDTH = 0x1000;
    public static final int GL_TEXTURE_HEIGHT = 0x1001;

    private static int boundWidth;
    private static int boundHeight;

    private GL11() {
    }

    /** Called by the stand-in's textures when they are bound. */
    public static void standInBind(int width, int height) {
        boundWidth = width;
        boundHeight = height;
    }

    public static int glGetTexLevelParameteri(int target, int level, int pname) {
        return pname == GL_TEXTURE_WIDTH ? boundWidth : pname == GL_TEXTURE_HEIGHT ? boundHeight : 0;
    }
}
