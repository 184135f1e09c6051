/*
 * Main screen of the call recorder. On creation it loads the saved recordings from shared
 * preferences as JSON, may delete old ones according to the "autocleaning" preference, and shows
 * them in a list that the four tabs filter. It also starts or stops the recording service from the
 * saved on/off setting, and schedules an alarm. callRecordingDetails is the full list;
 * callRecordingList holds references to some of the same objects and is the list the adapter
 * shows. Every rename, delete or favourite change through the row dialog writes
 * callRecordingDetails back to CallDetails. A banner ad loads at once, and an interstitial is
 * shown by a delayed handler message.
 */
package com.privaro.callrecorder2015;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaro.callrecorder2015.data.CallEndReceiver;
import com.privaro.callrecorder2015.data.CallRecordingDetail;
import com.privaro.callrecorder2015.data.CallRecordingSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallenor.calreco.R;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CallRecordingAppActivity extends Activity implements View.OnClickListener, CallEndReceiver {
	private Button btnOnOff;
	private Intent intentService;
	/**
	 * Static copy of the on/off state. onCreate sets it from the saved settings, and onClick uses
	 * it to decide whether to start or stop the service before flipping it.
	 */
	public static boolean recordFlag;
	public static SharedPreferences preferences;
	/**
	 * The list the rows show. It is rebuilt by each tab click and holds the same objects as
	 * callRecordingDetails, not copies.
	 */
	private ArrayList<CallRecordingDetail> callRecordingList;
	/**
	 * Full decoded list from CallDetails. It stays null when nothing is stored or the JSON fails
	 * to parse.
	 */
	private ArrayList<CallRecordingDetail> callRecordingDetails;
	private CallRecordingAdapter adapter;
	private TextView txtTitle;
	private ListView lstRecorderList;
	public static String deviceName = "";
	/**
	 * Position in callRecordingList of the row last clicked. onActivityResult reads it later to
	 * know which entry to rename.
	 */
	private int selectedIndex = -1;
	private Appirater appirater;
	private CallRecordingSettings callRecordingSettings;
	AdRequest adRequest;
	InterstitialAd interstitial;

	private TextView txtAll, txtFavourite, txtIncoming, txtOutgoing;
	private FrameLayout frameMiddleLayout;
	public static final String SharedPrefName = "CallRecordingPro";
	public static final String CallDetails = "CallDetailsPro";
	public static final String CallSettings = "CallSettingsPro";
	/**
	 * Folder under external storage that onCreate creates if needed and asks the media scanner to
	 * index.
	 */
	private String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecording";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The same AdRequest is reused below for the interstitial.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);
		// Interstitial Ad
		interstitial = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(adRequest);

		// Show the interstitial after a delay
		SplashHandler mHandler = new SplashHandler();
		// Message 0 arrives 8000 ms later and SplashHandler shows the interstitial then, which
		// gives it time to load after loadAd above.
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessageDelayed(msg, 8000L);

		// A rating-prompt failure is only logged, so startup goes on.
		try {
			appirater = new Appirater(this);
			appirater.appLaunched(true);
		} catch (Exception e) {
			Log.e("AppiRater Error:- ", e.toString());
		}

		try {
			// Any failure creating the folder or sending the two broadcasts is ignored.
			File storageFolder = new File(storagePath);
			if (!storageFolder.exists()) {
				storageFolder.mkdirs();
			}
			Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
			sendBroadcast(mediaIntent);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(storageFolder));
			sendBroadcast(intent);
		} catch (Exception e) {
		}

		try {
			deviceName = getDeviceName();
			btnOnOff = (Button)findViewById(R.id.btnOnOff);
			btnOnOff.setOnClickListener(this);

			Button btnSettings = (Button)findViewById(R.id.btnSettings);
			btnSettings.setOnClickListener(this);

			txtAll = (TextView)findViewById(R.id.txtAll);
			txtAll.setOnClickListener(this);

			txtFavourite = (TextView)findViewById(R.id.txtFavourite);
			txtFavourite.setOnClickListener(this);

			txtIncoming = (TextView)findViewById(R.id.txtIncoming);
			txtIncoming.setOnClickListener(this);

			txtOutgoing = (TextView)findViewById(R.id.txtOutgoing);
			txtOutgoing.setOnClickListener(this);

			txtTitle = (TextView)findViewById(R.id.txtTitle);
			frameMiddleLayout = (FrameLayout)findViewById(R.id.frameMiddleLayout);

			lstRecorderList = (ListView)findViewById(R.id.lstRecorderList);

			// preferences is a static field set only here. onClick, cleanData, openDialog and
			// onActivityResult all write through it, so they depend on onCreate having run first.
			preferences = getSharedPreferences(SharedPrefName, MODE_PRIVATE);
			String settings = preferences.getString(CallSettings, null);
			intentService = new Intent(this, MyCallRecordingService.class);

			// Malformed JSON is swallowed and leaves callRecordingDetails null, so the list stays
			// hidden and the middle frame stays visible.
			try {
				Gson gson = new Gson();
				Type testType = new TypeToken<ArrayList<CallRecordingDetail>>() {
				}.getType();
				String out = preferences.getString(CallDetails, null);
				if (out != null && out.length() > 0) {
					callRecordingDetails = gson.fromJson(out, testType);
				}
			} catch (Exception ex) {
			}

			// The list view is only shown and wired up when at least one recording was loaded.
			if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
				if (callRecordingDetails.size() > 0) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CallRecordingAppActivity.this);
					// This value comes from the default shared preferences, a separate file from
					// SharedPrefName. It falls back to "-1" when unset, which matches no cleaning
					// rule, so nothing is removed but the list is still saved again.
					String currValue = sp.getString("autocleaning", "-1");
					Log.e("Current Cleaning Preference Value:- ", currValue + "");
					if (!currValue.equals("1")) {
						cleanData(currValue);
					}

					// Starts on the All view. The references are copied, so changes made through
					// list entries also change the entries in callRecordingDetails.
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for (int i = 0; i < callRecordingDetails.size(); i++) {
						callRecordingList.add(callRecordingDetails.get(i));
					}

					frameMiddleLayout.setVisibility(View.GONE);
					lstRecorderList.setVisibility(View.VISIBLE);
					// position indexes the filtered callRecordingList, not callRecordingDetails.
					lstRecorderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								selectedIndex = position;
								openDialog(selectedIndex);
							} catch (Exception ex) {
								Log.e("Error playing file:- ", "" + ex.toString());
							}
						}
					});
					adapter = new CallRecordingAdapter();
					lstRecorderList.setAdapter(adapter);
				}
			}

			// When the stored flag is on, the on state is restored and the service is started.
			// Otherwise the service is stopped and the button keeps its layout default.
			if (settings != null) {
				Gson gson = new Gson();
				callRecordingSettings = gson.fromJson(settings, CallRecordingSettings.class);
				if (callRecordingSettings != null && callRecordingSettings.recordingFlag) {
					btnOnOff.setBackgroundResource(R.drawable.on);
					txtTitle.setText(getString(R.string.Recorder_On_Message));
					recordFlag = true;
					startService(intentService);
				} else {
					stopService(intentService);
				}
			} else {
				// With no stored settings, a fresh settings object is used, so onClick always has
				// one to write recordingFlag into.
				callRecordingSettings = new CallRecordingSettings();
			}
		} catch (Exception e) {

		}
		// The All tab is highlighted to match the unfiltered list built above.
		txtAll.setBackgroundResource(R.color.buttonSelect);
		txtFavourite.setBackgroundResource(R.color.buttonUnSelect);
		txtIncoming.setBackgroundResource(R.color.buttonUnSelect);
		txtOutgoing.setBackgroundResource(R.color.buttonUnSelect);

		SetAlarm();
		MyPolicy.showPolicy(this);
	}

	// Schedules a one-shot alarm five days from now
	public void SetAlarm() {
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this, MyAlarmReceiver.class);
		// A PendingIntent with the same intent and request code 0 matches any earlier one, so
		// AlarmManager replaces the previous alarm. Each launch moves the alarm to five days after
		// that launch instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.DATE, 5);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
	}

	// Deletes recordings older than the age selected by the auto-cleaning preference
	private void cleanData(String currValue) {
		try {
			// The loop runs backwards so that remove(i) only shifts entries that have already been
			// checked.
			for (int i = callRecordingDetails.size() - 1; i >= 0; i--) {
				Calendar startCalendar = Calendar.getInstance();
				Calendar endCalendar = Calendar.getInstance();
				Date startDate = MyCallRecordingService.simpleDateFormat.parse(callRecordingDetails.get(i).dateTime);
				Date endDate = endCalendar.getTime();
				startCalendar.setTime(startDate);
				endCalendar.setTime(endDate);
				// The result is negative for past recordings: start time minus now.
				long interval = startCalendar.getTimeInMillis() - endCalendar.getTimeInMillis();
				// Integer division truncates toward zero. A recording 2.5 days old gives -2, and
				// 1.9 days gives -1.
				int daysDifference = (int)(interval / (24 * 60 * 60 * 1000));

				// Rules: "2" removes at 2 or more whole days, "3" at 7, "4" at 14, "5" at 30 and
				// "6" at 1. The 1.9-day example above is kept under "2" but removed under "6". The
				// caller skips "1" altogether.
				if (currValue.equals("2")) {
					if (daysDifference <= -2) {
						try {
							String path = callRecordingDetails.get(i).path;
							callRecordingDetails.remove(i);
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e) {
							Log.e("Exception Deleting File:- ", "" + e.toString());
						}
					}
				} else if (currValue.equals("3")) {
					if (daysDifference <= -7) {
						try {
							String path = callRecordingDetails.get(i).path;
							callRecordingDetails.remove(i);
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e) {
							Log.e("Exception Deleting File:- ", "" + e.toString());
						}
					}
				} else if (currValue.equals("4")) {
					if (daysDifference <= -14) {
						try {
							String path = callRecordingDetails.get(i).path;
							callRecordingDetails.remove(i);
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e) {
							Log.e("Exception Deleting File:- ", "" + e.toString());
						}
					}
				} else if (currValue.equals("5")) {
					if (daysDifference <= -30) {
						try {
							String path = callRecordingDetails.get(i).path;
							callRecordingDetails.remove(i);
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e) {
							Log.e("Exception Deleting File:- ", "" + e.toString());
						}
					}
				} else if (currValue.equals("6")) {
					if (daysDifference <= -1) {
						try {
							String path = callRecordingDetails.get(i).path;
							callRecordingDetails.remove(i);
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e) {
							Log.e("Exception Deleting File:- ", "" + e.toString());
						}
					}
				}
			}

			// The pruned list is saved back so that removed entries do not return on the next
			// launch. A ParseException on any entry jumps past this save.
			Gson gson = new Gson();
			String json = gson.toJson(callRecordingDetails);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(CallDetails, json);
			edit.commit();
		} catch (ParseException pEx) {
			Log.e("Error Parsing Data:-", "" + pEx.toString());
		} catch (Exception e) {
			Log.e("Error Converting Data:-", "" + e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
			case R.id.btnOnOff:
				// The UI and the service follow the current flag, then the flag is inverted and
				// stored under CallSettings so the next onCreate restores it.
				if (recordFlag) {
					btnOnOff.setBackgroundResource(R.drawable.off);
					txtTitle.setText(getString(R.string.Recorder_Off_Message));
					stopService(intentService);
				} else {
					btnOnOff.setBackgroundResource(R.drawable.on);
					txtTitle.setText(getString(R.string.Recorder_On_Message));
					startService(intentService);
				}
				recordFlag = !recordFlag;
				Gson gson = new Gson();
				callRecordingSettings.recordingFlag = recordFlag;
				String json = gson.toJson(callRecordingSettings);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(CallSettings, json);
				editor.commit();
				break;
			case R.id.btnSettings:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.txtAll:
				// Each tab rebuilds callRecordingList from the full list. getCount reads the field
				// on every call, so notifyDataSetChanged picks up the new list. With no recordings
				// only the highlight changes.
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for (int i = 0; i < callRecordingDetails.size(); i++) {
						callRecordingList.add(callRecordingDetails.get(i));
					}

					if (adapter == null) {
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}

				txtAll.setBackgroundResource(R.color.buttonSelect);
				txtFavourite.setBackgroundResource(R.color.buttonUnSelect);
				txtIncoming.setBackgroundResource(R.color.buttonUnSelect);
				txtOutgoing.setBackgroundResource(R.color.buttonUnSelect);
				break;
			case R.id.txtFavourite:
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for (int i = 0; i < callRecordingDetails.size(); i++) {
						if (callRecordingDetails.get(i).isFav) {
							callRecordingList.add(callRecordingDetails.get(i));
						}
					}

					if (adapter == null) {
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}

				txtAll.setBackgroundResource(R.color.buttonUnSelect);
				txtFavourite.setBackgroundResource(R.color.buttonSelect);
				txtIncoming.setBackgroundResource(R.color.buttonUnSelect);
				txtOutgoing.setBackgroundResource(R.color.buttonUnSelect);
				break;
			case R.id.txtIncoming:
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for (int i = 0; i < callRecordingDetails.size(); i++) {
						if (callRecordingDetails.get(i).isIncoming) {
							callRecordingList.add(callRecordingDetails.get(i));
						}
					}

					if (adapter == null) {
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}

				txtAll.setBackgroundResource(R.color.buttonUnSelect);
				txtFavourite.setBackgroundResource(R.color.buttonUnSelect);
				txtIncoming.setBackgroundResource(R.color.buttonSelect);
				txtOutgoing.setBackgroundResource(R.color.buttonUnSelect);
				break;
			case R.id.txtOutgoing:
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for (int i = 0; i < callRecordingDetails.size(); i++) {
						// Outgoing means any entry not marked incoming.
						if (!callRecordingDetails.get(i).isIncoming) {
							callRecordingList.add(callRecordingDetails.get(i));
						}
					}

					if (adapter == null) {
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}

				txtAll.setBackgroundResource(R.color.buttonUnSelect);
				txtFavourite.setBackgroundResource(R.color.buttonUnSelect);
				txtIncoming.setBackgroundResource(R.color.buttonUnSelect);
				txtOutgoing.setBackgroundResource(R.color.buttonSelect);
				break;

		}
	}

	@Override
	public void onCallEnd() {
	}

	/**
	 * Receives the result of EditActivity, which openDialog starts with request code 0, and
	 * applies the returned name.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra(EditActivity.NAME);
			if (name != null || !TextUtils.isEmpty(name)) {
				// Entries are matched on their stored index field, because positions in the
				// filtered list and in the full list differ.
				int index = callRecordingList.get(selectedIndex).index;
				callRecordingList.get(selectedIndex).name = name;
				for (int i = 0; i < callRecordingDetails.size(); i++) {
					if (callRecordingDetails.get(i).index == index) {
						callRecordingDetails.get(i).name = name;
						adapter.notifyDataSetChanged();
						break;
					}
				}
				adapter.notifyDataSetChanged();
				Gson gson = new Gson();
				String json = gson.toJson(callRecordingDetails);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(CallDetails, json);
				edit.commit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void openDialog(final int selectedIndex) {
		try {
			String favourite = getString(R.string.Add_to_favorite);
			// The fifth option's label follows the entry's current favourite state.
			if (callRecordingList.get(selectedIndex).isFav) {
				favourite = getString(R.string.Remove_from_favorite);
			}

			final CharSequence[] options = {getString(R.string.Play), getString(R.string.Email_to_friend), getString(R.string.EditName), getString(R.string.Delete), favourite};
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setIcon(R.drawable.icon);
			alt_bld.setTitle(getString(R.string.Select_option));
			// The item number follows the options order: 0 play, 1 send, 2 rename, 3 delete, 4
			// favourite. Nothing is preselected, and picking an item closes the dialog before
			// acting.
			alt_bld.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					if (item == 0) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						File file = new File(callRecordingList.get(selectedIndex).path);
						intent.setDataAndType(Uri.fromFile(file), "audio/*");
						startActivity(intent);
					} else if (item == 1) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("audio/3gp");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Email_Subject));
						// The file is attached as EXTRA_STREAM and sent through a chooser.
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + callRecordingList.get(selectedIndex).path));
						startActivity(Intent.createChooser(sendIntent, "Send email..."));
					} else if (item == 2) {
						Intent intent = new Intent(CallRecordingAppActivity.this, EditActivity.class);
						// A null name is passed as an empty string.
						intent.putExtra(EditActivity.NAME, callRecordingList.get(selectedIndex).name == null ? "" : callRecordingList.get(selectedIndex).name);
						startActivityForResult(intent, 0);
					} else if (item == 3) {
						try {
							// The index and path are read before the row is removed, because both
							// are needed afterwards to find the full-list entry and the file.
							int index = callRecordingList.get(selectedIndex).index;
							String path = callRecordingList.get(selectedIndex).path;
							callRecordingList.remove(selectedIndex);
							// Only the first full-list entry with that index is removed, and the
							// list is saved as soon as it is found.
							for (int i = 0; i < callRecordingDetails.size(); i++) {
								if (callRecordingDetails.get(i).index == index) {
									callRecordingDetails.remove(i);
									Gson gson = new Gson();
									String json = gson.toJson(callRecordingDetails);
									SharedPreferences.Editor edit = preferences.edit();
									edit.putString(CallDetails, json);
									edit.commit();
									break;
								}
							}
							adapter.notifyDataSetChanged();
							// The file is deleted after the list change, so an entry is gone from
							// the list even if the file deletion fails.
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception e) {
							Log.e("Exception Deleting File:- ", "" + e.toString());
						}
					} else if (item == 4) {
						try {
							// The flag is flipped on the shared object, so saving
							// callRecordingDetails stores the change even though the edit went
							// through callRecordingList.
							callRecordingList.get(selectedIndex).isFav = !callRecordingList.get(selectedIndex).isFav;
							adapter.notifyDataSetChanged();
							Gson gson = new Gson();
							String json = gson.toJson(callRecordingDetails);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString(CallDetails, json);
							edit.commit();
						} catch (Exception e) {
							Log.e("Exception Deleting File:- ", "" + e.toString());
						}
					}
				}
			});
			AlertDialog alert = alt_bld.create();
			alert.show();

		} catch (Exception ex) {
			Log.e("Error playing file:- ", "" + ex.toString());
		}
	}

	/**
	 * Rows are drawn straight from the outer callRecordingList field. getItem and getItemId are
	 * not used for lookups; clicks go through the position instead.
	 */
	public class CallRecordingAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public CallRecordingAdapter() {
			layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return callRecordingList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// The text views are looked up once per inflated row and kept in the tag. The image
			// views are found again on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.row_callrecorder, null);
				holder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				holder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
				holder.txtNumber = (TextView)convertView.findViewById(R.id.txtNumber);
				holder.txtDateTime = (TextView)convertView.findViewById(R.id.txtDateTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Without a photo URI, or if loading it throws, the app icon is shown.
			holder.imgUser = (ImageView)convertView.findViewById(R.id.imgUser);
			try {
				if (callRecordingList.get(position).photoURI != null) {
					holder.imgUser.setImageURI(Uri.parse(callRecordingList.get(position).photoURI));
				} else {
					holder.imgUser.setImageResource(R.drawable.icon);
				}
			} catch (Exception ex) {
				holder.imgUser.setImageResource(R.drawable.icon);
			}

			holder.imgIsIncoming = (ImageView)convertView.findViewById(R.id.imgIsIncoming);
			if (callRecordingList.get(position).isIncoming) {
				holder.imgIsIncoming.setImageResource(R.drawable.incoming);
			} else {
				holder.imgIsIncoming.setImageResource(R.drawable.outgoing);
			}
			holder.imgFav = (ImageView)convertView.findViewById(R.id.imgFavourite);
			if (callRecordingList.get(position).isFav) {
				holder.imgFav.setVisibility(View.VISIBLE);
			} else {
				holder.imgFav.setVisibility(View.GONE);
			}

			// A null or empty name shows a fixed placeholder title.
			if (callRecordingList.get(position).name != null && callRecordingList.get(position).name.length() > 0) {
				holder.txtTitle.setText(callRecordingList.get(position).name);
			} else {
				holder.txtTitle.setText("xxx");
			}
			holder.txtTime.setText(callRecordingList.get(position).time);
			holder.txtNumber.setText(callRecordingList.get(position).phoneNumber);
			// Shows the display string dateTime2. cleanData parses dateTime instead.
			holder.txtDateTime.setText(callRecordingList.get(position).dateTime2);
			return convertView;
		}

		public class ViewHolder {
			ImageView imgUser;
			ImageView imgIsIncoming;
			ImageView imgFav;
			TextView txtTitle;
			TextView txtTime;
			TextView txtDateTime;
			TextView txtNumber;
		}
	}

	/**
	 * Builds a readable device name, which onCreate stores in the static deviceName. If reading
	 * Build throws, it returns an empty string.
	 */
	public String getDeviceName() {
		String deviceName = "";
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Avoids repeating the maker: maker "Maker" with model "Maker X1" gives "Maker X1",
			// and with model "X1" gives "Maker X1" too.
			if (model.startsWith(manufacturer)) {
				deviceName = model;
			} else {
				deviceName = manufacturer + " " + model;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deviceName;
	}

	/**
	 * Created on the UI thread in onCreate, so handleMessage runs there and may show the
	 * interstitial.
	 */
	private class SplashHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
			// Runs for any message. The only one sent is the delayed message 0 from onCreate.
			interstitial.show();
		}
	}
}
