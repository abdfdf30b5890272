/*
 * Radio option for one person's timetable or, when there is no person, a "new timetable" option.
 * The tag holds the person's id, while -1 marks the new-timetable option. A person's icon path is
 * loaded at Const.iconH by Const.iconW, with the launcher icon as the fallback.
 */
package eu.brileria.planlekcji.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.ScreenTools;

public class PlanRadioButton extends RadioButton {
	Person person;
	public PlanRadioButton(Context context) {
		super(context);
		init(context);
	}
	

	public PlanRadioButton(Context context, Person p) {
		super(context);
		this.person = p;
		init(context);
	}

	private void init(final Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp );
		this.setBackgroundResource(R.drawable.radio_drawable);
		this.setGravity(Gravity.CENTER);
		
		if (person != null)
		{
			this.setText(person.getPersonName());
			this.setTag(person.getId());

			if (person.getPersonIconName() != null)
			{
				// The context is cast to Activity here. A person with an icon name therefore needs
				// an Activity context, or the cast throws ClassCastException.
				Drawable orgIcon = ScreenTools.smallImageFromPath((Activity) context, person.getPersonIconName(), Const.iconH, Const.iconW);

				setButtonDrawable(orgIcon);
			}
			else
				setButtonDrawable(R.drawable.ic_launcher);
		}
		else
		{
			this.setTag(-1);
			this.setText(R.string.newTimetable);
			setButtonDrawable(R.drawable.ic_launcher);
		}
	}

}
