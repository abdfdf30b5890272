package eu.brileria.planlekcji.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ScreenTools {
	private static final String TAG = "ScreenTools";
	 
	public static boolean isSmallScreen(Activity context) {
		// Both width and height are in raw pixels, not dp, so a small screen means both are at
		// most MAX_SMALL_SCREEN_SIZE pixels.
		return (calcScreenHeight(context) <= Const.MAX_SMALL_SCREEN_SIZE && calcScreenWidth(context) <= Const.MAX_SMALL_SCREEN_SIZE);
	}
	
	public static void setBoolPrefs(String name, boolean value,
			Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	public static int calcScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
	
		return outMetrics.widthPixels;
	}

	public static int calcScreenHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
	
		return outMetrics.heightPixels;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap; any other drawable is drawn onto a new ARGB_8888
	 * bitmap of its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable == null) {
			bitmap = null;
		} else if (drawable instanceof BitmapDrawable) {

			bitmap = ((BitmapDrawable) drawable).getBitmap();

		} else {
			// we need to convert it to bitmap

			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

		}
		return bitmap;
	}

	/**
	 * @param path
	 *            lesson.lessonIcon from Database is either assets/iconName or full
	 *            path to file on device filesystem
	 * @return proper Drawable object
	 */
	public static Drawable imageFromPath(Context activity, String path) {
		Drawable retVal = null;
		Bitmap bit = null;
		if (path != null) {
			// A leading slash means an absolute filesystem path; anything else is read as a path
			// inside assets.
			if (path.startsWith("/")) {
				File file = new File(path);

				try {
					InputStream input = new FileInputStream(file);

					// TODO: fix, performance and memory !
					// We need better way to scale - dpi? pixels? contstraint?

					int scale = calculateInSampleSize(input, Const.iconH,
							Const.iconW);
					input.close();
					
					// A second stream is opened because the bounds pass consumed the first one.
					InputStream input1 = new FileInputStream(file);
					bit = decodeFile(input1, scale);
					input1.close();

				
					retVal = new BitmapDrawable(activity.getResources(), bit);
					
				} catch (FileNotFoundException e) {
					// TODO If the image is nomore available .. what to do
					// next?
					Log.e(TAG, "Nie udało się otworzyć pliku z filesystemu! "
							+ path);
				} catch (IOException e) {
					Log.e(TAG, "Nie udało się otworzyć przeskalować pliku z filesystemu! "
							+ path);
					e.printStackTrace();
				}

			} else {

				try {
					InputStream asset = activity.getAssets().open(path);
					retVal = Drawable.createFromStream(asset, null);
					asset.close();

				} catch (IOException e) {
					Log.e(TAG, "Nie udało się otworzyć pliku z assetów! "
									+ path);
				}
			}
		} else { // path is null
			Log.w(TAG, "Brak nazwy pliku! "	+ path);
		}
		return retVal;
	}

	/**
	 * The scaled result keeps the aspect ratio; see scaleDrawable.
	 */
	public static Drawable smallImageFromPath(Context activity, String path, int widht, int height) {
		Drawable retVal = null;
		if (path==null){ 
			Log.w(TAG, "Brak nazwy pliku! " + path);
		} else {
			retVal =  imageFromPath(activity, path);
			
			retVal = scaleDrawable(activity, retVal, widht, height);
		}
		return retVal;
	}

	public static Drawable scaleDrawableToMax(Activity activity,
			Drawable drawable, int width, int height) {
		int wi=drawable.getIntrinsicWidth();
		int hi=drawable.getIntrinsicHeight();
		// Only shrinks: each side is capped by the limit, never enlarged.
		wi = wi >= width ? width : wi;
		hi = hi >= height ? height : hi;
		return scaleDrawable(activity, drawable, wi,hi);
	}

	/**
	 * Keeps aspect ratio by scaling with the side that differs more from its target. For example,
	 * 200x100 toward 50x50 has dimDiff 150-50=100, so f=0.25 and the result is 50x25. The drawable
	 * must be a BitmapDrawable or the cast throws.
	 */
	public static Drawable scaleDrawable(Context activity, Drawable drawable, int width,
			int height) {
		Drawable d = null;
		if (drawable==null){
			d = null;
		} else {
			float f;
			int wi, hi;
			wi = drawable.getIntrinsicWidth();
			hi = drawable.getIntrinsicHeight();
			int dimDiff = Math.abs(wi - width) - Math.abs(hi - height);
			if (dimDiff > 0) {
				f = (float) width / (float) wi;
			} else {
				f = (float) height / (float) hi;
			}

			// Throws ClassCastException for drawables that are not BitmapDrawable.
			Bitmap sbit, dbit = ((BitmapDrawable) drawable).getBitmap();

			Log.d(TAG, "Skaluje obrazek o wymiarach h " + drawable.getIntrinsicHeight() + " w " + drawable.getIntrinsicWidth()+" skala "+f);

			sbit = Bitmap.createScaledBitmap(dbit, (int) ( wi * f),
					(int)( hi * f), true /* filter */);
			d = new BitmapDrawable(activity.getResources(), sbit);
			// Bounds take the requested size, which may differ from the scaled bitmap size.
			Rect bounds = new Rect(0, 0, width, height);
			d.setBounds(bounds);
		}
		return d;
	}

	public static Bitmap decodeFile(InputStream input, int scale)
			throws IOException {
		// Decode image with the given sample size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = scale;

		Log.i(TAG, "decodeFile skala : " + scale + " sample size : "
				+ o.inSampleSize);

		Bitmap b = BitmapFactory.decodeStream(input, null, o);
		// Closes the input, so a later close by the caller is a second close.
		input.close();

		return b;
	}

	public static String takeScreenShoot(Activity activity, String planName,
			String desc) {
		// Requires a view with id viewPager in the current layout; the copy is taken before the
		// drawing cache is disabled, which would release it.
		View v1 = activity.findViewById(R.id.viewPager);
		v1.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);
		// Returns the content URI string of the saved image, or null when inserting failed.
		String retVal = MediaStore.Images.Media.insertImage(activity
				.getContentResolver(), bitmap, planName + ".png", desc + ".png");
		return retVal;
	}

	/**
	 * @param context
	 * @param stylePrefix
	 * @return map from reference background id to styled background id
	 */
	public static SparseIntArray styleBackgroundMap(Context context, String stylePrefix) {
		SparseIntArray retVal = new SparseIntArray();
		// TODO constraint it more or even better, use some genuine image
		// processor
		// matrix based
		for (int i = 0; i <= 90; i++) {
			String bgname = stylePrefix + (i);
			int refNumber = context.getResources().getIdentifier("bkg" + i,
					"drawable", context.getPackageName());
			int bgNum = context.getResources().getIdentifier(bgname,
					"drawable", context.getPackageName());
			retVal.append(refNumber, bgNum);
		}
		return retVal;
	}

	/**
	 * Reads only the image bounds, which consumes the stream. The result is a power of 2. For
	 * example, a 1000x800 image with required 100x100 gives halves 500 and 400; the loop goes 1,
	 * 2, 4 and stops at 4 since 400/4 = 100 is not above 100.
	 */
	public static int calculateInSampleSize(InputStream input, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, options);

		// Calculate inSampleSize
		Log.i(TAG, "decodeFile max size : " + reqHeight + " sample size : "
				+ options.inSampleSize);
		options.inJustDecodeBounds = false;
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	// TODO Investigate this approach in order to get NO WARNING on
	// performance
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The size arguments are ignored; the resource is decoded at full size.
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
