package com.calvenix.country;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.items.Song;

import com.calvenix.utils.AppState;
import com.calvenix.utils.BusProvider;
import com.calvenix.utils.DownloadStore;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays AppState.playlist from AppState.playPosition. The song is posted on the bus for the player
 * panel whenever it starts, pauses, resumes or ends the queue.
 */
public class PlayerService extends Service {

    public static MediaPlayer player;
    // the player's song is ready: until then it starts by itself once prepared
    private static boolean prepared;
    // what the panel's play button offers: true until a song starts, after a pause and at the queue's end
    static boolean paused = true;
    private static Song current;

    // a tap on a list's song: the list becomes the play queue under key (unless it is already) and
    // the song at position plays
    public static void playList(Context context, ArrayList<Song> songs, String key, int position) {
        AppState.playRequested = true;
        if (!AppState.currentCategory.equals(key)) {
            AppState.playlist.clear();
            AppState.playlist.addAll(songs);
            AppState.currentCategory = key;
            AppState.playlistChanged = true;
        }
        AppState.playPosition = position;
        context.startService(new Intent(context, PlayerService.class).setAction("action.ACTION_PLAY"));
    }

    // a list whose songs can change was loaded again: a queue taken from it under key before is not
    // this list, so its next tap makes it the queue again
    public static void listLoaded(String key) {
        if (AppState.currentCategory.equals(key)) {
            AppState.currentCategory = "";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            // the playing song, picked again from a queue that was not replaced, plays on
            if (!AppState.playlistChanged && !paused && AppState.playlist.get(AppState.playPosition) == current) {
                BusProvider.getBus().post(current);
            } else {
                play();
            }
        } else if ("action.ACTION_TOGGLE".equals(action)) {
            if (player == null) {
                play();
            } else {
                if (paused) {
                    if (prepared && !player.isPlaying()) {
                        player.start();
                    }
                } else if (player.isPlaying()) {
                    player.pause();
                }
                paused = !paused;
                BusProvider.getBus().post(AppState.playlist.get(AppState.playPosition));
            }
        } else if ("action.ACTION_NEXT".equals(action)) {
            next();
        } else if ("action.ACTION_PREVIOUS".equals(action)) {
            if (AppState.playPosition > 0) {
                AppState.playPosition--;
                play();
            }
        } else if ("action.ACTION_STOP".equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    // url is an http URL, a downloaded file's path or a device track's path
    private void play() {
        Song song = AppState.playlist.get(AppState.playPosition);
        current = song;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onSongEnd();
                }
            });
        }
        prepared = false;
        player.reset();
        try {
            player.setDataSource(song.getUrl());
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        paused = false;
        AppState.playlistChanged = false;
        AppState.isOnline = song.getUrl().startsWith("http");
        new DownloadStore(this).addRecent(song);
        BusProvider.getBus().post(song);
    }

    private void next() {
        if (AppState.playPosition < AppState.playlist.size() - 1) {
            AppState.playPosition++;
            play();
        }
    }

    // the queue stops after its last song
    private void onSongEnd() {
        if (AppState.playPosition < AppState.playlist.size() - 1) {
            next();
        } else {
            paused = true;
            BusProvider.getBus().post(AppState.playlist.get(AppState.playPosition));
            // with the app's screen gone, nothing is left to restart the queue
            if (!AppState.appRunning) {
                stop();
            }
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        paused = true;
        stopSelf();
    }
}
