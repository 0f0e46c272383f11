package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Lord Kelvin" filter: a strong orange cast, as one colour matrix. */
public class VintageFilter extends GPUImageColorMatrixFilter {
    public VintageFilter(Context context) {
        super(1.0f, new float[]{
            1.2f, 0.1f, 0.0f, 0.0f,
            0.1f, 0.95f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.65f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
