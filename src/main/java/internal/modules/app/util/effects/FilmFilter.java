package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Valencia" filter: warm and faded, as one colour matrix. */
public class FilmFilter extends GPUImageColorMatrixFilter {
    public FilmFilter(Context context) {
        super(1.0f, new float[]{
            1.08f, 0.08f, 0.04f, 0.0f,
            0.04f, 1.0f, 0.04f, 0.0f,
            0.0f, 0.04f, 0.88f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
