/*
 * Shows the lesson backgrounds in a grid. A tap returns the tapped view's tag to the caller in the
 * Const.TAG_BKG_NAME extra with RESULT_OK and closes the screen at once.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.adapter.BackgroundAdapter;
import eu.brileria.planlekcji.util.ThemeChanger;

public class SelectLessonBackground extends Activity
{

	protected static final int	SELECT_ACTION	= 122;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeChanger.setPreferredTheme(this);
		setContentView(R.layout.grid_view);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		// niepotrzbna ikomka galerii
		View fromGalleryButton = findViewById(R.id.fromGalleryButton);
		fromGalleryButton.setVisibility(View.GONE);

		gridView.setAdapter(new BackgroundAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View v, int position, long id)
			{
				Intent result = new Intent();
				result.putExtra(Const.TAG_BKG_NAME, (String) v.getTag());
				SelectLessonBackground.this.setResult(Activity.RESULT_OK, result);
				SelectLessonBackground.this.finish();
			}
		});

	}
}
