package karaoke.zohirshoh.jorayev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MySongAdapterTest {

    MainActivity activity;
    RecyclerView list;

    /** Puts empty recordings with these names in the recordings folder and opens the app. */
    void open(String... names) throws IOException {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        for (String name : names) {
            String path = new File(folder, name).getPath();
            new File(path).createNewFile();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
    }

    View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Ulashish", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listShowsOneRowPerRecordingWithItsIcon() throws IOException {
        open("b.mp4", "a.mp3", "notes.txt");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a.mp3", ((TextView) row(0).findViewById(R.id.txtMyRecord)).getText().toString());
        assertEquals("b.mp4", ((TextView) row(1).findViewById(R.id.txtMyRecord)).getText().toString());
        ImageView audioIcon = row(0).findViewById(R.id.icon);
        assertEquals(R.drawable.music, shadowOf(audioIcon.getDrawable()).getCreatedFromResId());
        ImageView videoIcon = row(1).findViewById(R.id.icon);
        assertNotNull(((BitmapDrawable) videoIcon.getDrawable()).getBitmap());
    }

    @Test
    public void emptyFolderGivesEmptyList() throws IOException {
        open();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheFileWithItsType() throws IOException {
        open("a.mp3", "b.mp4");
        row(1).findViewById(R.id.btn_share).performClick();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(new File(activity.getExternalFilesDir(null), "b.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));

        row(0).performClick();
        activity.findViewById(R.id.btnShare).performClick();
        assertEquals("audio/mp3", shared().getType());
    }

    @Test
    public void videoRowOpensThePlayer() throws IOException {
        open("b.mp4");
        row(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        assertEquals("b.mp4", video.getTitle().toString());
        VideoView videoView = (VideoView) ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(intent.getStringExtra("video_path"), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
