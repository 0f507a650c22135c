/*
 * Compound view showing the current temperature and a condition icon. At construction it inflates
 * its layout and takes the first record from the stored weather query. It fills both child views
 * when a record exists and the menu weather preference is on; otherwise both are hidden. Data is
 * read only in the constructor, so an existing view keeps the values it was built with.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;

public class WeatherView extends LinearLayout {

    /**
     * Same markup as WeatherUtils.degrees, rendered through Html.fromHtml.
     */
    private static String degrees = "<sup><small>o</small></sup>";

    private Weathers weather;

    private ImageView weatherIcon;
    private TextView weatherText;


    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the constructor stops here, so no layout is inflated and no query
        // or preference is read.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.weather_custom, this);

        List<Weathers> list = ModelQueries.getWeathers();

        weather = null;

        // A null list, an empty list or a null first entry leaves weather null, which takes the
        // hidden branch below.
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            weather = list.get(0);
        }

        weatherIcon = (ImageView) this.findViewById(R.id.weather_view_icon);
        weatherText = (TextView) this.findViewById(R.id.weather_view_text);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeatherView);

            ta.getDrawable(R.styleable.WeatherView_weather_icon);
            ta.getString(R.styleable.WeatherView_weather_temp);

            // The TypedArray is handed back once reading is done, as the framework requires.
            ta.recycle();
        }

        if (weather != null && PreferencesFactory.getActiveAppPreferences().isMenuWeatherDataEnabled()) {
            weatherText.setVisibility(VISIBLE);
            weatherIcon.setVisibility(VISIBLE);

            // Truncated to whole Fahrenheit degrees before the optional Celsius conversion, as on
            // the other weather screens.
            int temp = (int) weather.getCurrentTemp().doubleValue();
            if (PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
                temp = WeatherUtils.fahrenheightToCelsius(temp);
            }
            weatherText.setText(Html.fromHtml(temp + degrees));

            weatherIcon.setImageDrawable(WeatherUtils.getConditionsIcon(weather.getIcon(), getContext()));
        } else {
            weatherIcon.setVisibility(GONE);
            weatherText.setVisibility(GONE);
        }
    }
}
