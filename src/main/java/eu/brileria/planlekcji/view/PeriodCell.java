package eu.brileria.planlekcji.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Period;

public class PeriodCell extends LinearLayout {
	Period period;
    // Czy rozmiar telefon jest mały (true) czy duży (false)
    boolean smallScreen = false;
    private boolean showBackgrounds;
    private boolean boxBackgrounds;
    Context context;
	/**
	 * This path has no period, so the cell shows an empty one.
	 */
	public PeriodCell(Context context, AttributeSet attrs) {
		super(context,attrs);
		period = new Period("", null, null);
        init(context);
    }

    public PeriodCell(Context context, Period p, boolean smallScreen) {
        super(context);
        this.context = context;
        period = p;
        this.smallScreen = smallScreen;
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
        // Pobranie preferencji uzytkownika
        readPrefs(context);

        // pobierz layout komorki
        ViewGroup periodCell = (ViewGroup) inflater.inflate(R.layout.one_period, this, true);
        TextView periodTitle = (TextView) periodCell.findViewById(R.id.periodTitle);
        TextView periodStartView = (TextView) periodCell.findViewById(R.id.periodTimeView);

        TextView pauseLenghtView = (TextView) periodCell.findViewById(R.id.pauseLenghtView);

        // Jesli ekran mały, zmniejsz czcionkę
        if (smallScreen)
        {
            // Small screens get MICRO_FONT_SIZE text on all three labels.
            periodTitle.setTextSize(Const.MICRO_FONT_SIZE);
            periodStartView.setTextSize(Const.MICRO_FONT_SIZE);
            pauseLenghtView.setTextSize(Const.MICRO_FONT_SIZE);
        }

        // wrzuc tam teskt komórki
        periodStartView.setText(period.getStartEndString());
			
		// wrzuc tam teskt komórki
        periodTitle.setText(period.getPeriodName()+". ");

        // gdy nie ma pauzy, ukryj etykietę przerwy
        View pauseLabel = periodCell.findViewById(R.id.pauseLabel);
        // A null, empty or blank pause name hides the pause label, but pauseLenghtView keeps its
        // layout text.
        if (period.getPauseName() == null || period.getPauseName().trim().matches(""))
            pauseLabel.setVisibility(View.GONE);
        else
		    pauseLenghtView.setText(period.getPauseName());

        // do identyfikacji komórki
        setTag(period);
    }

    private void readPrefs(Context context)
    {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        showBackgrounds = sharedPrefs.getBoolean("showBackgrounds", true);
        boxBackgrounds = sharedPrefs.getBoolean("boxBackgrounds", false);
    }
}
