package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Inkwell" filter: black and white, as one colour matrix. */
public class DustFilter extends GPUImageColorMatrixFilter {
    public DustFilter(Context context) {
        super(1.0f, new float[]{
            0.3f, 0.59f, 0.11f, 0.0f,
            0.3f, 0.59f, 0.11f, 0.0f,
            0.3f, 0.59f, 0.11f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
