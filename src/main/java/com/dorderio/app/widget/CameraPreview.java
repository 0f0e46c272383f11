/*
 * Opens a hardware camera when constructed, streams its preview into this view's surface and draws
 * a thirds grid over it. The surface callbacks drive the work: surfaceCreated attaches the preview
 * display, and surfaceChanged picks a preview size by aspect ratio, may resize the layout and then
 * configures and starts the preview, while surfaceDestroyed releases the camera. A resize makes
 * surfaceChanged return early and wait for the next change callback that the new layout triggers.
 * onMeasure separately stretches the measured size to the preview's aspect ratio. The camera,
 * chosen sizes, layoutChanged flag and reentryCount are shared state across these callbacks.
 */
package com.dorderio.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dorderio.core.util.Logger;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Becomes null after releaseCamera or when the preview display can't be attached;
     * surfaceChanged checks for this before touching it.
     */
    public Camera camera;
    public SurfaceHolder holder;

    public Activity activity;

    public int cameraId;
    public List<Camera.Size> supportedPreviewSizes;
    public Camera.Size previewSize;

    public List<Camera.Size> supportedPictureSizes;
    public Camera.Size pictureSize;

    public Paint gridPaint;

    /**
     * Depth of surfaceChanged calls: raised on entry and lowered on every exit path, so a value
     * above 1 means the preview-start retry is recursing.
     */
    public int reentryCount = 0;

    public boolean showGrid = true;
    /**
     * True while a layout resize requested by updateLayoutSize is pending; the next surfaceChanged
     * then skips size selection and goes straight to configuring.
     */
    public boolean layoutChanged = false;

    public CameraPreview(Activity activity, int cameraId) {
        super(activity);
        this.activity = activity;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        gridPaint = new Paint();

        setWillNotDraw(false);

        this.cameraId = cameraId;

        // Falls back to camera 0 when the requested id is out of range, e.g. id 1 on a device with
        // only one camera.
        if (Camera.getNumberOfCameras() <= cameraId)
            this.cameraId = 0;

        camera = Camera.open(this.cameraId);
        Camera.Parameters parameters = camera.getParameters();
        supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        supportedPictureSizes = parameters.getSupportedPictureSizes();
    }

    @SuppressWarnings("unused")
    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attr) {
        super(context, attr);
        this.activity = (Activity) context;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        cameraId = 0;

        if (Camera.getNumberOfCameras() <= cameraId)
            cameraId = 0;

        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        supportedPictureSizes = parameters.getSupportedPictureSizes();
    }

    /**
     * Compares aspect ratios only, not pixel counts. In portrait the desired sides are swapped
     * first, so a 1080x1776 request gives ratio 1776/1080 ≈ 1.64, which is matched against each
     * size's width/height. The strict comparison keeps the earliest size on ties, and an empty
     * list returns null.
     */
    public Camera.Size getClosestPreviewSize(boolean isPortrait, int desiredWidth, int desiredHeight) {
        int width;
        int height;
        if (isPortrait) {
            width = desiredHeight;
            height = desiredWidth;
        } else {
            width = desiredWidth;
            height = desiredHeight;
        }

        float desiredRatio = (float) width / height;

        float currentCost = Float.MAX_VALUE;
        Camera.Size currentSize = null;

        for (Camera.Size size : supportedPreviewSizes) {
            float nextRatio = (float) size.width / size.height;
            float nextCost = Math.abs(desiredRatio - nextRatio);
            if (nextCost < currentCost) {
                currentCost = nextCost;
                currentSize = size;
            }
        }

        return currentSize;
    }

    public void releaseCamera() {
        // The null check makes repeated calls harmless, e.g. surfaceDestroyed after a failed
        // surfaceCreated.
        if (camera == null)
            return;

        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (showGrid) {
            // The grid is sized from the whole screen rather than this view. A 1080x1920 screen
            // gives a grid height of 1536, vertical lines at x=360 and 720 and horizontal lines at
            // y=512 and 1024.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = (int) (0.80 * displayMetrics.heightPixels);

            gridPaint.setAntiAlias(true);
            gridPaint.setStrokeWidth(1);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.argb(200, 191, 191, 191));

            int verticalDivider = screenWidth / 3;
            canvas.drawLine(verticalDivider * 2, 0, verticalDivider * 2, screenHeight, gridPaint);
            canvas.drawLine(verticalDivider, 0, verticalDivider, screenHeight, gridPaint);

            int horizontalDivider = screenHeight / 3;
            canvas.drawLine(0, horizontalDivider * 2, screenWidth, horizontalDivider * 2, gridPaint);
            canvas.drawLine(0, horizontalDivider, screenWidth, horizontalDivider, gridPaint);
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);

        // Before surfaceChanged has chosen a size, the first supported preview size stands in for
        // measurement.
        if (supportedPreviewSizes != null && previewSize == null)
            previewSize = supportedPreviewSizes.get(0);

        int previewW;
        int previewH;

        // Orients the size so previewW is the longer side, which keeps the ratio at 1 or more
        // whatever order the camera reports.
        if (previewSize.height >= previewSize.width) {
            previewW = previewSize.height;
            previewH = previewSize.width;
        } else {
            previewW = previewSize.width;
            previewH = previewSize.height;
        }

        float ratio = (float) previewW / previewH;
        // Height the view would need at full width, e.g. width 1080 with a 1920x1080 preview gives
        // ratio ≈ 1.78 and a height of about 1920.
        float scaledHeight = (int) (width * ratio);

        // When too short, both sides grow by height/scaledHeight so the height fills exactly and
        // the width overflows. For example, scaledHeight 1600 and height 2000 give scale 1.25 and
        // width 1080 → 1350. Otherwise the height becomes scaledHeight even if it exceeds the
        // spec.
        if (scaledHeight < height) {
            float scale = (float) height / scaledHeight;

            float actualHeight = scale * scaledHeight;
            float actualWidth = scale * width;

            Logger.debug(scaledHeight + " " + height + " " + previewSize.height + " " + scale + " " + actualHeight);
            setMeasuredDimension((int) actualWidth, (int) actualHeight);

            Logger.debug(previewSize.width + " | " + previewSize.height + " | ratio - " + ratio + " | H_ratio - " + scale + " | A_width - " + actualWidth + " | A_height - " + actualHeight);
        } else {
            setMeasuredDimension(width, (int) scaledHeight);
            Logger.debug(previewSize.width + " | " + previewSize.height + " | ratio - " + ratio + " | A_width - " + width + " | A_height - " + scaledHeight);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("surface changed");
        // The camera is gone when the preview display couldn't be attached.
        if (camera == null) return;

        ++reentryCount;

        // The preview is stopped so its size and orientation can be changed before it restarts.
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        boolean isPortrait = isPortrait();

        if (!layoutChanged) {
            previewSize = getClosestPreviewSize(isPortrait, width, height);
            // The picture size is simply the first supported entry, not matched to the preview
            // ratio.
            pictureSize = supportedPictureSizes.get(0);

            Logger.debug("Desired Preview Size - w: " + width + ", h: " + height);

            layoutChanged = updateLayoutSize(previewSize, isPortrait, width, height);

            // Only the outermost call waits for the relayout; it leaves layoutChanged true so the
            // follow-up callback configures without resizing again. A retry call (count 2 or more)
            // carries on and configures anyway.
            if (layoutChanged && reentryCount <= 1) {
                --reentryCount;

                return;
            }
        }

        configureCamera(parameters, isPortrait);

        // Cleared so that later surface changes, including the retry below, select sizes afresh.
        layoutChanged = false;

        try {
            camera.startPreview();
        } catch (Exception e) {
            Logger.warn("Failed to start preview", e);

            // The failing size is dropped and the call repeats. With previewSize null and
            // layoutChanged false, the retry picks the next closest size, and each failure
            // shortens the list, so the recursion ends once the list is empty.
            supportedPreviewSizes.remove(previewSize);
            previewSize = null;

            if (supportedPreviewSizes.size() > 0) {
                surfaceChanged(null, 0, width, height);
            } else {
                Logger.toast(activity, "Can't start preview");
                Logger.error("Gave up starting preview");
            }
        }
        --reentryCount;
    }

    public boolean isPortrait() {
        Configuration config = activity.getResources().getConfiguration();

        return (config.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void configureCamera(Camera.Parameters parameters, boolean isPortrait) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int angle = 90;

        // Maps display rotation to a preview rotation, e.g. natural orientation (ROTATION_0) → 90
        // and ROTATION_90 → 0; any other value keeps the default 90.
        switch (rotation) {
            case Surface.ROTATION_0: angle = 90; break;
            case Surface.ROTATION_90: angle = 0; break;
            case Surface.ROTATION_180: angle = 270; break;
            case Surface.ROTATION_270: angle = 180; break;
        }

        Logger.debug("angle: " + angle);

        camera.setDisplayOrientation(angle);

        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        // Relies on previewSize and pictureSize already being set, which surfaceChanged does
        // before calling this.
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        Logger.debug("Preview Actual Size - w: " + previewSize.width + ", h: " + previewSize.height);
        Logger.debug("Picture Actual Size - w: " + pictureSize.width + ", h: " + pictureSize.height);

        camera.setParameters(parameters);
    }

    /**
     * Fits the preview inside the requested area, mapping the orientation-adjusted first side to
     * the requested height. Here w holds the new layout height and h the new layout width. For
     * example, in portrait a 1920x1080 preview with a 1080x1776 request gives wRatio 0.925 and
     * hRatio 1.0, so the scale is 0.925 and the layout becomes 999 wide by 1776 tall.
     */
    public boolean updateLayoutSize(Camera.Size previewSize, boolean isPortrait, int desiredWidth, int desiredHeight) {
        float previewWidth;
        float previewHeight;

        if (isPortrait) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        } else {
            previewWidth = previewSize.height;
            previewHeight = previewSize.width;
        }

        float wRatio = desiredHeight / previewWidth;
        float hRatio = desiredWidth / previewHeight;

        // Use the smaller scale so the preview fits inside the requested area
        float ratio = wRatio < hRatio ? wRatio : hRatio;

        ViewGroup.LayoutParams params = getLayoutParams();

        int w = (int) (ratio * previewWidth);
        int h = (int) (ratio * previewHeight);

        Logger.debug("Preview Layout Size - w: " + h + ", h: " + w);

        Logger.debug("Scale factor: " + ratio);

        // A true result tells surfaceChanged a relayout is pending; an unchanged size returns
        // false so the preview starts at once.
        if (h != getWidth() || w != getHeight()) {
            params.height = w;
            params.width = h;
            setLayoutParams(params);
            return true;
        } else
            return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.debug("surface created");

        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Logger.warn("Failed to set the preview display", e);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.debug("surface destroyed");
        releaseCamera();
    }
}
