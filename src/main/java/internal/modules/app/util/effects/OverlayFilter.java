package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "1977" filter: a warm, faded pink cast, as one colour matrix. */
public class OverlayFilter extends GPUImageColorMatrixFilter {
    public OverlayFilter(Context context) {
        super(1.0f, new float[]{
            1.1f, 0.1f, 0.05f, 0.0f,
            0.05f, 0.95f, 0.05f, 0.0f,
            0.05f, 0.05f, 0.9f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
