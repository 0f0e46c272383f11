// Stand-in for the PDF SDK's size (width and height in points).
package com.pspdfkit.utils;

public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) { this.width = width; this.height = height; }
}
