/*
 * Composes up to two drawable resources into one image, drawing the second over the first, usually
 * as a smaller badge in the bottom-right corner. Each layer is loaded only when its flag is set,
 * and from then on it may be null. Every method skips a null layer. setBounds decides the layout:
 * with both layers, the first keeps its intrinsic size at the top-left and the second is anchored
 * to the bottom-right. The intrinsic size is enlarged so the badge can hang past the first layer's
 * edge. Tint, color filter and the per-layer alpha setters are passed on to whichever layers
 * exist.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

public class DualDrawable extends Drawable {
    @Nullable private Drawable firstDrawable;
    @Nullable private Drawable secondDrawable;

    public DualDrawable(@NonNull final Context context, final boolean drawFirstDrawable, final boolean drawSecondDrawable,
                        @DrawableRes final int firstDrawableResId, @DrawableRes final int secondDrawableResId) {
        if (drawFirstDrawable) {
            Drawable firstDrawable = AppCompatResources.getDrawable(context, firstDrawableResId);
            if (firstDrawable != null) {
                // mutate() gives this instance its own state, so later alpha and tint changes do
                // not leak into other users of the same resource.
                this.firstDrawable = firstDrawable.mutate();
            }
        }

        if (drawSecondDrawable) {
            Drawable secondDrawable = AppCompatResources.getDrawable(context, secondDrawableResId);
            if (secondDrawable != null) {
                this.secondDrawable = secondDrawable.mutate();
            }
        }

    }

    /**
     * Ignored.
     */
    @Override
    public void setAlpha(final int alpha) {

    }

    /**
     * A true value sets the layer fully opaque (255), and false sets it to 128, about half.
     * invalidateSelf asks the host to redraw with the new alpha.
     */
    public void setSecondAlpha(boolean isTrueColor) {
        if (secondDrawable != null) {
            secondDrawable.setAlpha(isTrueColor ? 255 : 128);
            invalidateSelf();
        }
    }

    public void setFirstAlpha(boolean isTrueColor) {
        if (firstDrawable != null) {
            firstDrawable.setAlpha(isTrueColor ? 255 : 128);
            invalidateSelf();
        }
    }

    /**
     * The second layer is drawn last, so it paints over the first wherever their bounds overlap.
     */
    @Override
    public void draw(@NonNull final Canvas canvas) {
        if (firstDrawable != null) {
            firstDrawable.draw(canvas);
        }
        if (secondDrawable != null) {
            secondDrawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Example: a 24x24 first layer and a 16x16 second layer give 24 + 16/4 = 28.
        if (firstDrawable != null) {
            // need to draw rest of second drawable as we set bounds like that, to be drawn such:
            //***
            //*+*
            //***
            return firstDrawable.getIntrinsicHeight() + (secondDrawable != null ? secondDrawable.getIntrinsicHeight() / 4 : 0);
        }
        // Without a first layer, the second layer alone decides the size. With neither layer, the
        // base Drawable value is used.
        return secondDrawable != null ? secondDrawable.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (firstDrawable != null) {
            // need to draw rest of second drawable as we set bounds like that, to be drawn such:
            //***
            //*+*
            //***
            return firstDrawable.getIntrinsicWidth() + (secondDrawable != null ? secondDrawable.getIntrinsicWidth() / 4 : 0);
        }
        return secondDrawable != null ? secondDrawable.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        super.setBounds(left, top, right, bottom);
        // With the bounds starting at 0 and a 28px width, the first layer covers 0..24 and the
        // second covers 28 - 16/2 = 20..28. That is an 8px badge overlapping the first layer by
        // 4px.
        if (firstDrawable != null && secondDrawable != null) {
            //***
            //*+*
            //***
            firstDrawable.setBounds(left, top, left + firstDrawable.getIntrinsicWidth(), top + firstDrawable.getIntrinsicHeight());
            secondDrawable.setBounds(right - secondDrawable.getIntrinsicWidth() / 2,
                                     bottom - secondDrawable.getIntrinsicHeight() / 2, right, bottom);
                                     return;

        }
        // A single layer is stretched to fill the whole bounds, unlike the two-layer case, which
        // uses intrinsic sizes.
        if (firstDrawable != null) {
            firstDrawable.setBounds(left, top, right, bottom);
            return;
        }
        if (secondDrawable != null) {
            secondDrawable.setBounds(left, top, right, bottom);
        }
    }

    /**
     * Forwarding to both layers keeps them styled alike. Setting the filter on this wrapper alone
     * would not affect the layers, since they draw themselves.
     */
    @Override
    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
        if (firstDrawable != null) {
            firstDrawable.setColorFilter(colorFilter);
        }
        if (secondDrawable != null) {
            secondDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setTint(@ColorInt final int tintColor) {
        if (firstDrawable != null) {
            firstDrawable.setTint(tintColor);
        }
        if (secondDrawable != null) {
            secondDrawable.setTint(tintColor);
        }
    }

    @Override
    public void setTintList(@Nullable final ColorStateList tint) {
        if (firstDrawable != null) {
            firstDrawable.setTintList(tint);
        }
        if (secondDrawable != null) {
            secondDrawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(@NonNull final PorterDuff.Mode tintMode) {
        if (firstDrawable != null) {
            firstDrawable.setTintMode(tintMode);
        }
        if (secondDrawable != null) {
            secondDrawable.setTintMode(tintMode);
        }
    }

    /**
     * Always reports a translucent format.
     *
     * @noinspection deprecation
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
