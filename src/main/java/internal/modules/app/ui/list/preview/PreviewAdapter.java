/*
 * Binds each page of the list to a card. It first clears whatever a recycled card still holds,
 * then loads the page's first photo only once the page has its preview and a photo. The holder's
 * loaded flag records whether that load succeeded. selectedPosition is public and never set here;
 * it decides which card shows its highlight, and refresh rebinds every card.
 */
package internal.modules.app.ui.list.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;
import com.dorderio.app.model.Page;
import com.dorderio.app.model.Photo;
import com.solrelix.dorderio.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The layouts offered for a moment, one page each, side by side: a page shows its first photo and
 * the name of its layout; the selected page is highlighted. A page counts as loaded once the
 * back-end's preview of it came and its picture is drawn.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ViewHolder> {
    /**
     * Starts at 0, so the first page is highlighted until it is changed. A change shows only after
     * a rebind such as refresh.
     */
    public int selectedPosition;
    private final MomentPreviewActivity activity;
    /**
     * Kept by reference, so changes to the list show only after a rebind.
     */
    private final ArrayList<Page> pages;

    public PreviewAdapter(MomentPreviewActivity activity, ArrayList<Page> pages, RecyclerView recyclerView) {
        this.activity = activity;
        this.pages = pages;
    }

    /** Draws the pages again, as after their previews came. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_moment_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Page page = pages.get(position);
        // The tag carries the position, so the image view can be mapped back to its page.
        holder.imageView.setTag(position);
        holder.container.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // optString gives an empty name when the array is shorter than the page list.
        holder.layoutName.setText(activity.layoutNames == null ? "" : activity.layoutNames.optString(position));
        // A recycled card may still hold an old page's picture or pending load. Cancelling first
        // keeps a late result from landing here.
        holder.loaded = false;
        Picasso.with(activity).cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(null);
        // A page without its preview or photos stays blank and not loaded until refresh runs.
        if (page.joPagePreview == null || page.photosOnPage.isEmpty()) return;

        Photo photo = page.photosOnPage.get(0);
        // Local photos load from their file, others from their URL. fit() waits for the view's
        // measured size.
        Picasso picasso = Picasso.with(activity);
        (photo.type == Photo.TYPE_LOCAL ? picasso.load(new File(photo.url)) : picasso.load(photo.url))
                .fit().centerCrop().into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.loaded = true;
                    }

                    @Override
                    public void onError() {
                        // A failed load leaves the card not loaded, like a page with no preview.
                        holder.loaded = false;
                    }
                });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        /** The highlight of the selected page. */
        public final View container;
        public final TextView layoutName;
        /**
         * Reset on each bind, and set true only by a successful load for the current page.
         */
        public boolean loaded;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivPreview);
            container = itemView.findViewById(R.id.vPreviewHighlight);
            layoutName = itemView.findViewById(R.id.tvLayoutName);
        }
    }
}
