/*
 * Shows the current weather and keeps a live clock on screen. `onViewCreated` binds the views,
 * registers `listener` with the shared `YahooWeatherHelper` and requests an update;
 * `onDestroyView` unregisters it. Results arrive through `updateFailed`, which shows the "no
 * internet" panel, or through `weatherUpdated`, which fills the fields in metric or imperial units
 * depending on `AppManager.isMetric`. Separately, a `Handler` loop started in `onResume` and
 * stopped in `onPause` rewrites the date line once a second from `localFormat`.
 */
package com.evtania.traveltoolbox;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtania.traveltoolbox.utils.AppManager;
import com.evtania.traveltoolbox.utils.CustomTypefaceSpan;
import com.evtania.traveltoolbox.nightmode.widgets.Typefaces;
import com.evtania.traveltoolbox.utils.UnitConverter;
import com.evtania.traveltoolbox.weather.WeatherCallBack;
import com.evtania.traveltoolbox.weather.WeatherInfo;
import com.evtania.traveltoolbox.weather.YahooWeatherHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherFragment extends Fragment {
    private ProgressBar progress;
    private TextView txtCity, txtDate, txtUpdatedDate, txtCondition, txtTemp, txtLow, txtHigh, txtSpeed, txtDir, txtHumidity, txtPressure, txtVisibility, txtSunrise, txtSunset, txtRising, txtTempType;
    private View scrollView;
    private View layNoInet;
    /**
     * The pattern uses US rules, but `onCreateView` swaps in the default locale's symbols with
     * lowercase am/pm. Day and month names therefore follow the device language, and a time prints
     * like "4:05 pm".
     */
    private final SimpleDateFormat localFormat = new SimpleDateFormat("EEE, d MMM yyyy h:mm a", Locale.US);
    private Handler handler;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This runs before the first `onResume`, so the timer never formats with the unpatched
        // symbols.
        DateFormatSymbols usSymbols = new DateFormatSymbols(Locale.getDefault());
        final String[] usAmPm = new String[]{"am", "pm"};
        usSymbols.setAmPmStrings(usAmPm);
        localFormat.setDateFormatSymbols(usSymbols);

        return inflater.inflate(R.layout.fragment_weather, container, false);
    }

    /**
     * Reposts itself every 1000 ms on the same handler until `stopTimer` removes it, giving a
     * clock that updates once a second while the fragment is resumed.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * A new `Handler` is created on each resume. `stopTimer` relies on the one from the latest
     * `startTimer`, so the calls must stay paired with `onResume` and `onPause`.
     */
    private void startTimer() {
        handler = new Handler();
        handler.post(timerRunnable);
    }

    /**
     * Removes both the pending post and the self-repost, so no update runs after pause.
     */
    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    private void updateTimes() {
        txtDate.setText(localFormat.format(new Date()));
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layNoInet = view.findViewById(R.id.layNoInet);
        scrollView = view.findViewById(R.id.scrollView);
        progress = view.findViewById(R.id.progress);
        txtCity = view.findViewById(R.id.txtCity);
        txtDate = view.findViewById(R.id.txtDate);
        txtUpdatedDate = view.findViewById(R.id.txtUpdatedDate);
        txtTemp = view.findViewById(R.id.txtTemp);
        txtTempType = view.findViewById(R.id.txtTempType);
        txtHigh = view.findViewById(R.id.txtHigh);
        txtLow = view.findViewById(R.id.txtLow);
        txtCondition = view.findViewById(R.id.txtCondition);
        txtSpeed = view.findViewById(R.id.txtSpeed);
        txtDir = view.findViewById(R.id.txtDir);
        txtHumidity = view.findViewById(R.id.txtHumidity);
        txtPressure = view.findViewById(R.id.txtPressure);
        txtRising = view.findViewById(R.id.txtRising);
        txtVisibility = view.findViewById(R.id.txtVisibility);
        txtSunrise = view.findViewById(R.id.txtSunrise);
        txtSunset = view.findViewById(R.id.txtSunset);
        // `MULTIPLY` with white keeps the drawable's own colours while applying a filter. Callers
        // can change this to tint the spinner.
        progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layNoInet.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layNoInet.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layNoInet.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // A retry uses `AppManager`'s current location, whereas the first request in this
                // method passes null.
                YahooWeatherHelper.getInstance().updateWeather(AppManager.getInstance().currentLocation);
            }
        });

        // The listener is added before the request so that a result delivered right away is not
        // missed.
        YahooWeatherHelper.getInstance().addWeatherListener(listener);
        YahooWeatherHelper.getInstance().updateWeather(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops callbacks from touching views that no longer exist once the
        // view is destroyed.
        YahooWeatherHelper.getInstance().removeWeatherListener(listener);
    }

    WeatherCallBack listener = new WeatherCallBack() {
        @Override
        public void updateFailed(WeatherInfo weatherInfo, boolean isNetworkError) {
            // Any failure stops the progress bar and shows the panel whose "try again" asks again.
            progress.setVisibility(View.GONE);
            layNoInet.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        @Override
        public void weatherUpdated(WeatherInfo weatherInfo) {
            // A detached fragment ignores the result, which also protects `getString` in
            // `getSpannableString`, since that call needs an attached fragment.
            if (getActivity() == null)
                return;

            progress.setVisibility(View.GONE);
            layNoInet.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            txtCity.setText(weatherInfo.locationCity);
            // Unlike `localFormat`, this pattern has no space before am/pm, so the updated time
            // reads like "4:05pm".
            SimpleDateFormat sdfLocal = new SimpleDateFormat("EEE, d MMM yyyy h:mma", Locale.US);
            DateFormatSymbols usSymbols = new DateFormatSymbols(Locale.getDefault());
            usSymbols.setAmPmStrings(new String[]{"am", "pm"});
            sdfLocal.setDateFormatSymbols(usSymbols);
            txtUpdatedDate.setText(String.format(Locale.US, "Updated: %s Local Time", sdfLocal.format(weatherInfo.updatedDate)));
            txtCondition.setText(weatherInfo.conditionText);

            try {
                // A non-numeric wind direction makes `parseInt` throw. The exception is caught,
                // and `txtDir` keeps whatever text it had before.
                txtDir.setText(getSpannableString("Dir.: ",
                        String.format(Locale.US, "%s %s\u00B0", UnitConverter.headingSymbol(Integer.parseInt(weatherInfo.windDirection)), weatherInfo.windDirection)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            txtHumidity.setText(getSpannableString("Humidity: ", "" + weatherInfo.atmosphereHumidity + "%"));

            // The sunrise and sunset values are multiplied by 1000 to turn seconds into
            // milliseconds. The cast to long comes before the multiplication, so a value such as
            // 1700000000 does not overflow int.
            String[] result = getSunriseSunSetTime((long) weatherInfo.astronomySunrise * 1000, (long) weatherInfo.astronomySunset * 1000);

            txtSunrise.setText(getSpannableString("Sunrise: ", "" + result[0]));
            txtSunset.setText(getSpannableString("Sunset: ", "" + result[1]));
            if (AppManager.getInstance().isMetric) {
                txtTempType.setText("C");
                try {

                    // The `%d` format requires the converter to return an integral type.
                    // Everything in this try block runs in order, so a bad wind speed skips
                    // pressure and visibility but leaves the temperatures set.
                    txtTemp.setText(String.format(Locale.US, "%d\u00B0", UnitConverter.fahrenheitToCelcius(weatherInfo.conditionTemp)));
                    txtLow.setText(String.format(Locale.US, "L %d\u00B0", UnitConverter.fahrenheitToCelcius(weatherInfo.forecastLow)));
                    txtHigh.setText(String.format(Locale.US, "H %d\u00B0", UnitConverter.fahrenheitToCelcius(weatherInfo.forecastHigh)));

                    txtSpeed.setText(getSpannableString("Wind: ",
                            String.format(Locale.US, "%.1f km/h", UnitConverter.mphToKmh(Double.parseDouble(weatherInfo.windSpeed)))));
                    txtPressure.setText(getSpannableString("Pressure: ",
                            String.format(Locale.US, "%s mb",
                                    weatherInfo.atmospherePressure)));
                    // In the metric branch pressure is shown unconverted with an "mb" unit, while
                    // visibility goes through `meterToKm`.
                    txtVisibility.setText(getSpannableString("Visibility: ",
                            String.format(Locale.US, "%.1f km", UnitConverter.meterToKm(Float.parseFloat(weatherInfo.atmosphereVisibility)))));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                txtTempType.setText("F");
                // In imperial mode the Fahrenheit and mph values are printed exactly as received,
                // with no parsing, so they cannot fail.
                txtTemp.setText(String.format(Locale.US, "%s\u00B0", weatherInfo.conditionTemp));
                txtLow.setText(String.format(Locale.US, "L %s\u00B0", weatherInfo.forecastLow));
                txtHigh.setText(String.format(Locale.US, "H %s\u00B0", weatherInfo.forecastHigh));
                txtSpeed.setText(getSpannableString("Wind: ", String.format(Locale.US, "%s mph", weatherInfo.windSpeed)));
                // A pressure parse failure here also skips visibility. For visibility, 16093 m ×
                // 0.000621371 ≈ 9.9997, which prints as "10.0 mil".
                try {
                    txtPressure.setText(getSpannableString("Pressure: ",
                            String.format(Locale.US, "%.3f in",
                                    UnitConverter.millibarsToInchesOfMercury(Double.valueOf(weatherInfo.atmospherePressure)))));

                    // metres to miles
                    txtVisibility.setText(getSpannableString("Visibility: ",
                            String.format(Locale.US, "%.1f mil", Float.parseFloat(weatherInfo.atmosphereVisibility) * 0.000621371)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Only the label gets the grey colour and Arial font. The value keeps the TextView's own styling.
     */
    private SpannableString getSpannableString(String label, String value) {
        SpannableString spannableString = new SpannableString(label + value);
        // Both spans cover only the indices [0, label.length) of the combined text.
        // `SPAN_EXCLUSIVE_EXCLUSIVE` keeps text inserted at either edge from inheriting the label
        // style.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8297a3")), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan("", Typefaces.get(getActivity(), getString(R.string.font_arial))), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Takes epoch milliseconds and formats them in the device's time zone and default locale, so
     * am/pm here follows the locale rather than the lowercase override. Both arguments are
     * unboxed, so a null argument throws.
     */
    public String[] getSunriseSunSetTime(Long Sunrise, Long Sunset) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        return new String[]{sdf.format(new Date(Sunrise)), sdf.format(new Date(Sunset))};
    }
}
