/*
 * Supplies the time headers for the now-and-next list. A header goes before the first item and
 * before any item whose start time differs from the previous one. Each header shows that start
 * time formatted by Utils.getHhMmXM.
 */
package com.bridania.master.discover.nowandnext;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.util.Utils;

public class NowPlayingTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<NowAndNextListAdapter.NowPlayingEvent> {
	private final LayoutInflater mInflater;

	public NowPlayingTimeSeparatorFactory(Activity activity) {
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public boolean needsSeparator(NowAndNextListAdapter.NowPlayingEvent current, NowAndNextListAdapter.NowPlayingEvent next) {
		// A null current marks the very first row, so the list always opens with a header. The
		// next item is dereferenced without a check.
		return current == null || current.getStartTime() != next.getStartTime();
	}

	@Override
	public View makeSeparator(NowAndNextListAdapter.NowPlayingEvent item, View view) {
		if (view == null) {
			// A view passed in is reused as it is; otherwise a new one is inflated with no parent.
			view = mInflater.inflate(R.layout.list_separator_small, null);
		}

		long startTime = item.getStartTime();
		TextView title = (TextView) view.findViewById(R.id.text);
		title.setText(Utils.getHhMmXM(startTime));
		// The tag stores the raw start time so it can be read back from the header view.
		view.setTag(startTime);
		return view;
	}
}
