/*
 * Save listener, shared by the save icon and its label. It writes the bitmap currently shown in
 * the image view through the content resolver via ImageSaver and reports the outcome in a toast.
 */
package com.solrelix.inkive.activity.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrelix.inkive.utilities.ImageSaver;
import com.solrelix.inkive.utilities.ToastUtils;

final class ViewPhotoActivity$3 implements View.OnClickListener {
    final ViewPhotoActivity activity;
    final ImageView imageView;

    ViewPhotoActivity$3(ViewPhotoActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View v) {
        try {

            // Catching Exception also covers a drawable that is null or not a BitmapDrawable;
            // either case shows the failure toast instead of crashing.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            ImageSaver.insertImage(activity.getContentResolver(), bitmap, "Pixlet image", "Downloaded with the Pixletapp");

            ToastUtils.show(activity, "Saved!", Toast.LENGTH_LONG);

        } catch (Exception e) {

            ToastUtils.show(activity, "Oops! Could not save photo!", Toast.LENGTH_LONG);
        }
    }
}
