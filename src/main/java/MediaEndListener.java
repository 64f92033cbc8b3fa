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
      // the game lets go of the finished player, so that its next tune does not stop a closed one
      if (game.musicPlayer == player) game.musicPlayer = null;
      // stop and close the player
      try
      {
        player.stop();
        player.close();
      }
      catch(Exception e) {}
    }
  }
}
