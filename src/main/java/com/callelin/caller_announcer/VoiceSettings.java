/*
 * Lets the user adjust text-to-speech speech rate, pitch, language and engine, and try them out on
 * typed text. Settings live in the "SpeakCallerName" private preferences under the keys "rate",
 * "pitch" and "languageid". onCreate launches the engine's data check, and onActivityResult
 * creates the TextToSpeech instance. Once it is ready, onInit fills both spinners and preselects
 * the current values. From then on, seek bar and spinner callbacks write straight to preferences,
 * and the test button reads them back. textToSpeech stays null until that check result arrives, so
 * the test button relies on that order.
 */
package com.callelin.caller_announcer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VoiceSettings extends Activity implements OnInitListener, OnUtteranceCompletedListener, OnSeekBarChangeListener,OnItemSelectedListener {

	TextToSpeech textToSpeech;
	SeekBar speechSeekBar, pitchSeekBar;

	EditText testEditText;
	Button testButton;

	/**
	 * Request code that onActivityResult uses to recognise the answer to the TTS data check
	 * started in onCreate.
	 */
	private static final int DATA_CHECK_CODE = 13345;
	ArrayAdapter<String> adapterEngine, adapterLanguage;

	Editor editor;
	SharedPreferences sharedPreferences;
	Typeface typeface;

	Spinner languageSpinner, engineSpinner;

	/**
	 * Parallel to languageStrings: the same index holds a locale string such as "en_US" here and
	 * its display name there, so a spinner position maps to both.
	 */
	ArrayList<String> localsArrayList = new ArrayList<String>();
	List<String> languageStrings = new ArrayList<String>();

	/**
	 * Parallel to engineName: labels shown in the engine spinner, matched by index to the engine
	 * package names that getDefaultEngine returns.
	 */
	List<String> engineStrings = new ArrayList<String>();
	ArrayList<String> engineName = new ArrayList<String>();

	int index = 0;
	float pitch = 1f, speechRate = 1f;
	
	/**
	 * Both flags swallow the first onItemSelected call, which fires when an adapter is attached.
	 * Without them, the initial fill would save a language or open the engine dialog.
	 */
	boolean ttsLanguageFlag = false;
	boolean ttsEngineFlag = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_voice);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/fonttypeface.ttf");
	
		TextView tView=(TextView)findViewById(R.id.voicetitle);
		tView.setTypeface(typeface);
		
		sharedPreferences = getSharedPreferences("SpeakCallerName",MODE_PRIVATE);

		speechSeekBar = (SeekBar) findViewById(R.id.setSpeedSeekbar);
		pitchSeekBar = (SeekBar) findViewById(R.id.setpitchSeekbar);
		languageSpinner = (Spinner) findViewById(R.id.spinnerChooseLanguage);
		engineSpinner = (Spinner) findViewById(R.id.setEngineSpinner);
		testButton = (Button) findViewById(R.id.buttonTestVoice);
		testEditText = (EditText) findViewById(R.id.editTextTestVoice);
		
		// The engine is not created here. It is created in onActivityResult once this check
		// returns.
		Intent intent = new Intent();
		intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(intent, DATA_CHECK_CODE);
		
		testButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Stored ids are in Locale.toString form with underscores, while forLanguageTag
			// expects hyphens, so "en_US" becomes "en-US".
			Locale locale = Locale.forLanguageTag(sharedPreferences.getString("languageid", "en_US").replace('_', '-'));
			
			int result = textToSpeech.setLanguage(locale);
			
			// A missing or unsupported language opens a dialog instead of speaking.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
		           	setLanguageIfNotExist(); 
            } 
			else 
			{
					textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1f));
					textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1f));
					textToSpeech.setLanguage(locale);
							
					// The button toggles: it speaks the typed text when the engine is idle and
					// stops it when speaking.
					if (!textToSpeech.isSpeaking()) {						
								
						HashMap<String, String> params = new HashMap<String, String>();
						// An utterance id is needed for the engine to report completion through
						// onUtteranceCompleted.
						params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "sampletext");
						textToSpeech.speak(testEditText.getText().toString(), TextToSpeech.QUEUE_ADD, params);
					} 
					else 
					{
						textToSpeech.stop();
					}
			}
		}
		
		});

		// The listener is attached before setProgress, so restoring a value can run
		// onProgressChanged and write it back to preferences.
		speechSeekBar.setOnSeekBarChangeListener(this);
		// Seek bars hold tenths: a stored rate of 1.0 becomes progress 10, and onProgressChanged
		// turns progress back into value × 0.1.
		speechSeekBar.setProgress((int) (sharedPreferences.getFloat("rate", 1f)*  10));
		
		pitchSeekBar.setOnSeekBarChangeListener(this);
		pitchSeekBar.setProgress((int) (sharedPreferences.getFloat("pitch", 1f)* 10));

	}

	protected void setLanguageIfNotExist() {
	
		final MaterialDialog languageDialog = new MaterialDialog(this);
		
		languageDialog.setTitle("Missing Language !")
		.setMessage("Click OK to download supported Languages or Cancel to set default TTS Language")
		.setNegativeButton("Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel falls back to storing "en_US" as the language.
				editor = sharedPreferences.edit();
				editor.putString("languageid", "en_US");
				editor.commit();
				
				languageDialog.dismiss();
			}
		})
		.setPositiveButton("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent installIntent = new Intent();
			    installIntent.setAction(Engine.ACTION_INSTALL_TTS_DATA);
			    // Opens the engine's installer for voice data, then closes this screen.
			    startActivity(installIntent);
				
				languageDialog.dismiss();
				finish();
			}
			
		})
		.setCanceledOnTouchOutside(false)
		.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		}).show();
	

	}

	@Override
	public void onInit(int status) {

		// Spinners are filled only on successful initialisation; otherwise they stay empty.
		if (status == TextToSpeech.SUCCESS) {
			
			for (EngineInfo engine : textToSpeech.getEngines()) {
				engineStrings.add(engine.label);   
				engineName.add(engine.name);      
			}
						
			adapterEngine = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, engineStrings);
			adapterEngine.setDropDownViewResource(android.R.layout.simple_list_item_1);

			engineSpinner.setAdapter(adapterEngine);
			engineSpinner.setOnItemSelectedListener(this);
			
			String stringEngine = textToSpeech.getDefaultEngine();
			// Maps the default engine's package name to its label through the parallel lists. The
			// label is then looked up in the adapter to select it.
			int j = engineName.indexOf(stringEngine);
			String engineNameDefault = engineStrings.get(j);
			
			
			for (int i = 0; i < adapterEngine.getCount(); i++){
				if (engineNameDefault.trim().equals(adapterEngine.getItem(i))) {
					engineSpinner.setSelection(i); 
					break;
				}
			}

			// Keeps only locales for which the engine reports LANG_COUNTRY_AVAILABLE, so
			// language-only matches are left out.
			Locale[] locales = Locale.getAvailableLocales();
			for (Locale locale : locales) {
				int res = 0;
				try {
					res = textToSpeech.isLanguageAvailable(locale);
				} catch (IllegalArgumentException iae) {
	
					// After a rejected locale, res stays 0, which is not LANG_COUNTRY_AVAILABLE,
					// so the locale is skipped.
					Toast.makeText(getApplicationContext(), iae.toString(), Toast.LENGTH_LONG).show();
				}
				if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
					languageStrings.add(locale.getDisplayName());
					localsArrayList.add(locale.toString());
				}
			}

			adapterLanguage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languageStrings);
			adapterLanguage.setDropDownViewResource(android.R.layout.simple_list_item_1);

			languageSpinner.setAdapter(adapterLanguage);
			languageSpinner.setOnItemSelectedListener(this);	
									
			String setLocale = sharedPreferences.getString("languageid", "en_US");
			
			// If the saved locale is not in the list, indexOf gives -1 and get throws. The catch
			// then blanks the name and shows a hint toast.
			int i = localsArrayList.indexOf(setLocale);
			String languageName = "";
			
			try {
				languageName = languageStrings.get(i);
			} catch (IndexOutOfBoundsException iae) {
				languageName = "";
				Toast.makeText(getApplicationContext(), "Please check your Text-to-Speech settings ? ", Toast.LENGTH_LONG).show();
			}

			for (i = 0; i < adapterLanguage.getCount(); i++) {
				if (languageName.trim().equals(adapterLanguage.getItem(i))) {
					languageSpinner.setSelection(i);
					break;
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent data) {

		if (requestCode == DATA_CHECK_CODE) {
			
			// onInit runs later, once the engine is bound.
			textToSpeech = new TextToSpeech(this, this);
			
			// If Google's engine is installed but not the default, the dialog suggests switching.
			// If it is not installed, a download is offered.
			if(isPackageInstalled(this.getPackageManager(), "com.google.android.tts")){
				
				if(!textToSpeech.getDefaultEngine().equals("com.google.android.tts")){
					// Passing "OK" rather than "Cancel" makes the dialog's Cancel button just
					// dismiss, without reverting the spinner.
					engineDialog("We suggest you to use Google Text to Speech Engine for better performance","OK");
				}
			}
			else{
			  engineDownloadDialog();
			}
		} 
	}

	@Override
	public void onDestroy() {
		// Null when the data check never returned.
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}

		super.onDestroy();
	}

	@Override
	public void onUtteranceCompleted(String uttId) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (seekBar.getId() == R.id.setSpeedSeekbar){
			
			// Progress is clamped to at least 2, so rate and pitch never go below 0.2. For
			// example, progress 0 gives 0.2 and progress 15 gives 1.5.
			if (progress <= 2)
				progress = 2;
			 
			speechRate = (float) ((progress) * 0.1);

			editor = sharedPreferences.edit();
			// commit writes synchronously on every progress step.
			editor.putFloat("rate", speechRate);
			editor.commit();
		} 
		else if (seekBar.getId() == R.id.setpitchSeekbar) {
			
			if (progress <= 2)
				progress = 2;

			pitch = (float) ((progress) * 0.1);

			editor = sharedPreferences.edit();
			editor.putFloat("pitch", pitch);
			editor.commit();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		
		// Child 0 is the spinner's visible selected view, recoloured on each selection.
		if (adapterView.getId() == R.id.setEngineSpinner) { 
			
			((TextView) adapterView.getChildAt(0)).setTextColor(0xFF515050);
								
			// Later selections show the chosen label and a confirmation dialog. The engine choice
			// itself is not saved here.
			if (ttsEngineFlag){
				Toast.makeText(getApplicationContext(), engineStrings.get(position),Toast.LENGTH_SHORT).show();
				engineDialog(engineStrings.get(position),"Cancel");
			}
			else
				ttsEngineFlag = true;
		
		} else if (adapterView.getId() == R.id.spinnerChooseLanguage) {
			
			((TextView) adapterView.getChildAt(0)).setTextColor(0xFF515050);
			
			if (ttsLanguageFlag) {
				
				// The position indexes localsArrayList because both lists were filled in the same
				// order in onInit.
				index = position;
				editor = sharedPreferences.edit();
				editor.putString("languageid", localsArrayList.get(index)); 
				editor.commit();
				Toast.makeText(getApplicationContext(), languageStrings.get(position),Toast.LENGTH_SHORT).show();

			} else {
				ttsLanguageFlag = true;
			}
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	
	}
	
	@Override
	public void onBackPressed() {
		
		 super.onBackPressed();
		 // Replaces the default exit transition with a fade.
		 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	 /**
	  * Confirmation dialog for an engine. OK opens system TTS settings. When cancel is "Cancel",
	  * the Cancel button also moves the spinner back to the current default engine.
	  */
	 public void engineDialog(String engineNameString,final String cancel){
		 
		 final MaterialDialog engine_dialog = new MaterialDialog(this);
		 
		 engine_dialog.setTitle("Confirm !")
		 .setMessage("Click OK to set "+engineNameString)
		 .setNegativeButton("Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(cancel.equals("Cancel")){
					
					String stringEngine = textToSpeech.getDefaultEngine();
					int j = engineName.indexOf(stringEngine);
					String engineNameDefault = engineStrings.get(j);
										
					for (int i = 0; i < adapterEngine.getCount(); i++){
						
						if (engineNameDefault.trim().equals(adapterEngine.getItem(i))) {
							// The flag is cleared before setSelection so the resulting
							// onItemSelected call is swallowed instead of reopening this dialog.
							ttsEngineFlag = false;
							engineSpinner.setSelection(i); 
							break;
						}
					}
				}
				engine_dialog.dismiss();
				
				}
			})
	 		.setPositiveButton("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Settings action string for the system text-to-speech screen.
				intent.setAction("com.android.settings.TTS_SETTINGS");
				startActivity(intent);
						
				engine_dialog.dismiss();
			}
				
			})
			.setCanceledOnTouchOutside(false)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
			}).show();
		}
	 
		/**
		 * Returns true when getPackageInfo finds the package; NameNotFoundException means it is
		 * not installed.
		 */
		public static boolean isPackageInstalled(PackageManager pm,String packagename) {
		    boolean installed = false;
		    try {
		        pm.getPackageInfo(packagename, 0);
		        installed = true;
		    } catch (NameNotFoundException e) {
		        installed = false;
		    }
		    return installed;
		}	
		
		/**
		 * Offers to open the Play Store page for Google's engine. Either way, OK closes this
		 * screen.
		 */
		public void engineDownloadDialog(){
			 
			 final MaterialDialog engine_dialog = new MaterialDialog(this);
			 
			 engine_dialog.setTitle("Confirm !")
			 .setMessage("Click OK to download "+ "Google Text to Speech Engine")
			 .setNegativeButton("Cancel", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					engine_dialog.dismiss();
					
					}
				})
		 		.setPositiveButton("OK", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try {
				    	   
				    	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
				        startActivity(intent);
				        
				   	   } catch (ActivityNotFoundException anfe) {
				   		// Shown when no installed app can handle the view intent.
				   		Toast.makeText(getApplicationContext(), "Failed to install Google TTS Engine Data ?", Toast.LENGTH_SHORT).show();
				       
					   }
										
					engine_dialog.dismiss();
					finish();
					
				}
					
				})
				.setCanceledOnTouchOutside(false)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
				}).show();
			}
}
