package karaoke.zohirshoh.jorayev;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric is the app's host. Copies the recordings named in -Drecordings (paths, comma
 * separated) into the recordings folder, opens the launcher activity and prints the rows that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws IOException {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // With no property set, the empty default splits into one empty string, which the check
        // below skips.
        for (String path : System.getProperty("recordings", "").split(",")) {
            if (!path.isEmpty()) {
                File file = new File(path);
                // Files.copy refuses to overwrite, so a recording already in the folder, or two
                // paths with the same file name, stop the run.
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
        RecyclerView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.list);
        // Only rows laid out on screen are children, so a long list prints just its visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.txtMyRecord)).getText());
        }
    }
}
