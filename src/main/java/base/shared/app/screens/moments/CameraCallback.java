/*
 * Runs between the camera's shutter and the preview screen. onPictureTaken reads the viewport's
 * size and which camera is in use first, then hands the bytes to a new thread that decodes, crops,
 * turns and writes them. Only a written file is posted back to the main looper, where openPreview
 * starts the preview.
 */
package base.shared.app.screens.moments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorderio.app.fragments.moments.MomentActivity;
import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.app.model.Media;
import com.dorderio.core.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes the camera's picture: crops it to what the viewport showed, turns it upright, saves it as
 * a JPEG in the app's pictures and opens the moment's preview with it.
 */
public final class CameraCallback implements Camera.PictureCallback {
    private final MomentActivity activity;

    public CameraCallback(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // The viewport is measured on the UI thread; decoding and saving run off it.
        View viewport = MomentActivity.getVisibleCameraViewport(activity);
        final int width = viewport.getWidth();
        final int height = viewport.getHeight();
        // Captured here along with the size, so a camera swap while the worker runs doesn't change
        // how this picture is cropped and turned.
        final boolean front = MomentActivity.getCameraId(activity) == Camera.CameraInfo.CAMERA_FACING_FRONT;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Bytes that don't decode end the shot quietly, with no file and no preview.
                if (bitmap == null) return;
                bitmap = MomentActivity.cropAndRotate(bitmap, width, height, front);
                final File file = new File(activity.getExternalFilesDir("Pictures"), "IMG_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    // JPEG quality 80 on the 0 to 100 scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (IOException e) {
                    Logger.error(e);
                    // A failed write is only logged, and no preview opens for it.
                    return;
                }
                // The preview activity is started from the main thread, not from the worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        openPreview(file);
                    }
                });
            }
        }).start();
    }

    /**
     * Hands the preview a one-item list: a local Media whose url and fileUrl are both the file's
     * absolute path, already marked selected.
     */
    private void openPreview(File file) {
        Media photo = new Media(Media.TYPE_LOCAL);
        photo.setUrl(file.getAbsolutePath());
        photo.setFileUrl(file.getAbsolutePath());
        photo.setSelected(true);
        ArrayList<Media> photos = new ArrayList<>();
        photos.add(photo);
        activity.startActivity(new Intent(activity, MomentPreviewActivity.class).putExtra("argPhotosArray", photos));
    }
}
