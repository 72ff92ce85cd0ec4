package mad.carsweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;

import service.CarsWeatherService;

// The service stand-in on a free port, with the app's HTTP pointed at it
public abstract class ServiceTest
{
	private HttpServer server;

	@Before
	public void startService() throws Exception
	{
		server = CarsWeatherService.start(0, Paths.get("stubs/service/weather.properties"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopService()
	{
		server.stop(0);
	}

	// Waits, within a bound, for a thread's post to the main looper
	static void awaitMainLooper() throws Exception
	{
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started(Activity activity)
	{
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
