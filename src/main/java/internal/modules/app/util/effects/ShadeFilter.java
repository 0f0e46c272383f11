package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Rise" filter: a soft golden glow, as one colour matrix. */
public class ShadeFilter extends GPUImageColorMatrixFilter {
    public ShadeFilter(Context context) {
        super(1.0f, new float[]{
            1.05f, 0.1f, 0.05f, 0.0f,
            0.05f, 1.05f, 0.05f, 0.0f,
            0.0f, 0.0f, 0.9f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
