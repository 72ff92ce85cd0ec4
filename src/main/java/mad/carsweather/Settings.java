/*
 * Lets the user choose a city, a language and a temperature unit, stored in the private
 * SharedPreferences file "settingsstore". onCreate reads the three values back and pre-fills the
 * form. The Save listener writes the current form values and then opens the Weather activity. The
 * language is stored as the text of the R.array.languages2 entry at the spinner's selected
 * position, and that text is mapped back to a position on load, so the spinner entries must follow
 * that array's order.
 */
package mad.carsweather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class Settings extends Activity
{
	/**
	 * Package-visible store name and keys, so other classes in this package can open the same
	 * preferences file.
	 */
	static final String SETTINGSSTORE = "settingsstore";
	static final String CITY = "city";
	static final String LANGUAGE = "language";
	static final String DEGREES = "degrees";
	
	private EditText cityTextView;
	private Spinner languageSpinner;
	private RadioButton celciusRadioButton;
	private RadioButton fahrenheitRadioButton;
	private RadioGroup radioGroup;
    
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Button saveButton = (Button) findViewById(R.id.Button01);
		saveButton.setOnClickListener(saveButtonListener);
		cityTextView = (EditText) findViewById(R.id.EditText01);
		languageSpinner = (Spinner) findViewById(R.id.Spinner01);
		celciusRadioButton = (RadioButton) findViewById(R.id.RadioButton01);
		fahrenheitRadioButton = (RadioButton) findViewById(R.id.RadioButton02);
		radioGroup = (RadioGroup) findViewById(R.id.RadioGroup01);
		
		SharedPreferences settings = getSharedPreferences(SETTINGSSTORE, MODE_PRIVATE);
		// A missing key yields "", which the checks below treat as "not set" and leave the widget
		// as the layout defines it.
		String city = settings.getString(CITY,"");
		String language = settings.getString(LANGUAGE,""); 
		String degrees = settings.getString(DEGREES,"");
		
		if (city != null && city.compareTo("") != 0)
			cityTextView.setText(city);
		
		if (language != null && language.compareTo("") != 0)
		{
			ArrayAdapter<CharSequence> languageCodeAdapter = ArrayAdapter.createFromResource(this, R.array.languages2, android.R.layout.simple_spinner_item);
			// Maps the stored text back to an index in the same array the save handler reads from;
			// text not in the array gives -1 from getPosition.
			int position = languageCodeAdapter.getPosition(language);
			languageSpinner.setSelection(position);
		}

		// Only "C" or "F" check a button; any other stored value leaves both radio buttons
		// untouched.
		if (degrees != null && degrees.compareTo("") != 0)
			if (degrees.compareTo("C") == 0)
				celciusRadioButton.setChecked(true);
			else if (degrees.compareTo("F") == 0)
				fahrenheitRadioButton.setChecked(true);
	}

	private View.OnClickListener saveButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
        {
			String city = cityTextView.getText().toString();
			// Rebuilt on each click so the saved text comes from languages2 at the selected index,
			// not from the spinner's own adapter.
			ArrayAdapter<CharSequence> languageCodeAdapter = ArrayAdapter.createFromResource(v.getContext(), R.array.languages2, android.R.layout.simple_spinner_item);
			int languagePosition = languageSpinner.getSelectedItemPosition();
			String language = languageCodeAdapter.getItem(languagePosition).toString();
			
			// "F" is the fallback, so "F" is saved whenever Celsius is not checked, including when
			// no button is checked (id -1).
			String degrees = "F";
			if (radioGroup.getCheckedRadioButtonId() == celciusRadioButton.getId())
				degrees = "C";
			
			SharedPreferences settings = getSharedPreferences(SETTINGSSTORE, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(CITY, city);
			editor.putString(LANGUAGE, language);
			editor.putString(DEGREES, degrees);
			// commit writes synchronously, so the values are stored before the next activity is
			// started.
			editor.commit();
			
			Intent i = new Intent();
            i.setClass(Settings.this, Weather.class);
            startActivity(i);
        }
	};
};
