package internal.modules.app.screens.moments;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.core.util.Logger;
import com.squareup.picasso.Callback;

/** Logs how the fetch of a photo's big size for a filter ended; the picture waits in Picasso's cache. */
public final class PicassoFetchCallback implements Callback {
    private final MomentPreviewActivity activity;
    private final String url;

    public PicassoFetchCallback(MomentPreviewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        Logger.logDebug("Fetched " + url);
    }

    @Override
    public void onError() {
        Logger.warning("Could not fetch " + url);
    }
}
