/*
 * Shows a live camera preview on a surface and draws a rule-of-thirds grid over it. A constructor
 * opens a camera and reads its supported preview and picture sizes. The holder callbacks then
 * attach the preview, configure and start it when the surface changes, and release the camera when
 * it is destroyed. surfaceChanged picks the preview size whose aspect ratio best matches the
 * surface, resizes the view to fit, and may return early so that a later change applies the camera
 * parameters. onMeasure scales the measured size from the same previewSize, and the camera field
 * is set to null once released.
 */
package com.solrelix.inkive.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreview.class.getSimpleName();
    private static final String TAG_MEASURE = CameraPreview.class.getSimpleName();

    protected Activity activity;

    /**
     * Set after new layout params are applied. The next surfaceChanged then skips the size search
     * and configures the camera, which clears it again.
     */
    protected boolean layoutChanged = false;
    private int cameraId;
    /**
     * Null after releaseCamera or a failed setPreviewDisplay, and surfaceChanged returns at once
     * while it is null.
     */
    public Camera camera;
    public boolean showGrid = true;
    private SurfaceHolder surfaceHolder;
    private Paint gridPaint;
    
    /**
     * Read from the camera in the constructor; surfaceChanged removes any preview size whose
     * preview fails to start.
     */
    protected List<Size> supportedPreviewSizes;
    protected List<Size> supportedPictureSizes;
    protected Size previewSize;
    protected Size pictureSize;

    public CameraPreview(Activity activity, int cam) {
        super(activity);

        this.activity = activity;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers is the surface type older platform versions need for a camera preview;
        // newer ones set it themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        gridPaint = new Paint();
        // SurfaceView does not call onDraw by default, and the grid depends on it.
        setWillNotDraw(false);

        int n_cam = 1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // API 9
            n_cam = Camera.getNumberOfCameras();
            // A requested id that is not below the camera count falls back to 0, e.g. cam 1 on a
            // device with one camera opens camera 0.
            cameraId = n_cam > cam ? cam : 0;
            camera = Camera.open(cameraId);
        }

        else {
            cameraId = 0;
            camera = Camera.open();
        }

        Camera.Parameters camParam = camera.getParameters();
        supportedPreviewSizes = camParam.getSupportedPreviewSizes();
        supportedPictureSizes = camParam.getSupportedPictureSizes();

    }

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // API 9
            Camera.getNumberOfCameras();
            cameraId = 0;
            camera = Camera.open(cameraId);
        }

        else {
            cameraId = 0;
            camera = Camera.open();
        }

        // read supported sizes
        Camera.Parameters camParam = camera.getParameters();
        supportedPreviewSizes = camParam.getSupportedPreviewSizes();
        supportedPictureSizes = camParam.getSupportedPictureSizes();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera.setPreviewDisplay(this.surfaceHolder);
        }

        catch (IOException e) {
            Log.e(TAG, "Failed to set preview display: " + e.getMessage());
            // After a failure the camera is released and nulled, so the following surfaceChanged
            // does nothing.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseCamera();
    }

    /**
     * Nesting depth of surfaceChanged. The retry after a failed start re-enters it, so the depth
     * is at least 2 and a layout change there does not stop configuration.
     */
    private int surfaceChangeDepth = 0;
    private PreviewHelper helper = null;

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int arg1, int width, int height) {
        if (camera == null) return;
        surfaceChangeDepth ++;
        camera.stopPreview();
        Camera.Parameters camParam = camera.getParameters();
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        if(!layoutChanged) {
            // Search for best-fit size
            float ratio = 0f;
            // Long side over short side of the surface, compared with width/height of each size.
            // For a portrait 1080x1920 surface the ratio is 1.78, so 1920x1080 (diff 0) beats
            // 640x480 (1.33). With the strict less-than, the earlier size wins ties.
            if (portrait) { ratio = (float) height / width; }
            else { ratio = (float) width / height; }

            Size opSize;
            float minDiff = Float.MAX_VALUE;
            opSize = null;

            for (Size size : supportedPreviewSizes) {
                float asp = (float) size.width / size.height;
                float diff = Math.abs(ratio - asp);
                if (diff < minDiff) {
                    opSize = size;
                    minDiff = diff;
                }
            }
            // The picture size is always the first supported picture size, whatever the preview.
            pictureSize = supportedPictureSizes.get(0);

            Log.d(TAG, "Desired Preview Size - w: " + width + ", h: " + height);
            previewSize = opSize;

            float pw, ph;
            // pw is the preview side laid along the view's height, so the sides swap with
            // orientation.
            if (portrait) {
                pw = previewSize.width;
                ph = previewSize.height;
            }
            else {
                pw = previewSize.height;
                ph = previewSize.width;
            }

            float actRatio1 = (float) height / pw;
            float actRatio2 = (float) width / ph;
            // The smaller scale keeps the layout inside the surface. For portrait 1080x1800 with
            // 1920x1080: 1800/1920 = 0.9375 and 1080/1080 = 1, so the layout becomes 1012 wide by
            // 1800 high.
            float actRatio = actRatio1 < actRatio2 ? actRatio1 : actRatio2;

            android.view.ViewGroup.LayoutParams lp = getLayoutParams();
            int layoutHeight = (int)(pw * actRatio);
            int layoutWidth = (int)(ph * actRatio);
            Log.d(TAG, "Preview Layout Size - w: " + layoutWidth + ", h: " + layoutHeight);

            // If the view already has that size, it goes straight on to configure the camera.
            if (layoutWidth == this.getWidth() && layoutHeight == this.getHeight())
                layoutChanged = false;
            else {
                lp.height = layoutHeight;
                lp.width = layoutWidth;
                setLayoutParams(lp);
                layoutChanged = true;
            }

            // On a top-level call the new layout params cause a relayout, and the preview stays
            // stopped until a later surfaceChanged that skips the search because layoutChanged is
            // true.
            if(layoutChanged && surfaceChangeDepth <=1) {
                surfaceChangeDepth--;
                return;
            }
        }

        // Below API 8 the orientation goes in as a raw parameter string. From API 8 the degrees
        // are 90 minus the screen rotation, mod 360: 0 maps to 90, 90 to 0, 180 to 270 and 270 to
        // 180.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { // API 8
            if (portrait) camParam.set("orientation", "portrait");
            else camParam.set("orientation", "landscape");
        }

        else {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 90; break;
                case Surface.ROTATION_90: degrees = 0; break;
                case Surface.ROTATION_180: degrees = 270; break;
                case Surface.ROTATION_270: degrees = 180; break;
                default: degrees = 90; break;
            }
            camera.setDisplayOrientation(degrees);
        }

        // Continuous-picture focus is set only where supported; otherwise the camera keeps its
        // default focus mode.
        List<String> focusModes = camParam.getSupportedFocusModes();
        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camParam.setPreviewSize(previewSize.width, previewSize.height);
        camParam.setPictureSize(pictureSize.width, pictureSize.height);
        Log.d(TAG, "Preview Actual Size - w: " + previewSize.width + ", h: " + previewSize.height);
        Log.d(TAG, "Picture Actual Size - w: " + pictureSize.width + ", h: " + pictureSize.height);
        camera.setParameters(camParam);
        // Cleared so that the next surface change runs the size search again.
        layoutChanged = false;

        try {
            camera.startPreview();
        }

        catch (Exception e) {
            Log.w(TAG, "Failed to start preview: " + e.getMessage());

            // Remove failed size
            supportedPreviewSizes.remove(previewSize);
            previewSize = null;

            // Reconfigure
            if (supportedPreviewSizes.size() > 0) {
                surfaceChanged(null, 0, width, height);
            }

            else {
                Toast.makeText(activity, "Can't start preview", Toast.LENGTH_LONG).show();
                Log.w(TAG, "Gave up starting preview");
            }
        }

        surfaceChangeDepth--;
    }
    
    /**
     * The null check lets this be called more than once, from surfaceDestroyed or from outside.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if(showGrid) {
            // The grid uses the whole display size with 80% of its height, not the view's own
            // size.
            DisplayMetrics dims = Resources.getSystem().getDisplayMetrics();
            int width = dims.widthPixels;
            int height = (int) (dims.heightPixels * 0.8);

            gridPaint.setAntiAlias(true);
            gridPaint.setStrokeWidth(1.f);
            gridPaint.setStyle(Paint.Style.STROKE);
            // Light grey at alpha 200 of 255.
            gridPaint.setColor(Color.argb(200, 191, 191, 191));

            // Integer division places the lines at thirds, e.g. width 1080 gives x = 720 and x =
            // 360.
            c.drawLine(width / 3 * 2, 0, width / 3 * 2, height, gridPaint);
            c.drawLine(width / 3    , 0, width / 3    , height, gridPaint);
            c.drawLine(0, height / 3 * 2, width, height / 3 * 2, gridPaint);
            c.drawLine(0, height / 3    , width, height / 3    , gridPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (previewSize == null && supportedPreviewSizes != null) {
            // The first supported size is used only until surfaceChanged has chosen a size.
            previewSize = supportedPreviewSizes.get(0);
        }

        float ratio;
        // The ratio is long side over short side, so it is at least 1 whatever the size's
        // orientation.
        if (previewSize.height >= previewSize.width) {
            ratio = (float) previewSize.height / previewSize.width;
        } else {
            ratio = (float) previewSize.width / previewSize.height;
        }

        // With width 1080 and a 1920x1080 size, this is 1920. If height is 2200, hRatio =
        // 2200/1920 ≈ 1.15, and the view measures 1237 x 2200.
        final float actualWidth = (int) (width * ratio);
        if (actualWidth < height) {
            final float hRatio = (float) height / actualWidth;
            final float actualWidth2 = actualWidth * hRatio;

            Log.e(TAG_MEASURE, actualWidth + " " + height + " " + previewSize.height + " " + hRatio + " " + actualWidth2);

            // Both sides are scaled by hRatio, so the aspect ratio is kept while the height fills
            // what was offered.
            setMeasuredDimension((int) (width * hRatio), (int) actualWidth2);

            Log.e(TAG_MEASURE, previewSize.width + " | " + previewSize.height + " | " + "ratio - " + ratio + " | " + "H_ratio - " + hRatio + " | " + "A_width - " + width*hRatio + " | " + "A_height - " + actualWidth2);
        } else {

            // The width is kept and the height follows the aspect ratio, e.g. width 1080 and
            // height 1600 with 1920x1080 measures 1080 x 1920, taller than offered.
            setMeasuredDimension(width, (int) actualWidth);

            Log.e(TAG_MEASURE, previewSize.width + " | " + previewSize.height + " | " + "ratio - " + ratio + " | " + "A_width - " + width + " | " + "A_height - " + actualWidth);
        }
    }
}
