/*
 * Runs a small platform game as a state machine keyed by gameState: the host view calls update
 * once per tick and paint to draw, and both switch on the current state to handle the logo, menus,
 * help, credits, level start, play or game-over screen. During play, update moves the player,
 * hazards and pickups, then runs collision checks that receive this object as a callback. Timed
 * transitions count transitionTimer down to chain level end, start screen and restart into play.
 * Progress and the best score live in two record stores, and one MIDI player is replaced for each
 * sound cue.
 */
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

// la classe GameScreen é il cuore grafico del gioco, la canvas è il direttore di scena e delega a lui le fasi di paint diupdate(se non è un metodo grafico). 
public class GameScreen {
    /**
     * State ids compared against gameState in paint, update and updateState; states with no case
     * there (stateLost, stateTitleDelay, stateIdle) draw and handle nothing.
     */
    public final int stateLogo = 1;
    public final int stateMainMenu = 2;
    public final int stateOptions = 3;
    public final int stateStart = 5;
    public final int stateCredits = 4;
    public final int stateRestart = 7;
    public final int stateLevelEnd = 8;
    public final int statePlaying = 6;
    public final int stateLost = 9;
    public final int stateGameOver = 10;
    public final int stateTitleDelay = 11;

    public boolean paused = false;

    private GameView canvas;

    private TileMap tileMap = null;
    private Player2 player = null;
    private LightGrid lights = null;
    private Shooter shooter = null;
    private Popups floatingText = null;
    private FlySwarm hazards = null;
    private PointSpawner pickups = null;
    private GameOptions menu = null;

    /**
     * Logos are shown in array order; logoIndex walks this list and reaching its length ends the
     * logo sequence.
     */
    private String[] logoPaths = {"/iwlogo.png", "/ribeslogo.png"};
    private Image[] logoImages;
    private int logoIndex = 0;

    /**
     * Number of update ticks a transition screen lasts, since update decrements transitionTimer
     * once per tick and switches when it drops below 1.
     */
    public final int resetTimer = 40;
    public final int levelTimer = 40;

    public final int pauseTimer = 40;

    public final int stateIdle = 12;
    public final int stateHelp = 0;

    public final int playerStartX = 100;

    public final int bonusDelay = 20;
    public final String bonusText100 = "100";
    public final String bonusText20 = "20";

    /**
     * Row indices of the options screen; rows 0 to 3 are selectable, and row 3 (same value as
     * optionNewGame) returns to the main menu.
     */
    public final int optionSoundOn = 0;
    public final int optionVibrateOn = 1;
    public final int optionLanguage = 2;
    public final int optionNewGame = 3;
    public final int optionExit = 4;
    public final int optionCount = 5;

    /**
     * Vertical scroll of the main menu, grown by 2 in each paint and capped at canvas height plus
     * 30.
     */
    private int scrollOffset = 0;
    /**
     * Y offset of the credits text, decremented once per paint; the menu resets it to 80 when
     * credits are opened.
     */
    private int creditsY = 90;

    public int gameState = stateLogo;
    public int themeIndex = 0;
    public int[] themeColors;

    public int menuSelection = 0;
    public boolean hasSaveGame = false;
    public long highScore = 0;

    public int transitionTimer = 0;
    public int levelNumber;

    private Image arrowImage;
    private Image titleImage;

    private int cameraX;
    private int cameraY;
    private Font gameFont;

    private int logoTimer = 0;
    private Vibrator vibrator = new Vibrator();

    public InputStream musicStream = null;
    public Player musicPlayer = null;
    public MediaEndListener playerListener = new MediaEndListener(this);

    private int animFrame = 0;


    /**
     * Builds three theme colours, loads the logo, arrow and title images, picks a small monospace
     * font and reads the stored high score; if any image fails to load, the exception is swallowed
     * and the remaining images stay null.
     */
    public GameScreen() {
        themeColors = new int[3];
        themeColors[0] = 0x00000052;
        themeColors[1] = 0x00520021;
        themeColors[2] = 0x00524F00;

        logoImages = new Image[logoPaths.length];

        try {
            for (int i = 0; i < logoPaths.length; i++) {
                logoImages[i] = Image.createImage(logoPaths[i]);
            }

            arrowImage = Image.createImage("/arrow.png");
            titleImage = Image.createImage("/title01.png");
        } catch (IOException e) {
            // Check asset naming and packaging if image loading fails.
        }

        gameFont = Font.getFont(Font.FACE_MONOSPACE, 0, Font.SIZE_SMALL);

        loadHighScore();
    }

    // crea fisicamente gli oggetti che frame a un frame hanno un loro comportamento,
    // dentro lo usiamo solo per istanziare le classi che gestisconpo gli altri oggetti, attach si occupa di istanziare Popups(gli scoreincr), tilemap(l'ambiente),
    // player(il personaggio giocabile),lights, shooter, hazard, pickups, menu(che è la classe delle scelte)
    public void attach(GameView canvas) {
        // The canvas must be stored first because prepareMenu writes canvas.frameDelay.
        this.canvas = canvas;
        prepareMenu();

        // Popups and Player2 are created before LightGrid because LightGrid takes both in its
        // constructor.
        floatingText = new Popups();
        tileMap = new TileMap(canvas.main);
        player = new Player2();
        lights = new LightGrid(player, floatingText);
        shooter = new Shooter();
        hazards = new FlySwarm();
        pickups = new PointSpawner();
        menu = new GameOptions();

        menu.loadTexts();

        cameraX = 0;
        cameraY = 0;

        initLevel();
    }

    // dentro paint controlliamo lo stato, per fare cioe la scelta giusta dell'oggetto da pitturare
    public void paint(Graphics g) {
        // Level end and restart also draw the game scene, so the world stays visible while their
        // countdowns run; unlisted states draw nothing.
        switch (gameState) {
            case stateLogo:
                paintLogo(g);
                break;
            case stateMainMenu:
                paintMainMenu(menuSelection, g);
                break;
            case stateOptions:
                paintOptions(menuSelection, g);
                break;
            case stateHelp:
                paintHelp(g);
                break;
            case stateStart:
                paintStartScreen(g);
                break;
            case statePlaying:
            case stateLevelEnd:
            case stateRestart:
                paintGame(g);
                break;
            case stateCredits:
                paintCredits(g);
                break;
            case stateGameOver:
                paintGameOver(g);
                break;
            default:
                break;
        }
    }

    // dentro update facciamo avanzare il gioco in base allo stato, poi gestiamo i tasti
    public void update() {
        // If paused, do nothing
        if (paused) {
            // While paused nothing advances, not even popups or key handling through updateState.
            return;
        }
        switch (gameState) {
            // A lost life calls player.descend on every tick of the countdown, then falls through
            // to the shared timer handling.
            case stateRestart:
                player.descend();
                // fallthrough
            case stateStart:
            case stateLevelEnd:
                transitionTimer--;
                if (transitionTimer < 1) {
                    handleTransitionState();
                }
                break;
            case statePlaying:
                // The player moves before the collision checks, so hits are tested against this
                // tick's positions.
                player.update();
                hazards.update(shooter);
                pickups.update();
                shooter.tickCooldown();
                hazards.collide(player, this);
                lights.collect(player.x, player.y, this);
                pickups.collide(this);
                break;
            case stateLogo:
                // The counter runs 0 to 30, so each logo stays for 32 ticks before logoIndex
                // advances; past the last logo the intro music starts, the menu opens and the logo
                // images are dropped.
                if (logoTimer > 30) {
                    logoTimer = 0;
                    logoIndex++;
                    if (logoIndex > logoPaths.length - 1) {
                        playMusic(0);

                        gameState = stateMainMenu;
                        for (int i = 0; i < logoPaths.length; i++) {
                            logoImages[i] = null;
                        }
                        logoImages = null;
                    }
                } else {
                    logoTimer++;
                }
                break;
            default:
                break;
        }
        // Popups age in every non-paused state, and input for the current state is handled after
        // the state has advanced.
        floatingText.update();
        updateState();
    }

    public void prepareMenu() {
        // Menu screens run at frameDelay 85, play at 20; hasSaveGame is refreshed here so the
        // Continue row matches the store.
        canvas.frameDelay = 85;
        scrollOffset = 0;
        hasSaveGame = hasSave();
    }

    /**
     * The chain runs stateLevelEnd, then stateStart (timer reset to 40), then statePlaying. A lost
     * life goes stateRestart, then statePlaying, without the start screen.
     */
    public void handleTransitionState() {
        // Called when transitionTimer falls below 1; only stateRestart and stateStart reload the
        // level, restart with the flag set and no save, start with a save first.
        switch (gameState) {
            case stateRestart:
                loadLevel(true);
                gameState = statePlaying;
                break;
            case stateStart:
                loadLevel(false);
                gameState = statePlaying;
                break;
            case stateLevelEnd:
                gameState = stateStart;
                transitionTimer = resetTimer;
                break;
            default:
                break;
        }
    }

    /**
     * A normal load saves progress before building the level; a restart skips the save. Level and
     * light, shooter and hazard setup come from the tile map, then pickups are bound and the
     * player is placed at the map's start.
     */
    public void loadLevel(boolean isRestart) {
        if (!isRestart) {
            saveGame();
        }
        tileMap.load(levelNumber, isRestart, lights, shooter, hazards, this);
        pickups.bind(player, hazards);
        player.setPosition(tileMap.startX, tileMap.startY, tileMap);
    }

    private void initLevel() {
    }

    /**
     * Does nothing with sound off; otherwise the previous player is stopped, released and closed
     * before a new one is built for the chosen cue, ids 0 to 4 being start, lost life, game over,
     * level end and bonus. A loop count of 1 plays the cue once, and any media failure is
     * swallowed.
     */
    public void playMusic(int id) {
        if (!menu.soundOn) {
            return;
        }
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
            }
            switch (id) {
                case 0:
                    musicStream = canvas.main.getClass().getResourceAsStream("/start.mid");
                    break;
                case 1:
                    musicStream = canvas.main.getClass().getResourceAsStream("/lostlife.mid");
                    break;
                case 2:
                    musicStream = canvas.main.getClass().getResourceAsStream("/gameover.mid");
                    break;
                case 3:
                    musicStream = canvas.main.getClass().getResourceAsStream("/endlevel.mid");
                    break;
                case 4:
                    musicStream = canvas.main.getClass().getResourceAsStream("/bonus.mid");
                    break;
                default:
                    break;
            }
            musicPlayer = Manager.createPlayer(musicStream, "audio/x-mid");
            musicPlayer.realize();
            musicPlayer.addPlayerListener(playerListener);
            musicPlayer.setLoopCount(1);
            musicPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Any exception from stopping or closing is swallowed.
     */
    public void stopMusic() {
        try {
            musicPlayer.stop();
            musicPlayer.close();
        } catch (Exception e) {
        }
    }

    /**
     * Resets the player to level 1 and loads it; loadLevel(false) saves at once, so Continue
     * becomes available. The start screen then shows for 40 ticks before loadLevel runs again from
     * handleTransitionState.
     */
    public void newGame() {
        System.gc();  // Force garbage collection to free memory

        canvas.frameDelay = 20;
        levelNumber = 1;
        paused = false;
        player.reset();
        loadLevel(false);
        pickups.spawned = 1;
        gameState = stateStart;
        transitionTimer = resetTimer;
    }

    /**
     * Defaults are set before loadGame so a missing or short record leaves level 1 and one spawned
     * pickup; read fields overwrite them before the level is loaded and saved.
     */
    public void continueGame() {
        canvas.frameDelay = 20;
        levelNumber = 1;
        pickups.spawned = 1;
        player.reset();
        loadGame();
        loadLevel(false);
        gameState = stateStart;
        transitionTimer = resetTimer;
    }

    // key indices: 0 left, 1 right, 2 down, 3 up, 4 select
    public void updateState() {
        // Movement keys act while held, but jump and stop-rising fire only on the tick a key goes
        // down, when keys is true and prevKeys false.
        switch (gameState) {
            case stateMainMenu:
                updateMainMenu();
                break;
            case stateOptions:
                updateOptions();
                break;
            case stateHelp:
                // On the help screen a fresh select press starts a new game.
                if (canvas.keys[4] && !canvas.prevKeys[4]) {
                    newGame();
                }
                break;
            case stateLogo:
                updateLogo();
                break;
            case statePlaying:
                if (canvas.keys[0]) {
                    player.moveLeft();
                }
                if (canvas.keys[1]) {
                    player.moveRight();
                }
                if (canvas.keys[3] && !canvas.prevKeys[3]) {
                    player.jump();
                }
                if (canvas.keys[2] && !canvas.prevKeys[2]) {
                    player.stopRising();
                }
                break;
            case stateCredits:
                updateCredits();
                break;
            case stateGameOver:
                updateGameOver();
                break;

            default:
                break;
        }
    }

    /**
     * Called once the last life is lost; it returns to menu pacing and stores the score if it
     * beats the best one.
     */
    public void gameOver() {
        // Deleting the save makes Continue unavailable once prepareMenu rereads hasSave(), so the
        // selection goes back to the first row.
        deleteSave();
        prepareMenu();
        menuSelection = 0;
        gameState = stateGameOver;
        canvas.frameDelay = 85;

        // showBonus100 and showBonus20 add to the score.
        if (player.score > highScore) {
            highScore = player.score;
            saveHighScore();
        }
    }

    /**
     * Plays the level-end cue and bumps levelNumber at once; the next save happens when the start
     * screen expires and loadLevel(false) runs.
     */
    public void nextLevel() {
        playMusic(3);
        gameState = stateLevelEnd;
        transitionTimer = levelTimer;
        levelNumber++;
    }

    /**
     * The vibrator call is wrapped so a device without vibration support does not interrupt the
     * death handling.
     */
    public void loseLife() {
        try {
            if (menu.vibrationOn) {
                vibrator.triggerVibrator(200);
            }
        } catch (Exception e) {
            // ignore
        }

        // Going below 0 lives ends the game; otherwise the level
        // reloads through stateRestart after 40 updates.
        player.animState = player.dead;

        // Lives count down through zero: with 2 lives a death leaves 1 and restarts; with 0 lives
        // a death leaves -1 and ends the game.
        player.lives--;
        if (player.lives < 0) {
            playMusic(2);
            // Game Over
            gameOver();
        } else {
            playMusic(1);
            gameState = stateRestart;
            transitionTimer = levelTimer;
        }
    }

    /**
     * Adds the points and shows a bonus popup at the given map position.
     */
    public void showBonus100(int x, int y) {
        player.score += 100;
        floatingText.addPopup(x, y, floatingText.bonus, bonusText100);
    }

    public void showBonus20(int x, int y) {
        player.score += 20;
        floatingText.addPopup(x, y, floatingText.bonus, bonusText20);
    }

    /**
     * Record layout is int level, int lives, long score, int spawned, which
     * makes 20 bytes. loadGame must read the fields in exactly this order and with these types.
     */
    public void saveGame() {
        // Record stores hold at most two records here: once two exist, the newest is deleted
        // before appending, and the loaders read the highest id.
        RecordStore recordStoreGame = null;
        try {
            recordStoreGame = RecordStore.openRecordStore("SaveGame", true);

            // Example: first save adds a record, the second adds another, and from the third on
            // the newer one is replaced.
            if (recordStoreGame.getNumRecords() > 1) {
                int id = recordStoreGame.getNextRecordID() - 1;
                recordStoreGame.deleteRecord(id);
            }

            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bas);

            try {
                dos.writeInt(levelNumber);
                dos.writeInt(player.lives);
                dos.writeLong(player.score);
                dos.writeInt(pickups.spawned);
            } catch (IOException ioe) {
            }

            byte[] b = bas.toByteArray();
            recordStoreGame.addRecord(b, 0, b.length);
            recordStoreGame.closeRecordStore();

        } catch (RecordStoreException e) {
            // a failed write still closes the store
            try {
                // Closing here keeps the store from staying open after a failed add or delete.
                if (recordStoreGame != null) recordStoreGame.closeRecordStore();
            } catch (RecordStoreException e2) {
            }
        }

    }


    /**
     * Reads the newest record, with id one below getNextRecordID; a missing store throws
     * RecordStoreException and leaves all values unchanged.
     */
    public void loadGame() {
        RecordStore recordStoreGame = null;
        try {
            recordStoreGame = RecordStore.openRecordStore("SaveGame", false);
            int saveId = recordStoreGame.getNextRecordID() - 1;
            ByteArrayInputStream bas = new ByteArrayInputStream(recordStoreGame.getRecord(saveId));
            DataInputStream dis = new DataInputStream(bas);
            try {
                // A record shorter than 20 bytes stops at the failing read, keeping earlier fields
                // and the defaults for the rest.
                levelNumber = dis.readInt();
                player.lives = dis.readInt();
                player.score = dis.readLong();
                pickups.spawned = dis.readInt();
            } catch (IOException ioe) {
            }
            recordStoreGame.closeRecordStore();
        } catch (RecordStoreException e) {
            // a missing record still closes the store
            try {
                if (recordStoreGame != null) recordStoreGame.closeRecordStore();
            } catch (RecordStoreException e2) {
            }
        }
    }

    /**
     * Removes the whole store, not just a record, which is what makes hasSave report false
     * afterwards.
     */
    public void deleteSave() {
        try {
            RecordStore.deleteRecordStore("SaveGame");
        } catch (RecordStoreException e) {
        }
    }

    /**
     * A save counts as present whenever the store exists; opening with create false throws for a
     * missing store. Other store errors also yield false.
     */
    public boolean hasSave() {
        boolean hasRecord = false;
        try {
            RecordStore recordStoreGame = RecordStore.openRecordStore("SaveGame", false);
            recordStoreGame.closeRecordStore();
            hasRecord = true;
        } catch (RecordStoreNotFoundException e) {
            hasRecord = false;
        } catch (RecordStoreException e) {
        }
        return hasRecord;
    }

    /**
     * Called from the constructor; a missing store sets highScore to 0, and a short record leaves
     * the current value.
     */
    public void loadHighScore() {
        RecordStore rsHighScore = null;
        try {
            rsHighScore = RecordStore.openRecordStore("HighScore", false);
            int saveId = rsHighScore.getNextRecordID() - 1;
            ByteArrayInputStream bas = new ByteArrayInputStream(rsHighScore.getRecord(saveId));
            DataInputStream dis = new DataInputStream(bas);
            try {
                highScore = dis.readLong();
            } catch (IOException ioe) {
            }
            rsHighScore.closeRecordStore();
        } catch (RecordStoreException e) {
            highScore = 0;
            // a missing record still closes the store
            try {
                if (rsHighScore != null) rsHighScore.closeRecordStore();
            } catch (RecordStoreException e2) {
            }
        }

    }

    /**
     * Same two-record scheme as saveGame, with the 8-byte long as the only field.
     */
    public void saveHighScore() {
        RecordStore rsHighScore = null;
        try {
            rsHighScore = RecordStore.openRecordStore("HighScore", true);
            if (rsHighScore.getNumRecords() > 1) {
                int id = rsHighScore.getNextRecordID() - 1;
                rsHighScore.deleteRecord(id);
            }
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bas);
            try {
                dos.writeLong(highScore);
            } catch (IOException ioe) {
            }

            byte[] b = bas.toByteArray();
            rsHighScore.addRecord(b, 0, b.length);
            rsHighScore.closeRecordStore();

        } catch (RecordStoreException e) {
            e.printStackTrace();
            // a failed write still closes the store
            try {
                if (rsHighScore != null) rsHighScore.closeRecordStore();
            } catch (RecordStoreException e2) {
            }
        }
    }

    /**
     * Paused, it shows an exit prompt with yes and no labels in the bottom corners and the score,
     * lives and level in orange; otherwise it draws the world through a clamped camera.
     */
    public void paintGame(Graphics g) {
        if (paused) {
            g.setColor(0x000000);
            g.fillRect(0, 0, canvas.width, canvas.height);
            // The selected line leaves the colour white for the yes/no labels, so orange must be
            // set again before the stats.
            drawLine(menu.texts[menu.textExit][menu.languageIndex] + " ?", 2, true, g);
            g.drawString(menu.texts[menu.textYes][menu.languageIndex], 5, canvas.height - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(menu.texts[menu.textNo][menu.languageIndex], canvas.width - 5, canvas.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0xEC9300);
            g.setFont(gameFont);
            drawLine("" + player.score, 15, false, g);
            drawLine("LIVES " + player.lives, 15 + 12, false, g);
            drawLine("LEVEL " + levelNumber, 15 + 24, false, g);
        } else {
            // camera centred on the player, clamped to the 128x160 map
            cameraX = (canvas.centerX - player.x) -8;
            cameraY = (canvas.centerY - player.y) -8;

            if (cameraX > 0) {
                cameraX = 0;
            }
            if (cameraX < -(128  - canvas.width)) {
                cameraX = -(128  - canvas.width);
            }
            if (cameraY > 0) {
                cameraY = 0;
            }
            if (cameraY < -(160 - canvas.height)) {
                cameraY = -(160 - canvas.height);
            }

            // Draw order sets layering: map, lights, hazards, player, then popups and pickups on
            // top. The arrow image stays fixed to the screen corner.
            tileMap.draw(g, cameraX, cameraY, canvas.width, canvas.height, this);

            lights.paint(g, cameraX, cameraY, canvas.width, canvas.height);
            hazards.draw(g, cameraX, cameraY, canvas.width, canvas.height);
            player.draw(g, cameraX, cameraY);

            floatingText.draw(g, cameraX, cameraY);
            pickups.draw(g, cameraX, cameraY);

            g.drawImage(arrowImage, canvas.width - 5, canvas.height - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Clears to white and centres the current logo; valid only while logoIndex is in range, which
     * holds because the state leaves stateLogo when the index passes the end.
     */
    public void paintLogo(Graphics g) {
        
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvas.width, canvas.height);

        g.drawImage(logoImages[logoIndex], canvas.centerX - logoImages[logoIndex].getWidth() / 2, canvas.height / 2 - logoImages[logoIndex].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws centred text with its top at y and skips lines whose top lies below the screen, so
     * scrolling menus reveal rows as they rise. A selected line is drawn orange and then leaves
     * the colour white, whatever it was before.
     */
    public void drawLine(String s, int y, boolean isSelected, Graphics g) {
        if ((y) > (canvas.height)) {
            return;
        }
        if (isSelected) {
            g.setColor(0xFF4900);
            g.drawString(s, canvas.centerX, y, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
        } else {
            g.drawString(s, canvas.centerX, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void paintMainMenu(int selected, Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.width, canvas.height);
        
        // The title rises from the bottom as scrollOffset grows and stops being drawn once fully
        // above the top.
        if (canvas.height - scrollOffset > -titleImage.getHeight()) {
            g.drawImage(titleImage, canvas.centerX - titleImage.getWidth() / 2, canvas.height - scrollOffset, Graphics.TOP | Graphics.LEFT);
        }
        // draw menu options
        g.setColor(0xFFFFFF);
        // Rows are 12 pixels apart and scroll with the title. Example: on an 80-high canvas the
        // offset stops at 110, leaving Start Game at y 10 and Exit at y 58.
        drawLine(menu.texts[menu.textStartGame][menu.languageIndex], 120 - scrollOffset, selected == 0, g);
        drawLine(menu.texts[menu.textContinue][menu.languageIndex], 132 - scrollOffset, selected == 1, g);
        drawLine(menu.texts[menu.textOptions][menu.languageIndex], 144 - scrollOffset, selected == 2, g);
        drawLine(menu.texts[menu.textCredits][menu.languageIndex], 156 - scrollOffset, selected == 3, g);
        drawLine(menu.texts[menu.textExit][menu.languageIndex], 168 - scrollOffset, selected == 4, g);

        // grey out continue if no save game
        if (!hasSaveGame) {
            // Redrawing Continue in grey over the white text marks it unavailable.
            g.setColor(150, 150, 150);
            g.drawString(menu.texts[menu.textContinue][menu.languageIndex], (canvas.centerX), (132 - scrollOffset), Graphics.TOP | Graphics.HCENTER);
        }
        // Scrolling lives in paint, so its speed follows the paint rate.
        scrollOffset = scrollOffset + 2;
        if (scrollOffset > canvas.height + 30) {
            scrollOffset = canvas.height + 30;
        }
    }

    /**
     * Shows each option with its current value: sound and vibration pick on or off text, and the
     * language row shows the language name.
     */
    public void paintOptions(int selected, Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.width, canvas.height);

        g.setColor(0xFFFFFF);
        drawLine(menu.texts[menu.textOptions][menu.languageIndex], 3, true, g);

        if (menu.soundOn) {
            drawLine(menu.texts[menu.textSoundOn][menu.languageIndex], 15, selected == optionSoundOn, g);
        } else {
            drawLine(menu.texts[menu.textSoundOff][menu.languageIndex], 15, selected == optionSoundOn, g);
        }
        if (menu.vibrationOn) {
            drawLine(menu.texts[menu.textVibrationOn][menu.languageIndex], 27, selected == optionVibrateOn, g);
        } else {
            drawLine(menu.texts[menu.textVibrationOff][menu.languageIndex], 27, selected == optionVibrateOn, g);
        }

        drawLine(menu.languageNames[menu.languageIndex], 39, selected == optionLanguage, g);

        drawLine(menu.texts[menu.textExit][menu.languageIndex], 52, selected == 3, g);
    }

    /**
     * Lines use drawLine unselected, so they keep the orange set just before; the exit hint is
     * drawn at the bottom left.
     */
    public void paintGameOver(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.width, canvas.height);

        g.setColor(0xFF4900);
        drawLine("GAME OVER", 3, false, g);

        drawLine(menu.texts[menu.textYourScore][menu.languageIndex], 15, false, g);
        drawLine("" + player.score, 15 + 12, false, g);
        drawLine(menu.texts[menu.textHighScore][menu.languageIndex], 15 + 12 + 12 + 2, false, g);
        drawLine("" + highScore, 15 + 12 + 12 + 12 + 2, false, g);

        g.setColor(0xFFFFFF);
        g.drawString(menu.texts[menu.textExit][menu.languageIndex], 1, canvas.height, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * animFrame cycles 0 to 60 in each paint, and values above 30 show the second standing frame,
     * giving a two-frame idle loop over the ready and level text.
     */
    public void paintStartScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.width, canvas.height);

        int fr = 0;
        animFrame++;
        if (animFrame > 60) {
            animFrame = 0;
        }
        if (animFrame > 30) {
            fr = 1;
        }

        g.drawImage(player.frames[player.STAND + fr], canvas.centerX, 4, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xFF4900);
        drawLine(menu.texts[menu.textReady][menu.languageIndex], 25, false, g);
        drawLine(menu.texts[menu.textLevel][menu.languageIndex], 25 + 12, false, g);
        drawLine("" + levelNumber, 25 + 24, false, g);

    }

    /**
     * Text positions are fixed offsets from creditsY, which drops by 1 per paint so the block
     * scrolls upward.
     */
    public void paintCredits(Graphics g) {
        int cx = canvas.centerX;
        g.setFont(gameFont);
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.width, canvas.height);

        g.setColor(200, 200, 255);
        g.drawString("BLUEPINE SOFT", cx, 10 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.drawString("VERDANT WORKS", cx, 128 + creditsY, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xFFFF00);
        g.drawString("PROGRAMMING", cx, 30 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.drawString("GRAPHICS", cx, 59 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.drawString("SOUND", cx, 88 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.drawString("PROJECT MANAGER", cx, 147 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        g.drawString("Marco Rinaldi", cx, 42 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Sergio Valli", cx, 71 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Elena Rinaldi", cx, 100 + creditsY, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Giulia Ferri", cx, 160 + creditsY, Graphics.TOP | Graphics.HCENTER);

        creditsY--;
        // Example: on an 80-high canvas the screen closes when creditsY falls below -180, then
        // returns to the menu through prepareMenu.
        if (creditsY < - ( canvas.height * 2) - 20) {
            prepareMenu();
            gameState = stateMainMenu;
        }
    }

    /**
     * A fresh select press skips straight to the next logo and resets its timer, repeating the
     * end-of-logos steps from update when the last one is passed.
     */
    public void updateLogo() {
        if (canvas.keys[4]) {
            if (!canvas.prevKeys[4]) {
                logoTimer = 0;
                logoIndex++;
                // Logos end
                if (logoIndex > logoPaths.length - 1) {
                    playMusic(0);

                    gameState = stateMainMenu;
                    for (int i = 0; i < logoPaths.length; i++) {
                        logoImages[i] = null;
                    }
                    logoImages = null;
                }
            }
        }
    }

    /**
     * Up and down move one row per press, clamped to rows 0 to 4.
     */
    public void updateMainMenu() {
        if (canvas.keys[2]) {
            if (!canvas.prevKeys[2]) {
                menuSelection++;
            }
        }
        if (canvas.keys[3]) {
            if (!canvas.prevKeys[3]) {
                menuSelection--;
            }
        }
        if (menuSelection > 4) {
            menuSelection = 4;
        }
        if (menuSelection < 0) {
            menuSelection = 0;
        }
        // skip continue if no save
        if (menuSelection == 1 && !hasSaveGame) {
            if (canvas.keys[2]) {
                if (!canvas.prevKeys[2]) {
                    menuSelection++;
                }
            }
            if (canvas.keys[3]) {
                if (!canvas.prevKeys[3]) {
                    menuSelection--;
                }
            }
        }
        if (canvas.keys[4]) {
            if (!canvas.prevKeys[4]) {
                switch (menuSelection) {
                    case 0: // New Game
                        // New Game first shows the help screen; the game itself starts from
                        // updateState when select is pressed there.
                        gameState = stateHelp;
                        break;
                    case 1: // Continue
                        continueGame();
                        break;
                    case 2: // Options
                        gameState = stateOptions;
                        menuSelection = 0;
                        break;
                    case 3: // Credits
                        menuSelection = 0;
                        // Credits restart a little above the field's initial 90, and the selection
                        // resets so the menu opens on the first row.
                        creditsY = 80;
                        gameState = stateCredits;
                        break;
                    case 4: // Exit
                        quit();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Selection is clamped to rows 0 to 3, and select acts on the current row.
     */
    public void updateOptions() {
        if (canvas.keys[2]) {
            if (!canvas.prevKeys[2]) {
                menuSelection++;
            }
        }
        if (canvas.keys[3]) {
            if (!canvas.prevKeys[3]) {
                menuSelection--;
            }
        }
        if (menuSelection > 3) {
            menuSelection = 3;
        }
        if (menuSelection < 0) {
            menuSelection = 0;
        }
        if (canvas.keys[4]) {
            if (!canvas.prevKeys[4]) {
                switch (menuSelection) {
                    case optionSoundOn:
                        menu.soundOn = !menu.soundOn;
                        break;
                    case optionVibrateOn:
                        menu.vibrationOn = !menu.vibrationOn;
                        break;
                    case optionLanguage:
                        // Four languages are cycled as 0, 1, 2, 3 and back to 0.
                        menu.languageIndex++;
                        if (menu.languageIndex > 4 - 1) {
                            menu.languageIndex = 0;
                        }
                        break;
                    case 3: // return to main menu
                        // Options are persisted only when leaving through the last row.
                        menu.saveOptions();
                        gameState = stateMainMenu;
                        menuSelection = 0;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Game Over
    public void updateGameOver() {
        // Either select or up leaves the game-over screen; prepareMenu already ran inside
        // gameOver.
        if (canvas.keys[4]) {
            if (!canvas.prevKeys[4]) {
                gameState = stateMainMenu;
                return;
            }
        }
        if (canvas.keys[3]) {
            if (!canvas.prevKeys[3]) {
                gameState = stateMainMenu;
                return;
            }
        }
    }

    // Credits screen: select returns to the main menu
    public void updateCredits() {
        // Select leaves early without prepareMenu, unlike the automatic exit at the end of the
        // scroll in paintCredits.
        if (canvas.keys[4]) {
            if (!canvas.prevKeys[4]) {
                gameState = stateMainMenu;
            }
        }
    }

    /**
     * Music is stopped before the canvas is asked to exit.
     */
    public void quit() {
        stopMusic();
        canvas.exit();
    }

    public void showMenu() {
        prepareMenu();
        gameState = stateMainMenu;
    }

    /**
     * Pausing drops to the slower menu pace of 85 and resuming restores play pace of 20; update
     * skips all work while paused.
     */
    public void togglePause() {
        paused = !paused;
        if (paused)
            canvas.frameDelay = 85;
        else
            canvas.frameDelay = 20;
    }

    /**
     * The key hints use keypad digits: 2 jumps, 4 and 6 move, 8 stops the jump. A languageIndex
     * outside 0 to 3 leaves the screen blank.
     */
    private void paintHelp(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.width, canvas.height);
        g.setFont(gameFont);
        g.setColor(0xFFFFFF);
        if (menu.languageIndex == 0) {
            //ENGLISH
            drawLine("COLLECT ALL", 5, true, g);
            drawLine("THE ITEMS", 15, true, g);
            drawLine("2 JUMP", 25, false, g);
            drawLine("4 GO LEFT", 35, false, g);
            drawLine("6 GO RIGHT", 45, false, g);
            drawLine("8 STOP JUMP", 55, false, g);
        } else if (menu.languageIndex == 2) {
            //FRENCH
            drawLine("PRENDS LES", 5, true, g);
            drawLine("OBJECTS", 15, true, g);
            drawLine("2 SAUT", 25, false, g);
            drawLine("4 GAUCHE", 35, false, g);
            drawLine("6 DROITE", 45, false, g);
            drawLine("8 ARRET LE SAUT", 55, false, g);
        } else if (menu.languageIndex == 3) {
            //SPANISH
            drawLine("RECOJA LOS", 5, true, g);
            drawLine("ARTICULOS", 15, true, g);
            drawLine("2 SALTO", 25, false, g);
            drawLine("4 IZQUIERDO", 35, false, g);
            drawLine("6 DERECHA", 45, false, g);
            drawLine("8 NO SALTO", 55, false, g);
        } else if (menu.languageIndex == 1) {
            //ITALY
            drawLine("COLLEZIONA", 5, true, g);
            drawLine("GLI OGGETTI", 15, true, g);
            drawLine("2 SALTA", 25, false, g);
            drawLine("4 SINISTRA", 35, false, g);
            drawLine("6 DESTRA", 45, false, g);
            drawLine("8 FERMA IL SALTO", 55, false, g);
        }
    }
}
