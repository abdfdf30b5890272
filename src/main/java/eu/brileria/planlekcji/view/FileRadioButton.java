/*
 * Radio option bound to a timetable file, labelled with a plan name and styled with the shared
 * radio background and launcher icon. getFile hands back the file behind the chosen option, and
 * the one-argument constructor leaves it null with an empty label.
 */
package eu.brileria.planlekcji.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import eu.brileria.planlekcji.R;

import java.io.File;

public class FileRadioButton extends RadioButton {
	File file;

	public FileRadioButton(Context context) {
		super(context);
		init(context, "");
	}

	public FileRadioButton(Context context, File f) {
		super(context);
		this.file = f;
        // The file name must contain ".ttable", or lastIndexOf gives -1 and substring throws. For
        // "school.ttable" the label becomes "school".
        String planName = file.getName().substring(0,file.getName().lastIndexOf(".ttable"));
		init(context, planName);
	}

    public FileRadioButton(Context context, File f, String planName) {
        super(context);
        this.file = f;
        init(context, planName);
    }

	private void init(Context context, String planName) {
		setText(planName);
		setBackgroundResource(R.drawable.radio_drawable);
		setGravity(Gravity.CENTER);
		setButtonDrawable(R.drawable.ic_launcher);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
	}

	public File getFile() {
		return file;
	}
}
