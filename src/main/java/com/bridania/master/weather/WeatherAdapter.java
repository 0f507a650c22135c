/*
 * ListView adapter over a list of daily Weathers records, one row per record. Each row shows the
 * weekday, date, high and low temperature, a condition icon and the rain chance. Temperatures are
 * stored in Fahrenheit and converted to rounded Celsius when the global preference asks for it.
 * Row views are recycled, with a holder kept in the view tag.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class WeatherAdapter extends LifeCycleAdapter {

    /**
     * Kept by reference, not copied, so later changes to the list are seen on the next getCount or
     * getView.
     */
    private List<Weathers> weathers;
    private LayoutInflater inflater;
    private Context context;

    public WeatherAdapter(Context context, List<Weathers> weathers) {
        this.weathers = weathers;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return weathers.size();
    }

    @Override
    public Weathers getItem(int position) {
        return weathers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's epoch serves as the row id, so ids stay distinct only while no two records
        // share an epoch.
        return weathers.get(position).getEpoch();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Weathers weather = weathers.get(position);

        Holder holder;
        if (convertView == null) {
            // Inflated without a parent, so the list view supplies the layout params when it adds
            // the row.
            convertView = inflater.inflate(R.layout.weather_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the Holder set above, so no view lookups are
            // repeated.
            holder = (Holder)convertView.getTag();
        }
        
        String dayString = Utils.getDayOfWeekWeather(weather.getEpoch(), context);
        holder.day.setText(dayString.toUpperCase());
        
        String dateString = Utils.getReviewDateWeather(weather.getEpoch(), context);
        holder.date.setText(dateString);

        // The cast truncates before conversion: 71.9°F becomes 71, then (71-32)*5/9 = 21.67, which
        // rounds to 22°C.
        int highTemp = (int)weather.getHighFahrenheit();
        int lowTemp = (int)weather.getLowFahrenheit();
        if (PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
            highTemp = WeatherUtils.fahrenheightToCelsius(highTemp);
            lowTemp = WeatherUtils.fahrenheightToCelsius(lowTemp);
        }
        // The degree marker is HTML superscript markup, so it must pass through Html.fromHtml to
        // render.
        holder.highTemp.setText(Html.fromHtml(highTemp + WeatherUtils.degrees));
        holder.lowTemp.setText(Html.fromHtml(lowTemp + WeatherUtils.degrees));
        // Null for an unknown icon name, which leaves the image view empty.
        Drawable conditionsImg = WeatherUtils.getConditionsIcon(weather.getIcon(), context);
        holder.conditionImg.setImageDrawable(conditionsImg);
        holder.chanceOfRain.setText(weather.getPop() + "%");

        return convertView;
    }

    /**
     * Caches a row's child views, looked up once per inflated row.
     */
    public class Holder {
        public TextView day;
        public TextView date;
        public TextView highTemp;
        public TextView lowTemp;
        public ImageView conditionImg;
        public TextView chanceOfRain;
        
        public Holder(View view) {
            day = (TextView)view.findViewById(R.id.weather_list_item_date_day_txt);
            date = (TextView)view.findViewById(R.id.weather_list_item_date_txt);
            highTemp = (TextView)view.findViewById(R.id.weather_list_item_temperature_high_txt);
            lowTemp = (TextView)view.findViewById(R.id.weather_list_item_temperature_low_txt);
            conditionImg = (ImageView)view.findViewById(R.id.weather_list_item_temperature_img);
            chanceOfRain = (TextView)view.findViewById(R.id.weather_list_item_rain_chance_txt);
        }
    }
}
