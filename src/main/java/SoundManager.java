/*
 * Plays one of eight MIDI resources through media players, one at a time, via a lazily created
 * singleton. The static methods forward to the instance and do nothing until create has run.
 * stopTrack saves the running track's media time in static fields so that resumeTrack can restart
 * from it. The volume field doubles as the sound on/off switch, and the vibration helpers go
 * through the running MIDlet's display.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
  private Player[] players;
  private int currentIndex = -1;
  
  /**
   * Set by stopTrack only when the stopped track was running, and resumeTrack does nothing while
   * it is -1.
   */
  private static int playingIndex = -1;
  /**
   * Position captured by stopTrack, with -1 mapped to 0 so that resume can always seek to it.
   */
  private static long mediaTime = -1L;
  private static int volume = 60;
  
  public static SoundManager instance = null;  
  
  static void create()
  {
    if(instance == null) instance = new SoundManager();
  }
  
  static boolean isSoundEnabled()
{
    return volume != 0;
}

static void enableSound()
{
    volume = 60;
    resumePlayback();
}

/**
 * Stops first so the position is saved while the volume is still nonzero. The track then stays
 * stopped until enableSound resumes it.
 */
static void disableSound()
{
    stopPlayback();
    volume = 0;
}
  
  private static final String[] soundExtensions = { ".mid", ".wav" };
  private static final String[] soundNames = { 
      "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8" };
  /**
   * Each value indexes soundExtensions and selects the MIME type in loadPlayer, where 0 means
   * MIDI.
   */
  private static final int[] soundTypes = { 
      0, 0, 0, 
      0, 0, 0, 0, 0 }; 

  public static void stopPlayback()
  {
      if(instance!=null)
        instance.stopTrack();
  }
  
  public static void play(int index)
  {
      if(instance!=null)
        instance.startTrack(index);
  }
  
  public static void resumePlayback()
  {
      if(instance!=null)
        instance.resumeTrack();
  }
  
  private SoundManager()
  {
    players = new Player[soundNames.length];
    for (int i = 0; i < players.length; i++)
    {
      // The first track loops without end (loop count -1), and the others play once.
      players[i] = loadPlayer("/" + soundNames[i] + soundExtensions[soundTypes[i]], soundTypes[i], i == 0 ? -1 : 1);
    }  
  }
  
  /**
   * Returns null when the resource is missing or creating or realizing the player fails, so every
   * later use checks the slot.
   */
  private final Player loadPlayer(String name, int type, int loop)
  {
    Player p = null;
    InputStream in = getClass().getResourceAsStream(name);
    if (in != null) {
      try
      {
        p = Manager.createPlayer(in, type == 0 ? "audio/midi" : "audio/x-wav");
        if (p != null) p.realize();
        p.setLoopCount(loop);
      }
      catch (Exception e)
      {
        System.out.println("wrong sound:" + name);
        e.printStackTrace();
        p = null;
      }
    }
    return p;
  }
  
  /**
   * A bad index or a missing player is ignored. Asking for the track that is already started does
   * nothing, and switching tracks stops the old one first. With volume 0 the track becomes current
   * but is not started.
   */
  private void startTrack(int index)
  {
    if ((players == null) || (index < 0) || (index >= players.length) || (players[index] == null)) return;
    try
    {
      if (currentIndex == index)
      {
        if (players[index].getState() == Player.STARTED) {
          return;
        }
        
      } else { stopTrack(); }
      
      currentIndex = index;
      VolumeControl vc = (VolumeControl)players[index].getControl("VolumeControl");
      if (vc != null) vc.setLevel(volume);
      if (volume > 0)
      {
        players[index].prefetch();
        players[index].start();
      }
    }
    catch (Exception ex)
    {
      currentIndex = -1;
      ex.printStackTrace();
    }
  }
  
  /**
   * deallocate releases the player's resources, so the next start must prefetch again, as
   * startTrack and resumeTrack both do.
   */
  private void stopTrack()
  {
    if ((players == null) || (currentIndex < 0) || (players[currentIndex] == null)) return;
    try
    {
      if (players[currentIndex].getState() == Player.STARTED)
      {
        playingIndex = currentIndex;
        mediaTime = players[currentIndex].getMediaTime();
        if (mediaTime == -1L) mediaTime = 0L;
      }
      else playingIndex = -1;
      if (players[currentIndex].getState() != Player.CLOSED)
      {
        players[currentIndex].stop();
        players[currentIndex].deallocate();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Restarts the current player at the saved position, then clears playingIndex so a second resume
   * has no effect. On failure the player is released and no track counts as current.
   */
  private void resumeTrack()
  {
    if (playingIndex < 0) return;
    if ((players == null) || (currentIndex < 0) || (currentIndex >= players.length) || (players[currentIndex] == null) || (volume <= 0)) return;
    try
    {
      VolumeControl vc = (VolumeControl)players[currentIndex].getControl("VolumeControl");
      if (vc != null) vc.setLevel(volume);
      if (players[currentIndex].getState() != Player.CLOSED)
      {
        players[currentIndex].prefetch();
        players[currentIndex].setMediaTime(mediaTime);
        players[currentIndex].start();
      }
      playingIndex = -1;
    }
    catch (Exception ex) {
      if (players[currentIndex].getState() != Player.CLOSED) {
        players[currentIndex].deallocate();
      }
      currentIndex = -1;
      playingIndex = -1;
      ex.printStackTrace();
    }
  }
  
  /**
   * Vibrates for 100 ms, and the 0 duration in stopVibrate cancels any vibration in progress.
   */
  static void vibrate()
  {
    try
    {
        if(GMidlet.instance != null)
            Display.getDisplay(GMidlet.instance).vibrate(100);
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  
  static void stopVibrate()
  {
    try
    {
        if(GMidlet.instance != null)
            Display.getDisplay(GMidlet.instance).vibrate(0);
    }
    catch (Exception e) { e.printStackTrace(); }
  } 
}
