/*
 * Lists the users that a moment can be tagged with: each row shows the user's name and picture,
 * and a check mark while the user's selected flag is set. The flag is kept on the TaggableUser
 * objects of the list passed in, so the picks stay in that shared list for the tag screen. The
 * ViewHolder here is also used by ProjectTagAdapter, which inflates the same row layout.
 */
package com.dorderio.app.activity.adapter.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.app.fragments.moments.MomentTagActivity;
import com.dorderio.app.model.TaggableUser;
import com.solrelix.dorderio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The users that a moment can be tagged with: a tap picks or unpicks one. */
public class UserTagAdapter extends RecyclerView.Adapter<UserTagAdapter.ViewHolder> {
    public ArrayList<TaggableUser> users;
    private final MomentTagActivity activity;
    private final RecyclerView recyclerView;

    public UserTagAdapter(MomentTagActivity activity, ArrayList<TaggableUser> users, RecyclerView recyclerView) {
        this.activity = activity;
        this.users = users;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_moment_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TaggableUser user = users.get(position);
        holder.name.setText(user.name);
        holder.check.setVisibility(user.selected ? View.VISIBLE : View.INVISIBLE);
        if (!user.imageUrl.isEmpty()) Picasso.with(activity).load(user.imageUrl).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.selected = !user.selected;
                // The tap redraws the whole list through the adapter that the RecyclerView holds
                // now. The redraw is skipped while the list computes its layout, because
                // RecyclerView rejects a notify then. In that case only the flag changes until the
                // row is bound again.
                if (!recyclerView.isComputingLayout() && recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return users == null ? 0 : users.size();
    }

    /**
     * Holds the picture, the check mark and the name of an item_moment_tag row, each looked up
     * once when the row is made.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image, check;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivTagImage);
            name = itemView.findViewById(R.id.tvTagName);
            check = itemView.findViewById(R.id.ivTagSelected);
        }
    }
}
