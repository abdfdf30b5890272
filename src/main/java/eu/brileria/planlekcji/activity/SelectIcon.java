/*
 * Lets the user pick an icon from a grid of bundled images in the icons directory or from the
 * system gallery. The choice goes back to the caller as a path in the "path" extra. A grid tap
 * returns the tapped view's tag directly. A gallery pick goes through onActivityResult, where
 * prepImage downsamples the image to icon size and saves it as a PNG on the SD card. Both routes
 * end in finishSelectIcon, which reports RESULT_OK with a path and RESULT_CANCELED without one.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.adapter.ImageAdapter;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.util.ThemeChanger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class SelectIcon extends Activity
{
	private static final String	ICONS_DIR	= "icons";
	protected static final int	SELECT_ICON	= 0;
	private static final int	SELECT_PHOTO	= 100;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeChanger.setPreferredTheme(this);
		setContentView(R.layout.grid_view);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		View fromGalleryButton = findViewById(R.id.fromGalleryButton);

		gridView.setAdapter(new ImageAdapter(this, ICONS_DIR));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View v, int position, long id)
			{
				// The tag of the tapped item view, cast to String, is returned as the path, so the
				// position is never used.
				finishSelectIcon((String) v.getTag());
			}
		});

		fromGalleryButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick (View v)
			{
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, SELECT_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode,
								Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode)
		{
			case SELECT_PHOTO:
				String path = null;
				// A cancelled or failed pick leaves path null, which finishSelectIcon reports as
				// cancelled.
				if (resultCode == Activity.RESULT_OK)
				{
					Uri selectedImage = imageReturnedIntent.getData();
					// TODO zastanowić sie co zrobić jesli nie umiem
					path = prepImage(selectedImage);
				}
				finishSelectIcon(path);
				break;
		}

	}

	/**
	 * Scales the picked image down to icon size and stores it as PNG on the SD card.
	 */
	private String prepImage (Uri fileUri)
	{
		String path = "";
		// Without an SD card the picked image is not copied; only a file URI has a path that can
		// be opened, any other gives no path.
		if (!Const.hasSDCard())
		{
			path = "file".equals(fileUri.getScheme()) ? fileUri.getPath() : null;
		} else
		{
			FileOutputStream out = null;
			try
			{
				InputStream stream = getContentResolver().openInputStream(fileUri);

				// The first stream only computes the sample size against Const.iconH and
				// Const.iconW and is then closed. Decoding opens a second stream on the same URI.
				int sampleSize = ScreenTools.calculateInSampleSize(stream, Const.iconH, Const.iconW);
				stream.close();

				Bitmap selectedBitmap = ScreenTools.decodeFile(
							getContentResolver().openInputStream(fileUri), sampleSize);

				File propDir = new File(Const.getSDCardPath() + "/" + Const.PROP_DIR + "/");
				// The file name is the current time in milliseconds, so each pick normally writes
				// a new file rather than overwriting an earlier one.
				path = Const.getSDCardPath() + "/" + Const.PROP_DIR + "/" + (new Date()).getTime() + ".png";
				propDir.mkdirs();
				out = new FileOutputStream(path);

				selectedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

			} catch (IOException e)
			{
				e.printStackTrace();
				path = null;
			} finally
			{
				// The output stream is closed whether or not writing succeeded, and any error from
				// close is discarded.
				if (out != null)
					try
					{
						out.close();
					} catch (Throwable ignore)
					{
					}
			}

			return path;
		}
		return path;
	}

	private void finishSelectIcon (String path)
	{
		Intent result = new Intent();
		result.putExtra("path", path);
		SelectIcon.this.setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
		SelectIcon.this.finish();
	}
}
