/*
 * Stand-in for an item animator of recyclerview-animators (not served), under the minified name
 * that the moment's tag screen imports: the default item animations of RecyclerView.
 */
package jp.a.a.b;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class b extends DefaultItemAnimator {
}
