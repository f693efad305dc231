/*
 * Snapshot of the music player's progress as a serializable bean. It holds the playback position
 * and duration, the current URI, the URI of the entry played by the user, the player state and
 * controller mode, the song list and the index of the current song. Position, duration, both URIs,
 * the song list and the index have plain getters and setters. Serialized songs lose their file
 * entries because Song.entry is transient.
 */
package com.fenlerel.libfilemng.musicplayer;

import android.net.Uri;

import com.fenlerel.android.UriHolder;

import app.accounts.files.FileEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreMusicProgress implements Serializable {
    private static final long serialVersionUID = 1606272359875610050L;

    private int currentPosition;
    private int duration;
    private final UriHolder holder = new UriHolder();
    /**
     * Both URIs live inside final UriHolder fields, so the setters replace the URI inside each
     * holder, not the holder itself.
     */
    private final UriHolder playedByUserHolder = new UriHolder();

    private MusicService.StateMusicPlayer state;
    private List<Song> songs = new ArrayList<>();
    private int songPosition;
    private MusicPlayerLogic.ControllerMode mode;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return duration;
    }

    public Uri getHolder() {
        return holder.uri;
    }

    public Uri getPlayedByUserHolder() {
        return playedByUserHolder.uri;
    }

    public int getSongPosition() {
        return songPosition;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHolder(Uri holder) {
        this.holder.uri = holder;
    }

    public void setPlayedByUser(FileEntry entry) {
        // A null entry clears the stored URI.
        playedByUserHolder.uri = (entry != null) ? entry.getUri() : null;
    }

    public void setSongPosition(int songPosition) {
        this.songPosition = songPosition;
    }

    public void setSongs(List<Song> songs) {
        // Stores the caller's list itself, so later changes to that list also appear here.
        this.songs = songs;
    }

    @Override
    public String toString() {
        return new StringBuilder("{")
                .append(holder.uri)
                .append(" songs size: ").append((songs != null) ? songs.size() : "NULL")
                .append("}").toString();
    }
}
