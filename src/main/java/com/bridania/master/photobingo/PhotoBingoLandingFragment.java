/*
 * First photo bingo screen, where the user picks an official or a generated card. Creating the
 * fragment starts the card download in PhotoBingoClient, so the data can arrive while the user
 * reads the screen. The two card buttons report back through Callback, which the hosting activity
 * implements; here that is PhotoBingoActivity.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.FestButton;

public class PhotoBingoLandingFragment extends BaseFragment implements View.OnClickListener{

    private Callback callback;

    public interface Callback {
        void onClickUseOfficial(View v);
        void onClickUseGenerated(View v);
    }

    public static PhotoBingoLandingFragment newInstance(){
        return new PhotoBingoLandingFragment();
    }

    public PhotoBingoLandingFragment() {
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Taken from the attached activity; onClick relies on it being set here.
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.photo_bingo_landing_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton prizesBtn = (FestButton) view.findViewById(R.id.btn_photobingo_prizes);
        // The shortlink strings are stored as view tags on the prizes and rules buttons.
        prizesBtn.setTag(getString(R.string.AP_PRIZES_SHORTLINK));

        FestButton rulesBtn = (FestButton) view.findViewById(R.id.btn_photobingo_official_rules);
        rulesBtn.setTag(getString(R.string.AP_RULES_SHORTLINK));

        // These are the two ids that onClick handles.
        registerForClickListener(R.id.btn_photobingo_use_generated_card);
        registerForClickListener(R.id.btn_photobingo_use_offical_card);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Retrieve the bingo card data
         PhotoBingoClient.retrievePhotoBingo(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Each card button logs an analytics view event with its own label before notifying the
        // host; any other id only reaches the base handler.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_photobingo_use_offical_card) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_view), getString(R.string.analytics_label_officail));
            callback.onClickUseOfficial(v);
        } else if (id == R.id.btn_photobingo_use_generated_card) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_view), getString(R.string.analytics_label_random));
            callback.onClickUseGenerated(v);
        }
    }
}
