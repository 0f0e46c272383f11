package base.shared.app.screens.picker;

import androidx.annotation.NonNull;

import com.dorderio.app.model.Photo;

import java.util.ArrayList;

/** A screen that gathers the photos picked in its picker pages and goes on with them. */
public interface PhotoPickerHost {
    /** All photos seen so far; the picked ones are marked selected. */
    ArrayList<Photo> getMedia();

    /** The picked photos, in the order they were added. */
    @NonNull
    ArrayList<Photo> getSelectedMedia();

    /** Tells in the title how many photos are picked. */
    void updateTitle();

    /** Goes on with the picked photos. */
    void onNext();
}
