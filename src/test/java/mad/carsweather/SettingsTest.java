/*
 * Seeds the settings store with Utrecht, German and Celsius, then checks that Settings shows them.
 * It then changes all three, presses the save button, and checks both the stored values and that
 * Weather is started next.
 */
package mad.carsweather;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Test
	public void showsSavedSettingsAndSavesNewOnes()
	{
		SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("settingsstore", 0);
		store.edit().putString("city", "Utrecht").putString("language", "de").putString("degrees", "C").commit();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		EditText city = settings.findViewById(R.id.EditText01);
		Spinner language = settings.findViewById(R.id.Spinner01);
		assertEquals("Utrecht", city.getText().toString());
		// The store holds the code de, while the spinner shows the language name.
		assertEquals("Deutsch", language.getSelectedItem());
		assertTrue(((RadioButton) settings.findViewById(R.id.RadioButton01)).isChecked());

		city.setText("Paris");
		// Position 3 of the spinner is saved as fr, as the stored map below shows.
		language.setSelection(3);
		((RadioButton) settings.findViewById(R.id.RadioButton02)).setChecked(true);
		settings.findViewById(R.id.Button01).performClick();
		// TreeMap sorts the keys, so the map prints in a fixed order.
		assertEquals("{city=Paris, degrees=F, language=fr}", "" + new java.util.TreeMap<>(store.getAll()));
		assertEquals(Weather.class.getName(), ServiceTest.started(settings));
	}
}
