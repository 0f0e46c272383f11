package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Hudson" filter: cool, with boosted blues, as one colour matrix. */
public class ScratchFilter extends GPUImageColorMatrixFilter {
    public ScratchFilter(Context context) {
        super(1.0f, new float[]{
            0.9f, 0.0f, 0.05f, 0.0f,
            0.0f, 1.0f, 0.05f, 0.0f,
            0.1f, 0.1f, 1.2f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
