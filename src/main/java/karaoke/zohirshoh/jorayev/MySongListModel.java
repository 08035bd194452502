/*
 * Read-only record of one song entry, holding its display name, its file path and an audio flag,
 * all set once by the constructor and read back through getters.
 */
package karaoke.zohirshoh.jorayev;

public class MySongListModel {

    private String songName;
    private String songPath;
    private boolean audio;

    public MySongListModel(String songName, String songPath, boolean audio) {
        this.songName = songName;
        this.songPath = songPath;
        this.audio = audio;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongPath() {
        return songPath;
    }

    public boolean isAudio() {
        return audio;
    }
}
