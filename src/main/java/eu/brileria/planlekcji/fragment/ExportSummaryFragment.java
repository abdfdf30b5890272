/*
 * Shows an export summary with three switches and an export button. Pressing the button calls
 * doExport for a file name and passes that name to each follow-up action whose switch is on. In
 * this code, doExport returns the fixed string "fName", and the three follow-up methods only write
 * a log line containing the name.
 */
package eu.brileria.planlekcji.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import eu.brileria.planlekcji.R;

/**
 * Fragment ekranu z podsumowaniem eksportu. Wyświetla informację o sposobie oraz
 * miejscu, gdzie dane zostaną wyeksportowane. Oferuje także możliwość wysłania linku 
 * do wyeksportowanego pliku (jeśli jest to możliwe)
 *
 */
public class ExportSummaryFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ExportSummaryFragment";
	
	private Switch sendToGDrive;
	private Switch linkToGPlus;
	private Switch linkToFB;
	private Button doExport;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.export_summary_layout, container, false);
		this.doExport=(Button) view.findViewById(R.id.doExportBT);
		this.sendToGDrive=(Switch) view.findViewById(R.id.copytoGDrive);
		this.linkToGPlus=(Switch) view.findViewById(R.id.sendLinkToGPlus);
		this.linkToFB=(Switch) view.findViewById(R.id.sendLinkToFB);
		this.doExport.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// The three switches are checked independently and in a fixed order: the Drive copy, then
		// the G+ link, then the FB link. Any combination can run for one press.
		String fname = doExport();
		
		if(this.sendToGDrive.isChecked()) sendToGdrive(fname);
		if(this.linkToGPlus.isChecked()) linkToGPlus(fname);
		if(this.linkToFB.isChecked()) linkToFB(fname);
	}

	private void linkToFB(String fname) {
		Log.i(TAG, "linkToFB("+fname+")");
	}

	private void linkToGPlus(String fname) {
		Log.i(TAG, "linkToGPlus("+fname+")");
	}

	private void sendToGdrive(String fname) {
		Log.i(TAG, "sendToGdrive("+fname+")");
		
	}

	private String doExport() {
		Log.i(TAG, "doExport()");
		return "fName";
	}

}
