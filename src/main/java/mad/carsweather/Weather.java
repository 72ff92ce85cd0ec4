/*
 * Shows the current temperature and a four-day forecast for the city saved in the settings store,
 * or for the device's last network location when the menu asks for it. onCreate reads city,
 * language and unit, and opens Settings instead when no city is saved. LoadWeather makes the SOAP
 * call in GetWeather on a worker thread and stores the answer in the shared field weather. It then
 * posts mCompleteRunnable through mHandler, so ShowWeather fills the views, looked up by resource
 * name, on the UI thread. An exception on the worker thread leaves weather null, and ShowWeather
 * then shows a message instead of the forecast.
 */
package mad.carsweather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Weather extends Activity
{
	private static final String METHOD_NAME = "GetWeather";
	private static final String SOAP_ACTION = VersionCheck.NAMESPACE + METHOD_NAME;
	// Names of the views of today and the next three days
	private static final String[] DAYS = { "", "Tomorrow", "AfterTomorrow", "AfterThat" };

	/**
	 * Created with the activity on the main thread, so the worker thread's posts run
	 * mCompleteRunnable on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private String language;
	private String degrees;
	/**
	 * Written by the worker thread before it posts and read by ShowWeather afterwards; null means
	 * the last load failed.
	 */
	private SoapObject weather;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		SharedPreferences settings = getSharedPreferences(Settings.SETTINGSSTORE, MODE_PRIVATE);
		String city = settings.getString(Settings.CITY, "");
		language = settings.getString(Settings.LANGUAGE, "");
		degrees = settings.getString(Settings.DEGREES, "");

		// The empty default treats a missing city like an empty one: Settings is opened and this
		// activity is finished, so no empty forecast screen stays behind.
		if (city.length() == 0)
		{
			startActivity(new Intent(this, Settings.class));
			finish();
		}
		else
			LoadWeather(city);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.settings)
			startActivity(new Intent(this, Settings.class));
		else if (item.getItemId() == R.id.currentLocation)
			LoadWeather(null);
		// Returns true for every item, handled or not, which marks the selection as consumed.
		return true;
	}

	// No city: where the device is
	private void LoadWeather(final String city)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// A null city means the menu asked for the current location; that lookup also
					// runs on the worker thread, so its failures reach the catch below.
					weather = GetWeather(city != null ? city : GetLocality());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					weather = null;
				}
				// Posted after success and after failure alike, so the screen is refreshed either
				// way.
				mHandler.post(mCompleteRunnable);
			}
		}).start();
	}

	// Runs on the UI thread once the service has answered
	private final Runnable mCompleteRunnable = new Runnable()
	{
		public void run()
		{
			ShowWeather();
		}
	};

	private String GetLocality() throws Exception
	{
		Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// getLastKnownLocation may give null and the geocoder may give an empty list; the
		// resulting exceptions reach LoadWeather's catch and end as "No weather available".
		return new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0).getLocality();
	}

	private SoapObject GetWeather(String city) throws Exception
	{
		SoapObject request = new SoapObject(VersionCheck.NAMESPACE, METHOD_NAME);
		request.addProperty("city", city);
		request.addProperty("language", language);
		request.addProperty("degrees", degrees);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		new HttpTransportSE(VersionCheck.URL).call(SOAP_ACTION, envelope);
		// bodyIn is the response element; its first property is the result, whose children
		// ShowWeather reads by position.
		return (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
	}

	// The answer: city, temperature now, four days of name, icon, high and low
	private void ShowWeather()
	{
		ViewGroup layout = (ViewGroup) findViewById(R.id.weatherLayout);
		// Child 0 keeps its visibility; every later child is hidden when there is no answer and
		// shown when there is one, so a later successful load brings the forecast back.
		for (int i = 1; i < layout.getChildCount(); i++)
			layout.getChildAt(i).setVisibility(weather == null ? View.GONE : View.VISIBLE);
		if (weather == null)
		{
			SetText("SelectedCityTextView", "No weather available");
			return;
		}

		SetText("SelectedCityTextView", weather.getProperty(0));
		SetText("TemperatureNowTextView", weather.getProperty(1) + "°" + degrees);
		for (int day = 0; day < DAYS.length; day++)
		{
			// Day d is property 2 + d: for d = 2 that is property 4, shown in views such as
			// WeatherAfterTomorrowImage and DayAfterTomorrowTextView.
			SoapObject forecast = (SoapObject) weather.getProperty(2 + day);
			// An icon code such as 06 becomes the drawable name weather06; getIdentifier gives 0
			// when no such drawable exists, and weatherna is shown instead.
			int icon = Find("drawable", "weather" + forecast.getProperty(1));
			((ImageView) findViewById(Find("id", "Weather" + DAYS[day] + "Image"))).setImageResource(icon != 0 ? icon : R.drawable.weatherna);
			SetText("Day" + DAYS[day] + "TextView", forecast.getProperty(0));
			SetText("TemperatureHigh" + DAYS[day] + "TextView", forecast.getProperty(2) + "°");
			SetText("TemperatureLow" + DAYS[day] + "TextView", forecast.getProperty(3) + "°");
		}
	}

	private void SetText(String id, Object text)
	{
		((TextView) findViewById(Find("id", id))).setText(text.toString());
	}

	private int Find(String type, String name)
	{
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
