package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Amaro" filter: brighter, with lifted blues, as one colour matrix. */
public class FrameFilter extends GPUImageColorMatrixFilter {
    public FrameFilter(Context context) {
        super(1.0f, new float[]{
            1.1f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.1f, 0.0f, 0.0f,
            0.0f, 0.05f, 1.2f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
