package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Walden" filter: a washed-out yellow, as one colour matrix. */
public class PolaroidFilter extends GPUImageColorMatrixFilter {
    public PolaroidFilter(Context context) {
        super(1.0f, new float[]{
            1.0f, 0.1f, 0.0f, 0.0f,
            0.05f, 1.0f, 0.0f, 0.0f,
            0.1f, 0.1f, 0.8f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
