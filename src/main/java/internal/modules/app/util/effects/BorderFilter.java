package internal.modules.app.util.effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** The moment preview's "Lomo" filter: strong saturation and contrast, as one colour matrix. */
public class BorderFilter extends GPUImageColorMatrixFilter {
    public BorderFilter(Context context) {
        super(1.0f, new float[]{
            1.3f, -0.15f, -0.15f, 0.0f,
            -0.15f, 1.3f, -0.15f, 0.0f,
            -0.15f, -0.15f, 1.3f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f});
    }
}
