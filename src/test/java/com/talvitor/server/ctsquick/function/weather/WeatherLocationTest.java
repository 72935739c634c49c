/*
 * Checks that LocationUtil turns a device location into a city name and that the floating weather
 * views show the weather server's answer for that place. A Robolectric shadow replaces Geocoder so
 * each test chooses the addresses it returns, and the location manager held by LocationUtil is
 * read by reflection and given an enabled network provider with a last known location. setUp
 * clears the singleton's address LiveData, because that value lasts for the whole process. One
 * test follows the full path from location through city to both weather views; the other stores a
 * recent location and an empty geocoder answer and expects the city name to come from the weather
 * server.
 */
package com.talvitor.server.ctsquick.function.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import androidx.activity.ComponentActivity;
import app.toast.AppSettings;
import app.util.LocationUtil;
import com.talvitor.server.ctsquick.R;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Weather and location: MainActivity asks LocationUtil for the location; the floating weather views show
 * the weather server's answer for it (the replacement server's weather_data.json: Shenzhen Nanshan 29.8°, 阵雨, 优).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherLocationTest.CityGeocoder.class)
public class WeatherLocationTest {
  /** The device's geocoder: the addresses a test sets, for any coordinates. */
  @Implements(Geocoder.class)
  public static class CityGeocoder {
    /**
     * Static, so every geocoder call in every test sees the same list until a test replaces it.
     */
    static List<Address> answer = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      // Latitude, longitude and maxResults are ignored: the same list comes back for any place.
      return answer;
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private ComponentActivity main;

  @Before
  public void setUp() {
    // A plain ComponentActivity is the caller passed to requestLocation in both tests.
    main = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // LocationUtil keeps its city for the process: start each test without one.
    LocationUtil.INSTANCE.getAddressLiveData().setValue(null);
  }

  private static void runUntil(BooleanSupplier done) throws InterruptedException {
    // Polls up to 1000 times, sleeping 10 ms and draining the main looper each time, so the
    // condition gets about ten seconds to come true; the final assert fails if it never does.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** The device's location service as LocationUtil holds it. */
  private static LocationManager locationManager() throws Exception {
    // The field is private, so it is read by reflection; renaming it in LocationUtil breaks this
    // helper.
    Field f = LocationUtil.class.getDeclaredField("locationManager");
    f.setAccessible(true);
    return (LocationManager) f.get(LocationUtil.INSTANCE);
  }

  @Test
  public void aLocationGivesTheCityAndTheWeatherViewsShowItsWeather() throws Exception {
    Location here = new Location(LocationManager.NETWORK_PROVIDER);
    here.setLatitude(22.54);
    here.setLongitude(113.93);
    LocationManager lm = locationManager();
    // Only the network provider is enabled and given a last known location, at latitude 22.54 and
    // longitude 113.93.
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    Address address = new Address(Locale.CHINA);
    address.setAddressLine(0, "中国");
    address.setAddressLine(1, "广东省深圳市南山区科技园");
    CityGeocoder.answer = Collections.singletonList(address);

    LocationUtil.INSTANCE.requestLocation(main);
    runUntil(() -> "广东省深圳市南山区科技园".equals(LocationUtil.INSTANCE.getAddressLiveData().getValue()));
    // last_loc stores longitude then latitude joined by an underscore: 113.93 and 22.54 give
    // 113.93_22.54.
    assertEquals("113.93_22.54", AppSettings.getString("last_loc", ""));

    Activity popup = Robolectric.buildActivity(Activity.class).setup().get();
    FloatingWeatherExpansionView card = new FloatingWeatherExpansionView(popup, null);
    popup.setContentView(card);
    TextView temperature = card.findViewById(R.id.tv_temperature);
    // The server's 29.8 degrees is shown as 29°, without its decimal part.
    runUntil(() -> temperature.getText().toString().equals("29°"));
    assertEquals("南山区", ((TextView) card.findViewById(R.id.tv_location)).getText().toString());
    // Weather state and air quality are joined by three spaces.
    assertEquals("阵雨   优", ((TextView) card.findViewById(R.id.tv_weather_state_des)).getText().toString());
    // The health text is two parts on separate lines.
    assertEquals("健康\n注意防暑", ((TextView) card.findViewById(R.id.tv_health)).getText().toString());

    FloatingWeatherPackUpView chip = new FloatingWeatherPackUpView(popup, null);
    // The collapsed view replaces the card on the same activity and must reach the same
    // temperature.
    popup.setContentView(chip);
    TextView chipTemperature = chip.findViewById(R.id.tv_temperature);
    runUntil(() -> chipTemperature.getText().toString().equals("29°"));
  }

  @Test
  public void withoutAGeocoderAnswerTheCityComesFromTheWeatherServer() throws InterruptedException {
    // A location saved within the last day is not asked for again.
    AppSettings.putString("last_loc", "113.93_22.54");
    // The time is the current time in milliseconds, and the stored coordinates use the same
    // longitude_latitude form checked in the other test.
    AppSettings.putLong("last_loc_time", System.currentTimeMillis());
    // Reset explicitly because answer is static and the other test may have left an address in it.
    CityGeocoder.answer = Collections.emptyList();

    LocationUtil.INSTANCE.requestLocation(main);
    // The expected value is the server's form, two parts separated by a space, not a geocoder
    // address line.
    runUntil(() -> "深圳市 南山区".equals(LocationUtil.INSTANCE.getAddressLiveData().getValue()));
  }
}
