// Stand-in for Mojang's library type NativeImage: only the members this project calls or its mixins name.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private boolean closed;
    private long pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this(Format.RGBA, width, height, calloc);
    }

    public NativeImage(Format format, int width, int height, boolean calloc) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Format format() {
        return format;
    }

    /**
     * Empty here, unlike Minecraft's flipY, which reverses the order of the pixel rows.
     */
    public void flipY() {
    }

    /**
     * Nothing is sent to the GPU here, unlike Minecraft, whose upload writes the pixels into the
     * bound texture.
     */
    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
            boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        if (closed) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    public enum Format {
        RGBA(4, 6408),
        RGB(3, 6407),
        LUMINANCE_ALPHA(2, 33319),
        LUMINANCE(1, 6403);

        private final int components;
        private final int glFormat;

        Format(int components, int glFormat) {
            this.components = components;
            this.glFormat = glFormat;
        }

        public int components() {
            return components;
        }

        public int glFormat() {
            return glFormat;
        }

        public void setPackPixelStoreState() {
        }
    }
}
