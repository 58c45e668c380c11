/*
 * A view group with two public text views, whose collapsed flag, set directly or through
 * setCollapsed, decides whether touches reach its children.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import ui.widget.layout.BaseLayout;

public class OutStreamVideoCoverLayout extends BaseLayout {

	public TextView primaryText;
	public TextView secondaryText;

	/**
	 * Starts false, so children receive touches until the layout is collapsed.
	 */
	public boolean collapsed = false;

	public OutStreamVideoCoverLayout(Context context, AttributeSet set) {
		super(context, set);
	}

	/**
	 * Returning true sends the gesture to this layout's own onTouchEvent, so its child views stop
	 * receiving it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Touches are intercepted only while collapsed
		if (collapsed) {
			return(true);
		}
		return(false);
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public void setSnap(boolean snap) {
	}
}
