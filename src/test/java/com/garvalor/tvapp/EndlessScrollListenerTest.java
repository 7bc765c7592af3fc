package com.garvalor.tvapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.garvalor.tvapp.trigger.EndlessScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

	@Test
	public void asksForEachPageOnceAndStopsAfterAnEmptyPage() {
		final List<Integer> pages = new ArrayList<Integer>();
		EndlessScrollListener listener = new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				pages.add(page);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		ListView list = new ListView(context);
		list.addFooterView(new View(context));

		listener.onScroll(list, 0, 0, 0); // the empty list first reports: page 1
		listener.onScroll(list, 0, 1, 1); // only the loader footer: page 1 still loading
		listener.onScroll(list, 0, 4, 11); // page 1 added ten rows, far from the end
		assertEquals(Arrays.asList(1), pages);

		listener.onScroll(list, 5, 4, 11); // near the end: page 2
		listener.onScroll(list, 6, 4, 11); // page 2 still loading
		listener.onScroll(list, 7, 4, 11); // page 2 added nothing
		assertEquals(Arrays.asList(1, 2), pages);
	}
}
