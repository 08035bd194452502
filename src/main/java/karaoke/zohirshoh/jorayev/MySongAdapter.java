/*
 * Shows the user's recordings as a list and drives playback in the owning fragment's player bar.
 * Each row shows a name, a thumbnail and a share button, and the whole row is a tap target.
 * Tapping a name that contains ".mp4" opens a separate video screen. Any other tap builds a new
 * MediaPlayer in the fragment, starts it, and rewires the bar's share, next, previous and repeat
 * buttons. Those buttons read and write the fragment's mp, pos, repeat_flag and playState fields.
 * A runnable posted on the adapter's handler then moves the seek bar and time text every 50 ms
 * while the player plays.
 */
package karaoke.zohirshoh.jorayev;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import xyz.neocrux.suziloader.SuziLoader;

public class MySongAdapter extends RecyclerView.Adapter<MySongAdapter.MyViewHolder> {

    /**
     * Shared with the caller's list, not copied; positions in click listeners index into it when
     * the click happens.
     */
    private List<MySongListModel> dataSet;
    public Context context;
    String from;
    /**
     * Owner of the player and bar views; this adapter writes its public fields directly, so both
     * classes share that playback state.
     */
    FragmentMyVersion fragmentMyVersion;
    SuziLoader loader;

    public MySongAdapter(Context context, List<MySongListModel> data,FragmentMyVersion fragmentMyVersion) {
        this.dataSet = data;
        this.context = context;
        loader = new SuziLoader();
        this.fragmentMyVersion = fragmentMyVersion;
        // Opens the private "person" preferences and keeps one editor for this adapter.
        mPref = this.context.getSharedPreferences("person",
                Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_myrecord_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        holder.txtSongName.setText(dataSet.get(listPosition).getSongName());

        holder.mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                Uri uri = Uri.fromFile(new File(dataSet.get(listPosition).getSongPath()));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type follows isAudio(), while the thumbnail and tap branches below test
                // the name for ".mp3" or ".mp4".
                if (dataSet.get(listPosition).isAudio()) {
                    shareIntent.setType("audio/mp3");
                } else {
                    shareIntent.setType("video/mp4");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Karaoke - Zohirshoh Jo'rayev android ilovasi https://play.google.com/store/apps/details?id=karaoke.zohirshoh.jorayev");
                context.startActivity(Intent.createChooser(shareIntent, "Ulashish"));
            }
        });

        // A name such as "song.mp3" gets the fixed music icon; every other name, video or not,
        // gets a frame loaded from the file at small size.
        if (dataSet.get(listPosition).getSongName().contains(".mp3")) {
            holder.mIvThumbnail.setImageResource(R.drawable.music);
        } else {
            String songPath = dataSet.get(listPosition).getSongPath();
            loader.with(context).load(songPath).into(holder.mIvThumbnail).type("mini").show();
        }
                    holder.lnr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only names containing ".mp4" go to the video screen; a name with neither
                    // extension falls into the audio branch and is fed to MediaPlayer.
                    if (dataSet.get(listPosition).getSongName().contains(".mp4")){
                        Intent intent = new Intent(context, VideoViewActivity.class);
                        intent.putExtra("video_path", dataSet.get(listPosition).getSongPath());
                        intent.putExtra("video_name", dataSet.get(listPosition).getSongName());
                        context.startActivity(intent);
                    }else {

                        // The fragment shows its bar for this position before the player is built,
                        // so on a read failure the bar is hidden again below.
                        fragmentMyVersion.makeMusicPlayerVisible(listPosition);

                        // A player that exists is stopped if it plays, and released even when it is
                        // paused or finished, before the new player below takes its place.
                        if (fragmentMyVersion.mp != null) {
                            if (fragmentMyVersion.mp.isPlaying()) {

                                fragmentMyVersion.mp.stop();
                            }
                            fragmentMyVersion.mp.release();
                            fragmentMyVersion.mp = null;

                        }
                        // prepare() is synchronous, so the tap blocks until the file is parsed;
                        // start() runs only after it succeeds.
                        fragmentMyVersion.mp = new MediaPlayer();
                        try {
                            fragmentMyVersion.mp.setDataSource(dataSet.get(listPosition).getSongPath());
                            fragmentMyVersion.mp.prepare();

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A file that can't be read is not played: its player is released and
                            // the player bar hidden.
                            fragmentMyVersion.mp.release();
                            fragmentMyVersion.mp = null;
                            fragmentMyVersion.player.setVisibility(View.GONE);
                            return;
                        }
                        fragmentMyVersion.mp.start();

                        fragmentMyVersion.txtName.setText(dataSet.get(listPosition).getSongName());

                        // The looping mode is copied from the fragment's flag on each new track,
                        // so a repeat setting survives track changes.
                        if (fragmentMyVersion.repeat_flag){
                            fragmentMyVersion.mp.setLooping(true);
                        }else {
                            fragmentMyVersion.mp.setLooping(false);
                        }

                        // Next and Previous step from this index, so it must be set before those
                        // buttons are rewired below.
                        fragmentMyVersion.pos = listPosition;

                        // The first update runs 50 ms after start(), by which time isPlaying() is
                        // true, so the update chain keeps itself going.
                        seekHandler.postDelayed(new UpdateSeekBarThread(),50);
                        // The seek bar's range is the track length in milliseconds, matching the
                        // positions the updater writes into it.
                        fragmentMyVersion.seekBar.setMax(fragmentMyVersion.mp.getDuration());
                        fragmentMyVersion.txtEndTime.setText(millisecondsToString(fragmentMyVersion.mp.getDuration()));
                        fragmentMyVersion.playState = true;
                        fragmentMyVersion.btnPlay.setImageResource(R.drawable.btn_pause);
                        // This listener captures the tapped row's position, so after Next or
                        // Previous the bar still shares this row's file until another row is
                        // tapped.
                        fragmentMyVersion.btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());

                                Uri uri = Uri.fromFile(new File(dataSet.get(listPosition).getSongPath()));
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                if (dataSet.get(listPosition).isAudio()) {
                                    shareIntent.setType("audio/mp3");
                                } else {
                                    shareIntent.setType("video/mp4");
                                }
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "Karaoke - Zohirshoh Jo'rayev android ilovasi  https://play.google.com/store/apps/details?id=karaoke.zohirshoh.jorayev");
                                context.startActivity(Intent.createChooser(shareIntent, "Ulashish"));
                            }
                        });

                        // Only the play icon and playState change at the end; the player is kept,
                        // so it can be replayed or released on the next tap.
                        fragmentMyVersion.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                fragmentMyVersion.btnPlay.setImageResource(R.drawable.btn_play);
                                fragmentMyVersion.playState = false;
                            }
                        });
                        fragmentMyVersion.btnNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                System.out.println("pos: " + fragmentMyVersion.pos);
                                // With 5 rows and pos 4, the tap only disables the button; with
                                // pos 2, pos becomes 3 and the fragment's playMusic() plays that
                                // row. The size is read at click time.
                                if (fragmentMyVersion.pos == dataSet.size() - 1) {
                                    fragmentMyVersion.btnNext.setClickable(false);
                                } else {
                                    fragmentMyVersion.pos++;
                                    fragmentMyVersion.btnPrevious.setClickable(true);
                                    fragmentMyVersion.btnNext.setClickable(true);
                                    fragmentMyVersion.playMusic();
                                }

                            }
                        });
                        // At pos 0 the button is disabled; otherwise pos drops by one and both
                        // buttons are enabled again before playMusic() runs.
                        fragmentMyVersion.btnPrevious.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (fragmentMyVersion.pos == 0) {
                                    fragmentMyVersion.btnPrevious.setClickable(false);
                                } else {
                                    fragmentMyVersion.pos--;
                                    fragmentMyVersion.btnPrevious.setClickable(true);
                                    fragmentMyVersion.btnNext.setClickable(true);
                                    fragmentMyVersion.playMusic();
                                }

                            }
                        });
                        // Toggles the shared flag and swaps the icon and tint to match, applying
                        // the change at once to any current player.
                        fragmentMyVersion.btnRepeat.setOnClickListener(new View.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onClick(View view) {
                                if (fragmentMyVersion.repeat_flag){
                                    fragmentMyVersion.repeat_flag = false;
                                    fragmentMyVersion.btnRepeat.setImageResource(R.drawable.repeat);
                                    fragmentMyVersion.btnRepeat.setColorFilter(null);
                                    // The flag changes even when no player exists yet; the next
                                    // track picks it up when it starts.
                                    if (fragmentMyVersion.mp != null) {
                                        fragmentMyVersion.mp.setLooping(false);
                                    }
                                }else {
                                    fragmentMyVersion.repeat_flag = true;
                                    fragmentMyVersion.btnRepeat.setImageResource(R.drawable.repeat_hover);
                                    fragmentMyVersion.btnRepeat.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                                    if (fragmentMyVersion.mp != null) {
                                        fragmentMyVersion.mp.setLooping(true);
                                    }

                                }
                            }
                        });

                    }
                }
            });
        }

    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds the adapter,
     * so construction must happen on a thread that has one, such as the main thread.
     */
    public Handler seekHandler=new Handler();
    //SeekBar updates in every 50 millisecond when a music is playing
    public class UpdateSeekBarThread implements Runnable {

        /**
         * Each pass reposts itself only while the player plays, so pausing or finishing ends the
         * chain. A null player throws inside the try, so the exception is printed and nothing is
         * reposted.
         */
        public void run() {
            try {
                if (fragmentMyVersion.mp.isPlaying()) {
                    int mCurrentPosition = fragmentMyVersion.mp.getCurrentPosition();
                    fragmentMyVersion.txtCurrentTime.setText(millisecondsToString(mCurrentPosition));
                    fragmentMyVersion.seekBar.setProgress(mCurrentPosition);
                    seekHandler.postDelayed(this, 50);
                }
            }catch(Exception e){
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Together with seekUpdation(), forms a loop that sets the seek bar once a second: this
     * runnable calls seekUpdation(), which posts it again.
     */
    Runnable run=new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Unlike the 50 ms updater, this loop does not check isPlaying(). It stops only when an
     * exception, such as a null player, is caught and printed.
     */
    public void seekUpdation(){
        try {
            fragmentMyVersion.seekBar.setProgress(fragmentMyVersion.mp.getCurrentPosition());
            seekHandler.postDelayed(run, 1000);
        }catch (Exception e){
            System.out.println(e.toString());
        }
    }

    /**
     * Integer division splits milliseconds into whole minutes and leftover seconds, for example
     * 125000 ms gives 2 and 5.
     */
    String millisecondsToString(int time)
    {
        long minutes = (time / 1000) / 60;
        long seconds = (time / 1000) % 60;

        // Seconds are not zero-padded, so 125000 ms reads "2:5" and 60000 ms reads "1:0".
        return minutes+":"+seconds;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a recycled
     * holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the row's views, looked up once by id when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtSongName;
        ImageView mIvShare;
        ImageView mIvThumbnail;
        /** The row layout of this holder; a tap on it plays or opens the row's recording. */
        public LinearLayout lnr;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtSongName = itemView.findViewById(R.id.txtMyRecord);
            this.lnr = itemView.findViewById(R.id.lnrMySong);
            this.mIvShare = itemView.findViewById(R.id.btn_share);
            this.mIvThumbnail = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Opened in the constructor from the context passed in.
     */
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

}
