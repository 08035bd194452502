/*
 * Plays one video that the launching Intent names: the video_name extra becomes the title and
 * video_path gives the file.
 */
package karaoke.zohirshoh.jorayev;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("video_name"));
        VideoView videoView = new VideoView(this);
        // The VideoView built in code is the entire content view, and no layout resource is
        // inflated.
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("video_path"));
        videoView.start();
    }
}
