/*
 * Stand-in for the animation adapter base of recyclerview-animators (not served), under the
 * minified name that the moment's tag screen imports: it wraps an adapter, hands every call to
 * it, and animates each item as it is bound ([a_4]: only the first time each position shows).
 */
package jp.a.a.a;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class b extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter adapter;
    /** Whether only an item's first showing is animated. */
    public boolean a_4 = true;
    private int lastPosition = -1;

    public b(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /** The animators that bring [view] in. */
    protected abstract Animator[] animators(View view);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        if (!a_4 || position > lastPosition) {
            for (Animator animator : animators(holder.itemView)) {
                animator.setDuration(300).start();
            }
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }
}
