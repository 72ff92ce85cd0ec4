/*
 * Launches VersionCheck against the local service that ServiceTest starts. Each launch must move
 * on to Weather and finish. No notification may appear when the mobile network info is missing or
 * the installed version code equals the latest one. Otherwise notification 1 with the download
 * link and an update toast must appear. launch waits for a post on the main looper before it
 * checks anything.
 */
package mad.carsweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends ServiceTest
{
	// Launches the app; the service names version 2 as the latest
	private ShadowNotificationManager launch() throws Exception
	{
		VersionCheck activity = Robolectric.buildActivity(VersionCheck.class).setup().get();
		awaitMainLooper();
		assertEquals(Weather.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
		return shadowOf(activity.getSystemService(NotificationManager.class));
	}

	@Test
	public void startsWithoutMobileRadio() throws Exception
	{
		// Removing the mobile network info must still start Weather, with nothing announced.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, launch().size());
	}

	@Test
	public void announcesOnlyAnotherVersion() throws Exception
	{
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("mad.carsweather");
		// Code 2 matches the latest version that the service names, so nothing is announced; code
		// 1 below is older and is announced.
		installed.versionCode = 2;
		assertEquals(0, launch().size());

		installed.versionCode = 1;
		Notification notification = launch().getNotification(1);
		assertEquals("New version!", "" + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("http://www.weather-service.example/download/CarsWeather.apk", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("There is an update available! Have a look in your notification messages!", "" + text.getText());
	}
}
