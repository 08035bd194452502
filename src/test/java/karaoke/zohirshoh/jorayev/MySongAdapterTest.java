package karaoke.zohirshoh.jorayev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the whole app from MainActivity, with Robolectric's shadows standing in for the media
 * player, thumbnail retriever and video view.
 */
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
            // Size, duration and a frame let the .mp4 thumbnail be built from these otherwise
            // empty files.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            // 500000 µs is 500 ms, inside the 1000 ms duration given above.
            ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        // Every file reports 125000 ms (2:05) and no preparation delay; the end time and seek bar
        // max in the tests come from this.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        // setupActivity runs to resumed, so the list is laid out and its visible rows have view
        // holders.
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
    }

    View row(int position) {
        // Only rows laid out on screen have a holder; others give null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Ulashish", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listShowsOneRowPerRecordingWithItsIcon() throws IOException {
        // notes.txt is left out, and the rows follow name order rather than the order given.
        open("b.mp4", "a.mp3", "notes.txt");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a.mp3", ((TextView) row(0).findViewById(R.id.txtMyRecord)).getText().toString());
        assertEquals("b.mp4", ((TextView) row(1).findViewById(R.id.txtMyRecord)).getText().toString());
        assertImage(R.drawable.music, row(0).findViewById(R.id.icon));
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

        // After an audio row is tapped, the bar's share button sends that file, so the type is
        // audio.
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

    /** Taps the row at this position and returns the fragment whose player bar then plays it. */
    FragmentMyVersion play(int position) {
        row(position).performClick();
        // MainActivity put the fragment in android.R.id.content.
        return (FragmentMyVersion) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    void idle(int millis) {
        // Runs the main looper tasks due within this time, which is what fires the 50 ms seek bar
        // updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void assertImage(int drawable, ImageView view) {
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    void assertPlaying(FragmentMyVersion fragment, String name) {
        assertTrue(fragment.mp.isPlaying());
        assertEquals(name, fragment.txtName.getText().toString());
        assertEquals(DataSource.toDataSource(new File(activity.getExternalFilesDir(null), name).getPath()), shadowOf(fragment.mp).getDataSource());
    }

    @Test
    public void audioRowPlaysInThePlayerBar() throws IOException {
        open("a.mp3");
        FragmentMyVersion fragment = play(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player).getVisibility());
        assertPlaying(fragment, "a.mp3");
        // 125000 ms is 2 minutes 5 seconds, shown without zero padding.
        assertEquals("2:5", fragment.txtEndTime.getText().toString());
        assertEquals(125000, fragment.seekBar.getMax());
        assertImage(R.drawable.btn_pause, fragment.btnPlay);
        idle(3500);
        // After 3500 ms, only whole seconds count, so 0:3.
        assertEquals("0:3", fragment.txtCurrentTime.getText().toString());
        // The bound below 3500 leaves room for the lag between updates.
        assertTrue(fragment.seekBar.getProgress() >= 3400);
    }

    @Test
    public void playButtonPausesResumesAndShowsPlayAtTheEnd() throws IOException {
        open("a.mp3");
        FragmentMyVersion fragment = play(0);
        fragment.btnPlay.performClick();
        assertFalse(fragment.mp.isPlaying());
        assertImage(R.drawable.btn_play, fragment.btnPlay);
        idle(2000);
        int paused = fragment.seekBar.getProgress();
        fragment.btnPlay.performClick();
        assertTrue(fragment.mp.isPlaying());
        assertImage(R.drawable.btn_pause, fragment.btnPlay);
        idle(2000);
        // The 50 ms margin covers the delay before the first update after resuming.
        assertTrue(fragment.seekBar.getProgress() >= paused + 1950);
        // Idling past the 125000 ms end lets the player complete.
        idle(125000);
        assertFalse(fragment.playState);
        assertImage(R.drawable.btn_play, fragment.btnPlay);
        android.media.MediaPlayer done = fragment.mp;
        // A new tap must release the finished player.
        play(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(done).getState());
    }

    @Test
    public void nextAndPreviousStepThroughTheListAndStopAtItsEnds() throws IOException {
        open("a.mp3", "b.mp3");
        FragmentMyVersion fragment = play(0);
        // Previous on the first row only disables itself; the same track keeps playing.
        fragment.btnPrevious.performClick();
        assertFalse(fragment.btnPrevious.isClickable());
        assertPlaying(fragment, "a.mp3");
        android.media.MediaPlayer first = fragment.mp;
        fragment.btnNext.performClick();
        assertEquals(1, fragment.pos);
        assertPlaying(fragment, "b.mp3");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(fragment.btnPrevious.isClickable());
        fragment.btnNext.performClick();
        // Next on the last row likewise disables itself and keeps b.mp3 playing.
        assertFalse(fragment.btnNext.isClickable());
        assertPlaying(fragment, "b.mp3");
        fragment.btnPrevious.performClick();
        assertEquals(0, fragment.pos);
        assertPlaying(fragment, "a.mp3");
        assertTrue(fragment.btnNext.isClickable());
    }

    @Test
    public void repeatLoopsThisAndTheNextTrackUntilSwitchedOff() throws IOException {
        open("a.mp3", "b.mp3");
        FragmentMyVersion fragment = play(0);
        fragment.btnRepeat.performClick();
        assertTrue(fragment.mp.isLooping());
        assertImage(R.drawable.repeat_hover, fragment.btnRepeat);
        assertNotNull(fragment.btnRepeat.getColorFilter());
        fragment.btnNext.performClick();
        // Repeat carries over to the track that Next starts.
        assertTrue(fragment.mp.isLooping());
        fragment.btnRepeat.performClick();
        assertFalse(fragment.mp.isLooping());
        assertImage(R.drawable.repeat, fragment.btnRepeat);
        assertNull(fragment.btnRepeat.getColorFilter());
    }

    @Test
    public void eachRowPlaysItsOwnRecordingAfterScrolling() throws IOException {
        String[] names = new String[14];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format("%02d.mp3", i);
        }
        open(names);
        // Scrolling to the end and partway back makes rows reuse view holders, so each tap must
        // still play its own row's file.
        list.scrollToPosition(13);
        idle(0);
        list.scrollBy(0, -200);
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            assertEquals(names[position], play(position).txtName.getText().toString());
        }
    }

    @Test
    public void unreadableRecordingIsNotPlayed() throws IOException {
        open("a.mp3", "b.mp3");
        // The shadow player throws this IOException for b.mp3, so playMusic takes its failure
        // branch.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(activity.getExternalFilesDir(null), "b.mp3").getPath()), new IOException("unreadable"));
        FragmentMyVersion fragment = play(1);
        assertNull(fragment.mp);
        assertEquals(View.GONE, activity.findViewById(R.id.player).getVisibility());
        // Next from a.mp3 into the unreadable b.mp3 must fail the same way.
        play(0).btnNext.performClick();
        assertNull(fragment.mp);
        assertEquals(View.GONE, activity.findViewById(R.id.player).getVisibility());
    }
}
