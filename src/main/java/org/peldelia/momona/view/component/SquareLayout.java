/*
 * Keeps the layout square by measuring its height as equal to its width. onMeasure takes the width
 * from the parent's spec and then measures the children with that width as an exact spec for both
 * dimensions.
 */
package org.peldelia.momona.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout
{
	public SquareLayout(Context context)
	{
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	
		// getDefaultSize(0, spec) gives the spec's size for AT_MOST and EXACTLY, but 0 for
		// UNSPECIFIED, so an unspecified width gives a 0×0 layout.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		
		// 高度与宽度保持一致
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,MeasureSpec.EXACTLY);
		heightMeasureSpec = widthMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
