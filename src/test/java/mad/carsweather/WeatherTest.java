/*
 * Opens Weather against the local service with Dutch and Fahrenheit saved. A missing city opens
 * Settings, and the unknown Atlantis gives the message and a hidden forecast. Amsterdam fills in
 * temperatures, Dutch day names and icons, with weatherna as the fallback. The menu opens
 * Settings, and choosing the current location reloads for Utrecht through a Geocoder shadow.
 */
package mad.carsweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.*;
import android.view.View;
import android.widget.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends ServiceTest
{
	private Weather weather;

	// Opens Weather with this city saved, in Fahrenheit and Dutch
	private void open(String city) throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("settingsstore", 0).edit()
			.putString("city", city).putString("language", "nl").putString("degrees", "F").commit();
		// setup runs onCreate, which starts the worker thread; awaitMainLooper then waits for its
		// post.
		weather = Robolectric.buildActivity(Weather.class).setup().get();
		awaitMainLooper();
	}

	private String text(int id)
	{
		return "" + ((TextView) weather.findViewById(id)).getText();
	}

	private int icon(int id)
	{
		return shadowOf(((ImageView) weather.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// Robolectric's Geocoder shadow holds addresses per instance, out of reach
	@Implements(Geocoder.class)
	public static class UtrechtGeocoder
	{
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			Address utrecht = new Address(null);
			utrecht.setLocality("Utrecht");
			// Only the exact coordinates set in the test give Utrecht; any others give null.
			return latitude == 52.09 && longitude == 5.12 ? Collections.singletonList(utrecht) : null;
		}
	}

	@Test
	@Config(shadows = UtrechtGeocoder.class)
	public void showsForecastOrMessageAndHasMenu() throws Exception
	{
		// putString with null removes the key, so Weather finds the empty default and opens
		// Settings.
		open(null);
		assertEquals(Settings.class.getName(), started(weather));
		open("Atlantis");
		assertEquals("No weather available", text(R.id.SelectedCityTextView));
		assertEquals(View.GONE, weather.findViewById(R.id.LinearLayout01).getVisibility());

		open("Amsterdam");
		assertEquals("57°F", text(R.id.TemperatureNowTextView));
		assertEquals("48°", text(R.id.TemperatureLowAfterThatTextView));
		// The name depends on today's date, so only the form of a Dutch weekday is checked.
		assertTrue(text(R.id.DayAfterThatTextView).matches("(maan|dins|woens|donder|vrij|zater|zon)dag"));
		assertEquals(R.drawable.weather06, icon(R.id.WeatherTomorrowImage));
		assertEquals(R.drawable.weatherna, icon(R.id.WeatherAfterThatImage));

		shadowOf(weather).clickMenuItem(R.id.settings);
		assertEquals(Settings.class.getName(), started(weather));
		Location location = new Location("network");
		location.setLatitude(52.09);
		location.setLongitude(5.12);
		shadowOf(weather.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		shadowOf(weather).clickMenuItem(R.id.currentLocation);
		// The reload runs on a new worker thread, so the test waits for its post again.
		awaitMainLooper();
		assertEquals("Utrecht", text(R.id.SelectedCityTextView));
	}
}
