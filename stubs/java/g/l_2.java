/*
 * Stand-in for the activity base class the player screen extends, under the short name the app's
 * build gave it: a plain Activity.
 */
package g;

import android.app.Activity;

public class l_2 extends Activity {
}
