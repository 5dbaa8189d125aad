package com.weldalio.djpongpongremixfullbass;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * GridLayoutManager that picks its number of columns from the width of its recycler view,
 * aiming for cells whose width is closest to a size derived from the screen.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * Weak, and cleared on detach, so this manager does not keep the view alive.
	 */
	protected WeakReference<RecyclerView> recyclerView = new WeakReference<>(null);
	protected int spanCount;

	/**
	 * GridLayoutManager for a recycler view with a given number of columns in the grid.
	 * @param context an application or an activity context
	 * @param spanCount the ideal number of columns in the grid (the actual number of
	 *                  columns will be computed dynamically based on the width
	 *                  of the recycler view).
	 */
	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	/**
	 * Only moves upward from defaultSpanCount, which must be at least 1. Example: screen 1080 and
	 * default 3 give a target of 360; a view 1800 wide scores 600, 450, 360 and 300, so it stops
	 * at 6 and picks 5.
	 */
	protected final int computeSpanCount(int defaultSpanCount) {
		RecyclerView rv = recyclerView.get();
		if (rv == null) {
			return defaultSpanCount;
		}
		// Width is 0 before the first layout, so the default is used until the listener
		// recomputes.
		if (rv.getWidth() == 0) {
			rv.getViewTreeObserver().addOnGlobalLayoutListener(
					new SpanCountUpdater(rv));
			return defaultSpanCount;
		}
		int result = defaultSpanCount;
		Context context = rv.getContext();
		if (DisplayUtils.canAdjustColumns(context)) {
			int rvWidth = rv.getWidth();
			int width = DisplayUtils.getScreenSize(context);
			int targetSpanSize = width / defaultSpanCount;
			int minDistance = Integer.MAX_VALUE;
			int preferredSpanCount = defaultSpanCount;
			int prevDistance = Integer.MAX_VALUE;
			// try up to nine column counts, stopping once the distance starts growing
			for (int offset = 0; offset < 9; offset++) {
				int candidate = defaultSpanCount + offset;
				int distance = Math.abs(rvWidth / candidate - targetSpanSize);
				if (distance < minDistance) {
					preferredSpanCount = candidate;
					minDistance = distance;
				} else if (distance > prevDistance) {
					break;
				}
				prevDistance = distance;
			}
			result = preferredSpanCount;
		} else {
			result = defaultSpanCount;
		}

		return result;
	}

	@Override
	public void onAttachedToWindow(RecyclerView rv) {
		super.onAttachedToWindow(rv);
		recyclerView = new WeakReference<>(rv);
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView rv, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(rv, recycler);
		recyclerView = new WeakReference<>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout() {
			// Removes itself first so the recompute runs only once.
			View target = this.recyclerView;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			// The base setter, so spanCount keeps the ideal count that the next recompute starts from.
			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
		}
	}
}
