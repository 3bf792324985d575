/*
 * Edits one contact's announcement settings, naming the contact through the "edit_name" extra and
 * storing the settings in the "SpeakCallerName" preferences. onCreate loads the saved spoken name
 * and mute flag into the edit box and the mute toggle. Taps then flip the mute flag, switch
 * editing on or off, speak the name, or close the screen. Save writes three keys built from the
 * contact string, reset removes them, and both finish the activity. A TextToSpeech engine created
 * in onCreate gets its language in onInit and is released in onDestroy.
 */
package com.callelin.caller_announcer.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.callelin.caller_announcer.R;

import java.util.Locale;

public class EditContactName extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {

	TextView saveTextView, cancelTextView, resetTextView, muteTextView;
	ToggleButton editToggleButton, muteToggleButton;
	/**
	 * Records whether the name box is in edit mode; it flips together with the toggle's image.
	 */
	boolean onclickNameToggle = false;
	boolean onclickMuteToggle = false;
	EditText nameEditText;
	ImageView speaknameImageButton;
	TextToSpeech textToSpeech;
	SharedPreferences sharedPreferences;
	String contactString;
	SharedPreferences.Editor editor;
	boolean play=false;
	String greeting="Hello" ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_contact);
		sharedPreferences = getSharedPreferences("SpeakCallerName",
				Context.MODE_PRIVATE);
		// The engine starts asynchronously, so speech only works once onInit reports success.
		textToSpeech = new TextToSpeech(this, this);
		muteTextView=(TextView) findViewById(R.id.muteTextView);
		nameEditText=(EditText) findViewById(R.id.editContactNameEditText);
		
		speaknameImageButton=(ImageView) findViewById(R.id.speakContactName);
		saveTextView = (TextView) findViewById(R.id.saveEditContact);
		cancelTextView = (TextView) findViewById(R.id.cancelEditContact);
		resetTextView = (TextView) findViewById(R.id.resetDefaultsContactsName);
		muteToggleButton = (ToggleButton) findViewById(R.id.toggleMuteContactName);
		editToggleButton = (ToggleButton) findViewById(R.id.toggleCustomizeContactName);

		// Event Listener for all views
		editToggleButton.setOnClickListener(this);
		muteToggleButton.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		resetTextView.setOnClickListener(this);
		editToggleButton.setBackgroundResource(R.drawable.edit_contact_image2);
		speaknameImageButton.setImageResource(R.drawable.pause_btn);
		speaknameImageButton.setOnClickListener(this);
	
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			contactString = extras.getString("edit_name");
			// With no saved custom name the contact string itself is shown, so a first save stores
			// that string unless the user edits it.
			nameEditText.setText(sharedPreferences.getString(contactString+ "name"
				,contactString));
		
        	//Set Toggle Values for saved Preferences
			// The saved mute state seeds onclickMuteToggle, which save writes back unchanged
			// unless the toggle is tapped.
			if (sharedPreferences.getBoolean(contactString+"mute", false))//Check for Mute
			{
				
	    		muteToggleButton.setBackgroundResource(R.drawable.mute_alert_active);
	    		muteTextView.setText("Mute alert ON for this contact only");
	    		onclickMuteToggle = true;
			}
			else{//Not Mute
				muteTextView.setText("Mute alert OFF for this contact only");
	    		muteToggleButton.setBackgroundResource(R.drawable.mute_alert_inactive);
	    		onclickMuteToggle =false;
			}
			
		}

	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		
		case R.id.toggleMuteContactName:
			if (!onclickMuteToggle) {

				muteTextView.setText("Mute alert ON for this contact only");
				muteToggleButton.setBackgroundResource(R.drawable.mute_alert_active);
				onclickMuteToggle = true;

			} else if (onclickMuteToggle) {
				
				muteTextView.setText("Mute alert OFF for this contact only");
				onclickMuteToggle = false;
				muteToggleButton.setBackgroundResource(R.drawable.mute_alert_inactive);
				
			}
			break;
		case R.id.toggleCustomizeContactName:
			
			if (!onclickNameToggle) {

				nameEditText.setEnabled(true);
				onclickNameToggle = true;
				editToggleButton.setBackgroundResource(R.drawable.edit_contact_image1);
			} else if (onclickNameToggle) {
				nameEditText.setEnabled(false);
				onclickNameToggle = false;
				editToggleButton.setBackgroundResource(R.drawable.edit_contact_image2);
			}
			break;
			
          case R.id.speakContactName:
			
			if(play)
			{
				
				handler.removeCallbacks(playRunnable);
				
			}
			else{
				
				// The play image stays about one second, because playRunnable, posted 1000 ms
				// later, puts the pause image back. QUEUE_FLUSH drops any queued speech so only
				// the current text plays.
				speaknameImageButton.setImageResource(R.drawable.play_pressbtn);
				
				 textToSpeech.speak(nameEditText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
				 handler.postDelayed(playRunnable, 1000);
				
			}
			break;
		   
		case R.id.resetDefaultsContactsName:
			
			editor = sharedPreferences.edit();
			// Removes the same three keys that save writes, so the contact returns to defaults.
			// The box is then reset to the plain contact string before the screen closes.
			editor.remove(contactString);
			editor.remove(contactString+"mute");
			editor.remove(contactString + "name");
			editor.commit();
			nameEditText.setText(contactString);

			Toast.makeText(this, "Reset Settings Successfully ",
					Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case R.id.saveEditContact:

			editor = sharedPreferences.edit();
			// The bare contact key, set to true, marks the contact as customized alongside its
			// mute flag and spoken name.
			editor.putBoolean(contactString, true);
			editor.putBoolean(contactString+ "mute", onclickMuteToggle);
			editor.putString(contactString+ "name", nameEditText.getText().toString());
			// commit writes synchronously, so the values are stored before the activity finishes.
			editor.commit();
			
			EditContactName.this.finish();
			
			
			break;
		case R.id.cancelEditContact:
        	EditContactName.this.finish();
            break;
		}

	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			String languageid = sharedPreferences.getString("languageid",
					"en_US");
			// The stored id separates its parts with an underscore, which forLanguageTag does not
			// accept; "en_US" becomes "en-US", the US English locale.
			Locale locale = Locale.forLanguageTag(languageid.replace('_', '-'));
			int result = textToSpeech.setLanguage(locale);

			// Missing voice data or an unsupported language only shows a toast here.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {

				Toast.makeText(this, "Language Not Supported",
						Toast.LENGTH_SHORT).show();

			}

		} else {
			Toast.makeText(this, "Text To Speech Failed", Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	public void onDestroy() {
		if(textToSpeech!=null)
		{
			// stop halts any current speech and shutdown releases the engine, so speech does not
			// outlive the activity.
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		super.onDestroy();
		
	}
	
	/**
	 * Runs playRunnable to reset the speak button's image after speech starts.
	 */
	Handler handler=new Handler();
	Runnable playRunnable=new Runnable() {
		
		@Override
		public void run() {
			
			speaknameImageButton.setImageResource(R.drawable.pause_btn);
			

		}
	};
	

}
