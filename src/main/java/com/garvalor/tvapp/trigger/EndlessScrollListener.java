package com.garvalor.tvapp.trigger;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks for page 1 when the empty list first reports, then for the next page once the last one
 * added rows and the list is scrolled to within a few rows of its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private int visibleThreshold = 2;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = false;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The loader footer is a row of the list view but no loaded item.
		int items = totalItemCount;
		if (view instanceof ListView) items = Math.max(0, items - ((ListView) view).getFooterViewsCount());

		// A page that added nothing leaves loading set, so no further page is asked for.
		if (loading && items > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = items;
			currentPage++;
		}

		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, items);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
