/*
 * Runs a vertical-climbing game on a full-screen MIDP canvas from one thread looping in run. Each
 * pass reads keys for the current mode, calls updateTimers to advance animation and play, then
 * repaints synchronously, at most once per 80 ms. The static field state selects the mode, screen
 * selects the menu page, and subState with menuSubState select the phase of play and its pause
 * menu. Key callbacks write static bit masks that the loop consumes. Starting play goes through a
 * GameLoop loader thread and the loading mode before enterState(4) resets the level. Images are
 * loaded on entering a mode and mostly nulled on leaving it.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Top-level mode read by run, updateTimers and paint: 0 splash, 1 sound on/off prompt, 2
     * intro, 3 menus, 4 play, 5 paused, 6 loading. Set by enterState, and directly when resuming
     * play or when changeState(4) hands over to loading.
     */
    private static int state;
    /**
     * Menu page shown while state is 3. It is written only at the end of setScreen, after that
     * page's images or wrapped text are prepared, so paintMenu never sees a page before its data
     * exists.
     */
    private static int screen;
    /**
     * Item ids shown on the main menu, in display order. menuCursor indexes this list, and the id
     * picks both the action in run and the sprite strip drawn in paintMenu.
     */
    private static IntList mainMenuModel;
    private static IntList gameMenuModel;
    /**
     * Phase of play while state is 4: 0 playing, 2 pause menu over the game, 3 level-won results,
     * 4 level-lost screen, 6 dialog. Changed through setSubState so each phase's images and flags
     * are prepared first.
     */
    private static int subState;
    private static int menuSubState;
    public static long score;
    public static long bonus;
    /**
     * Best score so far; raised only when a game is lost and the current score is at least as
     * high.
     */
    public static long bestScore;
    public static int levelPoints;
    private static Image[] effectImages;
    public static int level;
    private static SaveStore saveManager;
    private BackgroundRenderer stage;
    public static CollisionHandler collisionHandler;
    public static Enemy[] enemies;
    public static EffectAnimation[] effects;
    public Player2 hero;
    /**
     * Action bit of the most recent key press, kept until isKeyPressed matches and clears it, or
     * until any key is released. Only one press is held, so a second press before the loop reads
     * the first replaces it.
     */
    private static int pressedKey;
    /**
     * Bit mask of action keys currently held down, set in keyPressed and cleared per key in
     * keyReleased; isKeyHeld tests it for continuous movement.
     */
    private static int heldKeys;
    private static int accumulatedKeys;
    /**
     * Cursor shared by the main menu, screen 1 and the in-game pause menu; each wraps it within
     * its own list length.
     */
    private static int menuCursor;
    /**
     * Camera offset in world units. cameraY is clamped to at most 0 every play frame and becomes
     * more negative as the view climbs. Sprites are drawn at their world position minus this
     * offset.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Width comes from the canvas while height is fixed at 320, so all layout below assumes a
     * 320-pixel-tall view whatever the device reports.
     */
    public static int screenWidth;
    public static int screenHeight;
    private static boolean running;
    private static Font font;
    private static int frameCount;
    /**
     * loadProgress advances by loadStep each loading frame up to a ceiling of 200; loadStep starts
     * at 10 and grows once the loader thread is done, so the wait ends sooner after loading
     * finishes.
     */
    private static int loadProgress;
    private static int loadStep;
    private static String[] menuLabels;
    private static String[] messageLines;
    private static Image[] soundImages;
    private static Image[] introImages;
    private static Image[] mainMenuImages;
    private static Image[] failImages;
    private static Image gameMenuBackground;
    private static Image[] dialogImages;
    private static Image loadingImage;
    private static Image[] tipImages;
    private static Image[] gameImages;
    private static Image[] comboImages;
    private static Image[] winImages;
    private static Image[] buttonImages;
    private static Image[] choiceImages;
    /**
     * Slot in enemies of the most recently spawned enemy, which spawnEnemy measures the next spawn
     * distance from. Set to -1 when a game is reset, so that the first spawn in play goes through
     * Enemy.spawn.
     */
    static int targetEnemy;
    /**
     * Vertical gap the camera must open from the last spawned enemy before another spawns, one
     * entry per 2000 units climbed. The gap grows with height, so enemies thin out the higher the
     * hero gets.
     */
    private int[] spawnDistances = {50, 60, 70, 80, 90, 100, 120, 140, 160, 180, 200, 200, 220, 230, 230, 230, 230, 230, 240, 240, 240, 240, 240, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250};
    /**
     * Only row 0 is read in this file: its second value places a new enemy that far above the
     * camera, and both values are passed to Enemy.setup.
     */
    private static short[][] spawnOffsets;
    /**
     * One pool of enemy type ids per level; spawnEnemy picks a random entry from the row for the
     * current level, so ids repeated in a row come up more often.
     */
    private static int[][] spawnTypes;
    static boolean musicOn;
    private boolean soundEnabled;
    /**
     * Intro animation step. updateTimers advances steps 5 through 10, each lasting a few frames,
     * and 11 is the final still frame that waits for any key. At other values updateTimers leaves
     * it unchanged.
     */
    static int introStep;
    private int introTick = 0;
    private int introX = 0;
    private int introY = 0;
    /**
     * Intro image indexes for the piece that drops in during step 6; introFrameIndex runs 0 to 5
     * while it falls, and the last entry is drawn once the step is over.
     */
    private int[] introDropFrames = {2, 2, 2, 2, 2, 3, 4};
    /**
     * Intro image indexes cycled during step 7, one per frame, before image 10 is drawn fixed from
     * step 8 on.
     */
    private int[] introFlashFrames = {8, 9, 10};
    private int introFrameIndex = 0;
    /**
     * Number of loading icons drawn on the loading screen; it grows by one per paint up to 6 and
     * is cleared when a game is reset.
     */
    private static int loadingDots;
    /**
     * Selected row on the level-choice screen, wrapped within 0 to unlockedLevels - 1, and copied
     * into level when a level is chosen.
     */
    private int choiceCursor;
    /**
     * Count of levels the choice screen offers, starting at 1. It grows by one only when a win
     * advances level to exactly this value.
     */
    public static int unlockedLevels;
    /**
     * Screen position where the combo count digits are drawn while a streak is above 1.
     */
    private static int scoreX;
    private static int scoreY;
    /**
     * Frames left to show the bonus value above the hero; paintGame counts it down by one per
     * paint while it is positive.
     */
    static int bonusTimer;
    /**
     * Hero energy. Action 4 needs at least 10 to start and drains one per frame; the HUD bar is
     * full at 50, where it starts blinking.
     */
    static int energy;
    private int[] levelScores;
    /**
     * Marks that the quit confirmation page was opened from the lost-game screen, so its back key
     * returns there instead of to the pause menu list.
     */
    private boolean levelPassed;
    /**
     * Frames since the results screen opened. At 0 the scores are computed, and it stops at 30;
     * paintState reveals one result line at 0, 5, 10, 15 and 20.
     */
    private int resultFrame;
    private int baseScore;
    private int killScore;
    private int missScore;
    private int comboScore;
    private int totalScore;
    int fallFrames;
    /**
     * Mode to return to when the pause screen is left, saved by hideNotify unless the game is
     * already paused.
     */
    private int savedState;
    private boolean inputReady;
    /**
     * Fade level from 0 to 255, moved by 20 per frame by fadeUpdate toward the end chosen by
     * fadeDirection. When a fade completes, pendingState (if 0 or more) is entered.
     */
    private static int fadeLevel;
    private static int pendingState;
    private static int fadeDirection;
    private static String message;
    private static int dialogChoice;
    private static int dialogTick;
    private static int dialogResult;
    private static boolean dialogOpen;
    private static int dialogTimer;
    private static String[] debugLog;
    /**
     * Frame counter shared by every blinking element. blink resets it, and several paint paths
     * increment it, so the blink rate depends on how many of those paths run in a frame.
     */
    private static int blinkCounter;
    /**
     * Audio players by index. loadSounds fills slots 0 and 1 with sound effects and slot 5 with
     * looping music, and playing mirrors whether each was last started or stopped.
     */
    private Player[] players;
    private boolean[] playing;
    private VolumeControl[] volumeControls;
    /**
     * First visible line of the help text (menuScroll) and credits text (messageScroll). Each page
     * shows 8 lines from there, so the scroll ranges from 0 to the line count minus 8.
     */
    private int menuScroll = 0;
    private int messageScroll = 0;
    private int visibleRows = 8;
    private int visibleLines = 8;
    private Splash splash = new Splash();
    /**
     * Last volume applied, from 0 to 90. It is shared by all players, so setting any player's
     * level changes the value the volume page shows.
     */
    int volume;
    /**
     * Set once the exit page has been confirmed, switching that page from its question to the
     * follow-up prompt whose keys close the application.
     */
    private static boolean showingExitInfo;

    /**
     * Builds the menu models and preallocates image slots. All static state lives here because the
     * canvas, enemies and handlers read these fields directly.
     */
    static 
    {
        // Ids 1 and 2 are left out of the main menu, so the visible list is 0, 3, 4, 5, 6, 7 and
        // menuCursor ranges over six entries.
        mainMenuModel = new IntList();
        for (int i = 0; i < 8; i++) 
		{
            if (i != 1 && i != 2) 
			{
                mainMenuModel.add(i);
            }
        }
        gameMenuModel = new IntList();
        for (int i = 0; i < 4; i++) 
		{
            gameMenuModel.add(i);
        }
        score = 0L;
        bonus = 0L;
        bestScore = 0L;
        levelPoints = 0;
        effectImages = new Image[3];
        level = 0;
        enemies = new Enemy[10];
        effects = new EffectAnimation[10];
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        loadStep = 10;
        menuLabels = null;
        messageLines = null;
        soundImages = new Image[3];
        introImages = new Image[11];
        mainMenuImages = new Image[10];
        failImages = new Image[5];
        dialogImages = new Image[2];
        tipImages = new Image[2];
        gameImages = new Image[5];
        comboImages = new Image[2];
        winImages = new Image[4];
        buttonImages = new Image[3];
        choiceImages = new Image[5];
        targetEnemy = 0;
        spawnOffsets = new short[][]{{43, 34}, {24, 23}, {21, 20}, {18, 17}, {13, 12}};
        spawnTypes = new int[][]{{0, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 4, 8, 9}, {0, 0, 0, 0, 0, 6, 5, 6, 5, 5, 6, 5, 6, 7, 8, 9}, {1, 1, 1, 1, 1, 1, 4, 3, 4, 3, 3, 3, 4, 7, 8, 9}, {1, 1, 1, 1, 5, 6, 6, 5, 6, 5, 6, 5, 6, 7, 8, 9}, {2, 2, 2, 2, 2, 2, 2, 3, 3, 4, 3, 4, 4, 7, 8, 9}, {2, 2, 2, 2, 2, 5, 6, 5, 6, 5, 6, 5, 6, 7, 8, 9}, {0, 1, 2, 3, 4, 5, 6, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
        introStep = 0;
        unlockedLevels = 1;
        scoreX = 150;
        scoreY = 80;
        bonusTimer = 0;
        energy = 0;
        pendingState = -1;
        message = "";
        dialogResult = 0;
        debugLog = new String[20];
    }

    /**
     * The order matters: the hero, collision handler and save data must exist, and state must be 0
     * via changeState, before the game thread starts and begins reading them. SaveStore.loadAll
     * runs once here, before sounds are loaded.
     */
    public GameCanvas()
	{
        this.stage = new BackgroundRenderer(this);
        this.hero = new Player2(this);
        this.hero.initFrames();
        this.choiceCursor = 0;
        // Per-level thresholds: levelPoints must exceed the entry to win that level. The entry is
        // also the base score shown on the result screen and the number on the loading screen.
        this.levelScores = new int[]{10000, 20000, 25000, 30000, 35000, 40000};
        this.levelPassed = false;
        this.resultFrame = 0;
        this.fallFrames = 0;
        this.players = new Player[7];
        this.playing = new boolean[7];
        this.volumeControls = new VolumeControl[10];
        this.volume = 20;
        screenWidth = getWidth();
        screenHeight = 320;
        // Full-screen mode is set after screenWidth is read, so the width used for layout is the
        // one the canvas had before the switch.
        setFullScreenMode(true);
        collisionHandler = new CollisionHandler(this);
        saveManager = new SaveStore();
        SaveStore.loadAll();
        loadSounds();
        changeState(0);
        System.out.println("<start thread>");
        running = true;
        (new Thread(this)).start();
    }

    /**
     * Entering play (4) is deferred. It frees the choice images except index 1, which the pause
     * menu still draws as its cursor; starts a GameLoop thread with phase 4; and switches to
     * loading state 6, where updateTimers later calls enterState(GameLoop.phase). If a load is
     * already busy, the call does nothing. Every other state is entered at once.
     */
    public final void changeState(int newState) 
	{
        try 
		{
            System.out.println("<change state:" + newState + ">");
            switch (newState) {
                case 4:
                    for (int i = 0; i < choiceImages.length; i++) {
                        if (i != 1 && choiceImages[i] != null) {
                            choiceImages[i] = null;
                        }
                    }
                    if (!GameLoop.busy) {
                        GameLoop loader = new GameLoop(this);
                        GameLoop.phase = newState;
                        GameLoop.busy = true;
                        (new Thread(loader)).start();
                        state = 6;
                        if (loadingImage == null) {
                            loadingImage = GameUtils.loadImage("/game/loading.png");
                        }
                    }
                    return;
                default:
                    enterState(newState);
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets state first, then prepares that state's resources. Leaving the sound prompt always
     * releases its three images, because any state other than 1 nulls them here.
     */
    private void enterState(int newState) 
	{
        state = newState;
        if (state != 1) {
            for (int i = 0; i < soundImages.length; i++) {
                soundImages[i] = null;
            }
        }
        switch (state)
		{
            case 0:
                return;
            case 1:
                for (int i = 0; i < soundImages.length; i++) 
				{
                    if (soundImages[i] == null) 
					{
                        soundImages[i] = GameUtils.loadImage("/sound/" + i + ".png");
                    }
                }
                return;
            case 2:
                {
                    // The intro loads its images only where slots are empty, then builds fresh
                    // effect animations and starts effect 1 in the first free slot at the screen
                    // centre. paint draws it on top of the intro until step 11.
                    for (int i = 0; i < introImages.length; i++) 
					{
                        if (introImages[i] == null) 
						{
                            introImages[i] = GameUtils.loadImage("/intro/" + i + ".png");
                        }
                    }
                    EffectAnimation.loadImages();
                    for (int i = 0; i < effects.length; i++) 
					{
                        effects[i] = new EffectAnimation(this);
                    }
                    int slot;
                    if ((slot = findFreeSlot(effects)) != -1) 
					{
                        effects[slot].start(1, screenWidth >> 1, screenHeight >> 1);
                        return;
                    }
                    break;
                }
            case 3:
                // The menu state frees the in-game and intro images and loads the two tip images
                // that the loading screen needs, since loading always follows a later choice from
                // the menu.
                menuCursor = 0;
                releaseImages();
                clearIntroImages();
                EffectAnimation.releaseImages();
                for (int i = 0; i < tipImages.length; i++) 
				{
                    if (tipImages[i] == null) {
                        tipImages[i] = GameUtils.loadImage("/game/tip" + i + ".png");
                    }
                }
                return;
			case 4:
                // Resets everything for a new game: fall and energy counters, level points, combo,
                // score, collision flags and camera. The hero is placed on the ground line at y
                // 290, which updateTimers also uses as the landing height. The stage and all enemy
                // and effect objects are recreated.
                this.fallFrames = 0;
                BackgroundRenderer.baseY = -500;
                energy = 0;
                levelPoints = 0;
                bonusTimer = 0;
                this.hero.streak = 0;
                mainMenuImages[2] = null;
                mainMenuImages[3] = null;
                mainMenuImages[4] = null;
                loadGameImages();
                this.stage = new BackgroundRenderer(this);
                BackgroundRenderer.loadImages();
                int heroType = 0;
				System.out.println("hero.type=" + heroType);
                this.hero.state = 0;
                this.hero.type = heroType;
                this.hero.width = 77;
                this.hero.height = 73;
                this.hero.x = 80;
                this.hero.y = 290;
                this.hero.moveStep = 1;
                this.hero.direction = 1;
                this.hero.resetState();
               	this.hero.setAction(0);
                // targetEnemy is cleared to -1 only after this call, so the first spawnEnemy
                // during play goes through Enemy.spawn.
                spawnEnemy();
                score = 0L;
                bonus = 0L;
                targetEnemy = -1;
                CollisionHandler.hit = false;
                CollisionHandler.collided = false;
                CollisionHandler.bonusReady = false;
                CollisionHandler.contactFrames = 0L;
                cameraX = 0;
                cameraY = 0;
                loadingDots = 0;
				System.out.println("initGame()");
                return;
            case 6:
                if (loadingImage == null) {
                    loadingImage = GameUtils.loadImage("/game/loading.png");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops references to images used only in play or its overlays, so the menus can run without
     * them in memory; they are reloaded by loadGameImages, setSubState or setMenuState when
     * needed.
     */
    private static void releaseImages() {
        for (int i = 0; i < failImages.length; i++) {
            failImages[i] = null;
        }
        for (int i = 0; i < dialogImages.length; i++) {
            dialogImages[i] = null;
        }
        for (int i = 0; i < effectImages.length; i++) {
            effectImages[i] = null;
        }
        gameMenuBackground = null;
        Enemy.images = null;
        Role.roleImages = null;
    }

    private static void clearIntroImages() {
        for (int i = 0; i < introImages.length; i++) {
            introImages[i] = null;
        }
    }

    /**
     * While no enemy has been spawned yet, Enemy.spawn is called instead. Otherwise a new enemy is
     * placed once the camera is far enough from the last one. For example, at cameraY -4500 the
     * band is 2 and the gap is 70, so a target at y -4400 (100 away) triggers a spawn. If every
     * slot is busy, nothing spawns and the old target stays.
     */
    private void spawnEnemy() 
	{
        if (targetEnemy < 0) 
		{
            Enemy.spawn();
            return;
        }
        if (Math.abs(enemies[targetEnemy].y - cameraY) >= spawnDistances[-cameraY / 2000]) 
		{
            // x steps in 40-unit columns from 20, so a random result of 2 gives 100, and y sits
            // just above the top of the view.
            int x = 40 * GameUtils.nextRandom(6) + 20;
            int y = cameraY - spawnOffsets[0][1];
            int slot;
            if ((slot = findFreeSlot(enemies)) != -1) 
			{
                enemies[slot].setup(spawnTypes[level][GameUtils.nextRandom(spawnTypes[level].length)], x, y, spawnOffsets[0][0], spawnOffsets[0][1]);
                targetEnemy = slot;
            }
        }
    }

    /**
     * Every active enemy that has fallen below the view counts as missed through onMiss. At the
     * ground view (cameraY 0) the limit is y 250. Higher up it is 20 below the bottom edge, for
     * example y above -660 when cameraY is -1000.
     */
    private static void despawnOffscreen() 
	{
        for (int i = 0; i < enemies.length; i++) 
		{
            // A slot that is free, or was never set up, is no enemy to miss.
            if (!enemies[i].isActive()) 
			{
                continue;
            }
            // cameraY of 0 is the ground view, where a tighter limit applies.
            if (cameraY == 0) 
			{
                if (enemies[i].y > cameraY + 250) {
                    enemies[i].onMiss();
                }
            } 
			else if (enemies[i].y > cameraY + screenHeight + 20) 
			{
                enemies[i].onMiss();
            }
        }
    }

    /**
     * Creates new enemy and effect objects for every slot, then loads the HUD digits, combo images
     * and the role and enemy sprite sheets; enterState(4) calls it before placing the hero.
     */
    private void loadGameImages() 
	{
        for (int i = 0; i < enemies.length; i++) 
		{
            enemies[i] = new Enemy(this);
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new EffectAnimation(this);
        }
        for (int i = 0; i < gameImages.length; i++) 
		{
            gameImages[i] = GameUtils.loadImage("/game/" + i + ".png");
        }
        for (int i = 0; i < comboImages.length; i++) 
		{
            comboImages[i] = GameUtils.loadImage("/game/lj" + i + ".png");
        }
        Role.loadRoleImages();
        Enemy.loadImages();
    }

    /**
     * Prepares the page's data before making it current. Page 0 reloads any main menu images freed
     * elsewhere, pages 4 and 5 wrap the help and credits text to the screen width minus 40, and
     * page 12 trades the first five main menu images for the level-choice images.
     */
    private void setScreen(int newScreen) 
	{
        switch (newScreen) 
		{
            case 0:
                for (int i = 0; i < mainMenuImages.length; i++) 
				{
                    if (mainMenuImages[i] == null) 
					{
                        mainMenuImages[i] = GameUtils.loadImage("/mainMenu/" + i + ".png");
                    }
                }
                for (int i = 0; i < buttonImages.length; i++) 
				{
                    buttonImages[i] = GameUtils.loadImage("/mainMenu/button" + i + ".png");
                }
                break;
            case 1:
                menuCursor = 0;
                break;
            case 4:
                this.menuScroll = 0;
                menuLabels = wrapText(GameUtils.introText, font, screenWidth - 40);
                break;
            case 5:
                this.messageScroll = 0;
                messageLines = wrapText(GameUtils.creditsText, font, screenWidth - 40);
                break;
            case 12:
                for (int i = 0; i < 5; i++) 
				{
                    if (mainMenuImages[i] != null) {
                        mainMenuImages[i] = null;
                    }
                }
                for (int i = 0; i < choiceImages.length; i++) 
				{
                    if (choiceImages[i] == null) 
					{
                        choiceImages[i] = GameUtils.loadImage("/choice/" + i + ".png");
                    }
                }
                break;
            default:
                break;
        }
        screen = newScreen;
    }

    /**
     * Phase changes with side effects. Winning (3) loads the result images and saves. Losing (4)
     * clears the collision flags, loads the fail images, saves and returns the camera to the
     * origin. Resuming play (0) restarts the contact frame count.
     */
    private void setSubState(int newSubState) 
	{
        switch (newSubState) 
		{
            case 0:
                CollisionHandler.contactFrames = 0L;
                break;
            case 3:
                for (int i = 0; i < winImages.length; i++) 
				{
                    if (winImages[i] == null) 
					{
                        winImages[i] = GameUtils.loadImage("/game/win" + i + ".png");
                    }
                }
                SaveStore.saveAll();
                break;
            case 4:
                CollisionHandler.collided = false;
                CollisionHandler.bonusReady = false;
                CollisionHandler.contactFrames = 0L;
                CollisionHandler.hit = false;
                for (int i = 0; i < failImages.length; i++) 
				{
                    if (failImages[i] == null) 
					{
                        failImages[i] = GameUtils.loadImage("/game/fail" + i + ".png");
                    }
                }
                this.levelPassed = false;
                SaveStore.saveAll();
                cameraX = 0;
                cameraY = 0;
                break;
            default:
                break;
        }
        subState = newSubState;
    }

    /**
     * Pause menu pages: 0 reloads its list strip image, and 4 and 5 wrap the help and credits text
     * as setScreen does, resetting their scroll to the top.
     */
    private void setMenuState(int newMenuState) {
        switch (newMenuState) {
            case 0:
                gameMenuBackground = GameUtils.loadImage("/gamemenu/0.png");
                break;
            case 4:
                this.menuScroll = 0;
                menuLabels = wrapText(GameUtils.introText, font, screenWidth - 40);
                break;
            case 5:
                this.messageScroll = 0;
                messageLines = wrapText(GameUtils.creditsText, font, screenWidth - 40);
                break;
            default:
                break;
        }
        menuSubState = newMenuState;
    }

    /**
     * Clears the per-level statistics the results screen reads, including resultFrame, so the next
     * results screen recomputes its totals.
     */
    public final void resetScores() 
	{
        Enemy.killCount = 0;
        Enemy.missCount = 0;
        this.hero.bestStreak = 0;
        this.resultFrame = 0;
        this.baseScore = 0;
        this.killScore = 0;
        this.missScore = 0;
        this.comboScore = 0;
        this.totalScore = 0;
    }

    /**
     * Paints the current menu page. Pages without a case here draw nothing, so the previous frame
     * stays on screen.
     */
    private void paintMenu(Graphics graphics) 
	{
        switch (screen) {
            case 0:
                graphics.setColor(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // Each menu entry is one eighth-height strip of mainMenuImages[0], chosen by item
                // id; for example id 3 in list position 1 takes the strip at 3/8 of the image
                // height and is drawn at y 100. The highlighted copy comes from mainMenuImages[1]
                // at the cursor row.
                for (int i = 0; i < mainMenuModel.size; i++) 
				{
                    GameUtils.drawClip(graphics, 0, mainMenuModel.get(i) * mainMenuImages[0].getHeight() / 8, mainMenuImages[0].getWidth(), mainMenuImages[0].getHeight() / 8, screenWidth - mainMenuImages[0].getWidth() >> 1, 70 + i * 30, 0, mainMenuImages[0]);
                }
                GameUtils.drawClip(graphics, 0, mainMenuModel.get(menuCursor) * mainMenuImages[1].getHeight() / 8, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight() / 8, screenWidth - mainMenuImages[1].getWidth() >> 1, 70 + menuCursor * 30, 0, mainMenuImages[1]);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                paintVolume(graphics);
                return;
            case 4:
                paintMenuList(graphics);
                return;
            case 5:
                graphics.setColor(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(mainMenuImages[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                GameUtils.drawClip(graphics, 0, mainMenuImages[6].getHeight() / 3 << 1, mainMenuImages[6].getWidth(), mainMenuImages[6].getHeight() / 3, screenWidth - mainMenuImages[6].getWidth() >> 1, 30, 0, mainMenuImages[6]);
                graphics.setFont(font);
                graphics.setColor(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Shows 8 credits lines from messageScroll; the up arrow appears when there is
                // text above, the down arrow until the last 8 lines are shown.
                for (int i = 0; i < this.visibleLines; i++) 
				{
                    graphics.drawString(messageLines[i + this.messageScroll], screenWidth >> 1, 80 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
                }
                if (blink(3)) 
				{
                    if (this.messageScroll > 0) {
                        drawArrow(graphics, screenWidth / 2, 65, 0, 16711680);
                    }
                    if (this.messageScroll != messageLines.length - this.visibleLines) {
                        drawArrow(graphics, screenWidth / 2, screenHeight - 20, 1, 16711680);
                    }
                }
                blinkCounter++;
                drawButtons(graphics, 0, buttonImages[0], buttonImages[1], buttonImages[2]);
                return;
            case 6:
                graphics.setFont(font);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(-1);
                // The exit page has two steps: first the question with two soft-key labels, then,
                // once confirmed in run, the splash image with the follow-up lines and labels.
                if (showingExitInfo) 
				{
                    graphics.drawImage(this.splash.image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    String[] lines = {"更多精彩游戏", "尽在游戏频道", "wap.gameportal.example"};
                    for (int i = 0; i < lines.length; i++) 
					{
                        graphics.drawString(lines[i], screenWidth >> 1, (screenHeight >> 1) + i * 22, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawString("确定", 1, screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("退出", screenWidth - font.stringWidth("退出"), screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    break;
                }
                graphics.drawString("是否退出游戏？", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("是", 1, screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("否", screenWidth - font.stringWidth("否"), screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                return;
            case 12:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(choiceImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(choiceImages[4], screenWidth >> 1, 70, Graphics.TOP | Graphics.HCENTER);
                // Each level strip is one sixth of choiceImages[3], so at most six levels can be
                // shown. Only the first unlockedLevels strips are drawn, and the selected strip is
                // drawn again over the cursor image.
                graphics.drawImage(choiceImages[1], 40, 70 + this.choiceCursor * choiceImages[3].getHeight() / 6, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < unlockedLevels; i++) 
				{
                    GameUtils.drawClip(graphics, 0, i * choiceImages[3].getHeight() / 6, choiceImages[3].getWidth(), choiceImages[3].getHeight() / 6, screenWidth - choiceImages[3].getWidth() >> 1, 70 + i * choiceImages[3].getHeight() / 6, 0, choiceImages[3]);
                }
                GameUtils.drawClip(graphics, 0, this.choiceCursor * choiceImages[3].getHeight() / 6, choiceImages[3].getWidth(), choiceImages[3].getHeight() / 6, screenWidth - choiceImages[3].getWidth() >> 1, 70 + this.choiceCursor * choiceImages[3].getHeight() / 6, 0, choiceImages[3]);
                break;
            case 13:
                graphics.setFont(font);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(this.splash.image, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(-1);
                String[] lines = {"是否进入游戏频道", "并退出游戏？"};
                for (int i = 0; i < lines.length; i++) 
				{
                    graphics.drawString(lines[i], screenWidth >> 1, (screenHeight >> 1) + i * 22, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.drawString("确定", 1, screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("返回", screenWidth - font.stringWidth("返回"), screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            default:
                break;
        }
    }

    /**
     * Handles one frame of input while playing, by subState. Each isKeyPressed call clears
     * pressedKey only on a match, so the order of the tests decides which handler claims a press.
     */
    private void updateState() 
	{
        switch (subState) {
            case 0:
                // This opens the pause menu without ending the frame, so the hero's input below is
                // still read once in the same pass.
                if (isKeyPressed(4096)) {
                    setSubState(2);
                    setMenuState(0);
                }
                Player2 player = this.hero;
		        // Input by hero action. From rest (0), up starts action 2 and left or right starts
		        // walking (1). While walking, the held direction keeps speed 10 and fire starts
		        // action 3. In actions 2 and 3, left or right steer with speeds 15 and 10 while
		        // keeping vy, and up starts action 4 only with at least 10 energy. Action 4
		        // ignores input here.
		        switch (player.action) {
		            case 0:
					{
						if (isKeyHeld(1)) 
						{
		                    player.setAction(2);
		                    break;
		                }
		                if (isKeyHeld(4)) 
						{
		                    player.setDirection(0, true);
		                    player.setAction(1);
		                    break;
		                }
		                if (isKeyHeld(8)) 
						{
		                    player.setDirection(1, true);
		                    player.setAction(1);
		                    break;
		                }
						break;
					}
		            case 1:
		                if (isKeyHeld(1)) 
						{
		                    player.setAction(2);
		                } 
						else if (isKeyHeld(4)) 
						{
		                    player.setDirection(0, true);
		                    player.setSpeed(10, 0);
		                    player.setAction(1);
		                } 
						else if (isKeyHeld(8)) 
						{
		                    player.setDirection(1, true);
		                    player.setSpeed(10, 0);
		                    player.setAction(1);
		                }
						else 
						{
		                    player.setAction(0);
		                }
		                if (isKeyPressed(16)) 
						{
		                    player.setAction(3);
		                    break;
		                }
		                break;
		            case 2:
		                if (isKeyHeld(4)) 
						{
		                    player.setDirection(0, true);
		                    player.setSpeed(15, player.vy);
		                } 
						else if (isKeyHeld(8)) 
						{
		                    player.setDirection(1, true);
		                    player.setSpeed(15, player.vy);
		                } 
						else {
		                    // Without a direction held, action 2 keeps a horizontal speed of 1
		                    // rather than 0.
		                    player.setSpeed(1, player.vy);
		                }
		                if (isKeyPressed(16)) {
		                    player.setAction(3);
		                }
		                if (isKeyPressed(1)) 
						{
		                    if (energy >= 10) {
		                        player.setAction(4);
		                        break;
		                    }
		                }
		                break;
		            case 3:
		                if (isKeyHeld(4)) {
		                    player.setDirection(0, true);
		                    player.setSpeed(10, player.vy);
		                } 
						else if (isKeyHeld(8)) 
						{
		                    player.setDirection(1, true);
		                    player.setSpeed(10, player.vy);
		                }
		                if (isKeyPressed(16)) 
						{
		                    player.setAction(3);
		                }
		                if (isKeyPressed(1)) 
						{
		                    if (energy >= 10) 
							{
		                        player.setAction(4);
		                    }
		                }
		                break;
		            case 4:
		                break;
		            default:
		                break;
		        }
                break;
            case 1:
                break;
            case 2:
                // Pause menu. Ids 0 to 3 resume play, open the volume page, open the help text, or
                // open the quit confirmation after saving.
                switch (menuSubState) {
                    case 0:
                        if (isKeyPressed(1) || isKeyPressed(4)) {
                            menuCursor = menuCursor > 0 ? --menuCursor : gameMenuModel.size - 1;
                            break;
                        }
                        if (isKeyPressed(2) || isKeyPressed(8)) {
                            menuCursor = menuCursor < gameMenuModel.size - 1 ? ++menuCursor : 0;
                            break;
                        }
                        if (isKeyPressed(16) || isKeyPressed(4096)) {
                            
                            switch (gameMenuModel.get(menuCursor)) {
                                case 0:
                                    setSubState(0);
                                    break;
                                case 1:
                                    setMenuState(3);
                                    break;
                                case 2:
                                    setMenuState(4);
                                    break;
                                case 3:
                                    setMenuState(6);
                                    SaveStore.saveAll();
                                    return;
                                default:
                                    return;
                            }
                        } 
						else if (isKeyPressed(8192)) {
                            setSubState(0);
                        }
                        break;
                    case 1:
                    case 2:
                        break;
                    case 3:
                        if (isKeyPressed(8192)) {
                            setMenuState(0);
                            break;
                        }
                        // Each isKeyPressed in this test consumes a matching press, so a confirm,
                        // fire, up or down press is swallowed without effect and only left or
                        // right change the volume. Lowering to 0 stops the music; raising from 0
                        // restarts it.
                        if (!isKeyPressed(4096) && !isKeyPressed(16) && !isKeyPressed(1) && !isKeyPressed(2)) {
                            if (isKeyPressed(4)) {
                                setVolume(5, this.volume - 10);
                                if (this.volume <= 0) {
                                    this.soundEnabled = false;
                                    musicOn = false;
                                    stopSound(5);
                                }
                            } else if (isKeyPressed(8)) {
                                setVolume(5, this.volume + 10);
                                if (!musicOn && this.volume > 0) {
                                    musicOn = true;
                                    this.soundEnabled = true;
                                    playMusic(5, -1);
                                }
                            }
                        }
                        break;
                    case 4:
                        if (isKeyPressed(1)) {
                            // moveCursor keeps the scroll between 0 and the line count minus the 8
                            // visible lines.
                            this.menuScroll = moveCursor(this.menuScroll, 0, menuLabels.length - this.visibleRows, 1);
                            break;
                        }
                        if (isKeyPressed(2)) {
                            this.menuScroll = moveCursor(this.menuScroll, 0, menuLabels.length - this.visibleRows, 2);
                            break;
                        }
                        if (isKeyPressed(8192)) {
                            setSubState(2);
                            setMenuState(0);
                        }
                        break;
                    case 5:
                        if (isKeyPressed(1)) {
                            this.messageScroll = moveCursor(this.messageScroll, 0, messageLines.length - this.visibleLines, 1);
                            break;
                        }
                        if (isKeyPressed(2)) {
                            this.messageScroll = moveCursor(this.messageScroll, 0, messageLines.length - this.visibleLines, 2);
                            break;
                        }
                        if (isKeyPressed(8192)) {
                            setSubState(2);
                            setMenuState(0);
                        }
                        break;
                    // Quit confirmation: confirm or fire returns to the main menu; the other soft
                    // key goes back to the pause list, or to the lost-game screen when it was
                    // opened from there.
                    case 6:
                        if (isKeyPressed(1) || isKeyPressed(2)) {
                            break;
                        }
                        if (isKeyPressed(16) || isKeyPressed(4096)) {
                            this.levelPassed = false;
                            changeState(3);
                            setScreen(0);
                            break;
                        }
                        if (isKeyPressed(8192)) {
                            setMenuState(0);
                            if (this.levelPassed) {
                                setSubState(4);
                            }
                        }
                        break;
                }
                break;
            // Results screen. The 4096 key plays the level that level now holds, already advanced
            // by the win; the 8192 key goes to level choice. setScreen(12) runs before
            // changeState(3), and enterState(3) does not touch the choice images it loads.
            case 3:
                if (isKeyPressed(4096)) {
                    setSubState(0);
                    changeState(4);
                    break;
                }
                if (isKeyPressed(8192)) {
                    setScreen(12);
                    changeState(3);
                    break;
                }
                if (this.resultFrame >= 30 && isKeyPressed(16)) {
                    
                }
                return;
            // Lost-game screen. The 4096 key replays the same level through the loader. The 8192
            // key opens the quit confirmation and marks levelPassed so its back key returns here.
            case 4:
                if (isKeyPressed(4096)) {
                    setSubState(0);
                    changeState(4);
                    break;
                }
                if (isKeyPressed(8192)) {
                    setSubState(2);
                    setMenuState(6);
                    this.levelPassed = true;
                }
                return;
            case 5:
                break;
            case 6:
                if (isKeyPressed(16)) {
                    updateDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints by phase of play. The pause menu pages are drawn over the game scene, while the
     * results and lost screens replace it.
     */
    private void paintState(Graphics graphics) 
	{
        graphics.setFont(font);
        switch (subState) {
            case 0:
                paintGame(graphics);
                return;
            case 1:
                return;
            case 2:
                paintGame(graphics);
                switch (menuSubState) {
                    case 0:
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(mainMenuImages[7], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        // Each pause entry is a 96 by 25 strip of gameMenuBackground chosen by
                        // item id, spaced 30 pixels apart from y 110, with the choice cursor image
                        // at the left of the selected row.
                        for (int i = 0; i < gameMenuModel.size; i++) 
						{
                            graphics.drawRegion(gameMenuBackground, 0, gameMenuModel.get(i) * 25, 96, 25, 0, screenWidth >> 1, 110 + i * 30, Graphics.TOP | Graphics.HCENTER);
                        }
                        graphics.drawImage(choiceImages[1], 45, 110 + menuCursor * 30, Graphics.TOP | Graphics.LEFT);
                        return;
                    case 1:
                    case 2:
                        return;
                    case 3:
                        paintVolume(graphics);
                        return;
                    case 4:
                        paintMenuList(graphics);
                        return;
                    case 5:
                        graphics.setColor(0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(mainMenuImages[6], 0, 0, Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < 2; i++) 
						{
                            GameUtils.drawClip(graphics, 0, 0 * (introImages[7].getHeight() / 3), introImages[7].getWidth(), introImages[7].getHeight() / 3, i * (screenWidth - 20) - 40, 5, 0, introImages[7]);
                            GameUtils.drawClip(graphics, 0, 1 * (introImages[7].getHeight() / 3), introImages[7].getWidth(), introImages[7].getHeight() / 3, i * (screenWidth - 50) - 20, 100, 0, introImages[7]);
                        }
                        GameUtils.drawClip(graphics, 0, 0 * (introImages[7].getHeight() / 3), introImages[7].getWidth(), introImages[7].getHeight() / 3, 30, 60, 0, introImages[7]);
                        GameUtils.drawClip(graphics, 0, 2 * (introImages[7].getHeight() / 3), introImages[7].getWidth(), introImages[7].getHeight() / 3, 70, 40, 0, introImages[7]);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(mainMenuImages[1], (screenWidth - mainMenuImages[1].getWidth()) / 2, mainMenuImages[1].getHeight() / 4, Graphics.TOP | Graphics.LEFT);
                        GameUtils.drawClip(graphics, 0, menuCursor * (mainMenuImages[0].getHeight() / 5), mainMenuImages[0].getWidth(), mainMenuImages[0].getHeight() / 5, (screenWidth - mainMenuImages[0].getWidth()) / 2, mainMenuImages[1].getHeight() / 4 + 5, 0, mainMenuImages[0]);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(mainMenuImages[7], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        graphics.setFont(font);
                        graphics.setColor(0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        for (int i = 0; i < this.visibleLines; i++) 
						{
                            graphics.drawString(messageLines[i + this.messageScroll], 25, 75 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                        if (blink(3)) 
						{
                            if (this.messageScroll > 0) 
							{
                                drawArrow(graphics, screenWidth / 2, 65, 0, 16711680);
                            }
                            if (this.messageScroll != messageLines.length - this.visibleLines)
							{
                                drawArrow(graphics, screenWidth / 2, screenHeight - 55, 1, 16711680);
                            }
                        }
                        drawButtons(graphics, 0, buttonImages[0], buttonImages[1], buttonImages[2]);
                        blinkCounter++;
                        return;
                    case 6:
                        graphics.setColor(0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("是否返回主菜单", screenWidth >> 1, screenHeight - 200, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("是", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.drawString("否", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                        return;
                    default:
                        return;
                }
            case 3:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(mainMenuImages[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(winImages[1], 5, screenHeight - winImages[1].getHeight() - 6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(winImages[2], screenWidth - winImages[2].getWidth() - 5, screenHeight - winImages[2].getHeight() - 6, Graphics.TOP | Graphics.LEFT);
                // Result lines appear one by one as resultFrame passes 0, 5, 10, 15 and 20, so the
                // screen builds up over four frames per line.
                if (this.resultFrame >= 0) {
                    graphics.drawString("基础得分:" + this.baseScore, screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
                }
                if (this.resultFrame >= 5) {
                    graphics.drawString("杀敌数量:" + Enemy.killCount, screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);
                }
                if (this.resultFrame >= 10) {
                    graphics.drawString("遗漏数量:" + Enemy.missCount, screenWidth >> 1, 50, Graphics.TOP | Graphics.HCENTER);
                }
                if (this.resultFrame >= 15) {
                    graphics.drawString("最大连击数:" + this.hero.bestStreak, screenWidth >> 1, 70, Graphics.TOP | Graphics.HCENTER);
                }
                if (this.resultFrame >= 20) {
                    graphics.drawString("合计总分:" + this.totalScore, screenWidth >> 1, 90, Graphics.TOP | Graphics.HCENTER);
                }
                return;
            case 4:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawImage(mainMenuImages[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(failImages[0], 30, 40, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(failImages[1], 30, 80, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(failImages[3], screenWidth >> 1, 150, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(failImages[4], screenWidth >> 1, screenHeight - failImages[4].getHeight() - 15, Graphics.TOP | Graphics.HCENTER);
                // blink(2) alternates the position of failImages[2] between y 200 and y 230 every
                // two counts of blinkCounter, which this branch then advances.
                if (blink(2)) {
                    graphics.drawImage(failImages[2], screenWidth >> 1, 200, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawImage(failImages[2], screenWidth + 2 >> 1, 230, Graphics.TOP | Graphics.HCENTER);
                }
                drawNumber(graphics, score, 150, 45);
                drawNumber(graphics, bestScore, 150, 85);
                blinkCounter++;
                drawButtons(graphics, 2, buttonImages[0], buttonImages[1], buttonImages[2]);
                return;
            case 5:
                return;
            case 6:
                paintGame(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Moves a scroll or cursor value one step: up or left (1, 4) lower it, but not below 0; down
     * or right (2, 8) raise it, but not above max. For example value 3 with max 3 and action 2
     * stays 3. The second parameter is not read.
     */
    private static int moveCursor(int value, int unusedA, int max, int action) 
	{
        switch (action) 
		{
            case 1:
            case 4:
                return value > 0 ? --value : 0;
            case 2:
            case 8:
                return value < max ? ++value : max;
            default:
                return value;
        }
    }

    /**
     * The volume knob moves 13 pixels per 10 volume units from x 58, so volume 40 puts it at 110
     * and the maximum of 90 at 175.
     */
    private void paintVolume(Graphics graphics) 
	{
        graphics.setFont(font);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(mainMenuImages[7], 0, 0, Graphics.TOP | Graphics.LEFT);
        GameUtils.drawClip(graphics, 0, 0, mainMenuImages[6].getWidth(), mainMenuImages[6].getHeight() / 3, screenWidth - mainMenuImages[6].getWidth() >> 1, 40, 0, mainMenuImages[6]);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(mainMenuImages[8], screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(mainMenuImages[9], 58 + this.volume / 10 * 13, screenHeight - 6 >> 1, Graphics.TOP | Graphics.LEFT);
        drawButtons(graphics, 0, buttonImages[0], buttonImages[1], buttonImages[2]);
    }

    /**
     * Help text page: 8 lines at 20-pixel spacing from menuScroll, with scroll arrows shown by the
     * same rules as the credits page.
     */
    private void paintMenuList(Graphics graphics) 
	{
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(mainMenuImages[7], 0, 0, Graphics.TOP | Graphics.LEFT);
        GameUtils.drawClip(graphics, 0, mainMenuImages[6].getHeight() / 3, mainMenuImages[6].getWidth(), mainMenuImages[6].getHeight() / 3, screenWidth - mainMenuImages[6].getWidth() >> 1, 40, 0, mainMenuImages[6]);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(font);
        graphics.setColor(0);
        for (int i = 0; i < this.visibleRows; i++) 
		{
            graphics.drawString(menuLabels[i + this.menuScroll], 25, 75 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
        if (blink(3)) 
		{
            if (this.menuScroll > 0) 
			{
                drawArrow(graphics, screenWidth / 2, 65, 0, 16711680);
            }
            if (this.menuScroll != menuLabels.length - this.visibleRows) 
			{
                drawArrow(graphics, screenWidth / 2, screenHeight - 80, 1, 16711680);
            }
        }
        drawButtons(graphics, 0, buttonImages[0], buttonImages[1], buttonImages[2]);
    }

    /**
     * Drawing order sets layering: stage, hero, active enemies, active effects, then combo count,
     * bonus and HUD on top. Only enemies and effects that report active are drawn.
     */
    private void paintGame(Graphics graphics) 
	{
        this.stage.paint(graphics);
        this.hero.draw(graphics);
        for (int i = 0; i < enemies.length; i++) 
		{
            if (enemies[i].isActive()) 
			{
                enemies[i].draw(graphics);
            }
        }
        for (int i = 0; i < effects.length; i++) 
		{
            if (effects[i].isActive()) 
			{
                effects[i].paint(graphics);
            }
        }
		
        if (this.hero.streak > 1) 
		{
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(comboImages[1], 187, 75, Graphics.TOP | Graphics.LEFT);
            GameUtils.drawDigits(graphics, "" + this.hero.streak, comboImages[0].getWidth() / 10, comboImages[0].getHeight(), scoreX, scoreY, comboImages[0], true);
        }
        if (bonusTimer > 0) 
		{
            bonusTimer--;
            // The bonus number floats 70 units above the hero, converted to screen space by
            // subtracting the camera.
            drawNumber(graphics, bonus, this.hero.x - cameraX, this.hero.y - 70 - cameraY);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(gameImages[1], screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(gameImages[3], screenWidth - 10 - gameImages[3].getWidth(), 5, Graphics.TOP | Graphics.LEFT);
        // The energy bar is drawn clipped to the current energy level.
        graphics.setClip(screenWidth - 10 - gameImages[3].getWidth(), 0, energy * gameImages[3].getWidth() / 50, screenHeight);
        // At full energy the bar image blinks, advancing blinkCounter each frame; below that it is
        // always drawn.
        if (energy >= 50) 
		{
            if (blink(2)) {
                graphics.drawImage(gameImages[4], screenWidth - 10 - gameImages[3].getWidth(), 5, Graphics.TOP | Graphics.LEFT);
            }
            blinkCounter++;
        } 
		else 
		{
            graphics.drawImage(gameImages[4], screenWidth - 10 - gameImages[3].getWidth(), 5, Graphics.TOP | Graphics.LEFT);
        }
        drawNumber(graphics, score, 40, 5);
        // Leaves a clip of the top 240 by 100 area and white as the colour, which later drawing in
        // the same paint inherits.
        graphics.setClip(0, 0, 240, 100);
        graphics.setColor(16777215);
    }

    /**
     * Draws a number with the HUD digit strip, whose width is ten equal glyphs.
     */
    private static void drawNumber(Graphics graphics, long value, int x, int y) 
	{
        GameUtils.drawDigits(graphics, String.valueOf(value), gameImages[2].getWidth() / 10, gameImages[2].getHeight(), x, y, gameImages[2], true);
    }

    /**
     * Mode 0 draws only image2 at the bottom right; mode 1 adds image1 and mode 2 adds image at
     * the bottom left. All three are placed 5 pixels in from the edges.
     */
    private static void drawButtons(Graphics graphics, int mode, Image image, Image image1, Image image2) 
	{
        graphics.setClip(0, 0, screenWidth, screenHeight);
        switch (mode) 
		{
            case 0:
                graphics.drawImage(image2, screenWidth - image2.getWidth() - 5, screenHeight - image2.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                return;
            case 1:
                graphics.drawImage(image2, screenWidth - image2.getWidth() - 5, screenHeight - image2.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                GameUtils.drawClip(graphics, 0, 0, image1.getWidth(), image1.getHeight(), 5, screenHeight - image1.getHeight() - 5, 0, image1);
                return;
            case 2:
                graphics.drawImage(image2, screenWidth - image2.getWidth() - 5, screenHeight - image2.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                GameUtils.drawClip(graphics, 0, 0, image.getWidth(), image.getHeight(), 5, screenHeight - image.getHeight() - 5, 0, image);
            default:
                return;
        }
    }

    /**
     * When the canvas is hidden, sound stops, the key state is cleared so no key stays stuck, and
     * the game goes to the pause screen. The current mode is saved only if it is not already the
     * pause, so a second hide keeps the original mode to resume.
     */
    protected final void hideNotify() 
	{
        if (this.playing[6]) {
            stopSound(6);
        }
        if (this.playing[5]) {
            stopSound(5);
        }
        if (state != 5) {
            this.savedState = state;
        }
        pressedKey = 0;
        heldKeys = 0;
        accumulatedKeys = 0;
        changeState(5);
        System.out.println("<hideNotify>");
    }

    protected final void showNotify() 
	{
        System.out.println("<showNotify>");
    }

    /**
     * Reports a press only if it is exactly this action and consumes it, so each press is handled
     * at most once per frame.
     */
    public static boolean isKeyPressed(int key) 
	{
        if (pressedKey == key) 
		{
            pressedKey = 0;
            return true;
        }
        return false;
    }

    public static boolean isKeyHeld(int key) 
	{
        if ((heldKeys & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests for any unread press without consuming it, so a later isKeyPressed can still claim it.
     */
    private static boolean hasPendingKey() 
	{
        if (pressedKey != 0) {
            return true;
        }
        return false;
    }

    /**
     * Records the action as the pending press, adds it to the held mask, and marks input as not
     * yet handled by the loop; unmapped keys give 0 and leave the masks unchanged.
     */
    protected final void keyPressed(int keyCode) 
	{
        try {
            int action;
            pressedKey = action = mapKey(keyCode);
            accumulatedKeys |= action;
            heldKeys |= action;
            this.inputReady = false;
            return;
        } catch (Exception ex) {
            System.out.println("ex  = " + ex);
            return;
        }
    }

    /**
     * Clears this key's bit from the held mask and drops any unread press, so a press must be read
     * by the loop before release to take effect.
     */
    protected final void keyReleased(int keyCode) 
	{
        try {
            int action = mapKey(keyCode);
            heldKeys &= ~action;
            pressedKey = 0;
            return;
        } catch (Exception ex) 
		{
            return;
        }
    }

    /**
     * Maps keys to action bits: 2, 8, 4, 6 and 5 match up, down, left, right and fire, so the
     * keypad and the navigation keys give the same bits. Numeric and soft keys are checked before
     * getGameAction so a device mapping cannot change them. Any other key maps to 0.
     */
    private int mapKey(int keyCode) 
	{
        if (keyCode == KEY_NUM5) {
            return 16;
        }
        if (keyCode == KEY_NUM0) {
            return 32;
        }
        if (keyCode == -6) {
            return 4096;
        }
        if (keyCode == -7) {
            return 8192;
        }
        if (keyCode == KEY_NUM2) {
            return 1;
        }
        if (keyCode == KEY_NUM8) {
            return 2;
        }
        if (keyCode == KEY_NUM4) {
            return 4;
        }
        if (keyCode == KEY_NUM6) {
            return 8;
        }
        if (keyCode == KEY_NUM1) {
            return 64;
        }
        if (keyCode == KEY_NUM3) {
            return 128;
        }
        if (keyCode == KEY_NUM7) {
            return 256;
        }
        if (keyCode == KEY_NUM9) {
            return 512;
        }
        if (keyCode == KEY_STAR) {
            return 1024;
        }
        if (keyCode == KEY_POUND) {
            return 2048;
        }
        switch (getGameAction(keyCode)) 
		{
            case UP:
                return 1;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case DOWN:
                return 2;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Advances timed behaviour for the current mode, then steps the fade. It runs after the mode's
     * input handling in each pass of run.
     */
    private void updateTimers() 
	{
        switch (state) 
		{
            case 0:
                Splash.tick();
                break;
            case 2:
                // Intro step 5 slides introImages[1] down 100 pixels per frame for four frames;
                // for an image 100 high the y runs -120, -20, 80, 180. After the fourth frame the
                // step advances and y is parked off screen.
                if (introStep == 5) 
				{
                    this.introY = -introImages[1].getHeight() + this.introTick * 100 - 20;
                    if (this.introTick < 3) 
					{
                        this.introTick++;
                        break;
                    }
                    this.introTick = 0;
                    introStep++;
                    this.introY = -500;
                    break;
                }
                // Step 6 drops the piece from y -50 by 70 per frame while stepping through
                // introDropFrames. When introTick reaches 5, the frame index resets and control
                // falls to the shared tick reset and step increment below.
                if (introStep == 6) 
				{
                    this.introY = -50 + this.introTick * 70;
                    if (this.introTick < 5) 
					{
                        this.introFrameIndex++;
                        this.introTick++;
                        break;
                    }
                    this.introFrameIndex = 0;
                } else {
                    if (introStep == 7) 
					{
                        if (this.introTick < 2) 
						{
                            this.introFrameIndex++;
                            this.introTick++;
                            break;
                        }
                        this.introFrameIndex = 0;
                        this.introTick = 0;
                        introStep++;
                        this.introY = -500;
                        break;
                    }
                    if (introStep == 8) 
					{
                        this.introY = -introImages[5].getHeight() + this.introTick * introImages[5].getHeight() + 8;
                        if (this.introTick < 1) {
                            this.introTick++;
                            break;
                        }
                        this.introTick = 0;
                        introStep++;
                        this.introX = -500;
                        break;
                    }
                    if (introStep == 9) 
					{
                        this.introX = -introImages[6].getWidth() + this.introTick * 60 + 20;
                        if (this.introTick < 2) 
						{
                            this.introTick++;
                            break;
                        }
                        this.introTick = 0;
                        introStep++;
                        break;
                    }
                    // Step 10 slides introImages[6] from x 80 to 50 over two frames, then falls
                    // through to the shared step increment, which reaches the final step 11.
                    if (introStep != 10) {
                        break;
                    }
                    this.introX = -this.introTick * 30 + 80;
                    if (this.introTick < 1) 
					{
                        this.introTick++;
                        break;
                    }
                }
                this.introTick = 0;
                introStep++;
                break;
            case 4:
                switch (subState) 
				{
                    case 0:
					{
						// Combo bookkeeping. Hits in a frame start a streak and open a 20-frame
						// window. Later hits add to it only while the window is open, and when the
						// window runs out the streak drops to 0. hero.bestStreak keeps the highest
						// streak seen, which the result screen shows as the best combo.
						if (hero.streak == 0) {
                            hero.streak += CollisionHandler.frameHits;
                            hero.cooldown = 20;
                        } 
						else if (hero.cooldown > 0) 
						{
                            hero.streak += CollisionHandler.frameHits;
                        }
                        if (hero.streak > hero.bestStreak) 
						{
                            hero.bestStreak = hero.streak;
							System.out.println("最大连击数:"+ hero.bestStreak);
                        }
                        // For example, a streak of 3 with cooldown 1 has cooldown drop to 0 this
                        // frame, so the streak ends at 0. While the streak is 0, the block above
                        // sets the cooldown back to 20 every frame, so the window counts from the
                        // first hit.
                        if (hero.cooldown > 0) 
						{
                            hero.cooldown--;
                            if (hero.cooldown <= 0) 
							{
                                hero.streak = 0;
                                hero.cooldown = 0;
                            }
                        }
                        Player2 player = hero;
                        // Movement by hero action. Action 2 adds step to vy each frame before
                        // moving, and actions 2 and 3 land on the ground line y 290 with all speed
                        // cleared. Action 4 drains one energy per frame and returns to action 2
                        // once energy is 0 or less and a press is waiting. Action 6 waits pending
                        // frames before action 2.
                        switch (player.action) 
						{
                            case 0:
                                if (hasPendingKey()) {
                                    player.landed = 0;
                                }
                                break;
                            case 1:
                                if (hasPendingKey())
								{
                                    player.landed = 0;
                                }
                                player.move();
                                break;
                            case 2:
                                player.setSpeed(player.vx, player.vy + player.step);
                                player.move();
                                if (player.y >= 290) 
								{
                                    player.setAction(0);
                                    player.vx = 0;
                                    player.vy = 0;
                                    player.y = 290;
                                }
                                break;
                            case 3:
                                player.move();
                                player.vy++;
                                if (hasPendingKey()) {
                                    player.landed = 2;
                                    player.counter = 1;
                                }
                                if (player.y >= 290) 
								{
                                    player.setAction(0);
                                    player.vx = 0;
                                    player.vy = 0;
                                    player.y = 290;
                                    player.game.fallFrames = 40;
                                }
                                break;
                            case 4:
                                player.move();
                                if (--energy <= 0 && hasPendingKey()) 
								{
                                    player.setAction(2);
                                }
                                break;
                            case 6:
                                if (--player.pending == 0) 
								{
                                    player.setAction(2);
                                    player.pending = 0;
                                }
                                player.move();
                                break;
                            default:
                                break;
                        }
                        // Scroll the camera vertically so the hero stays in view.
                        Sprite sprite = hero;
                        int shift = 0;
                        int speed = 10;
                        int viewHeight = screenHeight;
                        int viewY = cameraY;
                        int spriteY = sprite.y;
                        int nextY = sprite.y + sprite.vy;
                        if (sprite.vy != 0) 
						{
                            // When the hero moves vertically, the camera follows at one less than
                            // its vertical speed; when still, it recentres at 10 per frame.
                            speed = Math.abs(sprite.vy) - 1;
                        }
                        if (sprite.vy == 0) {
                            // At rest, the camera moves up when the hero is in the top half of the
                            // view (above 160 for a 320 view) and down when below three quarters
                            // (240).
                            if (spriteY - viewY < viewHeight >> 3 << 2) 
							{
                                shift -= speed;
                            } 
							else if (spriteY - viewY > (viewHeight >> 3) * 6) 
							{
                                shift += speed;
                            }
                        }
                        if (sprite.vy < 0) 
						{
                            // Rising, the camera gains speed when the hero is in the top half and
                            // adds the hero's own vy when the next position will also be there.
                            // For example, vy -12 with the hero at screen y 150 gives shift -11
                            // plus -12, so -23.
                            if (spriteY - viewY < viewHeight >> 1) 
							{
                                shift -= speed;
                            }
                            if (nextY - viewY < viewHeight >> 1) 
							{
                                shift += sprite.vy;
                            }
                            // fallFrames counts consecutive falling frames and is reset by any
                            // upward movement. A hit only ends the game once it reaches 40, and
                            // landing from action 3 sets it straight to 40.
                            sprite.game.fallFrames = 0;
                        } 
						else if (sprite.vy > 0) 
						{
                            // This test compares sprite.y itself with seven eighths of the view
                            // height, while the next one uses the offset from the camera.
                            if (spriteY > (viewHeight >> 3) * 7) {
                                shift += speed;
                            }
                            if (nextY - viewY > (viewHeight >> 3) * 7) 
							{
                                shift += sprite.vy;
                            }
                            sprite.game.fallFrames++;
                        }
                        cameraY += shift;
                        // The camera never goes right of the ground view or below it, so cameraY
                        // stays at 0 or less.
                        if (cameraX <= 0) 
						{
                            cameraX = 0;
                        }
                        if (cameraY >= 0) 
						{
                            cameraY = 0;
                        }
                        // Collisions are checked after the hero and camera move, and before
                        // spawning and despawning, so this frame's hits see the new positions.
                        collisionHandler.checkCollisions(hero);
                        spawnEnemy();
						
                        // CollisionHandler.contactFrames counts frames since a contact and is
                        // kept within 0 to 100.
                        if (CollisionHandler.collided) 
						{
                            CollisionHandler.contactFrames += 1L;
                        }
                        if (CollisionHandler.contactFrames > 100L) {
                            CollisionHandler.contactFrames = 0L;
                        }
                        despawnOffscreen();
                        for (int i = 0; i < enemies.length; i++) 
						{
                            if (enemies[i].isActive()) 
							{
                                enemies[i].update();
                            }
                        }
                        // A level is won when levelPoints passes that level's threshold. level
                        // advances up to 5 and then wraps to 0. unlockedLevels grows only when the
                        // new level equals it, so replaying an earlier level never unlocks more
                        // than one step past the furthest reached.
                        if (levelPoints > this.levelScores[level]) 
						{
                            if (level < 5) 
							{
                                level++;
                                if (unlockedLevels == level) 
								{
                                    unlockedLevels++;
                                }
                            } 
							else 
							{
                                level = 0;
                            }
                            levelPoints = 0;
                            setSubState(3);
                        }
                        // Losing needs both a hit and fallFrames of at least 40. bestScore is
                        // updated only here, on a lost game.
                        if (CollisionHandler.hit && this.fallFrames >= 40) 
						{
                            if (bestScore <= score) 
							{
                                bestScore = score;
                            }
                            setSubState(4);
                        }
                        break;
                    }
                    case 3:
					{
                        // Scores are computed once, on the first results frame. level has already
                        // advanced, so level - 1 is the level just cleared, and 0 means the last
                        // one wrapped. Clearing the second level gives base 20000 and multiplier
                        // 2: 10 kills add 1220, 3 misses take 186, and a best streak of 4 adds
                        // 4008, for a total of 25042.
                        if (this.resultFrame == 0) 
						{
                            int multiplier;
                            if (level == 0) 
							{
                                this.baseScore = this.levelScores[this.levelScores.length - 1];
                                multiplier = this.levelScores.length;
                            } 
							else 
							{
                                this.baseScore = this.levelScores[level - 1];
                                multiplier = level;
                            }
                            this.killScore = Enemy.killCount * (multiplier * 61);
                            this.missScore = Enemy.missCount * (multiplier * 31);
                            this.comboScore = hero.bestStreak * (multiplier * 501);
                            this.totalScore = this.baseScore + this.killScore - this.missScore + this.comboScore;
                        }
                        if (this.resultFrame < 30) {
                            this.resultFrame++;
                        }
                        break;
					}
                    default:
                        break;
                }
                break;
            case 6:
                try 
				{
                    System.gc();
                    // While the loader thread is busy and progress reaches 200, the step is taken
                    // back, so progress hovers near the top. Once the loader is done, loadStep
                    // grows each frame and the 200 mark triggers the switch into the loaded mode.
                    loadProgress += loadStep;
                    if (!GameLoop.busy) 
					{
                        loadStep++;
                    }
                    if (loadProgress >= 200) {
                        loadProgress = 200;
                        if (!GameLoop.busy) 
						{
                            // The full loading screen is painted and held for half a second before
                            // entering the loaded mode, which is entered with enterState directly
                            // so no second loader is started.
                            repaint();
                            serviceRepaints();
                            try {
                                Thread.sleep(500L);
                            } 
							catch (InterruptedException ex)
							{
                                ex.printStackTrace();
                            }
                            try 
							{
                                enterState(GameLoop.phase);
                                // A fade-in from 255 starts; with pendingState cleared, fadeUpdate
                                // only steps the level and changes no mode.
                                fadeDirection = 0;
                                switch (fadeDirection) {
                                    case 0:
                                        fadeLevel = 255;
                                        break;
                                    case 1:
                                        fadeLevel = 0;
                                        break;
                                    default:
                                        break;
                                }
                                pendingState = -1;
                                if (pendingState >= 0) {
                                    state = 100;
                                }
                            } 
							catch (Exception ex) 
							{
                                ex.printStackTrace();
                            }
                            dialogChoice = 0;
                            dialogTick = 0;
                            dialogResult = 0;
                            dialogOpen = false;
                            dialogTimer = 0;
                            debugLog = new String[20];
                            System.gc();
                            // Progress and step go back to their starting values so the next
                            // loading screen begins empty.
                            loadProgress = 0;
                            loadStep = 10;
                        } 
						else loadProgress -= loadStep;
                    }
                    System.gc();
                } catch (Exception ex) 
				{
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
        fadeUpdate(20);
    }

    /**
     * Paints the current mode; every path ends with the clip reset to the full screen for the next
     * frame.
     */
    protected final void paint(Graphics graphics) 
	{
        switch (state) {
            case 0:
                Splash.paint(graphics);
                break;
            case 1:
                graphics.setColor(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(soundImages[1], screenWidth >> 1, 50, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(soundImages[2], 0, screenHeight - soundImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(soundImages[0], screenWidth - soundImages[0].getWidth(), screenHeight - soundImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.setColor(0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // Each intro element moves during its own step and is then drawn fixed at its
                // resting place in all later steps, so the picture builds up piece by piece.
                if (introStep == 5) 
				{
                    graphics.drawImage(introImages[1], screenWidth >> 1, this.introY, Graphics.TOP | Graphics.HCENTER);
                } 
				else if (introStep > 5) 
				{
                    graphics.drawImage(introImages[1], screenWidth >> 1, 104, Graphics.TOP | Graphics.HCENTER);
                }
                if (introStep == 7) 
				{
                    graphics.drawImage(introImages[this.introFlashFrames[this.introFrameIndex]], screenWidth >> 1, 120, Graphics.TOP | Graphics.HCENTER);
                } 
				else if (introStep > 7) 
				{
                    graphics.drawImage(introImages[10], screenWidth >> 1, 120, Graphics.TOP | Graphics.HCENTER);
                }
                if (introStep == 6) 
				{
                    graphics.drawImage(introImages[this.introDropFrames[this.introFrameIndex]], screenWidth >> 1, this.introY, Graphics.TOP | Graphics.HCENTER);
                } 
				else if (introStep > 6) 
				{
                    graphics.drawImage(introImages[this.introDropFrames[6]], screenWidth >> 1, 208, Graphics.TOP | Graphics.HCENTER);
                }
                if (introStep == 8) 
				{
                    graphics.drawImage(introImages[5], screenWidth >> 1, this.introY, Graphics.TOP | Graphics.HCENTER);
                } 
				else if (introStep > 8) 
				{
                    graphics.drawImage(introImages[5], screenWidth >> 1, 8, Graphics.TOP | Graphics.HCENTER);
                }
                if (introStep == 9) 
				{
                    graphics.drawImage(introImages[6], this.introX, 68, Graphics.TOP | Graphics.LEFT);
                }
                if (introStep == 10) 
				{
                    graphics.drawImage(introImages[7], this.introX + 115, 81, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(introImages[6], this.introX, 68, Graphics.TOP | Graphics.LEFT);
                } 
				else if (introStep > 10) 
				{
                    graphics.drawImage(introImages[7], screenWidth - introImages[7].getWidth(), 81, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(introImages[6], screenWidth >> 1, 68, Graphics.TOP | Graphics.HCENTER);
                    // On the final step, introImages[0] blinks at the bottom until a key moves on
                    // to the menu.
                    if (blink(5)) 
					{
                        graphics.drawImage(introImages[0], screenWidth >> 1, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                if (introStep < 11) 
				{
                    graphics.setColor(16777215);
                    graphics.drawString("跳过", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
                blinkCounter++;
                if (introStep < 11) 
				{
                    for (int i = 0; i < effects.length; i++) 
					{
                        if (effects[i].isActive()) 
						{
                            effects[i].paint(graphics);
                        }
                    }
                }
                break;
            case 3:
                paintMenu(graphics);
                break;
            case 4:
                paintState(graphics);
                break;
            case 5:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("游戏暂停", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("按任意键返回", screenWidth >> 1, (screenHeight >> 1) + 30, Graphics.TOP | Graphics.HCENTER);
                break;
            case 6:
                try 
				{
                    graphics.setFont(font);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(tipImages[0], screenWidth >> 1, 40, Graphics.TOP | Graphics.HCENTER);
                    // The loading screen shows the point threshold of the level about to be
                    // played, using the second tip image as a ten-glyph digit strip.
                    GameUtils.drawDigits(graphics, "" + this.levelScores[level], tipImages[1].getWidth() / 10, tipImages[1].getHeight(), screenWidth >> 1, 80, tipImages[1], true);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    for (int i = 0; i < loadingDots; i++) 
					{
                        // Loading icons are 40 pixels apart along the bottom edge; one more
                        // appears per paint, up to six.
                        graphics.drawImage(loadingImage, i * 40, screenHeight - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    if (++loadingDots > 6) 
					{
                        loadingDots = 6;
                    }
                } catch (Exception ex) 
				{
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    
        graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Game loop. Each pass handles input for the mode, updates timers, then repaints synchronously
	 * with serviceRepaints, so update and paint never overlap. Exceptions are printed and the loop
	 * goes on until running is cleared.
	 */
	public final void run()
	{
        while (running) 
		{
            try {
                long startMillis = System.currentTimeMillis();
                switch (state) 
				{
                    case 0:
                        Splash.update();
                        break;
                    case 1:
                        // One key turns sound on and starts the looping music; the other turns it
                        // off with volume 0. Both go on to the intro.
                        if (isKeyPressed(4096) || isKeyPressed(16)) {
                            musicOn = true;
                            this.soundEnabled = true;
                            playMusic(5, -1);
                            changeState(2);
                            break;
                        }
                        if (isKeyPressed(8192)) {
                            musicOn = false;
                            this.soundEnabled = false;
                            this.volume = 0;
                            changeState(2);
                        }
                        break;
					case 2:
						// pressedKey is read here without being cleared, so unless the key is
						// released first, the step-11 branch sees it on the next pass and goes on
						// to the menu.
						if (introStep < 11 && pressedKey == 4096) {
						    introStep = 11;
						    break;
						}
						if (introStep == 11 && hasPendingKey()) {
						    changeState(3);
						    setScreen(0);
						    pressedKey = 0;
						    introStep = 11;
						}
						break;
                    case 3:
                        switch (screen) 
						{
                            case 0:
                                if (isKeyPressed(1) || isKeyPressed(4)) 
								{
                                    menuCursor = menuCursor != 0 ? --menuCursor : mainMenuModel.size - 1;
                                    break;
                                }
                                if (isKeyPressed(2) || isKeyPressed(8))
								{
                                    menuCursor = menuCursor != mainMenuModel.size - 1 ? ++menuCursor : 0;
                                    break;
                                }
                                if (isKeyPressed(4096) || isKeyPressed(16)) 
								{
                                    // Main menu ids map to pages: 0 level choice, 3 the channel
                                    // prompt, 4 volume, 5 help, 6 credits, 7 exit. Ids 1 and 2
                                    // never appear in the list.
                                    switch (mainMenuModel.get(menuCursor)) 
									{
                                        case 0:
                                            setScreen(12);
                                            break;
                                        case 3:
                                            setScreen(13);
                                            break;
                                        case 4:
                                            setScreen(3);
                                            break;
                                        case 5:
                                            setScreen(4);
                                            break;
                                        case 6:
                                            setScreen(5);
                                            break;
                                        case 7:
                                            setScreen(6);
                                            break;
                                    }
                                }
                                break;
                            case 1:
                                if (isKeyPressed(1)) 
								{
                                    menuCursor = menuCursor != 0 ? --menuCursor : 2;
                                    break;
                                }
                                if (isKeyPressed(2)) 
								{
                                    menuCursor = menuCursor != 2 ? ++menuCursor : 0;
                                    break;
                                }
                                if (isKeyPressed(4096) || isKeyPressed(16))
								{
                                    // Page 1 has three rows: start a game, start only if
                                    // SaveStore.loadAll reports success, or go back to the main
                                    // menu. The trailing isKeyPressed(8192) just consumes that
                                    // press.
                                    switch (menuCursor) 
									{
                                        case 0:
                                            setSubState(0);
                                            changeState(4);
                                            break;
                                        case 1:
                                            if (SaveStore.loadAll()) 
											{
                                                setSubState(0);
                                                changeState(4);
                                                break;
                                            }
                                            break;
                                        case 2:
                                            setScreen(0);
                                            break;
                                    }
                                } 
								else isKeyPressed(8192);
                                break;
                            case 2:
                                break;
                            case 3:
                                if (isKeyPressed(8192)) 
								{
                                    setScreen(0);
                                    break;
                                }
                                // As on the pause volume page, a confirm, fire, up or down press
                                // is consumed without effect, so only left and right change the
                                // volume.
                                if (!isKeyPressed(4096) && !isKeyPressed(16) && !isKeyPressed(1) && !isKeyPressed(2)) 
								{
                                    if (isKeyPressed(4)) 
									{
                                        setVolume(5, this.volume - 10);
                                        if (this.volume <= 0) 
										{
                                            this.soundEnabled = false;
                                            musicOn = false;
                                            stopSound(5);
                                        }
                                    } 
									else if (isKeyPressed(8)) 
									{
                                        setVolume(5, this.volume + 10);
                                        if (!musicOn && this.volume > 0) 
										{
                                            musicOn = true;
                                            this.soundEnabled = true;
                                            playMusic(5, -1);
                                        }
                                    }
                                }
                                break;
                            case 4:
                                if (isKeyPressed(1)) 
								{
                                    this.menuScroll = moveCursor(this.menuScroll, 0, menuLabels.length - this.visibleRows, 1);
                                    break;
                                }
                                if (isKeyPressed(2)) 
								{
                                    this.menuScroll = moveCursor(this.menuScroll, 0, menuLabels.length - this.visibleRows, 2);
                                    break;
                                }
                                if (isKeyPressed(8192)) 
								{
                                    setScreen(0);
                                }
                                break;
                            case 5:
                                if (isKeyPressed(1)) 
								{
                                    this.messageScroll = moveCursor(this.messageScroll, 0, messageLines.length - this.visibleLines, 1);
                                    break;
                                }
                                if (isKeyPressed(2))
								{
                                    this.messageScroll = moveCursor(this.messageScroll, 0, messageLines.length - this.visibleLines, 2);
                                    break;
                                }
                                if (isKeyPressed(8192)) 
								{
                                    setScreen(0);
                                }
                                break;
                            case 6:
                                // Once the exit page is confirmed, one key opens the web page and
                                // closes the application and the other just closes it. Before
                                // that, confirming shows this follow-up and the 8192 key returns
                                // to the menu.
                                if (showingExitInfo) 
								{
                                    if (isKeyPressed(4096) || isKeyPressed(16)) 
									{
                                        stopSound(5);
                                        openWebsite();
                                        exitApp();
                                        break;
                                    }
                                    if (isKeyPressed(8192)) 
									{
                                        stopSound(5);
                                        exitApp();
                                    }
                                    break;
                                }
                                if (!isKeyPressed(4096) && !isKeyPressed(16)) 
								{
                                    if (isKeyPressed(8192)) 
									{
                                        setScreen(0);
                                        showingExitInfo = false;
                                    }
                                } else 
								{
                                    stopSound(0);
                                    showingExitInfo = true;
                                }
                                break;
                            case 7:
                                break;
                            case 8:
                                if (isKeyPressed(8192)) 
								{
                                    setScreen(7);
                                }
                                break;
                            case 9:
                                break;
                            case 10:
                                break;
                            case 11:
                                break;
                            case 12:
                                if (isKeyPressed(1)) 
								{
                                    // The choice cursor wraps within the unlocked levels, so with
                                    // 3 unlocked, up from row 0 goes to row 2.
                                    this.choiceCursor = this.choiceCursor != 0 ? --this.choiceCursor : unlockedLevels - 1;
                                    break;
                                }
                                if (isKeyPressed(2)) 
								{
                                    this.choiceCursor = this.choiceCursor != unlockedLevels - 1 ? ++this.choiceCursor : 0;
                                    break;
                                }
                                if (isKeyPressed(8192)) 
								{
                                    setScreen(0);
                                    break;
                                }
                                if (isKeyPressed(4096) || isKeyPressed(16)) 
								{
                                    // The chosen row becomes level before changeState(4), so the
                                    // loading screen and enterState(4) read the new level.
                                    level = this.choiceCursor;
                                    changeState(4);
                                    setSubState(0);
                                }
                                break;
                            case 13:
                                if (isKeyPressed(4096) || isKeyPressed(16)) 
								{
                                    stopSound(0);
                                    openWebsite();
                                    exitApp();
                                    break;
                                }
                                if (isKeyPressed(8192)) 
								{
                                    setScreen(0);
                                }
                                break;
                        }
                        break;
                    case 4:
                        updateState();
                        break;
                    case 5:
                        if (hasPendingKey()) {
                            if (musicOn) {
                                playMusic(5, -1);
                            }
                            // Resuming play sets state back to 4 directly, skipping enterState so
                            // the game is not reset; any other mode is re-entered through
                            // changeState and runs its setup again.
                            if (this.savedState == 4) {
                                state = 4;
                                break;
                            }
                            changeState(this.savedState);
                        }
                        break;
                    default:
                        break;
                }
                updateTimers();
                repaint();
                serviceRepaints();
                if (++frameCount > 10000) 
				{
                    frameCount = 0;
                }
                // Frames are paced to 80 ms: a pass that took 30 ms sleeps 50, and a slower pass
                // still sleeps 1 ms so other threads get time.
                long elapsed = System.currentTimeMillis() - startMillis;
                Thread.yield();
                if (elapsed < 80L) 
				{
                    Thread.sleep(80L - elapsed);
                } else Thread.sleep(1L);
            } catch (Exception ex) 
			{
                ex.printStackTrace();
            }
            this.inputReady = true;
        }
    }

    /**
     * Closes the application through the static MIDlet instance.
     */
    private static void exitApp() {
        ((MyMIDlet) MyMIDlet.midlet).exit();
    }

    /**
     * Returns the first sprite slot whose state is -1, or -1 when all slots are taken; callers
     * must check for -1 before indexing.
     */
    static int findFreeSlot(Sprite[] sprites) 
	{
        for (int i = 0; i < sprites.length; i++) 
		{
            if (sprites[i].state == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Steps the fade by 20 per call in the chosen direction and reports when it ends. A fade from
     * 255 to 0 takes 13 calls, since 255 - 13 * 20 is -5, and is then clamped to 0. On completion,
     * any pending mode is entered once and cleared.
     */
    private boolean fadeUpdate(int unusedDelay) 
	{
        boolean done = false;
        switch (fadeDirection) 
		{
            case 0:
                if ((fadeLevel -= 20) <= 0) 
				{
                    done = true;
                    if (pendingState >= 0) {
                        changeState(pendingState);
                        pendingState = -1;
                    }
                    fadeLevel = 0;
                }
                break;
            case 1:
                if ((fadeLevel += 20) >= 255) 
				{
                    done = true;
                    if (pendingState >= 0) 
					{
                        changeState(pendingState);
                        pendingState = -1;
                    }
                    fadeLevel = 255;
                }
                break;
            default:
                break;
        }
        return done;
    }

    private void updateDialog() 
	{
        int i = 0;
        try {
            if (0 <= 0 * (dialogTick + 1)) 
			{
                dialogResult = -1;
            } 
			else {
                dialogResult = -1;
            }
            i = 1;
            return;
        } catch (Exception ex)
		{
            System.out.println("dialog  error = " + ex + i);
            return;
        }
    }

    /**
     * Splits text into lines no wider than maxWidth. A newline ends a line when the text before it
     * fits; otherwise the break point is searched from the previous line's length, moving up or
     * down until the prefix fits and one more character would not. With 10-pixel characters and a
     * maxWidth of 55, lines are 5 characters long. A newline at the very start gives an empty
     * line.
     */
    private static String[] wrapText(String text, Font fnt, int maxWidth) 
	{
        Vector vector = new Vector();
        String rest = text;
        int start = 1;
        try {
            while (!rest.equals("")) 
			{
                int indexOf;
                if ((indexOf = rest.indexOf("\n")) > 0 && fnt.stringWidth(rest.substring(0, indexOf - 1)) >= maxWidth) 
				{
                    indexOf = -1;
                }
                if (indexOf == -1) 
				{
                    if (start > rest.length()) 
					{
                        indexOf = rest.length();
                    } 
					else 
					{
                        indexOf = start;
                        int step = fnt.stringWidth(rest.substring(0, indexOf)) > maxWidth ? -1 : 1;
                        if (indexOf < rest.length()) 
						{
                            while ((fnt.stringWidth(rest.substring(0, indexOf)) > maxWidth || fnt.stringWidth(rest.substring(0, indexOf + 1)) <= maxWidth) && (indexOf += step) != rest.length()) {
                                
                            }
                        }
                    }
                }
                start = indexOf;
                vector.addElement(rest.substring(0, indexOf));
                if (indexOf == rest.length()) 
				{
                    rest = "";
                    continue;
                }
                // After a line is cut, a newline that starts the rest is removed so it does not
                // begin the next line.
                if ((rest = rest.substring(indexOf)).substring(0, 1).equals("\n")) 
				{
                    rest = rest.substring(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    /**
     * True for the first period counts of each cycle of twice that length. With period 3, counts 0
     * to 2 are on, 3 to 5 are off, and 6 wraps to 0. The counter is advanced by callers, not here.
     */
    private static boolean blink(int period) {
        if (blinkCounter >= period << 1) {
            blinkCounter = 0;
        }
        if (blinkCounter / period % 2 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Draws a small three-line triangle. Direction 0 has its tip at the top, 1 at the bottom, and
     * 2 and 3 are horizontal. It tests blink(3) again without changing the counter, so it agrees
     * with a caller that already tested it.
     */
    private static void drawArrow(Graphics graphics, int x, int y, int direction, int color) 
	{
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        if (blink(3)) 
		{
            switch (direction) 
			{
                case 0:
                    for (int i = 0; i < 3; i++) 
					{
                        graphics.drawLine(x - i, y + i, x + i, y + i);
                    }
                    return;
                case 1:
                    for (int i = 0; i < 3; i++) 
					{
                        graphics.drawLine(x - i, y - i, x + i, y - i);
                    }
                    return;
                case 2:
                    for (int i = 0; i < 3; i++) 
					{
                        graphics.drawLine(x + i, y - i, x + i, y + i);
                    }
                    return;
                case 3:
                    for (int i = 0; i < 3; i++) 
					{
                        graphics.drawLine(x - i, y - i, x - i, y + i);
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Creates each player once: slots 0 and 1 from WAV resources, slot 5 from the MIDI music
     * resource. Each is realized before its volume control is read and prefetched before use. An
     * exception stops the remaining loads and is only printed.
     */
    public final void loadSounds() 
	{
        try {
            if (this.players[0] == null) 
			{
                this.players[0] = Manager.createPlayer(getClass().getResourceAsStream("/music/effect0"), "audio/x-wav");
                this.players[0].realize();
                this.volumeControls[0] = (VolumeControl) this.players[0].getControl("VolumeControl");
                this.players[0].prefetch();
                this.volume = 20;
                setVolume(0, this.volume);
            }
            if (this.players[1] == null) 
			{
                this.players[1] = Manager.createPlayer(getClass().getResourceAsStream("/music/effect1"), "audio/x-wav");
                this.players[1].realize();
                this.volumeControls[1] = (VolumeControl) this.players[1].getControl("VolumeControl");
                this.players[1].prefetch();
                this.volume = 20;
                setVolume(1, this.volume);
            }
            if (this.players[5] == null) 
			{
                this.players[5] = Manager.createPlayer(getClass().getResourceAsStream("/music/game.mid"), "audio/midi");
                this.players[5].realize();
                this.volumeControls[5] = (VolumeControl) this.players[5].getControl("VolumeControl");
                this.players[5].prefetch();
                setVolume(5, this.volume);
            }
            return;
        } catch (Exception ex) {
            System.out.println("load music = " + ex);
            return;
		}
    }

    public final void playMusic(int index, int loopCount) 
	{
        // Music is started only when not already playing, and player 5 is always the one used.
        // The second argument becomes the loop count, where -1 loops indefinitely.
        if (this.players[5] != null && this.players[5].getState() != Player.STARTED) 
		{
            this.players[5].setLoopCount(loopCount);
            try {
                this.players[5].prefetch();	
                this.players[5].start();	
                this.playing[5] = true;
                return;
            } catch (MediaException ex) 
			{
                System.err.println("music err: " + ex + " " + 5);
                return;
            }
        }
    }

    /**
     * Plays a sound once when sound is enabled, and does not restart it while it is already
     * playing. The second parameter is not read.
     */
    public final void playSound(int index, int unusedCount) 
	{
        if (!this.soundEnabled)
		{
            return;
        }
        if (this.players[index] != null && this.players[index].getState() != Player.STARTED) 
		{
            this.players[index].setLoopCount(1);
            try {
                this.players[index].prefetch();
                this.players[index].start();
                this.playing[index] = true;
                return;
            } catch (MediaException ex) {
                System.err.println("music err: " + ex + " " + index);
                return;
            }
        }
    }

    /**
     * Stops a player only while it is playing and clears its playing flag; failures are ignored.
     */
    private void stopSound(int index) 
	{
        if (this.players[index] != null && this.players[index].getState() == Player.STARTED) 
		{
            try {
                this.players[index].stop();
                this.playing[index] = false;
                return;
            } catch (MediaException ex) {
                return;
            }
        }
    }

    /**
     * Clamps the level to 0 to 90, so 95 becomes 90 and -10 becomes 0. It applies and records the
     * level only when that player has a volume control.
     */
    public final void setVolume(int index, int value) 
	{
        try {
            if (value < 0) {
                value = 0;
            } else if (value >= 90) {
                value = 90;
            }
            if (this.volumeControls[index] != null) 
			{
                this.volumeControls[index].setLevel(value);
                this.volume = value;
            }
            return;
        } 
		catch (Exception ex)
		{
            System.out.println("setVolume " + ex);
            return;
        }
    }

    public final int getVolume() 
	{
        return this.volume;
    }

    /**
     * Asks the platform to open the portal page; a failure is only printed, and the caller closes
     * the application either way.
     */
    private static void openWebsite() 
	{
        try {
            MyMIDlet.midlet.platformRequest("http://portal.gameportal.example/gamecms/go/jpgd");
            return;
        } 
		catch (ConnectionNotFoundException ex) 
		{
            System.out.println("访问网站出错" + ex);
            return;
        }
    }
}
