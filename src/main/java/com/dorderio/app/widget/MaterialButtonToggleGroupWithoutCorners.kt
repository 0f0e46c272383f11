package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.shape.ShapeAppearanceModel

/** A toggle group whose buttons keep the corners of their own style, rather than being joined into one strip with only outer corners. */
class MaterialButtonToggleGroupWithoutCorners : MaterialButtonToggleGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Each button's own shape, as it was added. */
    private val shapes = HashMap<View, ShapeAppearanceModel>()

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is MaterialButton)
            shapes[child] = child.shapeAppearanceModel
        super.addView(child, index, params)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        shapes.remove(child)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The group reshapes its buttons while measuring; each gets its own shape back.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        for (i in 0 until childCount)
            (getChildAt(i) as? MaterialButton)?.let { button -> shapes[button]?.let { button.shapeAppearanceModel = it } }
    }
}
