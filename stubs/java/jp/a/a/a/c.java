/*
 * Stand-in for recyclerview-animators' scale-in adapter (not served), under the minified name
 * that the moment's tag screen imports: items grow in as they are bound.
 */
package jp.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class c extends b {
    public c(RecyclerView.Adapter<?> adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] animators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f), ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f)};
    }
}
