/*
 * Lets an expandable list sit inside a scrolling parent. It measures its full content height
 * instead of scrolling itself, and applies the FAQ padding dimensions on every measure pass.
 */
package com.fenvolin.emergency321;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

public class NonScrollExpandableListView extends ExpandableListView {

	public NonScrollExpandableListView(Context context) {
		super(context);
	}

	public NonScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with an unbounded height so every item is laid out and the list never scrolls itself
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits a MeasureSpec allows, because the top
		// two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);

		ViewGroup.LayoutParams params = getLayoutParams();
		// The measured full height is written into the layout params so the parent lays the list
		// out at that height rather than clipping it.
		params.height = getMeasuredHeight();

		int start = getResources().getDimensionPixelSize(R.dimen.faq_padding_start);
		int top = getResources().getDimensionPixelSize(R.dimen.faq_layout_padding_top);
		int bottom = getResources().getDimensionPixelSize(R.dimen.faq_layout_padding_bottom);
		// The start padding is reused for the end side, giving symmetric horizontal padding.
		this.setPadding(start, top, start, bottom);
	}
}
