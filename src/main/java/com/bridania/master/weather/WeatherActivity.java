/*
 * Screen that hosts the weather fragment in the content frame with the drawer disabled. It shows a
 * sponsor menu item when preferences allow. It answers the fragment's banner click by logging an
 * analytics event and then opening the web link through the inherited handler.
 */
package com.bridania.master.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class WeatherActivity extends BaseActivity implements WeatherFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDrawerAllEnabled(false);
        this.setTitle(R.string.weather_title);
        
        // The fragment is added on first creation only; after a configuration change it is restored.
        if (savedInstanceState == null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(R.id.content_frame, Fragment.instantiate(this,WeatherFragment.class.getName()));
            tx.commit();
        }
    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sponsor menu is inflated only when the active app preferences ask for it; returning
        // true still lets the possibly empty menu be displayed.
        MenuInflater inflater = new MenuInflater(this);
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }
        return true;
    }
    
    @Override
    public void onClickWeatherUnderground(View v) {
        // Tracks the click first, then hands the same view to onClickWeb from the base activity.
        AnalyticsManagerVersion4.trackEvent(v.getContext(), getString(R.string.analytics_category_weather), getString(R.string.analytics_action_click), getString(R.string.analytics_label_click));
        onClickWeb(v);
    }
}
