package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Toaster" filter: a burnt, reddish glow, as one colour matrix. */
public class TintFilter extends GPUImageColorMatrixFilter {
    public TintFilter(Context context) {
        super(1.0f, new float[]{
            1.2f, 0.1f, 0.0f, 0.0f,
            0.1f, 0.85f, 0.0f, 0.0f,
            0.05f, 0.0f, 0.75f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
