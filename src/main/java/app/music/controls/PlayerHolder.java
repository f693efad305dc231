/*
 * Mutable box holding one MusicController reference, null until assigned.
 */
package app.music.controls;

public class PlayerHolder {

    public MusicController player;
}
