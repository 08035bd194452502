package karaoke.zohirshoh.jorayev;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the recordings as a list and owns the player bar; the adapter gets this fragment and
 * drives playMusic and the bar's buttons.
 */
public class FragmentMyVersion extends Fragment {

    public MediaPlayer mp;
    public TextView txtName, txtCurrentTime, txtEndTime;
    public SeekBar seekBar;
    public ImageView btnPlay, btnShare, btnNext, btnPrevious, btnRepeat;
    public boolean repeat_flag, playState;
    public int pos;
    View player;
    List<MySongListModel> songs = new ArrayList<>();
    MySongAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_version, container, false);
        player = view.findViewById(R.id.player);
        txtName = view.findViewById(R.id.txtName);
        txtCurrentTime = view.findViewById(R.id.txtCurrentTime);
        txtEndTime = view.findViewById(R.id.txtEndTime);
        seekBar = view.findViewById(R.id.seekBar);
        btnPlay = view.findViewById(R.id.btnPlay);
        btnShare = view.findViewById(R.id.btnShare);
        btnNext = view.findViewById(R.id.btnNext);
        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnRepeat = view.findViewById(R.id.btnRepeat);

        // The recordings are the .mp3 and .mp4 files of the app's external files folder, by name.
        File[] files = getActivity().getExternalFilesDir(null).listFiles();
        // listFiles gives null when the folder cannot be read; the list then stays empty rather
        // than failing.
        if (files != null) {
            // Sorting the files puts the rows in name order whatever order the folder returns, so
            // a.mp3 comes before b.mp4.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".mp3") || name.endsWith(".mp4")) {
                    // The flag is true for .mp3 and false for .mp4, the only two kinds kept, so
                    // false always means video.
                    songs.add(new MySongListModel(name, file.getPath(), name.endsWith(".mp3")));
                }
            }
        }
        adapter = new MySongAdapter(getActivity(), songs, this);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This needs mp set by an earlier playMusic. playState is flipped after either
                // branch so it keeps matching mp.
                if (playState) {
                    mp.pause();
                    btnPlay.setImageResource(R.drawable.btn_play);
                } else {
                    mp.start();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    // Resuming restarts the seek bar updates from the current position.
                    followSeekBar();
                }
                playState = !playState;
            }
        });
        return view;
    }

    public void makeMusicPlayerVisible(int position) {
        player.setVisibility(View.VISIBLE);
    }

    /** Plays the row at pos as a row tap does; the bar's listeners set by that tap stay. */
    public void playMusic() {
        // Only one player is kept: the previous one is released before the next is made, which
        // leaves it in the END state.
        if (mp != null) {
            mp.release();
        }
        MySongListModel song = songs.get(pos);
        mp = new MediaPlayer();
        try {
            mp.setDataSource(song.getSongPath());
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            mp = null;
            player.setVisibility(View.GONE);
            return;
        }
        mp.start();
        // Looping follows repeat_flag, so a repeat set on one track carries over to the next.
        mp.setLooping(repeat_flag);
        txtName.setText(song.getSongName());
        // The seek bar counts milliseconds, so 125000 ms gives a max of 125000 and an end time of
        // 2:05.
        seekBar.setMax(mp.getDuration());
        txtEndTime.setText(adapter.millisecondsToString(mp.getDuration()));
        playState = true;
        btnPlay.setImageResource(R.drawable.btn_pause);
        // A looping player does not complete, so this only fires with repeat off; it resets the
        // button but keeps mp until the next playMusic.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btnPlay.setImageResource(R.drawable.btn_play);
                playState = false;
            }
        });
        followSeekBar();
    }

    /** Starts the adapter's seek bar updates, dropping any that are still pending. */
    private void followSeekBar() {
        // Clearing pending updates first keeps pause and resume from running two update loops at
        // once.
        adapter.seekHandler.removeCallbacksAndMessages(null);
        adapter.seekHandler.postDelayed(adapter.new UpdateSeekBarThread(), 50);
    }
}
