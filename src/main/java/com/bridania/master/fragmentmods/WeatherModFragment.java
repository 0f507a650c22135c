/*
 * Shows the current temperature and a condition icon in a small menu widget, using only weather
 * data already stored locally. onCreate loads the first stored weather record into currentWeather
 * before onCreateView runs. onCreateView either fills the icon and text from that record or hides
 * both views. Nothing is fetched here, so with no stored record the widget stays hidden.
 */
package com.bridania.master.fragmentmods;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.weather.WeatherUtils;

import java.util.List;

public class WeatherModFragment extends Fragment {

    private ImageView iconView;
    private TextView textView;

    private Weathers currentWeather;

    /**
     * Rendered through Html.fromHtml as a small raised "o" that stands in for the degree sign.
     */
    private static String degreeSuffix = "<sup><small>o</small></sup>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeWeatherInfo();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.weather_fragment, container, false);

        iconView = (ImageView) view.findViewById(R.id.weather_fragment_icon);
        textView = (TextView) view.findViewById(R.id.weather_fragment_text);

        // Both a stored record and the menu weather setting are required; otherwise both views are
        // set to GONE and take no space.
        if (currentWeather != null && PreferencesFactory.getActiveAppPreferences().isMenuWeatherDataEnabled()) {

            textView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);

            // The cast truncates toward zero, so 71.8 becomes 71 before any conversion.
            int temp = (int) currentWeather.getCurrentTemp().doubleValue();

            if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()){
                // The value is converted only when the Celsius preference is set; otherwise the
                // stored number is shown as is.
                temp = WeatherUtils.fahrenheightToCelsius(temp);
            }

            // For a temperature of 21 this yields "21<sup><small>o</small></sup>", which displays
            // as 21 followed by a small raised o.
            String conditions = temp + degreeSuffix;

            Spanned s = Html.fromHtml(conditions);

            textView.setText(s);

            Drawable d = WeatherUtils.getConditionsIcon(currentWeather.getIcon(), getActivity());

            iconView.setImageDrawable(d);

        } else {
            iconView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        return view;
    }

    public void initializeWeatherInfo() {

        // When the app id is -999, nothing is loaded and currentWeather keeps its previous value,
        // which is null on a fresh fragment.
        long appId = PreferencesFactory.getActiveAppPreferences().getAppId();

        if (appId != -999) {

            //Check to see if we have local data, if none do nothing
            final List<Weathers> weathers = ModelQueries.getWeathers();

            // The field is reset first so an empty result leaves no earlier record behind; only
            // the first entry of the list is used.
            currentWeather = null;
            if (weathers != null && weathers.size() > 0) {
                currentWeather = weathers.get(0);
            }
        }
    }
}
