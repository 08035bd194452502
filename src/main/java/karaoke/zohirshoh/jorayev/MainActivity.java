/*
 * Shows a FragmentMyVersion that fills the whole content area of the activity.
 */
package karaoke.zohirshoh.jorayev;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the framework has already restored the fragment and
        // replacing it would create a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentMyVersion()).commit();
        }
    }
}
