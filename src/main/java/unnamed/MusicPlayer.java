/*
 * Plays MIDI tracks through one Player owned by a static shared instance. requestTrack stores the
 * wanted track and loop count in statics and, when sound is on, starts a thread that loads that
 * entry of ResourceLoader.tracks and plays it. The thread reads the request when it runs, so a
 * newer request made before it starts wins. busy is true while such a thread, or a stop, is
 * working.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
  private boolean loaded = false;
  private Player player;
  public static boolean busy;
  private static MusicPlayer instance = new MusicPlayer();
  private static int currentTrack = -1;
  
  private static int requestedTrack;
  
  private static int requestedLoop;
  
  public final synchronized void load(String fileName)
  {
    // Loading closes any previous player first, so one Player is open at a time.
    if (loaded) {
      close();
    }
    InputStream is = GameCanvas.openResource(fileName.getClass(), fileName);
    try {
      player = Manager.createPlayer(is, "audio/midi");
      // Realizing here moves the player's resource setup ahead of start.
      player.realize();
    } catch (Exception ex) {
      System.out.println("" + ex);
    }
    // Volume is set only when a player was created and exposes a VolumeControl; loaded becomes
    // true either way.
    VolumeControl volume = null;
    if (player != null && (volume = (VolumeControl)player.getControl("VolumeControl")) != null) {
      volume.setLevel(70);
    }
    
    loaded = true;
  }
  
  public final synchronized void play(int loopCount) {
    try {
      // A player already in the STARTED state is not restarted. A failure is appended to
      // MainCanvas.nullText and the player is closed.
      if (!isPlaying()) {
        player.setLoopCount(loopCount);
        player.start();
      }
    } catch (Exception ex) {
      MainCanvas.nullText = (MainCanvas.nullText + "MediaException: " + ex);
      close();
    }
  }
  
  public final synchronized void stop() {
    try {
      if (isPlaying()) {
        player.stop();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public final synchronized void close()
  {
    if (player != null) {
      try {
        player.stop();
      } catch (MediaException ex) {
        ex.printStackTrace();
      }
      player.close();
    }
    player = null;
    loaded = false;
  }
  
  public final boolean isPlaying()
  {
    if ((player != null) && (player.getState() == Player.STARTED)) {
      return true;
    }
    return false;
  }
  
  public static void playIntro()
  {
    instance.load(ResourceLoader.tracks[0]);
  }
  
  public static void requestTrack(int track, int loops)
  {
    requestedTrack = track;
    requestedLoop = loops;
    // The request is still recorded while sound is off.
    if (!MainCanvas.soundEnabled) {
      return;
    }
    if (instance.isPlaying()) {
      // A playing track is replaced only by a different one. When nothing is playing, even the
      // same track is reloaded and started.
      if (currentTrack != track) {
        new Thread() {
          public final void run() {
            busy = true;
            MusicPlayer.setTrack(MusicPlayer.getRequestedTrack());
            MusicPlayer.getInstance().load(ResourceLoader.tracks[MusicPlayer.getRequestedTrack()]);
            MusicPlayer.getInstance().play(MusicPlayer.getRequestedLoop());
            busy = false;
          }
        }
        .start();
      }
    } else {
      new Thread() {
        public final void run() {
          busy = true;
          MusicPlayer.setTrack(MusicPlayer.getRequestedTrack());
          MusicPlayer.getInstance().load(ResourceLoader.tracks[MusicPlayer.getRequestedTrack()]);
          MusicPlayer.getInstance().play(MusicPlayer.getRequestedLoop());
          busy = false;
        }
      }
      .start();
    }
  }
  
  public static void stopAsync()
  {
    // Does the same as stopMusic, but on a background thread, so the caller does not wait for the
    // player to stop and close.
    new Thread()
    {
      public final void run() {
        if (!MusicPlayer.getInstance().isPlaying()) {
          return;
        }
        busy = true;
        if (MusicPlayer.getInstance() != null) {
          MusicPlayer.getInstance().stop();
          MusicPlayer.getInstance().close();
        }
        MusicPlayer.setTrack(-1);
        busy = false;
      }
    }
    .start();
  }
  
  public static void stopMusic()
  {
    if (!instance.isPlaying()) {
      return;
    }
    busy = true;
    if (instance != null) {
      instance.stop();
      instance.close();
    }
    currentTrack = -1;
    busy = false;
  }
  
  public static int setTrack(int track) {
    return currentTrack = track; }
  
  public static int getRequestedTrack() { return requestedTrack; }
  
  public static MusicPlayer getInstance() {
    return instance; }
  
  public static int getRequestedLoop() { return requestedLoop; }
}
