package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Hefe" filter: warm and saturated, as one colour matrix. */
public class LeakFilter extends GPUImageColorMatrixFilter {
    public LeakFilter(Context context) {
        super(1.0f, new float[]{
            1.25f, -0.1f, -0.05f, 0.0f,
            -0.05f, 1.1f, -0.05f, 0.0f,
            -0.05f, -0.1f, 0.95f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
