// Stand-in for the SuziLoader library, which no registry serves: the members MySongAdapter calls, with the
// thumbnail made on the spot by android.media.ThumbnailUtils.
package xyz.neocrux.suziloader;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

public class SuziLoader {

    private String path;
    private ImageView imageView;
    private String type;

    public SuziLoader with(Context context) {
        return this;
    }

    public SuziLoader load(String path) {
        this.path = path;
        return this;
    }

    public SuziLoader into(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public SuziLoader type(String type) {
        this.type = type;
        return this;
    }

    /** Puts the video's thumbnail of the given kind ("mini" or "micro") into the ImageView. */
    public void show() {
        int kind = "micro".equals(type) ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND;
        imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, kind));
    }
}
