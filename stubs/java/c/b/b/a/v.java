// Stand-in for the app's media player (c.b.b.a.v, minified; likely ExoPlayer): hands on to android.media.MediaPlayer.
package c.b.b.a;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class v {

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;

    public v(Context context) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
            }
        });
    }

    /** Plays a URL or file path, starting once it is prepared. */
    public void play(String url) {
        prepared = false;
        player.reset();
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    /** Whether it is playing. */
    public boolean d() {
        return player.isPlaying();
    }

    public void release() {
        player.release();
    }

    /** r runs when a track ends. */
    public void setOnCompletion(final Runnable r) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                r.run();
            }
        });
    }
}
