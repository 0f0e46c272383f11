/*
 * Shows a camera preview inside parentView and hands the capture, gallery, swap-camera, flash and
 * grid buttons to listener classes, which act on this activity through the static helpers near the
 * bottom. Each resume posts a ResumeRunnable after 200 ms. Pause and stop both release the camera.
 * startCamera adds a fresh CameraPreview and then posts work that shifts the layout so the preview
 * is centred on the visible viewport. cropAndRotate turns a captured frame into a rotated,
 * centre-cropped bitmap of a target aspect ratio.
 */
package com.dorderio.app.fragments.moments;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrelix.dorderio.R;
import com.dorderio.app.widget.CameraPreview;
import com.dorderio.core.activity.ToolbarActivity;

import base.shared.app.screens.moments.CameraCallback;
import base.shared.app.screens.moments.SwapCameraListener;
import base.shared.app.screens.moments.FlashListener;
import base.shared.app.screens.moments.GridListener;
import base.shared.app.screens.moments.CaptureListener;
import base.shared.app.screens.moments.GalleryListener;
import base.shared.app.screens.moments.ResumeRunnable;
import base.shared.app.screens.moments.PreviewOffsetRunnable;
import base.shared.app.screens.moments.StartCameraRunnable;
import com.dorderio.app.model.BusEvent;
import com.dorderio.core.util.Logger;
import com.dorderio.core.base.AppUtils;
import com.dorderio.app.utilities.Analytics;

import java.util.List;

public class MomentActivity extends ToolbarActivity {

    public CameraPreview cameraPreview;
    public RelativeLayout parentView;
    /**
     * Camera index given to each new CameraPreview; other classes change it through setCameraId.
     */
    public int cameraId = 0;
    /**
     * flashOn lives on the activity rather than the preview, so startCamera can apply it again to
     * each new preview; mirrored is copied into the preview's showGrid flag at start.
     */
    public boolean flashOn = false, mirrored = false;
    public ImageView captureButton, galleryButton, swapCameraButton, flashButton, gridButton;

    /**
     * Its height is what adjustPreviewOffset centres the larger preview against.
     */
    public View visibleCameraViewport;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_moment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onEventMainThread(BusEvent busEvent) {}

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setTitle(R.string.take_a_photo);

        parentView = (RelativeLayout)findViewById(R.id.parentView);
        captureButton = (ImageView)findViewById(R.id.ivCapture);
        galleryButton = (ImageView)findViewById(R.id.ivGallery);
        swapCameraButton = (ImageView)findViewById(R.id.ivSwapCamera);
        flashButton = (ImageView)findViewById(R.id.ivFlash);
        gridButton = (ImageView)findViewById(R.id.ivGrid);
        visibleCameraViewport = (View)findViewById(R.id.vVisibleCameraViewport);

        // Must run after the lookups above, because it calls methods on the button fields they
        // fill.
        setupListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("PAUSING MOMENT FRAGMENT 2df2dff7622");
        // The camera is freed whenever the screen pauses; the null check in releaseCamera makes
        // the second release in onStop do nothing.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler is bound to the main looper here, so the runnable runs on the UI thread 200
        // ms later rather than during resume.
        new Handler().postDelayed(new ResumeRunnable(this), 200);
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseCamera();
    }

    public final void pickPhotos() {
        Analytics.instance.track("Pick photos for Moment", true, true);

        startActivity(new Intent(this, MomentPhotoPickerActivity.class));
    }

    public final void startCamera() {
        try {
            // A new preview is built on every start, since releaseCamera discards the old one.
            cameraPreview = new CameraPreview(this, cameraId);
            // setFlash may set flashOn back to false when the new camera lacks the on flash mode.
            if (flashOn) {
                setFlash(true);
            }
            cameraPreview.showGrid = mirrored;
            parentView.addView(cameraPreview, parentView.getLayoutParams());
            // Posted rather than called directly, so the preview has a chance to be measured
            // before its height is read.
            parentView.post(new PreviewOffsetRunnable(this));
            visibleCameraViewport.post(new StartCameraRunnable(this));
        } catch(Exception e) {
            Logger.toast(this, "Could not start camera! Please try relaunching the app.");
            Logger.error(e);
        }
    }

    /**
     * Requires a live cameraPreview. When the camera doesn't list the on flash mode, a request to
     * turn flash on falls through to off, so flashOn and the button tint match the mode actually set.
     */
    public final void setFlash(boolean on) {
        Camera.Parameters params = cameraPreview.camera.getParameters();

        List<String> supportedFlash = params.getSupportedFlashModes();

        if(on && supportedFlash != null && supportedFlash.contains(Camera.Parameters.FLASH_MODE_ON)) {
            flashButton.setColorFilter(AppUtils.getColor(this, R.color.tertiary));
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            flashOn = true;
        }
        else {
            flashButton.clearColorFilter();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashOn = false;
        }
        // Changes to the parameters take effect only once they are written back to the camera.
        cameraPreview.camera.setParameters(params);
    }

    public final void releaseCamera() {
        // Null before the first start and after a release, so repeated calls are harmless.
        if(cameraPreview != null) {
            cameraPreview.releaseCamera();
            // Removing the view and clearing the field lets the next startCamera add a fresh
            // preview without stacking views.
            parentView.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    public void setupListeners() {
        loadLatestThumbnail();

        // One callback instance is built here and handed only to the capture listener.
        CameraCallback callback = new CameraCallback(this);
        swapCameraButton.setOnClickListener(new SwapCameraListener(this));
        flashButton.setOnClickListener(new FlashListener(this));
        gridButton.setOnClickListener(new GridListener(this));
        captureButton.setOnClickListener(new CaptureListener(this, callback));
        galleryButton.setOnClickListener(new GalleryListener(this));
    }

    public void loadLatestThumbnail(){
        String[] projection = {MediaStore.Images.Media._ID};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Sorting by _ID descending puts the row with the highest id first, so moveToFirst lands
        // on it.
        String sort = MediaStore.Images.Media._ID + " DESC";
        Cursor cursor = getContentResolver().query(uri, projection, null, null, sort);
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

        if(cursor.moveToFirst()) {
            // Attempt to create a thumbnail of the newest image
            String thumbUri = cursor.getString(columnIndex);
            // When the id is blank, or getThumbnail returns null, the button keeps the image set
            // by the layout.
            if(!thumbUri.isEmpty()) {
                int imageID = Integer.parseInt(thumbUri);
                Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                        getContentResolver(), imageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                if(thumbnail != null) {
                    galleryButton.setImageBitmap(thumbnail);
                }
            }
        }
        else {
            // An empty gallery gets a tinted library icon, centred instead of scaled.
            galleryButton.setImageResource(R.drawable.ic_photo_library_24dp);
            Logger.tint(galleryButton, R.color.accent);
            galleryButton.setScaleType(ImageView.ScaleType.CENTER);
        }

        // Reached from both branches, so the cursor is closed whether or not a row was found.
        cursor.close();
    }

    /**
     * Static helpers taking the activity as an argument let the listener and runnable classes read
     * fields and call methods on it; the setters return the value they store.
     */
    public static void releaseCameraFor(MomentActivity momentActivity) {
        momentActivity.releaseCamera();
    }

    public static boolean isFlashOn(MomentActivity momentActivity) {
        return momentActivity.flashOn;
    }

    public static boolean isMirrored(MomentActivity momentActivity) {
        return momentActivity.mirrored;
    }


    public static void startCameraFor(MomentActivity momentActivity) {
        momentActivity.startCamera();
    }

    public static CameraPreview getCameraPreview(MomentActivity momentActivity) {
        return momentActivity.cameraPreview;
    }

    public static View getVisibleCameraViewport(MomentActivity momentActivity) {
        return momentActivity.visibleCameraViewport;
    }

    public static int getCameraId(MomentActivity momentActivity) {
        return momentActivity.cameraId;
    }

    public static ImageView getGridButton(MomentActivity momentActivity) {
        return momentActivity.gridButton;
    }

    public static void adjustPreviewOffset(MomentActivity momentActivity) {
        // Half the height difference, e.g. preview 1600 and viewport 1080 give offset 260 and
        // translationY -260, so equal amounts of preview hide above and below the viewport.
        int offset = (momentActivity.cameraPreview.getHeight() - momentActivity.visibleCameraViewport.getHeight()) / 2;
        momentActivity.parentView.setTranslationY(-offset);
        Logger.debug("offset: " + offset);
        Logger.debug("cameraPreview.height: " + momentActivity.cameraPreview.getHeight());
        Logger.debug("vvisibleCameraViewport.height: " + momentActivity.visibleCameraViewport.getHeight());
    }

    public static Bitmap cropAndRotate(Bitmap bitmap, final int targetWidth, final int targetHeight, boolean mirrored) {

        // Rotate the image 90 degrees
        Matrix matrix = new Matrix();
        // Without mirroring the output is only turned 90 degrees.
        matrix.preRotate(90);

        if(mirrored) {
            // Mirroring replaces the 90 degree matrix: preRotate(270) after the flip means points
            // are rotated 270 degrees first and then flipped horizontally.
            matrix = new Matrix();
            Matrix flipHorizontalMatrix = new Matrix();
            flipHorizontalMatrix.setValues(new float[] {
                    -1, 0, 0,
                    0, 1, 0,
                    0, 0, 1 });
            matrix.postConcat(flipHorizontalMatrix);
            matrix.preRotate(270);
        }


        // Calculate the aspect ratios
        int realWidth = bitmap.getWidth();
        int realHeight = bitmap.getHeight();
        float realRatio = (float)realWidth / realHeight;
        float targetRatio = (float)targetWidth / targetHeight;

        // With equal ratios these defaults keep the whole bitmap.
        int newWidth = realWidth, newHeight = realHeight, x = 0, y = 0;

        // Crop to center the correct area
        if(realRatio > targetRatio) {
            // The current ratio is too wide. crop x axis
            newWidth = (int)(realHeight * targetRatio);
            x = (int)((realWidth - newWidth) / 2.0f);
        }
        else if(realRatio < targetRatio) {
            // The current ratio is too tall. crop y axis
            newHeight = (int)(realWidth / targetRatio);
            y = (int)((realHeight - newHeight) / 2.0f);
        }

        // The crop rectangle is in the source's unrotated coordinates; the matrix then applies to
        // that region, so a 1440x1080 crop comes out 1080x1440, and true asks for filtered
        // sampling.
        return Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight, matrix, true);
    }

    public static void pickPhotosFor(MomentActivity momentActivity) {
        momentActivity.pickPhotos();
    }

    public static int setCameraId(MomentActivity momentActivity, int cameraId) {
        momentActivity.cameraId = cameraId;
        return cameraId;
    }

    public static boolean setMirrored(MomentActivity momentActivity, boolean mirrored) {
        momentActivity.mirrored = mirrored;
        return mirrored;
    }

    public static void setFlashFor(MomentActivity momentActivity, boolean on) {
        momentActivity.setFlash(on);
    }

}
