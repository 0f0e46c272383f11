package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Earlybird" filter: a sepia-like golden tone, as one colour matrix. */
public class GrainFilter extends GPUImageColorMatrixFilter {
    public GrainFilter(Context context) {
        super(1.0f, new float[]{
            0.95f, 0.25f, 0.1f, 0.0f,
            0.15f, 0.85f, 0.1f, 0.0f,
            0.05f, 0.15f, 0.6f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
