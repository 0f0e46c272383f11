package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Sierra" filter: faded and soft, as one colour matrix. */
public class SparkleFilter extends GPUImageColorMatrixFilter {
    public SparkleFilter(Context context) {
        super(1.0f, new float[]{
            0.85f, 0.1f, 0.1f, 0.0f,
            0.1f, 0.85f, 0.1f, 0.0f,
            0.1f, 0.1f, 0.8f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
