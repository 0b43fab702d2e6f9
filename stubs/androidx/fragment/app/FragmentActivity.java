package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's FragmentActivity, which Maven cannot resolve (an AAR whose dependency
 * chain names AARs as jars). The settings activities use only Activity members through it.
 */
public class FragmentActivity extends Activity {
}
