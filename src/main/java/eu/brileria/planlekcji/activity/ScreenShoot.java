/*
 * Declares an activity that adds no behaviour beyond Activity.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;

public class ScreenShoot extends Activity
{
}
