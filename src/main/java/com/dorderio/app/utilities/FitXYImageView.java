package com.dorderio.app.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * An image view that sizes its height from the measured width and the drawable's aspect ratio, and
 * caps how wide relative to tall it may become.
 */
public class FitXYImageView extends AppCompatImageView {


    public boolean fitXY = false;

    public FitXYImageView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        Drawable drawable = getDrawable();
        if ( drawable != null )
        {
            int widthSize = View.MeasureSpec.getSize( widthMeasureSpec );
            // The height is scaled to the drawable's proportions and rounded up. For example, a
            // width of 1000 with a 400x100 drawable gives 250.
            int height = (int) Math.ceil( ( float ) widthSize * ( float ) drawable.getIntrinsicHeight()
                    / ( float ) drawable.getIntrinsicWidth() );

            // limit the aspect ratio to at most 2:1
            if (( float ) widthSize / height > 2 )
                height = (int) (widthSize / 2f);

            setMeasuredDimension( widthSize, height );
        }
        else
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }
}
