/*
 * Lists the user's projects with a check mark on each one whose selected flag is set. The flag
 * lives on the Project objects of the list passed in, which stays reachable as the public projects
 * field, so the picks end up in that shared list. Rows use the user-tag row layout and its
 * ViewHolder.
 */
package com.dorderio.app.activity.adapter.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.app.fragments.moments.MomentTagActivity;
import com.dorderio.app.model.CommandEvent;
import com.dorderio.app.model.Project;
import com.solrelix.dorderio.R;

import java.util.ArrayList;

/**
 * The user's projects that a moment's page can also be added to: a tap picks or unpicks one, and
 * the tag screen names the picked ones on its post button ("cmdUpdatePostToMomentButtonTitle").
 */
public class ProjectTagAdapter extends RecyclerView.Adapter<UserTagAdapter.ViewHolder> {
    public ArrayList<Project> projects;
    private final MomentTagActivity activity;

    public ProjectTagAdapter(MomentTagActivity activity, ArrayList<Project> projects) {
        this.activity = activity;
        this.projects = projects;
    }

    @NonNull
    @Override
    public UserTagAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserTagAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_moment_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final UserTagAdapter.ViewHolder holder, int position) {
        final Project project = projects.get(position);
        holder.name.setText(project.getName());
        // Every project shows the same library icon, since a project carries no picture of its own
        // here.
        holder.image.setImageResource(R.drawable.ic_photo_library_24dp);
        holder.check.setVisibility(project.selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                project.selected = !project.selected;
                // Only this row's mark changes, with no notify, so the rest of the list is not
                // redrawn on a tap.
                holder.check.setVisibility(project.selected ? View.VISIBLE : View.INVISIBLE);
                // The posted command is how the tag screen learns that the picks changed.
                new CommandEvent("cmdUpdatePostToMomentButtonTitle").send(0L);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return projects == null ? 0 : projects.size();
    }
}
