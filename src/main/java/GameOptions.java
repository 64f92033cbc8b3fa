/*
 * Holds the game's interface strings for four languages, along with the sound, vibration and
 * language settings, and stores those settings in an MIDP record store named "Options". loadTexts
 * first calls loadOptions and falls back to defaults when it returns false. It then fills texts,
 * indexed by text id and language column. saveOptions writes three ints in a fixed order (sound
 * flag, vibration flag, language index), and loadOptions reads them back in that same order. The
 * constructor must run before loadTexts, because it allocates the arrays that loadTexts fills.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameOptions
{
  //constants
  public final int menuStartGame = 0;
  public final int menuContinue = 1;
  public final int menuOptions = 2;
  public final int menuExit = 3;
  public final int menuCredits = 4;
  /**
   * Text ids 0 to 4 equal the menu ids, so a menu entry and its label share the same row of texts.
   */
  public final int textStartGame = 0;
  public final int textContinue = 1;
  public final int textOptions = 2;
  public final int textExit = 3;
  public final int textCredits = 4;
  public final int textReady = 5;
  public final int textLevel = 6;
  public final int textSoundOn = 7;
  public final int textVibrationOn = 8;
  public final int textSoundOff = 9;
  public final int textVibrationOff = 10;
  public final int textYourScore = 11;
  public final int textHighScore = 12;
  public final int textYes = 13;
  public final int textNo = 14;
  /**
   * Sizes the first dimension of texts, so valid text ids run from 0 to 14.
   */
  public final int textCount = 15;
  //attributes
  public String[][] texts;
  /**
   * Indexed like the second dimension of texts; for example, entry 1 names the language whose
   * strings sit in column 1.
   */
  public String[] languageNames;
  public boolean soundOn;
  public boolean vibrationOn;
  /**
   * Picks the column of texts for the current language; the shown strings fill columns 0 to 3.
   */
  public int languageIndex;
  
  public GameOptions() {
      //init texts array
      texts = new String[textCount][4];
      // Only allocates the arrays; every entry stays null until loadTexts runs.
      languageNames = new String[4];
  }
  
  /**
   * Loads the saved settings before filling the strings; defaults apply only when no saved
   * settings could be read.
   */
  public void loadTexts() {
    //try to load saved options
    if(loadOptions() == false) {
      //apply default options
      languageIndex = 0;
      soundOn = true;
      vibrationOn = true;
    }
    //English
    languageNames[0] = "English";
    // The menu constants index rows 0 to 4 here, which are the same rows as textStartGame to
    // textCredits.
    texts[menuStartGame][0] = "Start Game";
    texts[menuContinue][0] = "Continue Game";
    texts[menuOptions][0] = "Options";
    texts[menuExit][0] = "Exit";
    texts[menuCredits][0] = "Credits";
    texts[textReady][0] = "Ready!!";
    texts[textLevel][0] = "Level";
    texts[textSoundOn][0] = "Sound ON";
    texts[textSoundOff][0] = "Sound OFF";
    texts[textVibrationOn][0] = "Vibration ON";
    texts[textVibrationOff][0] = "Vibration OFF";
    texts[textYourScore][0] = "Your Score:";
    texts[textHighScore][0] = "High Score:";
    texts[textYes][0] = "Yes";
    texts[textNo][0] = "No";
    //Italian
    languageNames[1] = "Italiano";
    texts[menuStartGame][1] = "Inizio Gioco";
    texts[menuContinue][1] = "Continua Gioco";
    texts[menuOptions][1] = "Opzioni";
    texts[menuExit][1] = "Esci";
    texts[menuCredits][1] = "Crediti";
    texts[textReady][1] = "Pronto!!";
    texts[textLevel][1] = "Livello";
    texts[textSoundOn][1] = "Sonoro SI";
    texts[textSoundOff][1] = "Sonoro NO";
    texts[textVibrationOn][1] = "Vibrazione SI";
    texts[textVibrationOff][1] = "Vibrazione NO";
    texts[textYourScore][1] = "Punti:";
    texts[textHighScore][1] = "Record:";
    texts[textYes][1] = "Si";
    texts[textNo][1] = "No";
    //French                   
    languageNames[2] = "Francais";
    texts[menuStartGame][2] = "Commence le jeu";
    texts[menuContinue][2] = "Reprendre le jeu";
    texts[menuOptions][2] = "Options";
    texts[menuExit][2] = "Quitter";
    texts[menuCredits][2] = "Credits";
    texts[textReady][2] = "Vas y!!";
    texts[textLevel][2] = "Level";
    texts[textSoundOn][2] = "Sonor OUI";
    texts[textSoundOff][2] = "Sonor NO";
    texts[textVibrationOn][2] = "Vibration OUI";
    texts[textVibrationOff][2] = "Vibration NO";
    texts[textYourScore][2] = "Points:";
    texts[textHighScore][2] = "Meilleur Points:";
    texts[textYes][2] = "Oui";
    texts[textNo][2] = "No";
    //Spanish
    languageNames[3] = "Espanol";
    texts[menuStartGame][3] = "Empezar el juego";
    texts[menuContinue][3] = "Continuar el juego";
    texts[menuOptions][3] = "Opciones";
    texts[menuExit][3] = "Salida";
    texts[menuCredits][3] = "Creditos";
    texts[textReady][3] = "Preparado!!";
    texts[textLevel][3] = "Nivel";
    texts[textSoundOn][3] = "Sonido SI";
    texts[textSoundOff][3] = "Sonido NO";
    texts[textVibrationOn][3] = "Vibracion SI";
    texts[textVibrationOff][3] = "Vibracion NO";
    texts[textYourScore][3] = "Marcar:";
    texts[textHighScore][3] = "Record:";
    texts[textYes][3] = "Si";
    texts[textNo][3] = "No";
  }
  
    /**
     * Opens the store with create set to true, so the first save creates it, then appends one
     * record holding the current settings.
     */
    public void saveOptions() {
    RecordStore options = null;
    try { //open record store
      options = RecordStore.openRecordStore("Options",true);
      //limit the number of stored records
      if(options.getNumRecords() > 1)
        options.deleteRecord(options.getNextRecordID()-1);
      //prepare data for saving
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      try {
        if(soundOn == true)
          output.writeInt(1);
        else {
          output.writeInt(0);
        }
        if(vibrationOn == true)
          output.writeInt(1);
        else {
          output.writeInt(0);
        }
        // Each value is a 4-byte int, so the record is 12 bytes; for example, sound on, vibration
        // off and Italian give the ints 1, 0, 1.
        output.writeInt(languageIndex);
      }
      catch(IOException e) {
      }
      //get the byte array
      byte[] array = bytes.toByteArray();
      //write the array
      options.addRecord(array,0,array.length);
      // Reached only when every store call succeeded; if a store call throws, the catch below
      // closes the store instead.
      options.closeRecordStore();
    }
    catch(RecordStoreException e) {
      //a failed write still closes the store
      try { if(options != null) options.closeRecordStore(); }
      catch(RecordStoreException e2) {}
    }
  }
    /**
     * Returns true once the store opens and its last record is fetched, and false when the store
     * does not exist or a store call fails.
     */
    public boolean loadOptions() {
      boolean success;
      RecordStore options = null;
    try { //open record store
      // Passing false means no store is created, so on the first run this throws
      // RecordStoreNotFoundException.
      options = RecordStore.openRecordStore("Options",false);
      // Takes the id one below the next id to be assigned, which is the newest record that
      // saveOptions added.
      int id = options.getNextRecordID()-1; //locate last record
      //get the byte array
      ByteArrayInputStream bytes = new
      ByteArrayInputStream(options.getRecord(id));
      DataInputStream input = new DataInputStream(bytes);
      try { //read data
        int temp = input.readInt();
        // Only the value 1 means on; any other stored int turns the setting off.
        if(temp == 1)
          soundOn = true;
        else
          soundOn = false;
        temp = input.readInt();
        if(temp == 1)
          vibrationOn = true;
        else
          vibrationOn = false;
        languageIndex = input.readInt();
      }
      catch(IOException e) {
      }
      options.closeRecordStore();
      // Set once the record is fetched, whether or not all three ints were read in full.
      success = true;
    }
    catch(RecordStoreNotFoundException e) {
      // The store never opened, so options is still null and there is nothing to close.
      success = false;
    }
    catch(RecordStoreException e) {
      success = false;
      //a missing record still closes the store
      try { if(options != null) options.closeRecordStore(); }
      catch(RecordStoreException e2) {}
    }
    return success;
    }
}
