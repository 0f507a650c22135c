/*
 * Shared weather helpers. They provide HTML fragments for a superscript degree sign and an integer
 * Fahrenheit-to-Celsius conversion that rounds to the nearest degree. They also look up a
 * condition icon name and return its drawable, comparing the name against values held in string
 * resources.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bridania.master.R;

public class WeatherUtils {
    /**
     * Markup, not plain text: callers pass it through Html.fromHtml so the small raised "o" acts
     * as a degree sign.
     */
    public static final String degrees = "<sup><small>o</small></sup>";
    public static final String degreesF = degrees+"F";
    public static final String degreesC = degrees+"C";

    /**
     * Takes and returns whole degrees. (t - 32) * 5 / 9 is computed in float, truncated toward
     * zero, then moved one step away from zero when the dropped fraction is at least half.
     */
    public static int fahrenheightToCelsius(int temp){
        float tempF = temp;
        float tempCF = (tempF-32)*5/9;
        // The cast truncates toward zero, so delta has the sign of the result. 33°F gives 0.56,
        // cast to 0, delta 0.56, returned as 1. 20°F gives -6.67, cast to -6, delta -0.67,
        // returned as -7.
        int tempC = (int)tempCF;
        double delta = tempCF - (double)tempC;
        // round to the nearest degree, also below zero
        if(delta >= 0.5){
            tempC++;
        }else if(delta <= -0.5){
            tempC--;
        }
        return tempC;
    }
    
    /**
     * Returns the drawable for the first matching condition name, or null when nothing matches.
     * iconName must not be null, since it is dereferenced directly.
     */
    public static Drawable getConditionsIcon(String iconName, Context context) {
        // Every name is read from resources on each call, so matching follows the resource values
        // rather than the drawable names.
        String chanceFlurries = context.getResources().getString(R.string.weather_icon_chanceflurries);
        String chanceRain = context.getResources().getString(R.string.weather_icon_chancerain);
        String chanceSleet = context.getResources().getString(R.string.weather_icon_chancesleet);
        String chance_snow = context.getResources().getString(R.string.weather_icon_chancesnow);
        String chance_storms = context.getResources().getString(R.string.weather_icon_chancestorms);
        String clear = context.getResources().getString(R.string.weather_icon_clear);
        String cloudy = context.getResources().getString(R.string.weather_icon_cloudy);
        String flurries = context.getResources().getString(R.string.weather_icon_flurries);
        String fog = context.getResources().getString(R.string.weather_icon_fog);
        String hazy = context.getResources().getString(R.string.weather_icon_hazy);
        String mostly_Cloudy = context.getResources().getString(R.string.weather_icon_mostlycloudy);
        String mostly_Sunny = context.getResources().getString(R.string.weather_icon_mostlysunny);
        String partly_Cloudy = context.getResources().getString(R.string.weather_icon_partlycloudy);
        String partly_Sunny = context.getResources().getString(R.string.weather_icon_partlysunny);
        String rain = context.getResources().getString(R.string.weather_icon_rain);
        String sleet = context.getResources().getString(R.string.weather_icon_sleet);
        String snow = context.getResources().getString(R.string.weather_icon_snow);
        String tstorm = context.getResources().getString(R.string.weather_icon_tstorm);

        // case chanceflurries
        if (iconName.equalsIgnoreCase(chanceFlurries)) {
            return context.getResources().getDrawable(R.drawable.weather_chanceflurries_ic_menu);
        }
        // case chancerain
        if (iconName.equalsIgnoreCase(chanceRain)) {
            return context.getResources().getDrawable(R.drawable.weather_chancerain_ic_menu);
        }
        // case chancesleet
        if (iconName.equalsIgnoreCase(chanceSleet)) {
            return context.getResources().getDrawable(R.drawable.weather_chancesleet_ic_menu);
        }
        // case chancesnow
        if (iconName.equalsIgnoreCase(chance_snow)) {
            return context.getResources().getDrawable(R.drawable.weather_chancesnow_ic_menu);
        }
        // case chancestorms
        if (iconName.equalsIgnoreCase(chance_storms)) {
            return context.getResources().getDrawable(R.drawable.weather_chancestorms_ic_menu);
        }
        // case clear
        if (iconName.equalsIgnoreCase(clear)) {
            return context.getResources().getDrawable(R.drawable.weather_clear_ic_menu);
        }
        // case cloudy
        if (iconName.equalsIgnoreCase(cloudy)) {
            return context.getResources().getDrawable(R.drawable.weather_cloudy_ic_menu);
        }
        // case flurries
        if (iconName.equalsIgnoreCase(flurries)) {
            return context.getResources().getDrawable(R.drawable.weather_flurries_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(fog)) {
            return context.getResources().getDrawable(R.drawable.weather_fog_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(hazy)) {
            return context.getResources().getDrawable(R.drawable.weather_hazy_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(mostly_Cloudy)) {
            return context.getResources().getDrawable(R.drawable.weather_mostlycloudy_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(mostly_Sunny)) {
            return context.getResources().getDrawable(R.drawable.weather_mostlysunny_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(partly_Cloudy)) {
            return context.getResources().getDrawable(R.drawable.weather_partlycloudy_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(partly_Sunny)) {
            return context.getResources().getDrawable(R.drawable.weather_partlysunny_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(rain)) {
            return context.getResources().getDrawable(R.drawable.weather_rain_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(sleet)) {
            return context.getResources().getDrawable(R.drawable.weather_sleet_ic_menu);
        }
        
        if (iconName.equalsIgnoreCase(snow)) {
            return context.getResources().getDrawable(R.drawable.weather_snow_ic_menu);
        }
        
        // Unlike the checks above, the thunderstorm case only needs the lower-cased name to
        // contain the resource value, so it also catches longer names that include it. Being last,
        // it applies only after every exact match has failed.
        if (iconName.toLowerCase().contains(tstorm)) {
            return context.getResources().getDrawable(R.drawable.weather_tstorm_ic_menu);
        }
        
        // default
        return null;
    }
}
