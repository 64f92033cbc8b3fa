import com.siemens.mp.media.Player;
import com.siemens.mp.media.PlayerListener;

/**
 * Frees each audio player once its clip has finished playing.
 */
public class MediaEndListener implements PlayerListener
{
  private GameScreen game; 
  public MediaEndListener(GameScreen game)
  {
    this.game = game;
  }

  // called whenever any player event occurs
  // event is an event identifier e.g. "endOfMedia"
  public void playerUpdate(Player player, String event, Object eventData)
  {
    // if the play reached to the end of an audio file
    if (event.equals("endOfMedia"))
    {
      // stop and close the player
      try
      {
        player.stop();
        player.close();
        // Clears only the local parameter; any other reference to the player stays as it is.
        player = null;
      }
      catch(Exception e) {}
    }
  }
}
