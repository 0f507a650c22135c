/*
 * Hosts a spinner with two entries: the user's own schedule and friends' schedules. LaunchManager
 * supplies each entry's fragment class, and each entry carries this fragment's event-type filter
 * arguments. The items are built once and then cached in mItems.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSharingFragment extends SocialSpinnerFragment {

	protected List<SpinnerItem> mItems;
	
	public static ScheduleSharingFragment newInstance() {
		return new ScheduleSharingFragment();
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSpinnerItemSelected(Fragment fragment, String className) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the options menu to be rebuilt on every resume. This requires the fragment to
        // be attached.
        getActivity().supportInvalidateOptionsMenu();
    }
    
	@Override
	public List<SpinnerItem> getSpinnerItems() {
		if (mItems == null) {
			// Built only on the first call. Later calls return the cached list, even if the
			// arguments have changed.
			mItems = new ArrayList<SpinnerItem>();
			Bundle args = new Bundle();
			// If reading the arguments throws, for instance because there are none, the exception
			// is swallowed and args stays empty, so neither entry carries a filter.
			try {
			long[] eventTypeFilterArg = getArguments().getLongArray("event_type_filter_ids");
			String eventTypeFilter = getArguments().getString("event_filter_type");
			args.putLongArray("event_type_filter_ids", eventTypeFilterArg);
			args.putString("event_filter_type", eventTypeFilter);
			}catch(Exception ex){

			}
			// Both entries share the same args Bundle, at positions 0 and 1.
			mItems.add(new SimpleSpinnerItem(getString(R.string.schedule_share_spinner_me), 
					LaunchManager.getMyScheduleSharingFragmentClass(getActivity()), args, 0));
			
			mItems.add(new SimpleSpinnerItem(getString(R.string.schedule_share_spinner_friends),
					LaunchManager.getFriendsScheduleSharingFragmentClass(getActivity()), args, 1));

		}
		return mItems;
	}

}
