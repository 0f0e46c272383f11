/*
 * Stand-in for recyclerview-animators' alpha-in adapter (not served), under the minified name
 * that the moment's tag screen imports: items fade in as they are bound.
 */
package jp.a.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class a extends b {
    public a(RecyclerView.Adapter<?> adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] animators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
    }
}
