import javax.microedition.lcdui.Graphics;

/**
 * Fixed pool of score texts that pop up on the map where points are won and go after a while.
 */
public class Popups
{
  // attributes
  public final int slotCount; //number of popup slots
  public final int lifeTicks; //update ticks a popup is shown
  public final int bonus; //bonus popup type
  private Popup[] popups; //popup slots

  //constructor
  public Popups()
  {
    slotCount = 4;
    lifeTicks = 20;
    bonus = 1;
    //create popup slots
    popups = new Popup[slotCount];
    for (int i=0; i<slotCount; i++) popups[i] = new Popup();
  }

  /**
   * Fills the first free slot; when every slot is in use, the oldest one is taken.
   */
  public void addPopup(int x, int y, int type, String text)
  {
    int slot = 0;
    for (int i=0; i<slotCount; i++)
    {
      // Free slots have life 0, so one always beats a shown popup, and with strict < a tie keeps
      // the lowest index. Among shown popups the one with least life left is the oldest, since
      // each starts at lifeTicks.
      if (popups[i].life < popups[slot].life) slot = i;
    }
    popups[slot].x = x;
    popups[slot].y = y;
    popups[slot].type = type;
    popups[slot].text = text;
    popups[slot].life = lifeTicks;
  }

  public void update()
  {
    for (int i=0; i<slotCount; i++)
    {
      //skip free slots
      if (popups[i].life < 1) continue;
      // Life stops at 0, which frees the slot again; with lifeTicks 20 a popup shows for 20
      // updates.
      popups[i].life--;
    }
  }

  public void draw(Graphics g, int offsetX, int offsetY)
  {
    for (int i=0; i<slotCount; i++)
    {
      if (popups[i].life < 1) continue;
      //bonus texts in yellow, plain points in white
      if (popups[i].type == bonus) g.setColor(0xFFFF00);
      else g.setColor(0xFFFFFF);
      g.drawString(popups[i].text, popups[i].x + offsetX, popups[i].y + offsetY,
                   Graphics.TOP | Graphics.LEFT);
    }
  }

  // Popup class
  private static class Popup
  {
    // attributes
    public int x;
    public int y;
    public int type;
    public int life;
    public String text;
  }
}
