/*
 * Import screen variant that adds Wi-Fi Direct peer discovery and imports only from .ttable files
 * on external storage. It runs ImportPlan's onCreate and onResume first and then replaces their
 * work. It sets the same layout again with its own listener, then clears and refills both radio
 * groups, this time with buttons labelled from the file alone. ImportPlan's members are private or
 * hidden by the same-named fields declared here, so this class's methods read and write only their
 * own copies. Each resume also starts a peer discovery whose result is only logged, and each pause
 * stops it; saving finishes at once with the plan id or -1.
 */
package eu.brileria.planlekcji.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.Importer;
import eu.brileria.planlekcji.util.ThemeChanger;
import eu.brileria.planlekcji.view.FileRadioButton;
import eu.brileria.planlekcji.view.PlanRadioButton;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ImportPlanWiFi extends ImportPlan {
	private final static String TAG = "ImportPlanWiFi";

	/**
	 * Both this and mChannel are set by obtainWiFiPeers, the channel on the first resume only, and
	 * processPeers needs both to be set.
	 */
	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;

	/**
	 * Database helper of this activity.
	 */
	private DatabaseHelper dbHelper = null;

	List<Person> plans = new ArrayList<Person>();

	/**
	 * Holds the personId extra from the start intent, or -1 when it is absent; onResume stores the
	 * plan with this id in person.
	 */
	int personIdFromIntent = -1;

	Person person = null;

	int result = -1;

	Context context = null;

	private List<File> files = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ThemeChanger.setPreferredTheme(this);

		Bundle bundle = getIntent().getExtras();
		int personIdVal = -1;
		if (bundle != null) {
			// getInt returns -1 when the bundle exists but has no personId.
			personIdVal = bundle.getInt("personId", -1); // returns -1 if not
															// found
															// personId
			personIdFromIntent = personIdVal;
			Log.i(TAG, "Wystartowane z intenem , personId " + personIdVal);
		} else {
			Log.i(TAG, "Wystartowane bez intenta z ekstra ");
		}
		// The layout is set again after the parent's onCreate, so the new button gets this class's
		// listener, which runs doWifiImport.
		setContentView(R.layout.import_layout);
		Button zapiszButton = (Button) findViewById(R.id.doImportButton);
		zapiszButton.setOnClickListener(doImportListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			plans = getHelper().getPersonDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RadioGroup importToRadioGroup = (RadioGroup) findViewById(R.id.importToRadioGroup);
		// Clears the buttons the parent's onResume has already added, so only this class's buttons
		// remain.
		importToRadioGroup.removeAllViews();
		importToRadioGroup.addView(new PlanRadioButton(this));
		for (Person p : plans) {
			// Remembers the plan whose id matches the intent's personId; no match leaves person
			// null.
			if (p.getId().intValue() == personIdFromIntent) {
				person = p;
			}
			RadioButton planSwitch = new PlanRadioButton(this, p);
			importToRadioGroup.addView(planSwitch);
		}

		RadioGroup plansToImport = (RadioGroup) findViewById(R.id.impFilesRadioGroup);
		plansToImport.removeAllViews();

		// Always scans the whole external storage tree, even when the activity was started with a
		// file URI.
		files = getFiles(Environment.getExternalStorageDirectory(), Const.EXPORT_EXT);
		int fpos = 0;
		for (File f : files) {
			plansToImport.addView(prepFileRadioButton(fpos, f));
			fpos++;
		}
		// Runs on every resume, so returning to the screen searches for peers again.
		obtainWiFiPeers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the discovery started by onResume; the next resume starts it again.
		mManager.stopPeerDiscovery(mChannel, null);
	}

	private RadioButton prepFileRadioButton(int fpos, File f) {
		// The label comes from FileRadioButton itself; no file is opened to read its model.
		return new FileRadioButton(this, f);
	}

	protected void obtainWiFiPeers() {
		mManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel is bound to the main looper, so the callbacks below run on the UI thread; it is
		// made once and reused by later resumes.
		if (mChannel == null) mChannel = mManager.initialize(this, getMainLooper(), null);
		mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "Wyszukałem peerow na wifi");

				// Peers are requested only after discovery reports success; a failure only logs
				// the reason code.
				processPeers();
			}

			@Override
			public void onFailure(int reasonCode) {
				Log.e(TAG, "NIE Wyszukałem peerow na wifi: " + reasonCode);
			}
		});
	}

	/**
	 * Only logs each peer's address and name; nothing from the list reaches the screen or the
	 * import.
	 */
	private WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener() {
		@Override
		public void onPeersAvailable(WifiP2pDeviceList peers) {
			Log.i(TAG, "lista peerów Wi-Fi ");
			for (WifiP2pDevice d : peers.getDeviceList()) {
				Log.i(TAG, " device: " + d.deviceAddress + "  " + d.deviceName);
			}
		}
	};

	protected void processPeers() {

		// The list arrives asynchronously in peerListListener.
		mManager.requestPeers(mChannel, peerListListener);

	}

	/**
	 * Gets list of all files with specified extension from specified directory.
	 * The scan is done recursively i.e. all inner directories are searhed for
	 * files with specified extension.
	 * 
	 * @param root
	 *            directory to search
	 * @param fileExt
	 *            file extension
	 * @return List of Files found inside specified directory (and its
	 *         subdirectories)
	 */
	@SuppressLint("DefaultLocale")
	private List<File> getFiles(File root, String fileExt) {
		List<File> list = new ArrayList<File>();
		// Unlike ImportPlan.getFiles, this never short-circuits to a file opened through the start
		// intent. A null listFiles result is skipped, and subdirectories are searched recursively.
		if (root.isDirectory() && root.listFiles() != null) {
			for (File f : root.listFiles()) {
				if (f.isFile()) {
					if (f.getName().endsWith(fileExt)) {
						list.add(f);
					}
				}
				if (f.isDirectory()) {
					list.addAll(getFiles(f, fileExt));
				}
			}
		}
		return list;
	}

	private DatabaseHelper getHelper() {
		// Created on first use and reused afterwards.
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getHelper(this, false);
		}
		return dbHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes only this class's own helper; ImportPlan closes its own.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/************************************************************************************************************

	 ***************************************  Obsluga klawiszy paska akcji  ******************************************

	 ************************************************************************************************************/

	private View.OnClickListener doImportListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "Wykonuje doImportListener");
			// Stores the id but sets no result and leaves the screen open; only the save menu item
			// does both.
			result = doWifiImport();
		}
	};


	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.saveButton: // import
			// Imports, returns the plan id or -1 as the result, and closes at once, with no
			// confirmation dialog.
			result = doWifiImport();
			setResult(result);
			finish();
			break;
		case R.id.deleteButton: // cancel
			// Returns the id from the last import, or -1 if none has succeeded.
			setResult(result);
			finish();
			break;
		}
		return true;
	}

	/************************************************************************************************************

	 ********************************************	Import planu  ***********************************************

	 ************************************************************************************************************/

	private int doWifiImport() {
		// Follows ImportPlan.doImport's selection rules and returns the plan id on success or -1
		// otherwise, but shows no dialog and never deletes the file.
		int rtVal = -1;

		RadioGroup importToRadioGroup = (RadioGroup) findViewById(R.id.importToRadioGroup);
		RadioGroup impFilesRadioGroup = (RadioGroup) findViewById(R.id.impFilesRadioGroup);
		Person plan;
		RadioButton selectedPlan = (RadioButton) findViewById(importToRadioGroup.getCheckedRadioButtonId());
		FileRadioButton selectedFile = (FileRadioButton) findViewById(impFilesRadioGroup
				.getCheckedRadioButtonId());
		if (selectedFile != null && selectedPlan != null) {
			File file = selectedFile.getFile();
			// A tag above -1 is an existing plan's id; a failed query falls back to an unsaved
			// empty Person.
			if ((Integer) selectedPlan.getTag() > -1) {
				try {
					plan = getHelper().getPersonDao().queryForId((Integer) selectedPlan.getTag());
				} catch (SQLException e) {
					plan = new Person();
					e.printStackTrace();
				}
			} else {
				// For example week.ttable gives week; getFiles only returns names with that
				// ending, so lastIndexOf always finds it.
				String planName = file.getName().substring(0, file.getName().lastIndexOf(Const.EXPORT_EXT));
				plan = new Person(planName);
				try {
					getHelper().getPersonDao().create(plan);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
			Importer importer = new Importer(context, file, plan);
			boolean iResult = importer.doImport();

			Log.i(TAG, "Wykonuje import i koncze zadanie");
			if (iResult) {
				Log.i(TAG, "Wykonano import do planu o id: " + plan.getId());
				rtVal = plan.getId();
			} else {
				rtVal = -1;
				Log.i(TAG, "Nie wykonano importu do plau rtVal: " + rtVal);
			}
		} else if (selectedFile == null) {
			Log.i(TAG, "Nie wybrano planu do zaimportowania");

		} else {
			Log.i(TAG, "Nie wybrano docelowego planu");
		}
		return rtVal;
	}

}
