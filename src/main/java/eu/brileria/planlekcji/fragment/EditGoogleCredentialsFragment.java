/*
 * Shows a layout for editing Drive login data and forwards presses of its test button to the
 * owning ExportWizard's testGC. setActivity must be called before the button is pressed, because
 * onClick calls the stored activity directly.
 */
package eu.brileria.planlekcji.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.ExportWizard;

/**
 * Fragment edycji danych do logowania do GDrive. Przycisk "Testuj" uruchamia
 * test połączenia w aktywności kreatora eksportu.
 */
public class EditGoogleCredentialsFragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = "EditGoogleCredentialsFragment";
	/**
	 * Filled only by setActivity; onCreateView does not take it from getActivity.
	 */
	ExportWizard activity;

	public void setActivity(ExportWizard activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_google_credentials,
				container, false);

		Button testGPlusCred = (Button) view.findViewById(R.id.testGPlusCred);
		testGPlusCred.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG,"Testowanie połaczenia z Google Drive");
		activity.testGC();
	}

}
