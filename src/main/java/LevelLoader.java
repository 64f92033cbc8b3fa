import java.io.DataInputStream;

/**
 * Holds every level's 16x20 tile digits in one static array that all instances share.
 */
public class LevelLoader
{
  // attributes
  public final int rowCount; //number of levels stored in the file
  public static byte[] levelData; //stores all levels data from text file
  // constructor
  public LevelLoader(TheMain game)
  {
    // initialize constants
    rowCount = 15;
    //initialize byte array for levels data
    levelData = new byte[rowCount * 16 * 20];
    // Position of the next digit in levelData; the caller offsets it by 320 per level.
    int index = 0;
    try //load text file
    {
      DataInputStream inputFile = new
      DataInputStream(game.getClass().getResourceAsStream("/lev.txt"));
      char input = (char)inputFile.readByte();//read first char
      // Reads until the '^' marker; any read error ends loading silently, leaving the remaining
      // bytes zero, which count as free tiles.
      while(input != '^') //test for end of file
      {
        // Subtracting 48 turns ASCII '0'..'9' into 0..9, for example '5' becomes 5.
        levelData[index] = (byte)(input - 48); //convert char to int
        input = (char)inputFile.readByte(); //read next char
        index++; //step to next array element
      }
      inputFile.close(); //close the file
    }
    catch(Exception e) {}
  }
}
