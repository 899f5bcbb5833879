/*
 * RelativeLayout that lays out its children in a square whose side equals the width it is given.
 */
package com.km.cartooncamera.gallerywithflicker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout
{

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SquareItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareItemLayout(Context context)
    {
        super(context);
    }

    /**
     * First records the default size so getMeasuredWidth has a value, then measures again with an
     * EXACTLY spec of that width on both axes, ignoring the parent's height; for example, a
     * 300x500 offer becomes 300x300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
                heightMeasureSpec));
        
        // Use the measured width for both dimensions to keep the item square
        int squareSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
