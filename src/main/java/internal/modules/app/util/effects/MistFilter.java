package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Sutro" filter: dark with purple-brown tones, as one colour matrix. */
public class MistFilter extends GPUImageColorMatrixFilter {
    public MistFilter(Context context) {
        super(1.0f, new float[]{
            0.8f, 0.05f, 0.1f, 0.0f,
            0.05f, 0.7f, 0.05f, 0.0f,
            0.1f, 0.05f, 0.8f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
