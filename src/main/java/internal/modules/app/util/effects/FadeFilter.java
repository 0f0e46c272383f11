package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Nashville" filter: a pastel pink-blue fade, as one colour matrix. */
public class FadeFilter extends GPUImageColorMatrixFilter {
    public FadeFilter(Context context) {
        super(1.0f, new float[]{
            1.0f, 0.05f, 0.1f, 0.0f,
            0.05f, 0.9f, 0.1f, 0.0f,
            0.05f, 0.05f, 0.95f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
