import java.util.Random;

public class Shooter
{
  // attributes
  public final int MAX_SHOTS; //max number of shots
  public final int COOLDOWN_RESET; //fire cooldown reset ticks
  public int shotCount; //actual number of stored shots
  public Shot[] shots; //shot slots
  public int cooldown; //firing cooldown countdown timer
  private Random random; //random number generator
  // constructor
    public Shooter()
    {
      // initialize constants
      MAX_SHOTS = 5;
      COOLDOWN_RESET = 100;
      random = new Random();
      // create shot slots
      shots = new Shot[MAX_SHOTS];
      // initialize shot slots
      for (int i = 0; i < MAX_SHOTS; i++)
        shots[i] = new Shot();
    }
    
    /**
     * Called once per tick; the value never drops below 1, so fire() can always pass its check
     * once the countdown runs out.
     */
    public void tickCooldown()
    {
      cooldown -= 1;
      // clamp cooldown counter at 1
      if (cooldown < 1) cooldown = 1;
    }
        
    //store a spawn position taken from the level map
  public void addShot(int tx, int ty)
  {
    // At most MAX_SHOTS - 1 positions are kept, so with MAX_SHOTS = 5 only four of the five slots
    // are ever filled.
    if (shotCount >= this.MAX_SHOTS - 1) return; //limit to 4 shots
    shots[shotCount].x = tx; //store x
    shots[shotCount].y = ty; //store y
    shotCount++; //increment shot count
  }

  public void fire(FlySwarm flySwarm) {
	  // Only fires once the countdown has reached its clamped floor of 1.
	  if (cooldown < 2) {
	    //choose a random shot slot
	    int i = (char) random.nextInt() % shotCount;
	    //spawn a fly of random type at that position
	    flySwarm.spawn((char)random.nextInt() %2, shots[i].x, shots[i].y);
	    // A new fly can appear only after about COOLDOWN_RESET - 1 further calls to tickCooldown.
	    cooldown = COOLDOWN_RESET; //reset cooldown counter
	  }
	}

  // Shot class
  private static class Shot
  {
    // attributes
    public int x;
    public int y;
  }
}
