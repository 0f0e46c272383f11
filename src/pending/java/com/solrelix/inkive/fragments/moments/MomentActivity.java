/*
 * Hosts the camera capture screen. onCreate wires each button to a small listener class, and these
 * share state through this activity's package-private fields. The camera opens in StartCameraTask
 * 200 ms after each onResume and is torn down by releaseCamera in onPause and onStop, so
 * cameraPreview is null while no camera is held. The capture, flash and grid listeners check for
 * null before using it. A capture flows through CaptureClickListener, PictureTakenCallback,
 * SaveImageTask on a worker thread, then ShowSavedImageTask back on the main thread.
 */
package com.solrelix.inkive.fragments.moments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.AppColors;
import com.solrelix.inkive.MainActivity;
import com.solrelix.inkive.model.BusEvent;
import com.solrelix.inkive.utilities.Utils;
import com.solrelix.inkive.widget.CameraPreview;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MomentActivity extends Activity {
    static final String TAG = MomentActivity.class.getSimpleName();
    ActionBar actionBar;
    RelativeLayout previewContainer;
    /**
     * Null while no camera is held; set by StartCameraTask or CameraSwitchTask and cleared by
     * releaseCamera.
     */
    CameraPreview cameraPreview;
    /**
     * Kept across pause and resume, so the camera reopens facing the same way.
     */
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The visible camera frame; its size drives the crop in PictureTakenCallback and the container
     * offset in ViewportOffsetTask.
     */
    View viewport;

    private ImageView captureButton;
    private ImageView galleryButton;
    private ImageView swapCameraButton;
    private ImageView flashButton;
    ImageView gridButton;

    /**
     * flashOn and gridOn outlive each preview; the start and switch tasks reapply them to every
     * new CameraPreview.
     */
    boolean flashOn = false;
    boolean gridOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_fragment);

        actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.top_tabbar_moment);
        Utils.setActionBarTitle(actionBar, "capture");
        Utils.setActionBarButton(actionBar, R.drawable.decline, new CloseClickListener(this));

        previewContainer = (RelativeLayout) findViewById(R.id.parentView);
        captureButton = (ImageView) findViewById(R.id.ivCapture);
        galleryButton = (ImageView) findViewById(R.id.ivGallery);
        swapCameraButton = (ImageView) findViewById(R.id.ivSwapCamera);
        flashButton = (ImageView) findViewById(R.id.ivFlash);
        gridButton = (ImageView) findViewById(R.id.ivGrid);
        viewport = findViewById(R.id.vVisibleCameraViewport);

        // Share this activity's FragmentManager with the application
        ((MainActivity) getApplication()).fragmentManager = getFragmentManager();

        // Set last gallery image as the button image
        String[] projection = {MediaStore.Images.Media._ID};
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting by ID in descending order puts the highest image ID first, and only that row is
        // read.
        Cursor imageCursor = getContentResolver().query(mediaUri, projection, null, null, MediaStore.Images.Media._ID + " DESC");
        int imageID = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
        // An empty result means there are no images, so the button gets a placeholder, centered
        // without scaling.
        if (imageCursor.moveToFirst()) {
            String rawImageID = imageCursor.getString(imageID);

            if( !rawImageID.matches("") ) {
                int finalImageID = Integer.parseInt(rawImageID);
                // MICRO_KIND asks for the smallest thumbnail; a null result leaves the layout's
                // image in place.
                Bitmap thumbnailBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), finalImageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                if( thumbnailBitmap != null ) {
                    galleryButton.setImageBitmap(thumbnailBitmap);
                }
            }
        } else {
            galleryButton.setImageResource(R.drawable.gallery_placeholder);
            galleryButton.setScaleType(ImageView.ScaleType.CENTER);
        }
        imageCursor.close();

        // One PictureTakenCallback instance serves every capture made from this activity.
        Camera.PictureCallback mPicture = new PictureTakenCallback(this);
        swapCameraButton.setOnClickListener(new CameraSwitchClickListener(this));
        flashButton.setOnClickListener(new FlashClickListener(this));
        gridButton.setOnClickListener(new GridClickListener(this));
        captureButton.setOnClickListener(new CaptureClickListener(this, mPicture));
        galleryButton.setOnClickListener(new GalleryClickListener(this));
    }

    /**
     * Needs a live cameraPreview, which is dereferenced without a check. Flash goes on only when
     * the device lists the on flash mode. Otherwise it falls to the off branch, so the button stays
     * untinted and flashOn stays false.
     */
    final void setFlash(boolean on) {
        Camera.Parameters params = cameraPreview.camera.getParameters();
        List<String> supportedModes = params.getSupportedFlashModes();

        if (on && supportedModes != null && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            flashButton.setColorFilter(AppColors.accentColor);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            flashOn = true;
        }
        else {
            flashButton.clearColorFilter();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashOn = false;
        }

        // The edited parameters take effect only once written back here.
        cameraPreview.camera.setParameters(params);
    }

    @Override
    public void onResume() {
        // The camera is not opened here but 200 ms later by StartCameraTask, so cameraPreview
        // stays null briefly after resuming.
        super.onResume();
        // Start the camera after a short delay
        new Handler().postDelayed(new StartCameraTask(this), 200);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground; the next resume reopens it.
        releaseCamera();
    }

    /**
     * With no preview this does nothing, so onPause and onStop can both call it. Clearing the
     * field is what the later null checks rely on.
     */
    final void releaseCamera(){
        if( cameraPreview != null ) {
            cameraPreview.releaseCamera();
            previewContainer.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    /**
     * EventBus finds subscriber methods by this onEvent naming; this one ignores every event.
     */
    public void onEventMainThread(BusEvent event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        releaseCamera();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
