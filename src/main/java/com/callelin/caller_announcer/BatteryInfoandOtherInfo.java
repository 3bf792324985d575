/*
 * Settings screen for two optional announcer features, battery-low alerts and notification alerts
 * from messaging apps, stored in the "SpeakCallerName" preferences. Each checkbox saves its flags
 * and starts or stops BatteryAlertService or SystemBarNotificationReadService. A service only
 * starts when "onoff" is already true; otherwise a dialog offers to open MainActivity. onResume
 * recomputes "access" from the accessibility setting and then sets each checkbox from the saved
 * flags, so the checkboxes show stored state rather than the last click. A background AsyncTask
 * filters installed apps against a fixed set of package-name strings and fills the list, and
 * tapping a row launches that app.
 */
package com.callelin.caller_announcer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

import com.callelin.caller_announcer.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfoandOtherInfo extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Assigned in onCreate before LoadApplications starts. It is read on the worker thread by
	 * checkForLaunchIntent and on the main thread by onItemClick.
	 */
	private PackageManager packageManager = null;
	/**
	 * Stays null until doInBackground assigns the filtered result. The adapter wraps this same
	 * list object, so list positions and indexes into this list always match.
	 */
	private List<ApplicationInfo> applist = null;
	private ApplicationAdapter listAdapter = null;
	CheckBox batteryalertCheckBox;
	CheckBox otherappSwitch;
	/**
	 * Reassigned on every write. Each write takes a fresh editor and calls commit, so the values
	 * are on disk before the next read in onResume.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	Typeface typeface;
	AlertDialog.Builder batteryAlertMessageBuilder;
	ListView otherappListView;
	boolean onoff=false;
	ImageView imageView;
	MaterialDialog materialDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_batteryalerts);
		typeface=Typeface.createFromAsset(getAssets(),"fonts/fonttypeface.ttf");
		TextView textView=(TextView)findViewById(R.id.batterytitle);
		textView.setTypeface(typeface);

		sharedPreferences=getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

		packageManager = getPackageManager();
		// The task is started before the views below are looked up. This is harmless because
		// onPostExecute runs on the main thread, which cannot happen until onCreate has returned,
		// so otherappListView is set by then.
		new LoadApplications().execute();

		imageView=(ImageView)findViewById(R.id.editimageView);

		batteryalertCheckBox=(CheckBox)findViewById(R.id.alertbattery);
		otherappSwitch=(CheckBox)findViewById(R.id.alertappSwitch);
		otherappListView=(ListView)findViewById(R.id.otherappsListView);

		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{ 
				showBatteryAlertDialog();
			}
		});
		// onResume calls setChecked, and that fires this listener whenever the stored state
		// differs from the checkbox. Resuming can therefore also run the start or stop code below.
		batteryalertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{  
				if(isChecked) 
				{
					// With "onoff" false the flags are still saved, but onResume requires "onoff",
					// so on return the box is unchecked again until the main switch is on.
					if(sharedPreferences.getBoolean("onoff", false)==true)
					{
						Intent intent =new Intent(getApplicationContext(),BatteryAlertService.class);
						startService(intent);
						editor=sharedPreferences.edit();
						editor.putBoolean("alertBatteryflag", true);
						editor.putBoolean("batteryFlag", true);
						editor.commit();  
					}
					else
					{
						editor=sharedPreferences.edit();
						editor.putBoolean("alertBatteryflag", true);
						editor.putBoolean("batteryFlag", true);
						editor.commit();
						onCallerSpeakerDialog("Battery Alerts");
					}
				}
				else
				{  
					// Only alertBatteryflag is cleared and batteryFlag stays true. onResume needs
					// both flags, so clearing one is enough to keep the box unchecked.
					Intent intent =new Intent(getApplicationContext(),BatteryAlertService.class);
					stopService(intent);
					editor=sharedPreferences.edit();
					editor.putBoolean("alertBatteryflag", false);
					editor.commit();
				}
			}
		});

		otherappSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if(isChecked)
				{
					// "access" is refreshed by refreshAccessFlag on every resume. Without it, the
					// flags are saved first and the user is sent to the accessibility settings.
					if(sharedPreferences.getBoolean("access",false)== true)
					{
						// Same rule as the battery box: the notification reader starts only when
						// "onoff" is already true. Otherwise the flags are kept and the user is
						// offered the home screen.
						if(sharedPreferences.getBoolean("onoff", false)==true)
						{
							editor=sharedPreferences.edit();
							editor.putBoolean("allnotifyCheckbox", true);
							editor.putBoolean("otherFlag", true);
							editor.commit();
							Intent intent =new Intent(getApplicationContext(),SystemBarNotificationReadService.class);
							startService(intent);
						}
						else
						{
							editor=sharedPreferences.edit();
							editor.putBoolean("allnotifyCheckbox", true);
							editor.putBoolean("otherFlag", true);
							editor.commit();
							onCallerSpeakerDialog("Messaging App Alerts");
						}
					}
					else
					{
						editor=sharedPreferences.edit();
						editor.putBoolean("allnotifyCheckbox", true);
						editor.putBoolean("otherFlag", true);
						editor.commit();
						accessibilityPopUpDialog();
					}
				}
				else
				{
					// otherFlag stays true. Clearing allnotifyCheckbox alone makes the onResume
					// condition fail.
					editor=sharedPreferences.edit();
					editor.putBoolean("allnotifyCheckbox",false);
					editor.commit();
					Intent intent =new Intent(getApplicationContext(),SystemBarNotificationReadService.class);
					stopService(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Must run before the check below, because it may just have cleared "access" and
		// "allnotifyCheckbox". Example: otherFlag, allnotifyCheckbox and onoff are all true but
		// the accessibility service is off. Both flags are then reset, the condition fails, and
		// the switch is unchecked.
		refreshAccessFlag();
		if(sharedPreferences.getBoolean("otherFlag", false)==true && sharedPreferences.getBoolean("access",false)== true 
				&& sharedPreferences.getBoolean("allnotifyCheckbox",false)==true 
				&& sharedPreferences.getBoolean("onoff", false)==true)
		{
			Intent intent =new Intent(getApplicationContext(),SystemBarNotificationReadService.class);
			startService(intent);
			otherappSwitch.setChecked(true);
		}
		else
		{
			otherappSwitch.setChecked(false);
		}
		// Calling startService while the service is already running starts no second instance, so
		// starting it on every resume only re-delivers the start request.
		if(sharedPreferences.getBoolean("batteryFlag", false)==true && sharedPreferences.getBoolean("alertBatteryflag", false)== true && sharedPreferences.getBoolean("onoff", false)==true)
		{
			Intent intent =new Intent(getApplicationContext(),BatteryAlertService.class);
			startService(intent);
			batteryalertCheckBox.setChecked(true);
		}
		else
		{
			batteryalertCheckBox.setChecked(false);
		}
	}

	/**
	 * Cancel unchecks the switch, and through its listener that clears allnotifyCheckbox and stops
	 * the reader. OK saves allnotifyCheckbox again and opens the system accessibility settings.
	 * The result is only picked up by refreshAccessFlag on the next resume. Touching outside the
	 * dialog does not close it.
	 */
	private void accessibilityPopUpDialog() 
	{
		final	MaterialDialog materialDialog =new MaterialDialog(this);
		materialDialog
		.setTitle("Messaging App Alerts")
		.setMessage("For Messaging Apps Notification Alerts Like : What`sApp,Viber,Nimbuzz,Facebook etc, Press OK to go to the Accessiblity Settings and --> Choose `"+ "ShoutMe: Caller Name Talker" +"` and Turn On Accesibility Services !")
		.setNegativeButton("CANCEL         ", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				otherappSwitch.setChecked(false);
				materialDialog.dismiss();
			}
		})
		.setPositiveButton("              OK  ", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editor=sharedPreferences.edit();
				editor.putBoolean("allnotifyCheckbox", true);
				editor.commit();
				Intent homeintent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivity(homeintent);
				materialDialog.dismiss();
			}
		})
		.setCanceledOnTouchOutside(false)
		.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		})
		.show();
	}
	/**
	 * alertType serves both as the title and to choose which checkbox Cancel unchecks. Cancel
	 * closes the dialog only for the two strings tested below.
	 */
	private void onCallerSpeakerDialog(final String alertType) 
	{
		final MaterialDialog materialDialog =new MaterialDialog(this);
		materialDialog
		.setTitle(alertType)
		.setMessage("For " +alertType +" Press OK to go to the Home Screen and Start Service for `"+ "ShoutMe: Caller Name Talker" +"` !")
		.setNegativeButton("CANCEL         ", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(alertType.equals("Battery Alerts"))
				{
					batteryalertCheckBox.setChecked(false);
					materialDialog.dismiss();
				}
				else if(alertType.equals("Messaging App Alerts"))
				{
					otherappSwitch.setChecked(false);
					materialDialog.dismiss();
				}
			}
		})
		.setPositiveButton("              OK   ", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The checkbox stays checked and the saved flags remain. When the user comes back,
				// onResume decides the state from "onoff".
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				materialDialog.dismiss();
			}
		})
		.setCanceledOnTouchOutside(false)
		.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		})
		.show();
	}

	/**
	 * Syncs "access" with whether the accessibility service is actually enabled. When it is off,
	 * the messaging feature is also turned off in preferences and the reader service is stopped,
	 * so the switch cannot look enabled without it.
	 */
	private void refreshAccessFlag() 
	{
		boolean access = NotificationAccessiblityService.isAccessibilitySettingsOn(getApplicationContext());
		if(access==true)
		{
			editor=sharedPreferences.edit();
			editor.putBoolean("access", true);
			editor.commit();
		}
		else
		{
			editor=sharedPreferences.edit();
			editor.putBoolean("access", false);
			editor.putBoolean("allnotifyCheckbox", false);
			editor.commit();
			Intent serviceintent =new Intent(getApplicationContext(),SystemBarNotificationReadService.class);
			stopService(serviceintent);
		}
	}

	@SuppressLint("InflateParams")
	protected void showBatteryAlertDialog()
	{   
		// The edit field is prefilled with the saved message, or "Battery Low" when none is saved.
		// OK stores the text exactly as typed, an empty string included. Cancel discards edits,
		// and setCancelable(false) makes the buttons the only way out.
		batteryAlertMessageBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater layoutInflater=LayoutInflater.from(this);
		// Inflated without a parent because the dialog supplies its own container after setView.
		View dialogview = layoutInflater.inflate(R.layout.battery_message,null);
		final EditText editText=(EditText)dialogview.findViewById(R.id.alertMessageEditText);
		editText.setText(sharedPreferences.getString("batterylowmessage","Battery Low")); 
		batteryAlertMessageBuilder.setView(dialogview);
		batteryAlertMessageBuilder.setTitle("Battery Low alerts").setCancelable(false)         
		.setPositiveButton("OK",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialoginterface, int i) 
			{
				editor=sharedPreferences.edit();
				editor.putString("batterylowmessage",editText.getText().toString());
				editor.commit();
				dialoginterface.dismiss();
			}   
		}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialoginterface, int i)
			{
				dialoginterface.dismiss();
			}      
		});
		batteryAlertMessageBuilder.show();
	}

	/**
	 * Supplies one row per ApplicationInfo, showing the app's label and icon as loaded through the
	 * PackageManager.
	 */
	class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> 
	{
		private List<ApplicationInfo> appsList = null;
		private Context context;
		private PackageManager packageManager;

		public ApplicationAdapter(Context context, int textViewResourceId,List<ApplicationInfo> appsList)
		{
			super(context, textViewResourceId, appsList);
			this.context = context;
			this.appsList = appsList;
			packageManager = context.getPackageManager();
			
		}

		@Override
		public int getCount(){
			// A null list gives zero rows instead of throwing.
			return ((null != appsList) ? appsList.size() : 0);
		}

		@Override
		public ApplicationInfo getItem(int position){
			return ((null != appsList) ? appsList.get(position) : null);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView,ViewGroup parent)
		{
			View view = convertView;
			// Recycled rows are reused; a new row is inflated only when none is passed in.
			if (null == view) 
			{
				LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.otherapplist_item, null);
			}		 
			// Reads appsList directly. getCount already limits position to its size.
			ApplicationInfo applicationinfo = appsList.get(position);
			if (null != applicationinfo) 
			{
				TextView appName = (TextView) view.findViewById(R.id.appnameTextView);
				ImageView iconview = (ImageView) view.findViewById(R.id.appiconImageView);
				// Label and icon are loaded on the main thread each time a row is bound.
				appName.setText(applicationinfo.loadLabel(packageManager));
				iconview.setImageDrawable(applicationinfo.loadIcon(packageManager));
			}
			return view;
		}
	}

	// Keeps only launchable apps from the known messaging and social packages
	private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list)
	{
		// This local list hides the field of the same name. The caller assigns the returned list
		// to the field.
		ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : list)
		{
			try 
			{
				// Apps with no launcher intent are dropped before any name test. The first package
				// is matched exactly. Every other entry uses contains, so any package name holding
				// a listed string anywhere, for example as the prefix of a longer name, is kept. A
				// package that matches nothing is skipped.
				if(packageManager.getLaunchIntentForPackage(info.packageName) != null)
				{
					if(info.packageName.equals("com.google.android.gm"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.facebook"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.whatsapp"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.twitter.android"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.linkedin.android"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.viber.voip"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.tencent.mm"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("jp.naver.line.android"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.google.android.talk"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.skype.raider"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.tumblr"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.imo.android.imoim"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("org.telegram.messenger"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("kik.android"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.bsb.hike"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.kakao.talk"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.nimbuzz"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.jiochat.jiochatapp"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.jb.gosms"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.snapchat.android"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.calea.echo"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.sgiggle"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.instanza.baba"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.yahoo.mobile.client.android.im"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.asus"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.sec.chaton"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.rebelvox.voxer"))
					{
						applist.add(info);
					}
					else if(info.packageName.contains("com.connectivityapps.hotmail"))
					{
						applist.add(info);
					}
				}
			} catch (Exception e) 
			{
				// A failure on one package is logged and that package is skipped. The loop
				// continues with the rest.
				e.printStackTrace();
			}
		}
		return applist;
	}

	@Override
	protected void onPause()
	{  
		super.onPause();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) 
	{
		// The listener is attached only in onPostExecute, after applist is assigned, so the field
		// is set by the time a row can be tapped.
		ApplicationInfo app = applist.get(position);
		try 
		{  
			// getLaunchIntentForPackage can return null, for example if the app was removed after
			// the list was built. In that case nothing happens.
			Intent intent = packageManager.getLaunchIntentForPackage(app.packageName);
			if (null != intent) 
			{
				startActivity(intent);
			}
		}
		catch (ActivityNotFoundException e)
		{ 
			// Both handlers show the exception message in a long toast instead of letting the tap
			// crash the activity.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		catch (Exception e) 
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Starts MainActivity before finishing this screen, then replaces the default transition
		// with a fade.
		Intent intent =new Intent(getApplicationContext(),MainActivity.class);
		startActivity(intent);
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}

	/**
	 * Checks whether this app's package appears in the secure setting that lists enabled
	 * notification listeners. Writes the result to "allnotify". A null setting counts as disabled.
	 */
	public void isNotificationEnabled()
	{
		// Below KitKat nothing is read and "allnotify" keeps its old value.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			final String notifyString =Settings.Secure.getString(getApplicationContext().getContentResolver(),"enabled_notification_listeners");
			final boolean enabled= notifyString != null && notifyString.contains("com.callelin.caller_announcer");
			if(enabled==true)
			{ 
				editor=sharedPreferences.edit();
				editor.putBoolean("allnotify", true);
				editor.commit();
			}
			else
			{
				editor=sharedPreferences.edit();
				editor.putBoolean("allnotify", false);
				editor.commit();
			}
		}
	}

	/**
	 * Filtering and building the adapter happen on a worker thread, because listing and checking
	 * every installed app can be slow. Only attaching the adapter and click listener runs on the
	 * main thread, in onPostExecute.
	 */
	private class LoadApplications extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			// GET_META_DATA includes each app's meta-data in the returned ApplicationInfo objects.
			// The filter itself only reads packageName.
			applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
			listAdapter = new ApplicationAdapter(BatteryInfoandOtherInfo.this,R.layout.otherapplist_item, applist);
			return null;
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		} 

		@Override
		protected void onPostExecute(Void result) 
		{
			otherappListView.setAdapter(listAdapter);
			otherappListView.setOnItemClickListener(BatteryInfoandOtherInfo.this);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
		}   
	}
}
