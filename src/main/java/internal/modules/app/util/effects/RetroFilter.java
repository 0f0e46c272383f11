package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "X-Pro II" filter: vivid, with warm highlights, as one colour matrix. */
public class RetroFilter extends GPUImageColorMatrixFilter {
    public RetroFilter(Context context) {
        super(1.0f, new float[]{
            1.25f, 0.0f, -0.1f, 0.0f,
            0.0f, 1.1f, -0.05f, 0.0f,
            -0.1f, 0.0f, 1.05f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
