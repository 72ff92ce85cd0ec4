/*
 * Runs as a launch gate that starts the Weather activity and finishes at once, optionally checking
 * for a newer release in the background first. When mobile or Wi-Fi is connected or connecting, a
 * worker thread calls the SOAP method GetVersion, storing the server's version code and download
 * URL plus the installed versionCode in fields. The thread then posts mCompleteRunnable to a
 * Handler, so onThreadCompleted compares the two codes on the UI thread and, if they differ, shows
 * a toast and a notification that opens the download URL. These fields are shared between the
 * worker and the UI thread and are read only after CheckForUpdate has returned.
 */
package mad.carsweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VersionCheck extends Activity
{
	static final String URL = "http://www.weather-service.example/WS/CarsWeatherService.asmx?WSDL";
	static final String NAMESPACE = "http://www.weather-service.example/";
	private static final String METHOD_NAME = "GetVersion";
	/**
	 * The SOAPAction header is the namespace followed by the method name, matching the request
	 * built in CheckForUpdate.
	 */
	private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	/**
	 * Reusing one id means a later notify replaces an earlier update notice instead of adding a
	 * second one.
	 */
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private String currentVersionCode;
	private String latestVersionCode;
	private String upgradeUrl;	
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivity.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
		// getNetworkInfo can return null for a network type the device lacks; a null state matches
		// none of the checks below.
		State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo wifiInfo = connectivity.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		State wifi = wifiInfo == null ? null : wifiInfo.getState();
		
    	// CONNECTING also counts, so the call may be made before a link is usable; a failed call
    	// is absorbed inside CheckForUpdate.
    	if (mobile == NetworkInfo.State.CONNECTED || mobile  == NetworkInfo.State.CONNECTING  || wifi  == NetworkInfo.State.CONNECTED || wifi ==  NetworkInfo.State.CONNECTING)
		{
	    	try
	    	{
	    		new Thread(new Runnable()
	    		{
	                public void run()
	                {
	                	try
	                    {
	                		CheckForUpdate();
	                		// Posted even when CheckForUpdate caught an error; in that case
	                		// currentVersionCode is still null and nothing is shown.
	                		mHandler.post(mCompleteRunnable);
	                    }
	                    catch (Exception e)
	                    {
	                    	e.printStackTrace();
	                    }
	                }
	    		}).start(); 
	    	}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    	
		// Reached whether or not the check was started; Weather opens without waiting for the
		// worker thread.
		Intent i = new Intent();
        i.setClass(VersionCheck.this, Weather.class);
        startActivity(i);
        finish();
    }
	
	// Runs on the UI thread once the version check has finished
	private final Runnable mCompleteRunnable = new Runnable()
    {
	   public void run()
	   {
		   onThreadCompleted();
	   }
    };
    
    // Notify the user when a newer version is available
    private void onThreadCompleted()
    {
    	// Plain string comparison: installed 3 against server "4" shows the notice, but so would
    	// server "2"; only an exact match such as "3" stays silent.
    	if (currentVersionCode != null && !(currentVersionCode.equals(latestVersionCode)))
    	{
	    	ShowUpgradeToastMessage();
	    	ShowUpgradeNotificationMessage();
    	}
    }
	
	private void CheckForUpdate()
	{
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Uses the serialization style expected by .NET web services.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try
        {
        	androidHttpTransport.call(SOAP_ACTION, envelope);
        	
            // The response wrapper's first property is the result object, whose property 0 is the
            // version code and property 1 is the download URL.
            SoapObject masterobj = (SoapObject) envelope.bodyIn;
            SoapObject result = (SoapObject) masterobj.getProperty(0);

			// Set before the installed version is read, so if the package lookup fails
			// currentVersionCode stays null and no notice appears.
			latestVersionCode = result.getProperty(0).toString();
			upgradeUrl = result.getProperty(1).toString();
			
			PackageManager pm = this.getPackageManager();
			PackageInfo pInfo;
			try
			{
				pInfo = pm.getPackageInfo("mad.carsweather", 0);
				// versionCode is an int and is turned into text to compare it with the server's
				// string.
				currentVersionCode = Integer.toString(pInfo.versionCode);
			}
			catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}		
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
	/**
	 * Non-cancelable dialog whose positive button opens upgradeUrl with ACTION_VIEW and whose
	 * negative button just dismisses it.
	 */
	private void ShowUpgradeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setMessage("There is an update available!")
			.setCancelable(false)
			.setPositiveButton("Download Now", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl));
					startActivity(myIntent);
				}
			})
			.setNegativeButton("Download Later", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void ShowUpgradeToastMessage()
	{
		LayoutInflater inflater = getLayoutInflater();
		// Inflates a custom layout to use as the toast view, so the toast shows the app icon next
		// to the message.
		View layout = inflater.inflate(R.layout.advertising, (ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.icon);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText("There is an update available! Have a look in your notification messages!");

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		
	}
	
	private void ShowUpgradeNotificationMessage()
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		int icon = R.drawable.icon;        // icon from resources
		CharSequence tickerText = "New version available!";              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		Context context = getApplicationContext();      // application Context
		CharSequence contentTitle = "New version!";  // message title
		CharSequence contentText = "Click here to download!";      // message text
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl));
		// Tapping the notification launches ACTION_VIEW on upgradeUrl; request code 0 and flags 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
};
