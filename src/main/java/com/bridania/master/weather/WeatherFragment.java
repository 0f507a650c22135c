/*
 * Weather screen. The first record from the stored weather query fills a header panel for the
 * current day: city, weekday, date, current temperature, high and low, condition and rain chance.
 * Every later record goes to a WeatherAdapter list below it. A banner view is inflated in
 * onCreateView, registered for clicks and added as a list header. Its click is passed to the
 * hosting activity through Callback, which onAttach resolves from that activity.
 */
package com.bridania.master.weather;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment {

    private final static String TAG = "WeatherFragment";

    private WeatherAdapter adapter;
    private ListView listView;
    private View banner;

    /**
     * Set in onAttach, so the hosting activity must implement Callback.
     */
    private Callback callback;

    /**
     * Implemented by the hosting activity to handle the banner click.
     */
    public interface Callback {

        void onClickWeatherUnderground(View v);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is later added to the list as a header view, not to
        // the container.
        banner = inflater.inflate(R.layout.weather_underground_banner, null);

        return inflater.inflate(R.layout.weather_activity, container, false);
    }

    List<Weathers> weathers;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The banner must already exist from onCreateView so the click registration can attach to
        // it.
        registerForClickListener(new View[]{banner});

        weathers = ModelQueries.getWeathers();
        // The first entry is taken as the current day and kept out of the list; the rest, in query
        // order, become the forecast list. With records A, B and C, current is A and the list
        // shows B and C.
        List<Weathers> weather7Days = new ArrayList<Weathers>();
        Weathers current = null;
        for(Weathers weather: weathers){
            if(current == null){
                current = weather;
                continue;
            }else{
                weather7Days.add(weather);
            }
        }
       
        TextView location = (TextView) getView().findViewById(R.id.weather_current_day_location_txt);
        TextView day = (TextView) getView().findViewById(R.id.weather_current_day_day_txt);
        TextView date = (TextView)getView().findViewById(R.id.weather_current_day_date_txt);
        TextView temperature = (TextView)getView().findViewById(R.id.weather_current_day_temperature_txt);
        ImageView img = (ImageView)getView().findViewById(R.id.weather_current_day_condition_img);
        TextView condition = (TextView)getView().findViewById(R.id.weather_current_day_condition_txt);
        TextView rain = (TextView)getView().findViewById(R.id.weather_current_day_rain_chance_txt);
        TextView highTemp = (TextView)getView().findViewById(R.id.weather_current_day_temp_high_txt);
        TextView lowTemp = (TextView)getView().findViewById(R.id.weather_current_day_temp_low_txt);
        TextView tempUnit = (TextView)getView().findViewById(R.id.weather_current_day_temperature_far);
        
        // With no records, the header keeps the layout's default text and the list is empty.
        if(current != null){
            int temp, high, low;
            Long epochLong = current.getEpoch();
            day.setText(Utils.getDayOfWeekWeather(epochLong, getActivity()).toUpperCase());
            date.setText(Utils.getReviewDateWeather(epochLong, getActivity()));
            img.setImageDrawable(WeatherUtils.getConditionsIcon(current.getIcon(),getActivity()));
            condition.setText(current.getConditions());
            rain.setText(String.valueOf(current.getPop()+"% "+getResources().getString(R.string.weather_chance)));
            
            // Values are truncated to whole Fahrenheit degrees before any conversion.
            temp = (int)current.getCurrentTemp().doubleValue();
            high = (int)current.getHighFahrenheit();
            low = (int)current.getLowFahrenheit();
            
            if (PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
                // The unit label is changed only for Celsius; otherwise it keeps its layout text.
                tempUnit.setText("C");
                temp = WeatherUtils.fahrenheightToCelsius(temp);
                high = WeatherUtils.fahrenheightToCelsius(high);
                low = WeatherUtils.fahrenheightToCelsius(low);
            }
            
            location.setText(current.getCity());
            
            // High and low carry the unit in superscript markup, while the current temperature
            // shows the bare number next to the separate unit label.
            String unit = PreferencesFactory.getGlobalPreferences().isWeatherCelsius() ? WeatherUtils.degreesC : WeatherUtils.degreesF;
            
            temperature.setText(String.valueOf(temp));
            highTemp.setText(Html.fromHtml(high + unit));
            lowTemp.setText(Html.fromHtml(low + unit));
        }

        adapter = new WeatherAdapter(getActivity(), weather7Days);
        listView = (ListView)getView().findViewById(R.id.weather_list);
        // The header is added before setAdapter; on older Android versions, adding a header after
        // the adapter is set throws.
        listView.addHeaderView(banner);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId(); 
        // Only the banner is handled; other ids are ignored.
        switch (id) {
            case R.id.weather_underground_banner:
                callback.onClickWeatherUnderground(v);
                break;
        }
    }
}
