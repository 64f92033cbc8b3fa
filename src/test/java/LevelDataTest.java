/*
 * Starts the game, then checks the raw level bytes: 15 levels of 320 cells, each cell 0 to 6, with
 * exactly one start (5) that has floor under it, 1 to 32 spots (2) and at least one spot 6.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelDataTest extends GameHarness
{
    @Test
    public void everyLevelHasOneStartOnAFloorUpTo32SpotsAndASpot6() throws Exception
    {
        start();
        byte[] data = LevelLoader.levelData;
        assertEquals(15 * 320, data.length);
        for (int level = 0; level < 15; level++)
        {
            int starts = 0, spots = 0, refills = 0;
            for (int i = level * 320; i < level * 320 + 320; i++)
            {
                int cell = i - level * 320;
                assertTrue("level " + (level + 1), data[i] >= 0 && data[i] <= 6);
                // Rows are 16 cells, so i + 32 and i + 33 are the two cells two rows below a
                // start. A start at cell 35 (row 2, column 3) needs 1 at cells 67 and 68. The row
                // limit 18 keeps both inside the level's 20 rows.
                if (data[i] == 5)
                {
                    starts++;
                    // the player is two cells wide and two high
                    assertTrue(cell / 16 < 18 && data[i + 32] == 1 && data[i + 33] == 1);
                }
                spots += data[i] == 2 ? 1 : 0;
                refills += data[i] == 6 ? 1 : 0;
            }
            assertEquals("level " + (level + 1), 1, starts);
            assertTrue("level " + (level + 1), spots > 0 && spots <= 32);
            assertTrue("level " + (level + 1), refills > 0);
        }
    }
}
