/*
 * Placeholder for the export wizard's Facebook step; ExportWizard builds it, but no tab shows it.
 */
package eu.brileria.planlekcji.fragment;

import android.app.Fragment;

public class EditFBCredentialsFragment extends Fragment {
}
