/*
 * Picasso callback for the sized photo load. On failure it builds a URL for the original-size
 * image and loads that into the same view once.
 */
package com.solrelix.inkive.activity.main;

import android.widget.ImageView;

import com.solrelix.inkive.utilities.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;

final class ViewPhotoActivity$1 implements Callback {
    final ViewPhotoActivity activity;
    final ImageView imageView;

    ViewPhotoActivity$1(ViewPhotoActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onSuccess() {

    }

    @Override
    public final void onError() {

        try {

            new StringBuilder("Failed to get: ").append(activity.photoUrl);

            // Retry with the full size image
            String url;
            // URLs that pass this substring check only have their size segment swapped for
            // /original/. Others are rebuilt as http from project.host, the host's first
            // dot-separated label, "/original" and the failed URL's path.
            if (activity.photoUrl.contains("inkive")) {

                url = AppUtils.replaceImageSize(activity.photoUrl, "/original/");

            } else {

                URL u = new URL(activity.photoUrl);
                url = "http://" + activity.project.host + "/" + activity.project.host.split("\\.")[0] + "/original" + u.getPath();
            }

            Picasso.with(activity).load(url).into(imageView, new ViewPhotoActivity$1$1(this));

        } catch (MalformedURLException e) {

            // A malformed photo URL is only logged, and no retry is made.
            e.printStackTrace();
        }
    }

}
