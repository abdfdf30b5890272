/*
 * Maps between resource names and int ids by reflection over the static fields of a generated
 * resource class such as R.drawable. A lookup that finds nothing, or gets a null input, returns
 * null and logs it.
 */
package eu.brileria.planlekcji.util;

import android.util.Log;

import eu.brileria.planlekcji.R;

import java.lang.reflect.Field;

public class ResUtil {
	private static final String TAG = "ResUtil";

	public static Integer getId(String resourceName, Class<?> c) {
		Log.w(TAG, "getId: dla nazwy: "+resourceName);
		Integer retVal;
		if (resourceName==null){
			retVal = null;
		} else {
			try {
				Field idField = c.getDeclaredField(resourceName);
				// For a static field the argument to getInt is ignored. A non-static or non-int
				// field throws and yields null.
				retVal = idField.getInt(idField);
				Log.w(TAG, "getId: name: " +resourceName+ " id: "+retVal);
			} catch (Exception e) {
				Log.e(TAG  , "No resource ID found for: "+resourceName+" / " + c.getName());
				retVal = null;
			}
		}
		return retVal;
	}
	
	public static String getName(Integer resourceId, Class<?> c) {
		String retVal;
		if (resourceId==null){
			Log.d(TAG, "getName dla numeru NULL / "+c.getName());
			retVal = null;
		} else {
		try {
			for (Field idField  : c.getDeclaredFields()) {
				// Non-int fields are skipped before getInt is called. resourceId is unboxed for
				// the comparison, and the first matching field is returned.
				if (idField.getType().equals(int.class) && idField.getInt(null)==resourceId) {
					retVal = idField.getName();
					Log.i(TAG, "getName: name: " +retVal+ " id: "+resourceId);
					return retVal;
				}
			} 
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		Log.e(TAG  , "No resource found for: "+resourceId+" / " + c);
		retVal = null;
		}
		return retVal;
	}
	
	public static Integer getDrawableId(String drawableName) {
		return getId(drawableName, R.drawable.class);
	}
	
	
}
