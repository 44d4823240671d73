/*
 * Runs the whole game as one full-screen MIDP canvas. A thread in run repaints about every 66 ms,
 * and paint dispatches on the static state number to routines that both draw and update the
 * splash, menus, level loading, gameplay, scripted cutscenes, dialogue and results screens. Nearly
 * all data is static and shared with the Actor and Sprite classes: the camera, the actor pool, the
 * tile layers, the text tables, the input masks and a 512-byte save buffer mirrored to a record
 * store. Assets come from packed resources read by entry index through openResource, seekResource
 * and readResourceBytes, which keep a single open stream, so each load must open, read and close
 * in turn. Key events collect in pending masks that advanceInputFrame publishes after each paint,
 * so isPressed reports a press during one paint; setState is the usual way to change screens.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * run holds the frame loop, while paint, the key handlers and hideNotify/showNotify are platform
 * callbacks. Both sides read and write the same static fields below without any locking.
 */
final class GameScreen extends Canvas implements Runnable {
    /**
     * Bitmap font sprite used for every text call. loadStartAssets reads it from entry 0 of pack
     * "/1" during initGame, before any screen draws text.
     */
    static Sprite font;
    /**
     * Bottom-layer tile set for the current level, loaded from pack "/13" at the entry given by
     * tileSpriteIds. drawBottomTile reads its prebuilt images for the active palette.
     */
    private static Sprite stageSprite;
    /**
     * Top-layer tile set. It stays unloaded on level type 5, where redrawTiles also skips the top
     * layer.
     */
    private static Sprite overlaySprite;
    /**
     * Sprites indexed by their entry number in pack "/2". Entries 14, 15 and 44 are loaded at the
     * splash and survive unloadLevel for the menus; the others are loaded per level by
     * loadStageStep.
     */
    public static Sprite[] sprites;
    /**
     * Full-screen background and title logo for the title screen and the top menus. Both are set
     * to null whenever a level is about to load, so their memory is free for level assets.
     */
    private static Image backgroundImage;
    private static Image titleImage;
    /**
     * Seeded from the clock in the constructor; randomRange draws from it.
     */
    private static Random random;
    /**
     * Graphics of the paint call in progress. The static draw helpers use it, and paint clears it
     * after dispatch, so those helpers only work when reached from paint.
     */
    private static Graphics graphics;
    /**
     * Language index that picks the wording of the portrait-mode warning; entering the store sets
     * it back to 0.
     */
    public static int language = 0;
    /**
     * True while the last paint found the screen taller than wide, so hideNotify and showNotify
     * run once per orientation change rather than every frame.
     */
    public static boolean wasPortrait = false;
    /**
     * Time of the last paint, which paint compares against the clock to spot stalls of 1.5 s or
     * more.
     */
    public static long lastPaintTime;
    /**
     * Number of the current screen dispatched by paint; 11 ends the run loop and destroys the
     * MIDlet.
     */
    public static int state;
    /**
     * State before the last setState; the help screen returns to it, and setState reads it to send
     * a resumed game back to the sigil animation.
     */
    public static int previousState;
    /**
     * Paints since the last setState. Screens use it as their timeline for loading steps, reveal
     * delays and blinking; showNotify or a key press may reset it.
     */
    public static int stateFrame;
    /**
     * Start of the current loop iteration and its length so far; run pads every iteration to at
     * least 66 ms and adds the elapsed time to the play-time stat.
     */
    public static long frameStartTime;
    public static long frameDuration;
    public static boolean paused;
    /**
     * Top-left corner of the 320x195 playfield view in map pixels; updateCamera eases it toward
     * targetCameraX and targetCameraY.
     */
    public static int cameraX;
    public static int cameraY;
    public static int targetCameraX;
    public static int targetCameraY;
    /**
     * Last per-frame camera step: half the remaining distance, capped by clampStep.
     */
    public static int cameraVelX;
    public static int cameraVelY;
    /**
     * One-shot target overrides: a non-zero value replaces the computed target once and is then
     * cleared.
     */
    public static int cameraSnapX;
    public static int cameraSnapY;
    /**
     * Extra limits on the view. Each one is ignored while it is zero and none of them apply during
     * cutscenes.
     */
    public static int cameraMinX;
    public static int cameraMaxX;
    public static int cameraMinY;
    public static int cameraMaxY;
    /**
     * Cap for the horizontal camera step: 9 while the focus stands still, rising by one for each
     * frame of horizontal movement up to 18.
     */
    public static int holdCounter;
    /**
     * Focus fixedX seen in the previous updateCamera call, used to tell whether the focus moved.
     */
    public static int lastFocusX;
    /**
     * Set while a cutscene runs, so updateCamera stops computing targets and the script moves the
     * camera itself.
     */
    public static boolean cameraLocked;
    /**
     * View rectangle as left, top, right and bottom in map pixels, rebuilt at the end of every
     * updateCamera.
     */
    public static int[] cameraBounds = new int[4];
    /**
     * Bit flags for updateCamera. Follow is the normal per-frame call, instant snaps onto the
     * player and drops triggers, and no-delay lets the camera move even while the focus has no
     * horizontal velocity.
     */
    public static int flagFollow = 1;
    public static int flagInstant = 2;
    public static int flagNoDelay = 4;
    /**
     * Keeps holdCounter at its maximum of 18, so the camera catches up at full speed.
     */
    public static boolean cameraSticky = false;
    /**
     * Actor the camera tracks; an instant update resets it to the player.
     */
    public static Actor cameraFocus;
    /**
     * Trigger actor whose targetIndex picks the camera constraint. 0 and 2 use altBounds offsets,
     * while 1 clamps the view to its bounds and walls the area off in the tile grid.
     */
    public static Actor activeTrigger;
    /**
     * Undo log for tile edits, stored as pairs of old value then grid index; 500 ints hold 250
     * edits.
     */
    static int[] undoStack = new int[500];
    /**
     * Index of the last used undo slot, -1 when the log is empty.
     */
    static int undoTop = -1;
    /**
     * Remaining frames of vertical camera shake; the offset shrinks by one pixel per frame and
     * flips sign each frame.
     */
    static int shakeFrames;
    /**
     * True while the yes/no dialog is over a menu. Then only the two soft-key masks are handled
     * and the cursor does not move.
     */
    private static boolean inSubMenu;
    /**
     * Logo or intro picture loaded on demand and set to null when its screen ends.
     */
    private static Image splashImage;
    private static Sprite tempSprite;
    /**
     * Difficulty whose scores the high-score screen shows, cycling through 0 to 2.
     */
    private static int selectedDifficulty = 0;
    /**
     * Type of each level 0 to 8. Type 5 levels have no top tile layer and run
     * updateRegionTriggers; type 3 lets drawMap use rows above the map.
     */
    static final int[] levelTypes = {0, 0, 0, 1, 1, 5, 5, 5, 5};
    static final int[] levelIndexTable = {0, 3, 4, 5, 6, 8, 9, 14, -1, -1, -1, -1, 21, 22, 23, 26, 27, 28, 35, 37, 38,
            43, -1, -1, 55, 57, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Level being played or loaded, 0 to 8. It indexes levelTypes, the score slots and the
     * per-level text table 2 + levelIndex.
     */
    public static int levelIndex;
    /**
     * Number of levels offered in the level list: the highest level reached plus one, or all 9 in
     * cheat mode.
     */
    public static int unlockedLevels;
    /**
     * True for states that draw gameplay with something on top (12, 13, 16, 17, 21, 28); setState
     * recomputes it on every switch.
     */
    public static boolean overlayActive;
    /**
     * Up to 10 rectangles, each with a fifth element that updateRegionTriggers sets to 1 while the
     * player is inside.
     */
    public static int[][] regions;
    public static int regionCount;
    /**
     * Per-level counters read by the results screen. Slot 2 holds play time in milliseconds and
     * slot 1 is bumped on each resume from a saved state; clearStats zeroes all five when a level
     * starts.
     */
    public static int[] stats = new int[5];
    /**
     * Scoring tables for the results screen, each indexed by difficulty 0 to 2: a base award, a
     * per-unit award for stats[0] and for collected pieces, and time bonuses for finishing in
     * under 3, 5 and 10 minutes.
     */
    private static final int[] scoreBase = {200, 300, 500};
    private static final int[] scorePerUnit = {50, 100, 150};
    private static final int[] timeBonusFast = {150, 200, 300};
    private static final int[] timeBonusMid = {100, 150, 200};
    private static final int[] timeBonusSlow = {50, 100, 150};
    /**
     * Ability granted for each finished level. applyLevelFlags adds entries 0 to level-1, so
     * starting level 5 grants the values at indices 0 to 4.
     */
    static final int[] unlockSlots = {0, 0, 2, 0, 4, 1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Menu highlight helpers on sprite 15. Element 0 is the animated marker drawn beside the
     * selected entry; element 1 only lends its sprite for animation 41.
     */
    private static Actor[] hudActors = new Actor[2];
    /**
     * Chosen difficulty 0 to 2. It indexes the score tables, the saved score block and Actor's
     * per-difficulty tables.
     */
    public static int difficulty = 0;
    /**
     * Row of menuItems shown by drawMainMenu; 4 is the level list, 8 the difficulty choice and 3
     * the pause menu.
     */
    private static int menuKind = 0;
    public static int menuCursor;
    /**
     * Each row lists text-table-0 ids, and each id is both the label and the action
     * handleMenuInput runs. Rows 0 to 2 and 9 are title menus for a save with no progress, and
     * rows 5 to 7 and 10 add id 2 to continue. Ids 45 to 47 are the store entry for store variants
     * 0 to 2.
     */
    private static int[][] menuItems = {{1, 3, 45, 23, 5, 6, 7, 8}, {1, 3, 46, 23, 5, 6, 7, 8},
            {1, 3, 47, 23, 5, 6, 7, 8}, {11, 12, 23, 6, 0, 8}, {10}, {1, 2, 3, 45, 23, 5, 6, 7, 8},
            {1, 2, 3, 46, 23, 5, 6, 7, 8}, {1, 2, 3, 47, 23, 5, 6, 7, 8}, {49, 50, 51}, {1, 3, 23, 5, 6, 7, 8},
            {1, 2, 3, 23, 5, 6, 7, 8}};
    /**
     * Eight-deep stack of state, menu row and cursor used by pushMenuState and popMenuState. There
     * is no bounds check, so nesting must stay within eight levels.
     */
    private static int[] savedStates = new int[8];
    private static int[] savedMenuKinds = new int[8];
    private static int[] savedCursors = new int[8];
    private static int menuStackTop = -1;
    /**
     * Height of the black bars at top and bottom. drawTransitionBars moves transitionPos toward
     * transitionTarget by 20 px per frame; 111 covers the 222-px screen and 27 leaves a letterbox
     * the height of the HUD strip.
     */
    public static int transitionTarget;
    public static int transitionPos;
    /**
     * HUD actor drawing the health frame. Its state encodes the capacity (12, 13, 14 for 60, 80
     * and 100) or a growth animation (27, 28).
     */
    public static Actor meterActor;
    /**
     * Health capacity and bar length in pixels. The saved copies are what a level starts with, and
     * they change only when a level is completed or a new game begins.
     */
    public static byte healthCapacity = 60;
    public static byte healthBarLength = 60;
    public static byte savedHealthCapacity = 60;
    public static byte savedHealthBarLength = 60;
    public static int combatAlert;
    /**
     * Text shown in a bottom box by drawToast while toastTimer is non-zero; a negative timer keeps
     * it up until the message is cleared.
     */
    public static String toastMessage;
    public static int toastTimer;
    /**
     * Forces drawHud to repaint the 27-px HUD strip on the next frame; otherwise the strip is left
     * as earlier frames drew it.
     */
    public static boolean redrawNeeded;
    /**
     * Overlay actors for the ability selector (state 16) and the sigil animation (state 17),
     * recreated by createMeterActor.
     */
    public static Actor selectorActor;
    public static Actor arrowActor;
    /**
     * Pieces collected toward the next health upgrade, 0 to 3; the fourth resets the count to 0.
     * sigilBaseline is the value at level start, restored on a restart.
     */
    public static int sigilCount;
    public static int sigilBaseline;
    /**
     * HUD actor for the boss gauge, created lazily. bossBarHeight and bossBarMax are 64 and 280
     * before its growth animation and 80 and 350 after it.
     */
    public static Actor bossActor;
    static int bossBarHeight;
    static int bossBarMax = 280;
    /**
     * Two entries per level in pack "/13": the bottom-layer tile sprite, then the top-layer one.
     * The value is -1 where the level is type 5 and has no top layer.
     */
    static byte[] tileSpriteIds = {0, 3, 0, 3, 0, 3, 1, 4, 1, 4, 2, -1, 2, -1, 2, -1, 2, -1};
    /**
     * Palette for each of those tile sprites, in the same layout.
     */
    static byte[] tilePalettes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Off-screen buffer of 336x224 pixels, 21x14 tiles: the most columns and rows a 320x195 view
     * can touch when it is not tile-aligned.
     */
    private static Image offscreenImage;
    private static Graphics offscreenGraphics;
    /**
     * True when the whole visible area must be redrawn into the buffer. dirtyLeft..dirtyBottom
     * hold the tile rectangle the buffer currently contains.
     */
    private static boolean mapDirty;
    private static int dirtyLeft;
    private static int dirtyTop;
    private static int dirtyRight;
    private static int dirtyBottom;
    /**
     * Player actor, taken from the first kind-0 record of the level data; loadLevel keeps one that
     * already exists.
     */
    public static Actor playerActor;
    public static Actor reserveActor;
    public static Actor projectileActor;
    public static Actor partnerActor;
    /**
     * Actor pool. actorCount is the highest slot used; removed actors leave null slots whose
     * indices go on the freeSlots stack for reuse.
     */
    public static int maxActors = 300;
    public static Actor[] actors = new Actor[maxActors];
    public static int actorCount;
    public static Actor[] drawList = new Actor[maxActors];
    public static int drawCount;
    public static int[] freeSlots = new int[maxActors];
    public static int freeSlotCount = 0;
    /**
     * Actors spawned by cutscene tracks of type 3. They are drawn only while a cutscene runs and
     * are dropped when an animation stops.
     */
    public static int maxSpecialActors = 10;
    public static Actor[] specialActors = new Actor[maxSpecialActors];
    public static int specialCount;
    /**
     * 14 bytes per level record: state, animation frame, x and y as shorts, entered and flags as
     * ints, all little-endian.
     */
    public static byte[] savedActorData = new byte[maxActors * 14];
    /**
     * Per-record marker that removeActor sets to -99 and that loadLevel clears when a record is
     * restored.
     */
    public static byte[] actorSaveFlags = new byte[maxActors];
    /**
     * Entry 0 of the level pack: records of one length byte followed by that many little-endian
     * shorts; the first short is the record type.
     */
    private static byte[] levelData;
    /**
     * Pack names for levels 0 to 8. tileResourceNames holds the same strings, so each level's tile
     * layers and its records come from one pack.
     */
    private static String[] levelResourceNames = {"/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10", "/11"};
    /**
     * Marks filled by scanLevelData recording which sprite slots, frame sets, tile sets and
     * special sets the level uses, so loadStageStep loads only those.
     */
    private static int[] usedBlockTypes = new int[45];
    private static int[] usedFrameSlots = new int[10];
    private static int[] usedTileSlots = new int[9];
    private static int[] usedSpecialSlots = new int[3];
    /**
     * Size in tiles of the last block read by readTileBlock; after loadTileMap it holds the grid
     * and bottom-layer size.
     */
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Map size in pixels, 16 per tile, used to clamp the camera.
     */
    private static int mapPixelWidth;
    private static int mapPixelHeight;
    /**
     * Bottom layer: one tile id per cell (255 means empty) and two flip bits per cell, packed four
     * cells to a byte.
     */
    private static byte[] bottomTileIds;
    private static byte[] bottomTileFlags;
    /**
     * Collision grid read by getTile and edited through setTile and setTileWithUndo; cells holding
     * -1 become 0 on load.
     */
    private static byte[] tileGrid;
    /**
     * Top layer in the same format as the bottom layer, from entries 8 to 10 of the level pack.
     */
    private static byte[] topTileIds;
    private static byte[] topTileFlags;
    /**
     * Row width and height of the tile layers, used for indexing and for the column and row clamps
     * in drawMap.
     */
    private static int mapTileWidth;
    private static int mapTileHeight;
    private static final String[] tileResourceNames = {"/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10", "/11"};
    /**
     * 256 entries for a full turn, loaded from pack "/14".
     */
    static int[] sineTable;
    /**
     * Eleven string tables from pack "/12". Tables 0 and 1 are loaded at the splash and kept;
     * table 2 + level is loaded per level and dropped by unloadLevel.
     */
    private static String[][] textTables = new String[11][];
    /**
     * State of the single open resource pack: its path, stream, bytes consumed, total entries,
     * chunk layout, current chunk and that chunk's offset table.
     */
    private static String currentResourcePath;
    private static InputStream resourceStream;
    private static int streamPosition;
    private static short resourceTotalSize;
    private static int[] resourceOffsets;
    private static short resourceChunkCount;
    private static short[] resourceChunkStarts;
    private static int resourceChunkIndex;
    /**
     * 256-byte scratch buffer used when skipping forward through the stream.
     */
    private static byte[] skipBuffer;
    /**
     * Cutscene data from entry 7 of the level pack. Each animation has an id, and each track has a
     * byte copy of its script, a read offset and a timer (-1 idle, -2 finished, 0 and up running).
     */
    public static byte[][][] animationScripts;
    public static short[] animationIds;
    public static short[] animationTimers;
    public static int[][] animationOffsets;
    /**
     * When set, cutscenes neither advance nor count as running.
     */
    public static boolean animationsLocked;
    /**
     * Set by the back key during a cutscene; the next gameplay frame then runs the scripts to the
     * end in one go.
     */
    public static boolean skipCutscene;
    /**
     * Byte length of the arguments of script ops 100 to 104.
     */
    static final int[] scriptArgCounts = {6, 2, 2, 0, 2};
    /**
     * Save record mirrored to the record store. Offsets used: 8 difficulty, 10 unlock flags, 14
     * highest level reached, 15 saved-position flag, 16 to 36 the in-level snapshot, 40 to 44
     * health and piece carry-over, and 46 + difficulty*18 + level*2 the best scores.
     */
    static byte[] saveData = new byte[512];
    /**
     * Persistent unlock bits, low byte only. Bits 4 and 8 guard the first-time piece messages and
     * 16 marks the store as visited.
     */
    public static int unlockFlags;
    /**
     * Per-level event bits, cleared whenever a level starts.
     */
    public static int eventFlags;
    /**
     * Input masks built from keyToFlag bits. pendingPressed and pendingReleased collect events
     * between paints, and advanceInputFrame moves them to framePressed and frameReleased for the
     * queries. heldKeys follows key-down state and frameHeld is its per-frame copy.
     */
    static int framePressed;
    static int pendingPressed;
    static int heldKeys;
    static int frameHeld;
    /**
     * Frames the current combination of held keys has stayed unchanged, starting at 0.
     */
    static int holdFrames;
    static int frameReleased;
    static int pendingReleased;
    /**
     * Mask of the previous press and the frames since it, for isPressedRecently.
     */
    static int repeatKeys;
    static int repeatCounter;
    /**
     * Progress through cheatKeys; the masks 2, 1, 1, 32 are the bits keyToFlag gives key codes 49,
     * 48, 48 and 53.
     */
    static int cheatStep = 0;
    static final int[] cheatKeys = {2, 1, 1, 32};
    /**
     * First level of each page of the level list; page p runs from levelPageStarts[p] up to the
     * next entry.
     */
    public static final int[] levelPageStarts = {0, 9, 8, 13};
    public static int levelPage;
    /**
     * Vertical scroll position of the text screens, counting down from textAreaFullHeight.
     */
    private static int textScrollPos;
    /**
     * Heights of the visible text area and of the ring image it is drawn from.
     */
    public static int textAreaHeight;
    public static int textAreaFullHeight;
    public static Image textImage;
    public static Graphics textGraphics;
    static boolean textNeedsLayout;
    /**
     * Break positions from layoutText: entry n is the character just before line n, with -1 for
     * the first line.
     */
    public static int[] textLineOffsets = new int[400];
    public static int textLineCount;
    /**
     * Single player for music and sound effects. currentTrack is its track or -1, resumeTrack a
     * track to restart after a pause, and resumeDelay the frames left before that restart.
     */
    private static Player musicPlayer;
    public static boolean soundEnabled = true;
    private static int currentTrack;
    private static int resumeTrack = -1;
    private static int resumeDelay;
    /**
     * Tracks held in memory from pack "/15" after loadSoundTable; the others are read from the
     * pack each time they play.
     */
    private static final boolean[] trackCached = {false, false, false, false, false, false, false, false, true,
            false, false, true, true, true, false, false, true, false, false, false};
    private static InputStream[] cachedTrackStreams = new InputStream[20];
    /**
     * Portrait drawn in dialogue boxes; its state picks the picture for the speaker position.
     */
    private static Actor scrollActor;
    /**
     * Dialogue queue filled by setMessageLines: mode, current line, line count, line texts and the
     * speaker digit of each line, up to 15 lines.
     */
    public static int messageMode;
    public static int messageIndex;
    public static int messageCount;
    public static String[] messageLines = new String[15];
    public static int[] messageTypes = new int[15];
    /**
     * Cutscene started when a mode-2 dialogue ends, -1 for none.
     */
    public static int pendingAnimation = -1;
    /**
     * Hint bubble animation shown by updateHint, -1 for none. hintConfirmed records that the
     * confirming key was held while it showed.
     */
    public static int hintState = -1;
    public static boolean hintConfirmed;
    private static Actor hintActor;

    GameScreen() {
        // Starts in state 0, so the first paint runs initGame; previousState -1 means there is no
        // earlier screen.
        paused = false;
        random = new Random(System.currentTimeMillis());
        state = 0;
        previousState = -1;
        stateFrame = 0;
    }

    protected final void hideNotify() {
        // 400 is Player.STARTED. A playing track is remembered in resumeTrack before it is
        // stopped, so showNotify can schedule its restart.
        if (currentTrack >= 0 && musicPlayer != null && musicPlayer.getState() == 400) {
            resumeTrack = currentTrack;
            stopMusic();
        }
        // paused stops run from repainting until showNotify or onResume clears it.
        paused = true;
    }

    protected final void showNotify() {
        paused = false;
        // Splash, loading, results and intro keep their stateFrame timelines; every other screen
        // restarts its timeline, which makes it fully redraw.
        if (state != 1 && state != 9 && state != 15 && state != 26) {
            stateFrame = 0;
        }
        // Gameplay and the sigil animation are never resumed directly: the player returns to the
        // pause menu.
        if (state == 8 || state == 17) {
            menuCursor = 0;
            setState(14);
            redrawNeeded = true;
        }
        // Outside the quit dialog, the pause menu cursor returns to the first item.
        if (state == 14 && !inSubMenu) {
            menuCursor = 0;
        }
        // Music restarts three frames later through run, but not on the pause menu, which stays
        // silent.
        if (resumeTrack >= 0 && state != 14 && state != 17) {
            resumeDelay = 3;
        }
        // Keys pressed or held before the interruption are dropped, so they do not fire on return.
        clearInput();
    }

    final void drawOrientationWarning(Graphics g) {
        // Fills the whole canvas black and draws the localized notice in white, one line every 20
        // px centred on the screen middle; anchor 17 is HCENTER|TOP. Language values without a
        // branch get only the black screen.
        try {
            g.setColor(0);
            g.setClip(0, 0, getWidth(), getHeight());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            int cx = getWidth() >> 1;
            int cy = getHeight() >> 1;
            if (language == 0) {
                g.drawString("THIS GAME", cx, cy - 70, 17);
                g.drawString("IS NOT SUPPORTED IN", cx, cy - 50, 17);
                g.drawString("PORTRAIT MODE.", cx, cy - 30, 17);
                g.drawString("PLEASE SWITCH", cx, cy - 10, 17);
                g.drawString("YOUR DEVICE", cx, cy + 10, 17);
                g.drawString("BACK TO", cx, cy + 30, 17);
                g.drawString("LANDSCAPE", cx, cy + 50, 17);
                g.drawString("MODE.", cx, cy + 70, 17);
            } else if (language == 1) {
                g.drawString("DIESES SPIEL", cx, cy - 70, 17);
                g.drawString("FUNKTIONIERT", cx, cy - 50, 17);
                g.drawString("NICHT IM", cx, cy - 30, 17);
                g.drawString("HOCHFORMAT.", cx, cy - 10, 17);
                g.drawString("STELLE DAS DISPLAY", cx, cy + 10, 17);
                g.drawString("AUF QUERFORMAT", cx, cy + 30, 17);
                g.drawString("UM.", cx, cy + 50, 17);
            } else if (language == 4) {
                g.drawString("EL JUEGO NO ES", cx, cy - 70, 17);
                g.drawString("COMPATIBLE CON", cx, cy - 50, 17);
                g.drawString("EL MODO", cx, cy - 30, 17);
                g.drawString("RETRATO. POR", cx, cy - 10, 17);
                g.drawString("FAVOR, CAMBIA", cx, cy + 10, 17);
                g.drawString("TU DISPOSITIVO", cx, cy + 30, 17);
                g.drawString("A MODO", cx, cy + 50, 17);
                g.drawString("APAISADO.", cx, cy + 70, 17);
            } else if (language == 2) {
                g.drawString("CE JEU", cx, cy - 70, 17);
                g.drawString("N'EST PAS", cx, cy - 50, 17);
                g.drawString("SUPPORT\ufffd", cx, cy - 30, 17);
                g.drawString("EN MODE", cx, cy - 10, 17);
                g.drawString("PORTRAIT.", cx, cy + 10, 17);
                g.drawString("VEUILLEZ", cx, cy + 30, 17);
                g.drawString("PASSER EN", cx, cy + 50, 17);
                g.drawString("MODE PAYSAGE.", cx, cy + 70, 17);
            } else if (language == 3) {
                g.drawString("QUESTO GIOCO", cx, cy - 70, 17);
                g.drawString("NON SUPPORTA", cx, cy - 50, 17);
                g.drawString("LA MODALIT\ufffd", cx, cy - 30, 17);
                g.drawString("PORTRAIT. RIPORTA", cx, cy - 10, 17);
                g.drawString("IL TUO DISPOSITIVO", cx, cy + 10, 17);
                g.drawString("IN MODALIT\ufffd", cx, cy + 30, 17);
                g.drawString("LANDSCAPE.", cx, cy + 50, 17);
            } else if (language == 5) {
                g.drawString("ESTE JOGO N\ufffdO", cx, cy - 70, 17);
                g.drawString("\ufffd SUPORTADO", cx, cy - 50, 17);
                g.drawString("EM MODO", cx, cy - 30, 17);
                g.drawString("VERTICAL.", cx, cy - 10, 17);
                g.drawString("POR FAVOR,", cx, cy + 10, 17);
                g.drawString("TROCA O TEU", cx, cy + 30, 17);
                g.drawString("DISPOSITIVO PARA", cx, cy + 50, 17);
                g.drawString("O MODO HORIZONTAL.", cx, cy + 70, 17);
            } else if (language == 6) {
                g.drawString("ESTE JOGO N\ufffdO ", cx, cy - 70, 17);
                g.drawString("RODA NO MODO", cx, cy - 50, 17);
                g.drawString("RETRATO.", cx, cy - 30, 17);
                g.drawString("FAVOR MUDAR ", cx, cy - 10, 17);
                g.drawString("SEU APARELHO", cx, cy + 10, 17);
                g.drawString("PARA O MODO", cx, cy + 30, 17);
                g.drawString(" PAISAGEM.", cx, cy + 50, 17);
            }
        } catch (Exception e) {
            // A drawing error is only logged, so paint can still return.
            System.out.println("ERROR in LANDSCAPE : " + e);
        }
    }

    public final void paint(Graphics g) {
        // A screen taller than wide shows only the warning. Entering portrait acts like hideNotify
        // once, and the first landscape paint afterwards acts like showNotify.
        if (getWidth() < getHeight()) {
            drawOrientationWarning(g);
            if (!wasPortrait) {
                wasPortrait = true;
                hideNotify();
            }
            return;
        }
        if (wasPortrait) {
            wasPortrait = false;
            showNotify();
        }
        // a long gap between frames is treated like a suspend/resume cycle
        if (lastPaintTime != 0L && state != 1 && System.currentTimeMillis() - lastPaintTime >= 1500L) {
            // The pair stops and reschedules music and sends gameplay or the sigil animation to
            // the pause menu; the splash (state 1) is exempt.
            hideNotify();
            showNotify();
        }
        lastPaintTime = System.currentTimeMillis();
        try {
            // The Graphics is shared with Actor for the length of the dispatch.
            graphics = g;
            Actor.canvas = g;
            // stateFrame is 1 on the first paint after setState.
            stateFrame++;
            // Each case both draws and updates its screen; states 3, 10, 11, 22, 25 and 29 draw
            // nothing.
            switch (state) {
                case 0:
                    initGame();
                    break;
                case 1:
                    drawSplash();
                    break;
                case 2:
                    drawMainMenu();
                    break;
                case 4:
                    drawHighScores();
                    break;
                case 5:
                    drawHelpScreen();
                    break;
                case 6:
                case 20:
                    drawTextScroll();
                    break;
                case 7:
                    updateStore();
                    break;
                case 8:
                    updateGameplay();
                    break;
                case 9:
                    updateLevelLoad();
                    break;
                case 12:
                case 13:
                    drawResumePrompt();
                    break;
                case 14:
                    updatePauseMenu();
                    break;
                case 15:
                    drawResultsScreen();
                    break;
                case 16:
                    // States 16 and 17 draw the frozen level under the ability selector or the
                    // sigil animation.
                    drawGameplay();
                    updateSelector();
                    break;
                case 17:
                    drawGameplay();
                    updateArrow();
                    break;
                case 18:
                    drawTitleScreen();
                    break;
                case 19:
                    drawLevelPageSelect();
                    break;
                case 21:
                    drawMessageBox();
                    break;
                case 23:
                    drawSoundPrompt();
                    break;
                case 24:
                    drawTextScroll();
                    break;
                case 26:
                    drawIntroScreen();
                    break;
                case 27:
                    drawStorePrompt();
                    break;
                case 28:
                    updateHint();
                    break;
                case 30:
                    drawConfirmNewGame();
                    break;
                default:
                    break;
            }
            // Input advances after the screen ran, so presses collected during this paint are seen
            // by the next one; an exception skips the advance.
            graphics = null;
            advanceInputFrame();
        } catch (Exception e) {
        }
    }

    public static final void playLevelMusic() {
        // Levels 0 to 2 use track 1, levels 3 and 4 track 2, and the rest track 3.
        if (levelIndex < 3) {
            playMusicOnce(1);
        } else if (levelIndex < 5) {
            playMusicOnce(2);
        } else {
            playMusicOnce(3);
        }
    }

    public static final void setState(int newState) {
        // Music changes by target: loading silences it, states 12 and 13 play track 7, results
        // play track 6, and leaving the loader for gameplay or a dialogue starts the level track.
        if (newState == 9) {
            stopMusic();
        } else if (newState == 12 || newState == 13) {
            stopMusic();
            playMusicOnce(7);
        } else if (newState == 15) {
            stopMusic();
            playMusicOnce(6);
        } else if ((newState == 8 || newState == 21) && state == 9) {
            playLevelMusic();
        } else if (newState == 8 && previousState == 17) {
            // A pause taken during the sigil animation returns to it: going from 17 to 14 leaves
            // previousState at 17, so a later setState(8) becomes 17.
            newState = 17;
        }

        // Text screens get a fresh ring image and start the scroll just below the visible area.
        if (newState == 6 || newState == 20 || newState == 24) {
            createTextBuffer();
            textScrollPos = textAreaFullHeight;
        }

        // Entering state 6 replaces X.X.X in text 27 with the MIDlet-Version property. The table
        // entry itself is overwritten, so later entries find nothing to replace.
        if (newState == 6) {
            String text = getText(0, 27);
            String version = GloftASCR.instance.getAppProperty("MIDlet-Version");
            int index;
            if ((index = text.indexOf("X.X.X")) != -1) {
                textTables[0][27] = text.substring(0, index) + " " + version + text.substring(index + 5);
            }
        }

        if (newState == 2) {
            // With no level reached yet, the title rows without a continue item are used;
            // otherwise the rows that add it. The store variant decides which of the three store
            // ids appears, and variants beyond 2 get rows 9 or 10 with no store entry.
            if (readByte(saveData, 14) == 0) {
                if (StoreService.getVariant() == 0) {
                    menuKind = 0;
                } else if (StoreService.getVariant() == 1) {
                    menuKind = 1;
                } else if (StoreService.getVariant() == 2) {
                    menuKind = 2;
                } else {
                    menuKind = 9;
                }
            } else if (StoreService.getVariant() == 0) {
                menuKind = 5;
            } else if (StoreService.getVariant() == 1) {
                menuKind = 6;
            } else if (StoreService.getVariant() == 2) {
                menuKind = 7;
            } else {
                menuKind = 10;
            }
            menuCursor = 0;
            // Menu music keeps playing when coming from another menu or text screen; from anywhere
            // else track 0 restarts.
            switch (state) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 18:
                case 19:
                case 20:
                case 30:
                    break;
                default:
                    stopMusic();
                    playMusicOnce(0);
                    break;
            }
        }

        // Pause and store are silent. A level track, or a started player with no track number, is
        // remembered so it can resume later.
        if (newState == 14 || newState == 7) {
            if ((currentTrack == 1 || currentTrack == 2 || currentTrack == 3 || currentTrack == -1)
                    && musicPlayer != null && musicPlayer.getState() == 400) {
                resumeTrack = currentTrack;
            }
            stopMusic();
        }

        // Clears the counters and frees the title images before level assets load.
        if (newState == 9) {
            clearStats();
            titleImage = null;
            backgroundImage = null;
        }

        // overlayActive is recomputed on every switch.
        overlayActive = false;
        if (newState == 21 || newState == 13 || newState == 12 || newState == 17 || newState == 16
                || newState == 28) {
            overlayActive = true;
        }

        // Coming back from the pause menu to gameplay restarts the remembered track at once.
        if (newState == 8 && resumeTrack >= 0 && state == 14) {
            playMusicOnce(resumeTrack);
        }
        // Every switch resets the frame counter, records the old state and drops pending input, so
        // the key that caused the switch is not seen again by the new screen.
        stateFrame = 0;
        previousState = state;
        state = newState;
        clearInput();
    }

    public final void run() {
        // Frame loop on its own thread until state 11. Each iteration repaints synchronously, then
        // yields until at least 66 ms have passed.
        setFullScreenMode(true);
        while (state != 11) {
            frameStartTime = System.currentTimeMillis();
            if (!paused) {
                // Counts down the restart delay set by showNotify and replays the remembered track
                // when it reaches zero.
                if (resumeDelay > 0) {
                    resumeDelay -= 1;
                    if (resumeDelay == 0) {
                        playMusicOnce(resumeTrack);
                    }
                }
                repaint();
                serviceRepaints();
            }
            frameDuration = System.currentTimeMillis() - frameStartTime;
            // Busy-waits with yield; a negative duration, from the clock moving back, ends the
            // wait at once.
            while (frameDuration >= 0L && frameDuration < 66L) {
                Thread.yield();
                frameDuration = System.currentTimeMillis() - frameStartTime;
            }
            // Play time grows by the whole padded frame, 66 ms or more, and only in gameplay
            // outside cutscenes.
            if (state == 8 && !isCutscenePlaying() && System.currentTimeMillis() > frameStartTime) {
                stats[2] = (int) (stats[2] + (System.currentTimeMillis() - frameStartTime));
            }
        }
        GloftASCR.instance.destroyApp(true);
    }

    public final void onResume() {
        // Clears the pause flag and restores full-screen mode.
        if (paused) {
            paused = false;
            setFullScreenMode(true);
        }
    }

    public final void onPause() {
        paused = true;
    }

    private static void setClipRect(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    private static void resetCamera() {
        // Zeroes all motion and shake, then an instant update snaps the view onto the player, so
        // playerActor must already exist.
        cameraY = 0;
        cameraX = 0;
        targetCameraY = 0;
        targetCameraX = 0;
        cameraVelY = 0;
        cameraVelX = 0;
        cameraLocked = false;
        holdCounter = 0;
        shakeFrames = 0;
        updateCamera(flagInstant);
    }

    public static final void updateCamera(int flags) {
        // Instant mode retargets the player and drops any host, trigger and one-shot override
        // before the target is computed.
        if ((flags & flagInstant) != 0) {
            playerActor.computeBounds();
            cameraFocus = playerActor;
            Actor.activeHost = null;
            activeTrigger = null;
            cameraSnapY = 0;
            cameraSnapX = 0;
        }
        // During cutscenes the script drives the camera, so only the map clamps, the extra limits
        // and the shake below run.
        if (!cameraLocked) {
            int centered;
            // A kind-4 focus in state 6 is centred horizontally.
            if (cameraFocus.kind == 4 && cameraFocus.state == 6) {
                targetCameraX = cameraFocus.posX - 160;
                centered = 1;
            } else {
                int lockX = 0;
                int lockY = 0;
                // centered marks player states that keep the player in the middle. It also lets
                // the camera move while the focus has no horizontal velocity.
                centered = cameraFocus == playerActor && (cameraFocus.state == 97 || cameraFocus.state == 94
                        || cameraFocus.state == 96 || cameraFocus.state == 50 || cameraFocus.state == 51
                        || cameraFocus.state == 78 || cameraFocus.state == 102 || cameraFocus.state == 105
                        || cameraFocus.state == 106 || cameraFocus.state == 126 || cameraFocus.state == 125
                        || cameraFocus.state == 65 || cameraFocus.state == 66 || cameraFocus.state == 67
                        || cameraFocus.state == 81 || cameraFocus.state == 5
                        || (cameraFocus.state == 42 || cameraFocus.state == 43 || cameraFocus.state == 45)
                                && cameraFocus.target != null && cameraFocus.target.kind == 17) ? 1 : 0;
                // targetIndex 0 pins both axes at a fixed offset: the focus stays at
                // altBounds[2]-posX and altBounds[3]-posY of the trigger, measured from the view
                // corner.
                if (activeTrigger != null && activeTrigger.altBounds != null) {
                    switch (activeTrigger.targetIndex) {
                        case 0:
                            targetCameraX = cameraFocus.posX - (activeTrigger.altBounds[2] - activeTrigger.posX);
                            targetCameraY = cameraFocus.posY - (activeTrigger.altBounds[3] - activeTrigger.posY);
                            centered = 1;
                            lockY = 1;
                            lockX = 1;
                            break;
                        // Case 2 works per axis. An offset of 1 freezes that axis at its current
                        // target, a larger offset pins it like case 0, and 0 or less leaves the
                        // axis free.
                        case 2: {
                            int offsetX = activeTrigger.altBounds[2] - activeTrigger.posX;
                            int offsetY = activeTrigger.altBounds[3] - activeTrigger.posY;
                            if (offsetX == 1) {
                                lockX = 1;
                            } else if (offsetX > 1) {
                                targetCameraX = cameraFocus.posX - offsetX;
                                lockX = 1;
                            }
                            if (offsetY == 1) {
                                lockY = 1;
                                break;
                            }
                            if (offsetY > 1) {
                                targetCameraY = cameraFocus.posY - offsetY;
                                lockY = 1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Horizontal target priority: one-shot snap, then a trigger lock, then the
                // midpoint with a nearby host, then the facing-based lookahead.
                if (cameraSnapX != 0) {
                    targetCameraX = cameraSnapX;
                    cameraSnapX = 0;
                } else if (lockX == 0) {
                    // A host within 160 px (320 if it is Actor.lastActor) keeps both in view by
                    // centring their midpoint: host at 400 and focus at 300 give target 190.
                    if (Actor.activeHost != null && (Math.abs(Actor.activeHost.posX - cameraFocus.posX) < 160
                            || Actor.activeHost == Actor.lastActor
                                    && Math.abs(Actor.activeHost.posX - cameraFocus.posX) < 320)) {
                        targetCameraX = (Actor.activeHost.posX + cameraFocus.posX) / 2 - 160;
                    } else if (cameraFocus.state != 97 && cameraFocus.state != 94 && cameraFocus.state != 96) {
                        if (cameraFocus == playerActor && (cameraFocus.state == 50 || cameraFocus.state == 51
                                || cameraFocus.state == 78 || cameraFocus.state == 126 || cameraFocus.state == 125
                                || cameraFocus.state == 102 || cameraFocus.state == 105 || cameraFocus.state == 106
                                || cameraFocus.state == 65 || cameraFocus.state == 66 || cameraFocus.state == 67
                                || cameraFocus.state == 35 || cameraFocus.state == 81 || cameraFocus.state == 5
                                || (cameraFocus.state == 42 || cameraFocus.state == 43 || cameraFocus.state == 45)
                                        && cameraFocus.target != null && cameraFocus.target.kind == 17)) {
                            targetCameraX = cameraFocus.posX - 160;
                        } else {
                            // Lookahead: facing right puts the focus 80 px from the left edge and
                            // facing left 240 px from it, leaving more room ahead. Focus at 500
                            // facing left gives target 260.
                            targetCameraX = cameraFocus.facingLeft ? cameraFocus.posX - 240 : cameraFocus.posX - 80;
                        }
                    } else {
                        // States 97, 94 and 96 shift the focus 40 px from centre: to screen x 120
                        // facing left, 200 facing right.
                        targetCameraX = cameraFocus.posX - 160 - (cameraFocus.facingLeft ? -40 : 40);
                    }
                }
                if (cameraSnapY != 0) {
                    targetCameraY = cameraSnapY;
                    cameraSnapY = 0;
                } else if (lockY == 0) {
                    // Vertical targets are offsets above the focus: 135 in zones or in instant
                    // mode, 97 (mid-view) for the listed states and 130 for state 55. Other states
                    // keep the previous target.
                    if (!Actor.zoneActive && (flags & flagInstant) == 0) {
                        if (cameraFocus.state != 32 && cameraFocus.state != 33) {
                            if (cameraFocus.state != 56 && cameraFocus.state != 102 && cameraFocus.state != 105
                                    && cameraFocus.state != 106 && cameraFocus.state != 48 && cameraFocus.state != 49
                                    && cameraFocus.state != 50 && cameraFocus.state != 51 && cameraFocus.state != 52
                                    && cameraFocus.state != 78 && cameraFocus.state != 79
                                    && (cameraFocus.state != 42 || cameraFocus.target == null
                                            || cameraFocus.target.kind != 17)
                                    && (Actor.standingOn == null || Actor.standingOn.kind != 4
                                            || Actor.standingOn.state != 58)) {
                                if (cameraFocus.state == 55) {
                                    targetCameraY = cameraFocus.posY - 130;
                                }
                            } else {
                                targetCameraY = cameraFocus.posY - 97;
                            }
                        } else {
                            targetCameraY = cameraFocus.posY - 97;
                        }
                    } else {
                        targetCameraY = cameraFocus.posY - 135;
                    }
                    // The focus box is then kept at least 32 px inside the 195-px view: a box top
                    // at 100 pulls the target up to 68.
                    if (cameraFocus.lastBox[1] < targetCameraY + 32) {
                        targetCameraY = cameraFocus.lastBox[1] - 32;
                    } else if (cameraFocus.lastBox[3] > targetCameraY + 195 - 32) {
                        targetCameraY = cameraFocus.lastBox[3] + 32 - 195;
                    }
                }
                // A targetIndex 1 trigger confines the view to its bounds rectangle.
                if (activeTrigger != null && activeTrigger.bounds != null && activeTrigger.targetIndex == 1) {
                    int boundX = activeTrigger.bounds[0];
                    int boundY = activeTrigger.bounds[1];
                    int boundRight = activeTrigger.bounds[2];
                    int boundBottom = activeTrigger.bounds[3];
                    if (targetCameraX < boundX) {
                        targetCameraX = boundX;
                    } else if (targetCameraX + 320 > boundRight) {
                        targetCameraX = boundRight - 320;
                    }
                    if (targetCameraY < boundY) {
                        targetCameraY = boundY;
                    } else if (targetCameraY + 195 > boundBottom) {
                        targetCameraY = boundBottom - 195;
                    }
                }
                if (cameraSticky && lastFocusX != cameraFocus.fixedX && cameraFocus.fixedX < cameraX
                        && cameraFocus.fixedX > cameraX + 320) {
                    cameraSticky = false;
                }
                // holdCounter ramps from 9 toward 18 while the focus keeps moving, so the
                // horizontal catch-up speeds up the longer it moves.
                if (cameraSticky) {
                    holdCounter = 18;
                } else if (lastFocusX != cameraFocus.fixedX) {
                    if (holdCounter < 18) {
                        holdCounter++;
                    }
                } else {
                    holdCounter = 9;
                }
                lastFocusX = cameraFocus.fixedX;
            }
            // Instant: jump to the target and clear the extra limits.
            if ((flags & flagInstant) != 0) {
                cameraX = targetCameraX;
                cameraY = targetCameraY;
                cameraVelX = 0;
                cameraVelY = 0;
                cameraMaxY = 0;
                cameraMaxX = 0;
                cameraMinY = 0;
                cameraMinX = 0;
            } else {
                // While the focus has no horizontal velocity, and no host, sticky mode, centred
                // state or no-delay flag asks otherwise, the camera holds its x. Vertical easing
                // always runs, with a cap of 18.
                if (cameraFocus.velX == 0 && (flags & flagNoDelay) == 0 && Actor.activeHost == null && centered == 0
                        && !cameraSticky) {
                    cameraVelX = 0;
                } else {
                    cameraVelX = clampStep(targetCameraX - cameraX, holdCounter);
                }
                cameraVelY = clampStep(targetCameraY - cameraY, 18);
                cameraX += cameraVelX;
                cameraY += cameraVelY;
            }
        }
        // Free flight in cheat mode centres the view on the focus without easing.
        if (Actor.cheatMode && Actor.freeFlight) {
            cameraX = cameraFocus.posX - 160;
            cameraY = cameraFocus.posY - 97;
        }
        // Keeps the 320x195 view inside the map.
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > mapPixelWidth - 320) {
            cameraX = mapPixelWidth - 320;
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > mapPixelHeight - 195) {
            cameraY = mapPixelHeight - 195;
        }
        // The extra limits apply only outside cutscenes, and 0 disables each one.
        if (!isCutscenePlaying()) {
            if (cameraMinX > 0 && cameraX < cameraMinX) {
                cameraX = cameraMinX;
            } else if (cameraMaxX > 0 && cameraX > cameraMaxX - 320) {
                cameraX = cameraMaxX - 320;
            }
            if (cameraMinY > 0 && cameraY < cameraMinY) {
                cameraY = cameraMinY;
            } else if (cameraMaxY > 0 && cameraY > cameraMaxY - 195) {
                cameraY = cameraMaxY - 195;
            }
        }
        // Shake alternates sign and shrinks: 4 frames give offsets +4, -3, +2 and -1, added after
        // clamping, so the view may move past the map edge by that much.
        if (shakeFrames > 0) {
            int dy = shakeFrames;
            if ((shakeFrames & 1) != 0) {
                dy = -dy;
            }
            cameraY += dy;
            shakeFrames--;
        }
        cameraBounds[0] = cameraX;
        cameraBounds[1] = cameraY;
        cameraBounds[2] = cameraX + 320;
        cameraBounds[3] = cameraY + 195;
    }

    private static int clampStep(int dist, int limit) {
        // Moves half the distance, capped at limit: 50 with limit 18 gives 18, and -7 gives -3. A
        // distance of 1 gives 0, so easing settles one pixel short.
        int delta;
        if ((delta = dist / 2) > limit) {
            delta = limit;
        } else if (delta < -limit) {
            delta = -limit;
        }
        return delta;
    }

    public static final void markTriggerArea(Actor actor) {
        // Only targetIndex 1 edits the grid.
        activeTrigger = actor;
        if (activeTrigger.targetIndex == 1) {
            // wall off the trigger area in the collision grid
            int x = activeTrigger.bounds[0] / 16;
            // Bounds in pixels become 16-px cells. Walls of value 20, the value getTile also
            // returns outside the map, go two cells thick on each side. If either edge on an axis
            // is cell 0, that axis gets no walls, which keeps x-1 and y-1 from going negative.
            int y = activeTrigger.bounds[1] / 16;
            int x2 = activeTrigger.bounds[2] / 16;
            int y2 = activeTrigger.bounds[3] / 16;
            if (x != 0 && x2 != 0) {
                // Every write pushes an undo pair: a 10x5-cell area makes 4*5 + 4*10 = 60 edits,
                // 120 of the 500 slots.
                for (int row = y; row < y2; row++) {
                    setTileWithUndo(x, row, 20);
                    setTileWithUndo(x - 1, row, 20);
                    setTileWithUndo(x2, row, 20);
                    setTileWithUndo(x2 + 1, row, 20);
                }
            }
            if (y != 0 && y2 != 0) {
                for (int col = x; col < x2; col++) {
                    setTileWithUndo(col, y, 20);
                    setTileWithUndo(col, y - 1, 20);
                    setTileWithUndo(col, y2, 20);
                    setTileWithUndo(col, y2 + 1, 20);
                }
            }
        }
    }

    public static final void clearInteractTarget() {
        // Removes the walls markTriggerArea added by replaying the undo log, then forgets the
        // trigger; activeTrigger must be set.
        if (activeTrigger.targetIndex == 1) {
            undoTileEdits();
        }
        activeTrigger = null;
    }

    static final void setTileWithUndo(int tx, int ty, int value) {
        int index;
        // Only the upper end of the index is checked, so callers pass non-negative cells; an index
        // past the grid is ignored and not logged.
        if ((index = tx + ty * mapWidth) >= tileGrid.length) {
            return;
        }
        // The old value is pushed before the index, so undoTileEdits pops the index first.
        undoStack[++undoTop] = tileGrid[index];
        undoStack[++undoTop] = index;
        tileGrid[index] = (byte) value;
    }

    static final void undoTileEdits() {
        // Restores in reverse order, so a cell written twice ends with the value it had before the
        // first write; undoTop ends at -1.
        while (undoTop > 0) {
            int index = undoStack[undoTop--];
            tileGrid[index] = (byte) undoStack[undoTop--];
        }
    }

    static final void setShake(int frames) {
        // Uses the magnitude of the argument: -6 and 6 both shake for 6 frames.
        if (frames > 0) {
            shakeFrames = frames;
            return;
        }
        shakeFrames = -frames;
    }

    private static void drawBottomBar(String rightText, String leftText) {
        // Redraws the 14-px soft-key bar from y 208 to 222 in black. leftText is drawn at the left
        // edge and rightText right-aligned at x 319, each only when given.
        graphics.setClip(0, 208, 320, 14);
        graphics.setColor(16777215);
        font.palette = 0;
        graphics.setColor(0);
        graphics.fillRect(0, 208, 320, 14);
        if (leftText != null && leftText != "") {
            font.drawString(graphics, leftText, 1, 221, 36);
        }
        if (rightText != null && rightText != "") {
            font.drawString(graphics, rightText, 319, 221, 40);
        }
    }

    private static void drawDialogBox() {
        // Yes/no box in the middle of the screen with text 13. Soft-key labels 14 (left) and 15
        // (right) go with the 262144 and 131072 masks that handleMenuInput reads while inSubMenu
        // is set.
        graphics.setClip(40, 81, 240, 60);
        graphics.setColor(0);
        graphics.fillRect(40, 81, 239, 59);
        graphics.setColor(16777215);
        graphics.drawRect(40, 81, 239, 59);
        font.drawString(graphics, getText(0, 13), 160, 111, 3);
        drawBottomBar(getText(0, 15), getText(0, 14));
    }

    private static void drawSplash() throws Exception {
        // Splash timeline driven by stateFrame: the logo and a progress bar over 110 frames, with
        // the loading work done on chosen frames.
        graphics.setClip(0, 0, 320, 222);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 320, 222);
        try {
            if (splashImage == null) {
                splashImage = Image.createImage("/logo.png");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 320, 222);
        graphics.drawImage(splashImage, 160, 111, 3);
        // Frame 55 shows 50% and an 80-px bar.
        drawProgressBar(stateFrame, 110);
        // Frame 1 reads the save record (false means load) and the sine table, frame 16 the two
        // resident text tables, and frame 56 sprites 15, 14 and 44 from pack "/2". From frame 110
        // the intro screen starts.
        if (stateFrame == 1) {
            saveGame(false);
            difficulty = readByte(saveData, 8);
            unlockFlags = readByte(saveData, 10);
            loadSineTable();
        } else if (stateFrame == 16) {
            loadTextTable(1);
            loadTextTable(0);
        } else if (stateFrame == 56) {
            openResource("/2");
            sprites[15] = loadSprite(15);
            sprites[14] = loadSprite(14);
            sprites[44] = loadSprite(44);
            closeResource();
            // Sprite 44 becomes images at once and its raw data is freed; sprite 15 is built
            // later, at step 58 of loadStageStep.
            sprites[44].buildImages(0, 0, -1, -1);
            sprites[44].freeRawData();
            createMenuCursors();
            createScrollActor();
        } else if (stateFrame >= 110) {
            splashImage = null;
            setState(26);
        }
        System.gc();
    }

    private static void drawIntroScreen() {
        // Three pages of 25 frames each (about 1.7 s at 66 ms), then the sound prompt. The picture
        // from /u.png shows only on the first page and is dropped when the screen ends.
        graphics.setClip(0, 0, 320, 222);
        try {
            if (splashImage == null) {
                splashImage = Image.createImage("/u.png");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 222);
        if (stateFrame < 25) {
            graphics.drawImage(splashImage, 160, 88, 3);
            font.drawWrapped(graphics, getText(0, 75), 160, 148, 3);
        } else if (stateFrame < 50) {
            font.drawWrapped(graphics, getText(0, 80), 160, 111, 3);
        } else if (stateFrame < 75) {
            font.drawWrapped(graphics, getText(0, 82), 160, 111, 3);
        } else {
            setState(23);
            splashImage = null;
        }
    }

    private static void loadTitleImages(int index) {
        // Builds sprite 1's images for index and uses the first as the background (0 for the title
        // screen, 1 for the menus), and sprite 2's first image as the logo. The sprite objects are
        // dropped, so only the two images stay in memory.
        try {
            openResource("/1");
            tempSprite = loadSprite(1);
            tempSprite.buildImages(index, 0, -1, -1);
            backgroundImage = tempSprite.images[index][0];
            tempSprite = loadSprite(2);
            tempSprite.buildImages(0, 0, -1, -1);
            titleImage = tempSprite.images[0][0];
            tempSprite.images[0][0] = null;
            tempSprite = null;
            closeResource();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void drawTitleScreen() {
        graphics.setClip(0, 0, 320, 222);
        // Loads the title images when missing and blinks text 9 on frames 6 to 9 of every ten. The
        // mask 65568 (key codes -5 and 53) opens the main menu with the menu background.
        if (backgroundImage == null) {
            loadTitleImages(0);
        }
        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(titleImage, 160, 75, 17);
        font.palette = 0;
        if (stateFrame % 10 > 5) {
            font.drawString(graphics, getText(0, 9), 160, 202, 17);
        }
        if (isPressed(65568)) {
            setState(2);
            loadTitleImages(1);
        }
    }

    private static void drawSoundPrompt() {
        // 131072 (key code -7) turns sound off; 327712 (codes -6, -5 and 53) turns it on and
        // starts the menu track. Both go to the title screen.
        graphics.setClip(0, 0, 320, 222);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 222);
        font.drawString(graphics, getText(0, 20), 160, 111, 3);
        drawBottomBar(getText(0, 15), getText(0, 14));
        if (isPressed(131072)) {
            soundEnabled = false;
            setState(18);
        } else if (isPressed(327712)) {
            soundEnabled = true;
            setState(18);
            playMusicOnce(0);
        }
    }

    private static void drawConfirmNewGame() {
        // On 262144 progress is wiped: the reached level is saved as 0, health returns to 60,
        // pieces to 0, and the difficulty menu opens. setState(2) runs first, so the menuKind it
        // picked is then replaced by 8.
        graphics.fillRect(0, 0, 320, 222);
        graphics.setClip(0, 0, 320, 222);
        sprites[44].paintFrame(graphics, 0, 160, 91, 0, 0, 0);
        font.drawWrapped(graphics, getText(0, 90), 160, 111, 3);
        drawBottomBar(getText(0, 15), getText(0, 14));
        if (isPressed(131072)) {
            setState(2);
        } else if (isPressed(262144)) {
            setState(2);
            levelIndex = 0;
            writeByte(saveData, 14, levelIndex);
            saveGame(true);
            savedHealthCapacity = 60;
            savedHealthBarLength = 60;
            sigilBaseline = 0;
            menuKind = 8;
        }
    }

    private static void drawResumePrompt() {
        // State 12 shows text 76 and state 13 text 72 + menuCursor. 262144 restarts through
        // startLevel(true), which restores the mid-level snapshot when one is saved; 131072
        // unloads and returns to the menu.
        graphics.fillRect(0, 0, 320, 222);
        sprites[44].paintFrame(graphics, 0, 160, 91, 0, 0, 0);
        font.palette = 1;
        if (state == 12) {
            font.drawString(graphics, getText(0, 76), 160, 111, 3);
        } else {
            font.drawWrapped(graphics, getText(0, 72 + menuCursor), 160, 111, 3);
        }
        font.palette = 0;
        font.drawWrapped(graphics, getText(0, 26), 160, 166, 3);
        drawBottomBar(getText(0, 15), getText(0, 14));
        if (isPressed(131072)) {
            unloadLevel();
            setState(2);
        } else if (isPressed(262144)) {
            startLevel(true);
        }
    }

    private static void drawHighScores() {
        // Shows five of the nine levels starting at menuCursor (0 to 4) for selectedDifficulty,
        // plus the sum of all nine. Scores are shorts at 46 + difficulty*18 + level*2, so
        // difficulty 1, level 3 reads offset 70.
        graphics.setClip(0, 0, 320, 222);
        graphics.fillRect(0, 0, 320, 222);
        sprites[44].paintFrame(graphics, 0, 160, 91, 0, 0, 0);
        font.palette = 1;
        font.drawString(graphics, getText(0, 5), 160, 15, 17);
        font.palette = 0;
        font.drawString(graphics, getText(0, 49 + selectedDifficulty), 160, 47, 3);
        sprites[15].paintAnimation(graphics, 38, stateFrame % 2, 120, 47, 0, 0, 0);
        sprites[15].paintAnimation(graphics, 38, stateFrame % 2, 200, 47, 1, 0, 0);
        int total = 0;
        for (int i = 0; i < 5; i++) {
            font.drawString(graphics, levelName(4, 0) + " " + (menuCursor + i + 1), 20, 72 + i * 16, 20);
            font.drawString(graphics, "" + readShort(saveData, 46 + selectedDifficulty * 18 + (menuCursor + i) * 2),
                    300, 72 + i * 16, 24);
        }
        for (int i = 0; i < 9; i++) {
            total += readShort(saveData, 46 + selectedDifficulty * 18 + i * 2);
        }
        if (menuCursor > 0) {
            sprites[15].paintAnimation(graphics, 42, stateFrame % sprites[15].getFrameCount(42), 160, 68, 0, 0, 0);
        }
        if (menuCursor < 4) {
            sprites[15].paintAnimation(graphics, 43, stateFrame % sprites[15].getFrameCount(43), 160, 152, 0, 0, 0);
        }
        font.drawString(graphics, getText(0, 24), 20, 168, 20);
        font.drawString(graphics, "" + total, 300, 168, 24);
        drawBottomBar(getText(0, 17), "");
        // 16388 (codes -1 and 50) scrolls back, 33024 (-2 and 56) forward; 8256 (-4 and 54) and
        // 4112 (-3 and 52) change the difficulty with wrap-around.
        if (isPressed(16388)) {
            if (menuCursor > 0) {
                menuCursor--;
            }
        } else if (isPressed(33024)) {
            if (menuCursor < 4) {
                menuCursor++;
            }
        } else if (isPressed(8256)) {
            selectedDifficulty = (selectedDifficulty + 1) % 3;
        } else if (isPressed(4112)) {
            selectedDifficulty--;
            if (selectedDifficulty < 0) {
                selectedDifficulty = 2;
            }
        } else if (isPressed(131072)) {
            setState(2);
        }
    }

    private static void drawHelpScreen() {
        // Six help pages from text 62 on, cycled by the select mask. Back returns through
        // previousState to whichever screen opened it and resets the cursor.
        graphics.setClip(0, 0, 320, 222);
        graphics.fillRect(0, 0, 320, 222);
        sprites[44].paintFrame(graphics, 0, 160, 91, 0, 0, 0);
        font.palette = 1;
        font.drawString(graphics, getText(0, 6), 160, 5, 17);
        font.palette = 0;
        font.drawWrapped(graphics, getText(0, 62 + menuCursor), 160, 111, 3);
        font.drawWrapped(graphics, (menuCursor + 1) + " / " + 6, 160, 209, 33);
        drawBottomBar(getText(0, 17), getText(0, 16));
        if (isPressed(327712)) {
            menuCursor = (menuCursor + 1) % 6;
        }
        if (isPressed(131072)) {
            setState(previousState);
            menuCursor = 0;
        }
    }

    public static final void drawStorePrompt() {
        // On select, enters the store with loading text 25 if StoreService reports it available;
        // otherwise returns to the main menu.
        graphics.setClip(0, 0, 320, 222);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 222);
        font.drawWrapped(graphics, getText(0, 86), 160, 111, 3);
        drawBottomBar("", getText(0, 16));
        if (isPressed(327712)) {
            if (StoreService.isAvailable()) {
                setState(7);
                language = 0;
                StoreService.enter(getText(0, 25) + "...", language);
            } else {
                setState(2);
            }
        }
    }

    private static void updateStore() {
        // Turns this frame's keys into StoreService action codes (0 when none). When update
        // returns true the store is left and sprite 44 is rebuilt from pack "/2".
        StoreService.paint(graphics);
        int action = 0;
        if (isPressed(16388)) {
            action = 21;
        } else if (isPressed(33024)) {
            action = 32;
        } else if (isPressed(4112)) {
            action = 23;
        } else if (isPressed(8256)) {
            action = 24;
        } else if (isPressed(131072)) {
            action = 26;
        } else if (isPressed(327712)) {
            action = 25;
        }
        if (StoreService.update(action)) {
            setState(2);
            try {
                openResource("/2");
                sprites[44] = loadSprite(44);
                closeResource();
                sprites[44].buildImages(0, 0, -1, -1);
                sprites[44].freeRawData();
            } catch (Exception exception) {
            }
        }
    }

    private static void updatePauseMenu() {
        // The cheat sequence toggles cheat mode here as on the main menu.
        if (checkCheatCode()) {
            Actor.cheatMode = !Actor.cheatMode;
        }
        // The menu is drawn only on stateFrame 1. A key press sets stateFrame to 0, so the next
        // paint sees 1 and redraws; on other frames nothing is drawn.
        if (stateFrame == 1) {
            graphics.setClip(0, 0, 320, 222);
            graphics.fillRect(0, 0, 320, 222);
            sprites[44].paintFrame(graphics, 0, 160, 91, 0, 0, 0);
            font.palette = 0;
            drawMenuItems(3, 160, 66);
            if (inSubMenu) {
                drawDialogBox();
            }
        }
        if (anyKeyPressed()) {
            stateFrame = 0;
        }
        if (!inSubMenu) {
            updateMenuCursor(menuItems[3].length);
        }
        handleMenuInput(3);
    }

    private static void drawActors() {
        // Builds a depth-sorted list each frame from pool actors that are near the player or
        // flagged 0x10 or 0x100. An Actor.lastActor that falls out of range releases its child and
        // clears the anchor; kinds 22 and 2 are never drawn here.
        setClipRect(0, 27, 320, 195);
        drawCount = 0;
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null) {
                Actor actor;
                if (!(actor = actors[i]).isNearPlayer() && (actor.flags & 0x10) == 0 && (actor.flags & 0x100) == 0) {
                    if (actor == Actor.lastActor) {
                        Actor.lastActor.releaseChild();
                        Actor.lastActor = null;
                        Actor.anchorX = 0;
                        Actor.anchorY = 0;
                    }
                } else if (actor.kind != 22 && actor.kind != 2) {
                    addToDrawList(actor);
                }
            }
        }
        // Cutscene actors are drawn only while a script runs and unless flagged 0x80; the player
        // is hidden by the same flag.
        if (isCutscenePlaying()) {
            for (int i = 0; i < specialCount; i++) {
                Actor actor;
                if (specialActors[i] != null && (actor = specialActors[i]).isNearPlayer() && (actor.flags & 0x80) == 0) {
                    addToDrawList(actor);
                }
            }
        }
        if ((playerActor.flags & 0x80) == 0) {
            addToDrawList(playerActor);
        }
        // Each entry draws its link first, then itself, then its child if near and visible, then
        // any HUD overlay, so the link sits under it and the child over it.
        for (int i = 0; i < drawCount; i++) {
            Actor actor;
            if ((actor = drawList[i]).link != null) {
                actor.link.updateAndDraw();
            }
            actor.updateAndDraw();
            if (actor.child != null && actor.child.isNearPlayer() && (actor.child.flags & 0x80) == 0) {
                actor.child.updateAndDraw();
            }
            drawActorOverlay(actor);
        }
    }

    // keeps the draw list sorted by depth
    private static void addToDrawList(Actor actor) {
        // Finds the first entry not shallower than the new actor and shifts the rest up, so the
        // new actor goes before equal-depth entries: depths 1, 3, 3 plus a 3 insert at position 1,
        // drawn under the existing threes.
        int index;
        for (index = 0; index < drawCount && drawList[index].depth < actor.depth; index++) {
        }
        for (int i = drawCount; i > index; i--) {
            drawList[i] = drawList[i - 1];
        }
        drawList[index] = actor;
        drawCount++;
    }

    private static void updateActors() {
        // The player, its target and its child step first, then region flags update on type-5
        // levels, then the pool actors.
        playerActor.step();
        if (playerActor.target != null) {
            playerActor.target.step();
        }
        if (playerActor.child != null) {
            playerActor.child.step();
        }
        if (levelTypes[levelIndex] == 5) {
            updateRegionTriggers();
        }
        for (int i = 0; i < actorCount; i++) {
            // A pool actor steps when not flagged 0x100 and either close (distance below 2, not
            // flagged 0x20) or forced by 0x10. The slot is read again after each step because
            // stepping may remove the actor.
            if (actors[i] != null && (actors[i].flags & 0x100) == 0
                    && (actors[i].distance < 2 && (actors[i].flags & 0x20) == 0 || (actors[i].flags & 0x10) != 0)) {
                actors[i].step();
                if (actors[i] != null && actors[i].target != null) {
                    actors[i].target.step();
                }
                if (actors[i] != null && actors[i].child != null) {
                    actors[i].child.step();
                }
            }
        }
    }

    private static void updateGameplay() {
        // 2048 (the * key) toggles free flight.
        if (isPressed(2048)) {
            Actor.freeFlight = !Actor.freeFlight;
        }
        // A running cutscene replaces actor stepping; a skip request runs the scripts to
        // completion within this frame.
        if (isCutscenePlaying()) {
            updateAnimations();
        } else {
            updateActors();
        }
        if (skipCutscene) {
            while (isCutscenePlaying()) {
                updateAnimations();
            }
            skipCutscene = false;
        }
        drawGameplay();
        // 262144 opens the pause menu. The camera updates after drawing, so each frame shows the
        // view computed on the previous one.
        if (isPressed(262144)) {
            menuCursor = 0;
            setState(14);
        }
        updateCamera(flagFollow);
    }

    private static void drawGameplay() {
        // Map, actors, then the HUD (hidden during cutscenes), the transition bars and, during
        // cutscenes, a bottom bar with the skip label text 19.
        drawMap(cameraX, cameraY);
        drawActors();
        if (!isCutscenePlaying()) {
            drawHud();
        }
        drawTransitionBars(stateFrame < 45 ? levelIndex : -1);
        if (isCutscenePlaying()) {
            drawBottomBar(getText(0, 19), "");
        }
    }

    private static void updateRegionTriggers() {
        // On entering a region, actors inside it with the listed kind and state pairs get flag
        // 0x10 so they update regardless of distance. On leaving, every flagged actor inside loses
        // 0x10 and clears its target's 0x100 flag and reference; the fifth element makes each edge
        // fire once.
        for (int i = 0; i < regionCount; i++) {
            int[] region;
            if (Actor.rectsOverlap(region = regions[i], playerActor.bounds)) {
                if (regions[i][4] == 0) {
                    regions[i][4] = 1;
                    for (int j = 0; j < actorCount; j++) {
                        if (actors[j] != null && (actors[j].flags & 0x100) == 0
                                && (actors[j].kind == 17 && actors[j].state == 28
                                        || actors[j].kind == 9 && actors[j].state == 39
                                        || actors[j].kind == 4 && (actors[j].state == 47 || actors[j].state == 49))
                                && Actor.rectsOverlap(region, actors[j].bounds) && (actors[j].flags & 0x10) == 0) {
                            actors[j].flags |= 0x10;
                        }
                    }
                }
            } else if (regions[i][4] != 0) {
                regions[i][4] = 0;
                for (int j = 0; j < actorCount; j++) {
                    if (actors[j] != null && (actors[j].flags & 0x100) == 0 && actors[j].kind != 22
                            && Actor.rectsOverlap(region, actors[j].bounds) && (actors[j].flags & 0x10) != 0) {
                        actors[j].flags &= ~0x10;
                        if (actors[j].target != null) {
                            actors[j].target.flags &= ~0x100;
                            actors[j].target = null;
                        }
                    }
                }
            }
        }
    }

    public static final void addStat(int index) {
        stats[index]++;
    }

    public static final void clearStats() {
        for (int i = 0; i < 5; i++) {
            stats[i] = 0;
        }
    }

    private static void drawResultsScreen() {
        // The level is unloaded on the first frame; only the counters and indices are needed here.
        if (stateFrame == 1) {
            unloadLevel();
        }
        graphics.setClip(0, 0, 320, 222);
        graphics.fillRect(0, 0, 320, 222);
        sprites[44].paintFrame(graphics, 0, 160, 91, 0, 0, 0);
        font.palette = 1;
        font.drawString(graphics, getText(0, 77), 160, 10, 17);
        font.palette = 0;
        // Labels and values appear one row per 10 frames.
        for (int i = 0; i < 5; i++) {
            if (stateFrame > 10 * i) {
                font.drawString(graphics, getText(0, 53 + i), 20, 60 + 15 * i, 6);
            }
        }
        // The score is rebuilt every frame from what is revealed so far: base, stats[0] and
        // collected pieces times the per-unit award, a time bonus, and for levels 2, 5 and 8 the
        // base again. Difficulty 1 with stats[0] at 4, 2 pieces and 250 s on level 5 gives 300 +
        // 400 + 200 + 150 + 300 = 1350.
        int score = scoreBase[difficulty];
        int kills = stats[0];
        if (stateFrame > 0) {
            font.drawString(graphics, "" + kills, 300, 60, 10);
            score += kills * scorePerUnit[difficulty];
        }
        if (stateFrame > 10) {
            font.drawString(graphics, "" + stats[1], 300, 75, 10);
        }
        if (stateFrame > 20) {
            int pieces;
            // Pieces gained this level. The counter wraps at 4, so baseline 3 and count 1 mean 2
            // pieces.
            if ((pieces = sigilCount - sigilBaseline) < 0) {
                pieces += 4;
            }
            font.drawString(graphics, "" + pieces, 300, 90, 10);
            score += pieces * scorePerUnit[difficulty];
        }
        if (stateFrame > 30) {
            font.drawString(graphics, "" + stats[3], 300, 105, 10);
        }
        if (stateFrame > 40) {
            int seconds = stats[2] / 1000;
            int timeBonus = 0;
            if (seconds < 180) {
                timeBonus = timeBonusFast[difficulty];
            } else if (seconds < 300) {
                timeBonus = timeBonusMid[difficulty];
            } else if (seconds < 600) {
                timeBonus = timeBonusSlow[difficulty];
            }
            // Minutes, an apostrophe, two-digit seconds and a double quote: 125 s becomes 2'05".
            String timeText = seconds / 60 + "'";
            int secondsPart;
            if ((secondsPart = seconds % 60) < 0) {
                secondsPart = -secondsPart;
            }
            if (secondsPart < 10) {
                timeText = timeText + "0";
            }
            font.drawString(graphics, timeText + secondsPart + "\"", 301, 120, 10);
            score += timeBonus;
        }
        // The total row moves down one line when the bonus row is present.
        int line = 5;
        if (levelIndex == 2 || levelIndex == 5 || levelIndex == 8) {
            if (stateFrame > 50) {
                font.drawString(graphics, getText(0, 78), 20, 135, 6);
                font.drawString(graphics, "1", 300, 135, 10);
                score += scoreBase[difficulty];
            }
            line++;
        }
        font.drawString(graphics, getText(0, 58), 20, 60 + 15 * (line + 1), 6);
        font.drawString(graphics, "" + score, 300, 60 + 15 * (line + 1), 10);
        drawBottomBar(getText(0, 79), getText(0, 16));
        // 458784 combines codes -7, -6, -5 and 53. Any of them keeps the better score and advances
        // levelIndex; below level 9 the carry-overs and the reached level are saved, and only a
        // higher level replaces the stored one. The score saved is the one built so far this
        // frame.
        if (isPressed(458784)) {
            if (score > readShort(saveData, 46 + difficulty * 18 + levelIndex * 2)) {
                writeShort(saveData, 46 + difficulty * 18 + levelIndex * 2, (short) score);
            }
            levelIndex++;
            if (levelIndex < 9) {
                savedHealthCapacity = healthCapacity;
                savedHealthBarLength = healthBarLength;
                sigilBaseline = sigilCount;
                writeByte(saveData, 8, difficulty);
                writeByte(saveData, 10, unlockFlags);
                if (readByte(saveData, 14) < levelIndex) {
                    writeByte(saveData, 14, levelIndex);
                }
                writeShort(saveData, 40, (short) healthCapacity);
                writeShort(saveData, 42, (short) healthBarLength);
                writeShort(saveData, 44, (short) sigilCount);
                // The snapshot copy of stats[0] at offset 32 is cleared.
                writeShort(saveData, 32, (short) 0);
                saveGame(true);
            }
            // Select (327712) loads the next level, or after the last one resets to level 0 and
            // shows the ending text in state 24; 131072 returns to the menu.
            if (isPressed(327712)) {
                if (levelIndex < 9) {
                    setState(9);
                    return;
                }
                levelIndex = 0;
                menuCursor = 0;
                setState(24);
                return;
            }
            if (isPressed(131072)) {
                setState(2);
            }
        }
    }

    static final void drawProgressBar(int progress, int maxProgress) {
        // Grey 160-px track at y 186 with a red fill in proportion to progress and a percentage
        // below: 30 of 60 gives 80 px and 50%. maxProgress must not be 0.
        graphics.setClip(80, 186, 160, 22);
        graphics.setColor(4737096);
        graphics.fillRect(80, 186, 160, 2);
        if (progress > 0) {
            graphics.setColor(16711680);
            graphics.fillRect(80, 186, progress * 160 / maxProgress, 2);
        }
        font.drawString(graphics, "" + progress * 100 / maxProgress + "%", 160, 192, 17);
    }

    private static void drawLoadingScreen() {
        // Animated progress for the first 60 frames, then blinking text 9. From frame 2 the level
        // text from table 2 + levelIndex is drawn, entry 2 for level 6 and entry 0 otherwise.
        graphics.setClip(0, 0, 320, 222);
        graphics.fillRect(0, 0, 320, 222);
        sprites[44].paintFrame(graphics, 0, 160, 101, 0, 0, 0);
        if (stateFrame <= 60) {
            sprites[15].paintAnimation(graphics, 39, stateFrame % sprites[15].getFrameCount(39), 160, 179, 0, 0, 0);
            drawProgressBar(stateFrame, 60);
        } else {
            if (stateFrame % 10 < 5) {
                font.drawString(graphics, getText(0, 9), 160, 192, 17);
            }
            sprites[15].paintAnimation(graphics, 40, 0, 160, 179, 0, 0, 0);
        }
        if (stateFrame > 1) {
            graphics.setClip(0, 0, 320, 222);
            if (levelIndex == 6) {
                font.drawWrapped(graphics, getText(2 + levelIndex, 2), 21, 101, 6);
            } else {
                font.drawWrapped(graphics, getText(2 + levelIndex, 0), 21, 101, 6);
            }
        }
    }

    private static void updateLevelLoad() {
        // One loadStageStep per frame. Once it reports done (after step 59), the level starts on
        // 65568 with carried-over health and pieces, a fresh camera and HUD, and bars starting at
        // 111 that open toward 0.
        drawLoadingScreen();
        if (loadStageStep(stateFrame) && isPressed(65568)) {
            writeShort(saveData, 15, (short) 0);
            healthCapacity = savedHealthCapacity;
            healthBarLength = savedHealthBarLength;
            sigilCount = sigilBaseline;
            Actor.vitals[1] = healthCapacity;
            resetCamera();
            createMeterActor();
            transitionPos = 111;
            transitionTarget = 0;
            eventFlags = 0;
            // A level with an entry dialogue shows it first in state 21; setState starts the level
            // music from state 9 either way.
            if (showMessage(1, 1, levelIndexTable[levelIndex * 4], levelIndexTable[levelIndex * 4 + 1])) {
                setState(21);
            } else {
                setState(8);
            }
            applyLevelFlags(levelIndex);
            // Level 8 always starts with 3 of each item; other levels use Actor's per-difficulty
            // counts.
            if (levelIndex == 8) {
                Actor.smokeBombs = 3;
                Actor.knives = 3;
            } else {
                Actor.smokeBombs = Actor.smokeBombsByDifficulty[difficulty];
                Actor.knives = Actor.knivesByDifficulty[difficulty];
            }
        }
        System.gc();
    }

    private static void applyLevelFlags(int level) {
        // Rebuilds abilities from scratch by adding every earlier level's unlockSlots entry, so
        // level 5 adds indices 4 down to 0; level 8 then removes bits 1, 2 and 4.
        Actor.itemMask = 0;
        if (level > 0) {
            Actor.addFlags(1);
        }
        Actor.weapon = 0;
        Actor.abilityMask = 0;
        while (level-- > 0) {
            Actor.addAbility(unlockSlots[level]);
        }
        if (levelIndex == 8) {
            Actor.abilityMask &= ~1;
            Actor.abilityMask &= ~2;
            Actor.abilityMask &= ~4;
        }
    }

    private static void createMenuCursors() {
        // Both actors share sprite 15; element 1 is put in state 41 once and afterwards serves
        // only for its sprite.
        try {
            for (int i = 0; i < 2; i++) {
                hudActors[i] = new Actor();
                hudActors[i].sprite = sprites[15];
                if (i == 1) {
                    hudActors[i].setState(41);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void drawMainMenu() {
        // The title rows (0, 1, 2, 5, 6, 7, 9, 10) draw on the title background with the logo; the
        // level list and the difficulty menu use panel sprite 44.
        if (checkCheatCode()) {
            Actor.cheatMode = !Actor.cheatMode;
        }
        graphics.setClip(0, 0, 320, 222);
        graphics.fillRect(0, 0, 320, 222);
        if (menuKind != 0 && menuKind != 5 && menuKind != 1 && menuKind != 6 && menuKind != 2 && menuKind != 7
                && menuKind != 9 && menuKind != 10) {
            sprites[44].paintFrame(graphics, 0, 160, 91, 0, 0, 0);
        } else {
            if (backgroundImage == null) {
                loadTitleImages(1);
            }
            graphics.drawImage(backgroundImage, 0, 0, 0);
            graphics.drawImage(titleImage, 160, 1, 17);
        }
        font.palette = 0;
        // Items start at y 36 for the level list, 82 for the difficulty menu and 72 otherwise.
        drawMenuItems(menuKind, 160, menuKind == 4 ? 36 : menuKind == 8 ? 82 : 72);
        font.palette = 0;
        if (inSubMenu) {
            drawDialogBox();
        } else {
            // The level list cursor ranges over the unlocked levels of this page: page start 0,
            // next start 9 and 4 unlocked give 4 entries.
            int lastLevel = unlockedLevels - 1 < levelPageStarts[levelPage + 1] ? unlockedLevels
                    : levelPageStarts[levelPage + 1];
            updateMenuCursor(menuKind == 4 ? lastLevel - levelPageStarts[levelPage] : menuItems[menuKind].length);
        }
        handleMenuInput(menuKind);
    }

    public static final void pushMenuState() {
        menuStackTop++;
        savedStates[menuStackTop] = state;
        savedMenuKinds[menuStackTop] = menuKind;
        savedCursors[menuStackTop] = menuCursor;
        menuCursor = 0;
    }

    public static final void popMenuState() {
        // Restores state directly, bypassing setState, so music, stateFrame and input are left as
        // they are.
        state = savedStates[menuStackTop];
        menuKind = savedMenuKinds[menuStackTop];
        menuCursor = savedCursors[menuStackTop];
        menuStackTop--;
    }

    private static void handleMenuInput(int kind) {
        // With the dialog open, 131072 closes it and forces a redraw, and 262144 runs the item
        // under the cursor: 8 quits by setting state 11 directly, 12 restarts the level from
        // scratch, and 0 unloads and returns to the main menu.
        if (inSubMenu) {
            if (isPressed(131072)) {
                inSubMenu = false;
                stateFrame = 0;
                return;
            }
            if (isPressed(262144)) {
                inSubMenu = false;
                if (menuItems[kind][menuCursor] == 8) {
                    state = 11;
                    return;
                }
                if (menuItems[kind][menuCursor] == 12) {
                    startLevel(false);
                    return;
                }
                if (menuItems[kind][menuCursor] == 0) {
                    unloadLevel();
                    setState(2);
                    return;
                }
            }
        } else if (isPressed(131072)) {
            // Back leaves the level list through the menu stack, the difficulty menu to the main
            // menu, and the pause menu to gameplay.
            if (kind == 4) {
                popMenuState();
                return;
            }
            if (kind == 8) {
                setState(2);
                return;
            }
            if (kind == 3) {
                setState(8);
                redrawNeeded = true;
                return;
            }
        } else if (isPressed(327712)) {
            // Select on the level list loads the chosen level with no saved snapshot. On the
            // difficulty menu it stores the choice and shows the text scroll (state 20), whose
            // confirm key starts loading.
            if (kind == 4) {
                titleImage = null;
                backgroundImage = null;
                System.gc();
                levelIndex = menuCursor + levelPageStarts[levelPage];
                writeShort(saveData, 15, (short) 0);
                popMenuState();
                setState(9);
                return;
            }
            if (kind == 8) {
                titleImage = null;
                backgroundImage = null;
                difficulty = menuCursor;
                writeByte(saveData, 15, difficulty);
                writeShort(saveData, 15, (short) 0);
                setState(20);
                return;
            }
            // Other menus act on the item id under the cursor.
            switch (menuItems[kind][menuCursor]) {
                case 0:
                    inSubMenu = true;
                    return;
                case 1: {
                    // New game with progress saved asks for confirmation (state 30). Without
                    // progress it resets progress and carry-overs and switches to the difficulty
                    // menu.
                    if (readByte(saveData, 14) > 0) {
                        setState(30);
                        return;
                    }
                    levelIndex = 0;
                    writeByte(saveData, 14, levelIndex);
                    saveGame(true);
                    savedHealthCapacity = 60;
                    savedHealthBarLength = 60;
                    sigilBaseline = 0;
                    menuKind = 8;
                    return;
                }
                case 2:
                    // Continue reads the level, carry-overs, difficulty and unlocks from the save;
                    // a zero health value means none was saved, and 60 is used.
                    titleImage = null;
                    backgroundImage = null;
                    levelIndex = readByte(saveData, 14);
                    savedHealthCapacity = (byte) readShort(saveData, 40);
                    if (savedHealthCapacity == 0) {
                        savedHealthCapacity = 60;
                    }
                    savedHealthBarLength = (byte) readShort(saveData, 42);
                    if (savedHealthBarLength == 0) {
                        savedHealthBarLength = 60;
                    }
                    sigilBaseline = readShort(saveData, 44);
                    difficulty = readByte(saveData, 8);
                    unlockFlags = readByte(saveData, 10);
                    setState(9);
                    return;
                case 3:
                    // Level list: saves the menu on the stack and offers levels up to the highest
                    // reached, or all nine in cheat mode.
                    pushMenuState();
                    menuCursor = 0;
                    if (Actor.cheatMode) {
                        unlockedLevels = 9;
                    } else {
                        unlockedLevels = readByte(saveData, 14) + 1;
                    }
                    menuKind = 4;
                    return;
                case 5:
                    setState(4);
                    menuCursor = 0;
                    return;
                case 6:
                    menuCursor = 0;
                    setState(5);
                    return;
                case 7:
                    setState(6);
                    return;
                case 8:
                    stopMusic();
                    inSubMenu = true;
                    return;
                case 11:
                    setState(8);
                    redrawNeeded = true;
                    return;
                case 12:
                    inSubMenu = true;
                    redrawNeeded = true;
                    return;
                case 23:
                    // Sound toggle. Off stops and forgets the track; on plays track 8 in the pause
                    // menu and the menu track elsewhere. stateFrame 0 makes the pause menu redraw.
                    soundEnabled = !soundEnabled;
                    stateFrame = 0;
                    if (!soundEnabled) {
                        stopMusic();
                        currentTrack = -1;
                        return;
                    }
                    if (soundEnabled) {
                        if (kind == 3) {
                            playMusicOnce(8);
                            return;
                        }
                        playMusicOnce(0);
                        return;
                    }
                    break;
                case 45:
                    // A store entry acts only for its own store variant: it sets unlock bit 16,
                    // which stops the blinking marker, saves, and enters the store.
                    if (StoreService.getVariant() == 0) {
                        addUnlock(16);
                        writeByte(saveData, 10, unlockFlags);
                        saveGame(true);
                        setState(7);
                        language = 0;
                        System.out.println("AppCurrentLanguage = " + language);
                        StoreService.enter(getText(0, 25) + "...", language);
                        return;
                    }
                    break;
                case 46:
                    if (StoreService.getVariant() == 1) {
                        addUnlock(16);
                        writeByte(saveData, 10, unlockFlags);
                        saveGame(true);
                        setState(7);
                        language = 0;
                        System.out.println("AppCurrentLanguage = " + language);
                        StoreService.enter(getText(0, 25) + "...", language);
                        return;
                    }
                    break;
                case 47:
                    if (StoreService.getVariant() == 2) {
                        addUnlock(16);
                        writeByte(saveData, 10, unlockFlags);
                        saveGame(true);
                        setState(7);
                        language = 0;
                        System.out.println("AppCurrentLanguage = " + language);
                        StoreService.enter(getText(0, 25) + "...", language);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void initGame() throws Exception {
        // First paint: allocates the sprite table, loads the font and the cached sounds, and
        // initialises the store at 320x222 before the splash starts.
        sprites = new Sprite[45];
        loadFont();
        loadSoundCache();
        StoreService.init(GloftASCR.instance, GloftASCR.canvas, 320, 222);
        System.out.println("IGP available = " + StoreService.isAvailable());
        String censored;
        if ((censored = GloftASCR.instance.getAppProperty("GL-Censored")) != null) {
            censored.trim().toLowerCase().compareTo("true");
        }
        setState(1);
    }

    private static void drawTransitionBars(int level) {
        // Steps 20 px toward the target and snaps when within 20: from 111 to 0 the bars go 91,
        // 71, 51, 31, 11, 0.
        if (transitionTarget != transitionPos) {
            int delta;
            if ((delta = transitionTarget - transitionPos) > -20 && delta < 20) {
                transitionPos = transitionTarget;
            } else {
                transitionPos += delta > 0 ? 20 : -20;
            }
        }
        graphics.setClip(0, 0, 320, 222);
        if (transitionPos > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, transitionPos);
            graphics.fillRect(0, 222 - transitionPos, 320, transitionPos);
            // Once the bars are no taller than the HUD strip, redrawNeeded makes drawHud repaint
            // the strip each frame, refreshing the part the bar no longer covers.
            if (transitionPos <= 27) {
                redrawNeeded = true;
            }
        }
    }

    private static void createMeterActor() {
        // Meter state follows capacity: 60 gives 12, 80 gives 13 and anything else 14. This also
        // resets the bonus state and recreates the selector and arrow actors.
        meterActor = new Actor();
        meterActor.sprite = sprites[15];
        if (healthCapacity == 60) {
            meterActor.setState(12);
        } else if (healthCapacity == 80) {
            meterActor.setState(13);
        } else {
            meterActor.setState(14);
        }
        meterActor.posX = 0;
        meterActor.posY = 0;
        combatAlert = 0;
        Actor.bonus = -1;
        Actor.bonusActive = false;
        createSelectorActor();
        createArrowActor();
    }

    private static void drawToast() {
        // Black box over the lower 45 px. A positive timer counts down once per frame, and at 0 it
        // clears the message and forces a HUD redraw; a negative timer never reaches 0.
        if (toastMessage != null && toastTimer != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 177, 320, 45);
            font.drawWrapped(graphics, toastMessage, 160, 184, 17);
            if (toastTimer > 0) {
                toastTimer--;
            }
            if (toastTimer == 0) {
                toastMessage = null;
                redrawNeeded = true;
            }
        }
    }

    private static void drawHud() {
        // The HUD strip is repainted only when flagged or while the meter plays its growth
        // animation (27 or 28).
        if (redrawNeeded || meterActor.state == 27 || meterActor.state == 28) {
            graphics.setClip(0, 0, 320, 27);
            graphics.setColor(0);
            graphics.fillRect(0, 5, 320, 17);
            graphics.setColor(741499);
            graphics.fillRect(0, 0, 320, 5);
            graphics.fillRect(0, 22, 320, 5);
            graphics.setColor(2404825);
            // A capacity of 0, as when nothing was restored from the save, falls back to 60.
            if (healthCapacity == 0) {
                healthCapacity = 60;
            }
            // Growth: track 10 plays at the animation's second frame. When it ends, capacity grows
            // by 20 up to 100, the bar lengthens by 20 unless capped, health refills to capacity
            // and the meter moves to its next idle state.
            if (meterActor.state == 27 || meterActor.state == 28) {
                if (meterActor.animFrame == 1 && meterActor.animTick == 0) {
                    playMusicOnce(10);
                }
                if (meterActor.isAnimationDone()) {
                    healthCapacity += 20;
                    if (healthCapacity > 100) {
                        healthCapacity = 100;
                    } else {
                        healthBarLength += 20;
                    }
                    Actor.vitals[1] = healthCapacity;
                    if (meterActor.state == 27) {
                        meterActor.setState(13);
                    } else {
                        meterActor.setState(14);
                    }
                }
            }
            // Health is never shown above capacity.
            if (Actor.vitals[1] > healthCapacity) {
                Actor.vitals[1] = healthCapacity;
            }
            // The bar is five 18-px segments 21 px apart, revealed by clipping to
            // health*length/capacity + health/20. Health 60 of 60 with length 60 gives 63 px,
            // exactly three segments with their gaps.
            graphics.setClip(32, 12, Actor.vitals[1] * healthBarLength / healthCapacity + Actor.vitals[1] / 20, 3);
            for (int i = 0; i < 5; i++) {
                graphics.fillRect(32 + i * 21, 12, 18, 3);
            }
            graphics.setClip(0, 0, 320, 222);
            meterActor.draw(0, 0);
            meterActor.advanceFrame();
            drawItemIndicator();
            redrawNeeded = false;
        }
        // The boss gauge on levels 3 and 4, the toast and a fixed corner frame are drawn every
        // frame.
        if (isBossLevel()) {
            drawBossBar();
        }
        drawToast();
        sprites[15].paintFrame(graphics, 84, 7, 222, 0, 0, 0);
    }

    private static void drawItemIndicator() {
        // The icon index is the bit length of weapon: 0 gives 0, 1 gives 1, 2 gives 2 and 4 gives
        // 3. Weapons 4 and 1 also show the smokeBombs and knives counts.
        graphics.setClip(0, 0, 320, 222);
        int icon = 0;
        int bits = Actor.weapon;
        while (bits > 0) {
            bits /= 2;
            icon++;
        }
        sprites[15].paintFrame(graphics, icon, 145, 11, 0, 0, 0);
        if (Actor.weapon == 4) {
            font.drawString(graphics, "" + Actor.smokeBombs, 170, 11, 17);
        }
        if (Actor.weapon == 1) {
            font.drawString(graphics, "" + Actor.knives, 165, 11, 17);
        }
    }

    private static void createSelectorActor() {
        selectorActor = new Actor();
        selectorActor.kind = 48;
        selectorActor.sprite = getSprite(15);
    }

    private static void updateSelector() {
        // Selector wheel centred over the playfield. State 2 opens into 1 (idle), 4 to 7 highlight
        // a choice, and confirming switches to 8 to 11 and sends the action to the player. Then
        // state 3 closes it and resumes gameplay with the player stopped.
        selectorActor.posX = 160 + cameraX;
        selectorActor.posY = 111 + cameraY - 27;
        selectorActor.updateAndDraw();
        if (selectorActor.state == 2) {
            if (selectorActor.isAnimationDone()) {
                selectorActor.setState(1);
            }
        } else if (selectorActor.state != 1 && (selectorActor.state < 4 || selectorActor.state > 11)) {
            if (selectorActor.state == 3 && selectorActor.isAnimationDone()) {
                playerActor.velY = 0;
                playerActor.velX = 0;
                setState(8);
            }
        } else {
            sprites[15].paintFrame(graphics, 0, 160, 131, 0, 0, 0);
            font.drawWrapped(graphics, getText(0, 89), 160, 181, 17);
            font.drawString(graphics, getText(0, 33), 160, 149, 17);
            // The choices for masks 16388, 4112 and 8256 need ability bits 4, 2 and 1; the 33024
            // choice (action 0) is always offered.
            if ((Actor.abilityMask & 1) != 0) {
                sprites[15].paintFrame(graphics, 1, 180, 111, 0, 0, 0);
                font.drawString(graphics, getText(0, 35), 180, 89, 20);
            }
            if ((Actor.abilityMask & 2) != 0) {
                sprites[15].paintFrame(graphics, 2, 140, 111, 0, 0, 0);
                font.drawString(graphics, getText(0, 36), 140, 89, 24);
            }
            if ((Actor.abilityMask & 4) != 0) {
                sprites[15].paintFrame(graphics, 3, 160, 91, 0, 0, 0);
                font.drawString(graphics, getText(0, 34), 160, 66, 17);
            }
            if (selectorActor.state == 1 || selectorActor.state >= 4 && selectorActor.state <= 7) {
                if (isPressed(16388) && (Actor.abilityMask & 4) != 0) {
                    selectorActor.setState(4);
                } else if (isPressed(4112) && (Actor.abilityMask & 2) != 0) {
                    selectorActor.setState(5);
                } else if (isPressed(33024)) {
                    selectorActor.setState(6);
                } else if (isPressed(8256) && (Actor.abilityMask & 1) != 0) {
                    selectorActor.setState(7);
                }
            }
            // 65568 confirms: state 4 sends action 4, 5 action 2, 6 action 0 and 7 action 1, and
            // state + 4 plays the matching confirm animation.
            if (selectorActor.state >= 4 && selectorActor.state <= 7 && isPressed(65568)) {
                if (selectorActor.state == 4) {
                    playerActor.requestAction(4);
                } else if (selectorActor.state == 5) {
                    playerActor.requestAction(2);
                } else if (selectorActor.state == 6) {
                    playerActor.requestAction(0);
                } else if (selectorActor.state == 7) {
                    playerActor.requestAction(1);
                }
                selectorActor.setState(selectorActor.state + 4);
            }
            // The wheel closes when a confirm animation ends, or on mask 1 (key codes 48 and 109)
            // while choosing.
            if (selectorActor.state >= 8 && selectorActor.state <= 11 && selectorActor.isAnimationDone()
                    || (selectorActor.state == 1 || selectorActor.state >= 4 && selectorActor.state <= 7)
                            && isPressed(1)) {
                selectorActor.setState(3);
            }
        }
    }

    private static void createArrowActor() {
        arrowActor = new Actor();
        arrowActor.sprite = getSprite(15);
    }

    private static void updateArrow() {
        // Piece sequence. When state 21 ends it shows piece 23 + sigilCount and counts it; states
        // 23 to 26 then go to 22, whose end returns to gameplay.
        arrowActor.posX = 160 + cameraX;
        arrowActor.posY = 111 + cameraY;
        arrowActor.updateAndDraw();
        switch (arrowActor.state) {
            case 21:
                if (arrowActor.isAnimationDone()) {
                    arrowActor.setState(23 + sigilCount);
                    sigilCount++;
                }
                break;
            case 22:
                if (arrowActor.isAnimationDone()) {
                    setState(8);
                }
                break;
            case 23:
            case 24:
            case 25:
            case 26:
                if (arrowActor.isAnimationDone()) {
                    arrowActor.setState(22);
                    // On the fourth piece the first-time message 61 shows, the meter growth starts
                    // for capacity 60 or 80 (nothing at 100) and the count resets. Earlier pieces
                    // show message 60 only the first time.
                    if (sigilCount == 4) {
                        if (lacksUnlock(8)) {
                            addUnlock(8);
                            if (showMessage(0, 0, 61, -1)) {
                                setState(21);
                            }
                        }
                        if (healthCapacity == 60) {
                            meterActor.setState(27);
                        } else if (healthCapacity == 80) {
                            meterActor.setState(28);
                        }
                        sigilCount = 0;
                        return;
                    }
                    if (lacksUnlock(4)) {
                        addUnlock(4);
                        if (showMessage(0, 0, 60, -1)) {
                            setState(21);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void drawActorOverlay(Actor actor) {
        // Boss health at the bottom of the screen: 104 px for 900 health, so 450 gives 52 px; it
        // flashes red and white below 90, is yellow below 450 and green otherwise.
        if (actor.kind == 21 && actor.state != 17 && actor.state != 0 && !isCutscenePlaying() && state == 8) {
            sprites[15].paintFrame(graphics, 76, 96, 219, 0, 0, 0);
            if (actor.health < 90) {
                graphics.setColor(stateFrame % 2 == 0 ? 16711680 : 16777215);
                graphics.fillRect(45, 217, actor.health * 104 / 900, 2);
            } else if (actor.health < 450) {
                graphics.setColor(16776960);
                graphics.fillRect(45, 217, actor.health * 104 / 900, 2);
            } else {
                graphics.setColor(65280);
                graphics.fillRect(45, 217, actor.health * 104 / 900, 2);
            }
            sprites[15].paintFrame(graphics, 50, 22, 212, 0, 0, 0);
        }
        if (actor.kind == 16) {
            if ((actor.variant == 0 && actor.state != 17 || actor.variant == 1 && actor.state != 27)
                    && !isCutscenePlaying()) {
                sprites[15].paintFrame(graphics, 76, 96, 219, 0, 0, 0);
                if (actor.health < 90) {
                    graphics.setColor(stateFrame % 2 == 0 ? 16711680 : 16777215);
                    graphics.fillRect(45, 217, actor.health * 104 / 900, 2);
                } else if (actor.health < 450) {
                    graphics.setColor(16776960);
                    graphics.fillRect(45, 217, actor.health * 104 / 900, 2);
                } else {
                    graphics.setColor(65280);
                    graphics.fillRect(45, 217, actor.health * 104 / 900, 2);
                }
                sprites[15].paintFrame(graphics, 49, 22, 212, 0, 0, 0);
            }
            if (actor.variant == 0 && actor.state == 19) {
                // tug-of-war meter between this actor and the player
                int centerX = (actor.posX + playerActor.posX) / 2 - cameraX;
                int barX = centerX - 33;
                int barY = actor.posY - 53 - cameraY + 27;
                // mashMeter 0..40 maps to 0..66 px. The fill grows from the left edge when the
                // player stands to the right and from the right edge otherwise; screen y adds the
                // 27-px HUD offset.
                int fill = Actor.mashMeter * 66 / 40;
                graphics.setColor(16777215);
                graphics.drawRect(barX, barY, 68, 5);
                if (playerActor.posX > actor.posX) {
                    graphics.setColor(16711680);
                    graphics.fillRect(barX + 1, barY + 1, fill, 4);
                    return;
                }
                graphics.setColor(16711680);
                graphics.fillRect(barX + 66 - fill + 1, barY + 1, fill, 4);
            }
        } else {
            // Player meters for states 137 and 156 use 33 px for a mashMeter of 40, drawn above
            // the player's bounds for 137 and lower for 156.
            if (actor.kind == 0 && (actor.state == 137 || actor.state == 156 && actor.target != null)) {
                int[] bounds = actor.bounds;
                graphics.setColor(16777215);
                if (actor.state == 156) {
                    graphics.drawRect(bounds[0] - cameraX, bounds[1] - cameraY + 12, 35, 4);
                    graphics.setColor(16711680);
                    graphics.fillRect(bounds[0] - cameraX + 1, bounds[1] - cameraY + 13, Actor.mashMeter * 33 / 40,
                            3);
                    return;
                }
                graphics.drawRect(bounds[0] - cameraX, bounds[1] - cameraY - 20, 35, 4);
                graphics.setColor(16711680);
                graphics.fillRect(bounds[0] - cameraX + 1, bounds[1] - cameraY - 19, Actor.mashMeter * 33 / 40, 3);
                return;
            }
            // Kind 4 in state 24 shows a fixed-position bar filled to timer/angleStep of 53 px
            // with its sprite's frame 0 beside it; angleStep must be non-zero.
            if (actor.kind == 4 && actor.state == 24) {
                graphics.setColor(8355711);
                graphics.fillRect(53, 53, 53, 4);
                graphics.setColor(16777215);
                graphics.drawRect(52, 52, 54, 5);
                graphics.setColor(55296);
                graphics.fillRect(53, 53, actor.timer * 53 / actor.angleStep, 4);
                actor.sprite.paintFrame(graphics, 0, 53, 40, 0, 0, 0);
                return;
            }
            if (actor.kind == 4 && actor.state == 40) {
                int[] bounds = actor.bounds;
                graphics.setColor(16777215);
                graphics.drawRect(bounds[0] - cameraX, bounds[1] - cameraY + 15, 35, 4);
                graphics.setColor(16711680);
                graphics.fillRect(bounds[0] - cameraX + 1, bounds[1] - cameraY + 16, Actor.mashMeter * 33 / 40, 3);
                return;
            }
            // Enemy health over the head once entered: green above half of its per-difficulty
            // maximum, flashing below that, and 33 px at full health.
            if (actor.kind == 9 && actor.entered == 1 && actor.state != 28 && actor.state != 25 && actor.state != 0) {
                int[] bounds = actor.bounds;
                graphics.setColor(16777215);
                graphics.drawRect(actor.posX - 16 - cameraX, bounds[1] - cameraY - 10 + 27, 34, 4);
                if (actor.health > Actor.soldierHealth[difficulty] >> 1) {
                    graphics.setColor(65280);
                } else {
                    graphics.setColor(stateFrame % 2 == 0 ? 16711680 : 16777215);
                }
                graphics.fillRect(actor.posX - 16 - cameraX + 1, bounds[1] - cameraY - 9 + 27,
                        actor.health * 33 / Actor.soldierHealth[difficulty], 3);
                return;
            }
            if (actor.kind == 19 && actor.entered == 1) {
                int[] bounds = actor.bounds;
                graphics.setColor(16777215);
                graphics.drawRect(bounds[0] - cameraX, bounds[1] - cameraY - 10 + 27, 34, 4);
                if (actor.health > Actor.kind19Health[difficulty] >> 1) {
                    graphics.setColor(65280);
                } else {
                    graphics.setColor(stateFrame % 2 == 0 ? 16711680 : 16777215);
                }
                graphics.fillRect(bounds[0] - cameraX + 1, bounds[1] - cameraY - 9 + 27,
                        actor.health * 33 / Actor.kind19Health[difficulty], 3);
                return;
            }
            // Kind 17 in state 1 shows its timer out of 60 in a fixed 56-px bar.
            if (actor.kind == 17 && actor.state == 1 && actor.timer > 0) {
                graphics.setColor(8355711);
                graphics.fillRect(56, 80, 56, 4);
                graphics.setColor(16777215);
                graphics.drawRect(55, 79, 57, 5);
                graphics.setColor(55296);
                graphics.fillRect(56, 80, actor.timer * 56 / 60, 4);
                sprites[15].paintFrame(graphics, 8, 56, 80, 0, 0, 0);
            }
        }
    }

    private static void drawBossBar() {
        // Created on first use at (300, 140) in state 18.
        if (bossActor == null) {
            bossActor = new Actor();
            bossActor.sprite = getSprite(15);
            bossActor.setState(18);
            bossActor.posX = 300;
            bossActor.posY = 140;
            bossBarHeight = 64;
            bossBarMax = 280;
        }
        graphics.setClip(0, 0, 320, 222);
        bossActor.draw(0, 0);
        bossActor.advanceFrame();
        // When the growth animation (state 19) ends, the gauge becomes 80 px for 350 and
        // Actor.bossBar is refilled.
        if (bossActor.state == 19) {
            if (bossActor.isAnimationDone()) {
                bossActor.setState(20);
                bossBarHeight = 80;
                Actor.bossBar = 350;
                bossBarMax = 350;
            }
        } else {
            graphics.setColor(3581934);
            graphics.drawRect(301, 135 - bossBarHeight - 1, 5, bossBarHeight + 1);
        }
        int level;
        // The fill scales bossBar into bossBarHeight pixels and is coloured by thirds: bossBar 140
        // of 280 in 64 px gives 32 px, above 21 and not above 42, so yellow.
        if ((level = Actor.bossBar * bossBarHeight / bossBarMax) > bossBarHeight * 2 / 3) {
            graphics.setColor(65280);
        } else if (level > bossBarHeight / 3) {
            graphics.setColor(16776960);
        } else {
            graphics.setColor(16711680);
        }
        graphics.fillRect(302, 135 - level, 4, level);
    }

    private static void loadStageSprites(int step) throws Exception {
        // Steps 0 and 1 read the tile sprites from pack "/13" (the overlay only on levels not of
        // type 5) and close it; steps 2 and 3 build images for the chosen palette and free the raw
        // data. mapDirty forces the next drawMap to fill the buffer.
        if (step == 0) {
            openResource("/13");
            stageSprite = loadSprite(tileSpriteIds[levelIndex * 2 + 0]);
        } else if (step == 1) {
            if (levelTypes[levelIndex] != 5) {
                overlaySprite = loadSprite(tileSpriteIds[levelIndex * 2 + 1]);
            }
            mapDirty = true;
            closeResource();
        } else if (step == 2) {
            byte palette = tilePalettes[levelIndex * 2 + 0];
            stageSprite.palette = palette;
            stageSprite.buildImages(palette, 0, -1, -1);
            stageSprite.freeRawData();
        } else if (step == 3 && levelTypes[levelIndex] != 5) {
            byte palette = tilePalettes[levelIndex * 2 + 1];
            overlaySprite.palette = palette;
            overlaySprite.buildImages(palette, 0, -1, -1);
            overlaySprite.freeRawData();
        }
        System.gc();
    }

    private static void collectGarbage() {
        System.gc();
    }

    private static void createOffscreen() {
        // Allocated once and reused across levels unless unloadLevel dropped it; marking it dirty
        // forces a full tile redraw.
        if (offscreenImage == null) {
            offscreenImage = Image.createImage(336, 224);
        }
        if (offscreenGraphics == null) {
            offscreenGraphics = offscreenImage.getGraphics();
        }
        mapDirty = true;
    }

    // the offscreen buffer is a wrapping 21x14 tile ring; only newly visible tiles are redrawn
    private static void drawMap(int cx, int cy) {
        // Shifting a negative y by one tile before dividing makes the division round down: cy -5
        // becomes -21 and row -1, not 0.
        if (cy < 0) {
            cy -= 16;
        }
        // Visible tile columns and rows: cx 100 gives columns 6 to 26.
        int leftCol;
        int drawLeft = leftCol = cx / 16;
        int rightCol;
        int drawRight = rightCol = (cx + 320 - 1) / 16;
        int topRow = cy / 16;
        int bottomRow = (cy + 195 - 1) / 16;
        if (cy < 0) {
            cy += 16;
        }
        // The left column and top row are clamped to the map; type 3 levels keep negative rows.
        if (leftCol < 0) {
            leftCol = 0;
            drawLeft = 0;
        } else if (leftCol > mapTileWidth - 1) {
            leftCol = mapTileWidth - 1;
        }
        if (topRow < 0 && levelTypes[levelIndex] != 3) {
            topRow = 0;
        } else if (topRow > mapTileHeight - 1) {
            topRow = mapTileHeight - 1;
        }
        // Horizontal scroll: if the old and new ranges overlap, only the newly exposed columns are
        // drawn, and drawLeft/drawRight narrow to the old range so the vertical pass below does
        // not redraw them. No overlap means a full redraw.
        if (!mapDirty && (leftCol != dirtyLeft || rightCol != dirtyRight)) {
            if (rightCol >= dirtyLeft && leftCol <= dirtyRight) {
                if (leftCol < dirtyLeft) {
                    drawLeft = dirtyLeft;
                    redrawTiles(leftCol, topRow, dirtyLeft - 1, bottomRow);
                } else if (rightCol > dirtyRight) {
                    drawRight = dirtyRight;
                    redrawTiles(dirtyRight + 1, topRow, rightCol, bottomRow);
                }
            } else {
                mapDirty = true;
            }
        }
        // Vertical scroll works the same way with rows.
        if (!mapDirty && (topRow != dirtyTop || bottomRow != dirtyBottom)) {
            if (bottomRow >= dirtyTop && topRow <= dirtyBottom) {
                if (topRow < dirtyTop) {
                    redrawTiles(drawLeft, topRow, drawRight, dirtyTop - 1);
                } else if (bottomRow > dirtyBottom) {
                    redrawTiles(drawLeft, dirtyBottom + 1, drawRight, bottomRow);
                }
            } else {
                mapDirty = true;
            }
        }
        if (mapDirty) {
            mapDirty = false;
            redrawTiles(leftCol, topRow, rightCol, bottomRow);
        }
        // The buffer now holds this tile rectangle.
        dirtyLeft = leftCol;
        dirtyTop = topRow;
        dirtyRight = rightCol;
        dirtyBottom = bottomRow;
        blitOffscreen(cx, cy);
    }

    private static void redrawTiles(int minCol, int minRow, int maxCol, int maxRow) {
        // Each tile lands at its map position modulo 21 columns and 14 rows, so tile 25 of a row
        // goes to buffer column 4. The top layer is painted first and the bottom layer over it.
        for (int ty = minRow; ty <= maxRow; ty++) {
            int sy = ty % 14;
            for (int tx = minCol; tx <= maxCol; tx++) {
                int sx = tx % 21;
                if (levelTypes[levelIndex] != 5) {
                    drawTopTile(offscreenGraphics, sx * 16, sy * 16, tx + ty * mapTileWidth);
                }
                drawBottomTile(offscreenGraphics, sx * 16, sy * 16, tx + ty * mapTileWidth);
            }
        }
    }

    private static void blitOffscreen(int cx, int cy) {
        // Maps the view corner into the buffer; a negative y is first brought into 0..223.
        if (cy < 0) {
            cy = cy % 224 + 224;
        }
        int sx1 = cx % 336;
        int sy1 = cy % 224;
        int sx2 = (cx + 320) % 336;
        int sy2 = (cy + 195) % 224;
        // Depending on whether the view wraps horizontally, vertically or both, it is copied in
        // one, two or four clipped pieces. cx 330 gives sx1 330 and sx2 314: a 6-px strip from the
        // buffer's right edge, then 314 px from its left.
        if (sx2 > sx1) {
            if (sy2 > sy1) {
                blitRegion(sx1, sy1, 320, 195, 0, 27);
                return;
            }
            blitRegion(sx1, sy1, 320, 195 - sy2, 0, 27);
            blitRegion(sx1, 0, 320, sy2, 0, 222 - sy2);
            return;
        }
        if (sy2 > sy1) {
            blitRegion(sx1, sy1, 320 - sx2, 195, 0, 27);
            blitRegion(0, sy1, sx2, 195, 320 - sx2, 27);
            return;
        }
        blitRegion(sx1, sy1, 320 - sx2, 195 - sy2, 0, 27);
        blitRegion(sx1, 0, 320 - sx2, sy2, 0, 222 - sy2);
        blitRegion(0, sy1, sx2, 195 - sy2, 320 - sx2, 27);
        blitRegion(0, 0, sx2, sy2, 320 - sx2, 222 - sy2);
    }

    private static void blitRegion(int sx, int sy, int w, int h, int dx, int dy) {
        // Clips to the destination rectangle and draws the whole buffer offset so that source (sx,
        // sy) lands at (dx, dy).
        setClipRect(dx, dy, w, h);
        graphics.drawImage(offscreenImage, dx - sx, dy - sy, 0);
    }

    private static void drawTopTile(Graphics g, int dx, int dy, int mapIndex) {
        // 255 marks an empty cell.
        if ((topTileIds[mapIndex] & 0xff) != 255) {
            int transform = 0;
            int index = topTileIds[mapIndex] & 0xff;
            // two flip bits per tile, four tiles per flag byte
            int bits;
            // The first cell of a byte uses its top two bits: cell 5 reads byte 1 shifted right by
            // 4. Bit 1 becomes transform 1 and bit 2 transform 2 for drawModule.
            if ((bits = ((topTileFlags[mapIndex >> 2] & 0xff) >> ((3 - (mapIndex & 3)) << 1)) & 3) != 0) {
                if ((bits & 1) != 0) {
                    transform = 1;
                }
                if ((bits & 2) != 0) {
                    transform |= 2;
                }
            }
            overlaySprite.drawModule(g, index, dx, dy, transform);
        }
    }

    private static void drawBottomTile(Graphics g, int dx, int dy, int mapIndex) {
        // An index outside the layer is logged and sets state 11, which ends the run loop.
        if (mapIndex < 0 || mapIndex >= bottomTileIds.length) {
            System.out.println("invalid bottom map index : " + mapIndex);
            state = 11;
        }
        if ((bottomTileIds[mapIndex] & 0xff) != 255) {
            int transform = 0;
            int index = bottomTileIds[mapIndex] & 0xff;
            int bits;
            // Same packing as the top layer, but bit 1 maps to
            // javax.microedition.lcdui.game.Sprite.TRANS_MIRROR (2) and bit 2 to
            // TRANS_MIRROR_ROT180 (1); both together give TRANS_ROT180 (3).
            if ((bits = ((bottomTileFlags[mapIndex >> 2] & 0xff) >> ((3 - (mapIndex & 3)) << 1)) & 3) != 0) {
                if ((bits & 1) != 0) {
                    transform = 2;
                }
                if ((bits & 2) != 0) {
                    transform |= 1;
                }
            }
            // Draws the prebuilt 16x16 image for the current palette, anchored top-left (20).
            g.drawRegion(stageSprite.images[stageSprite.palette][index], 0, 0, 16, 16, transform, dx, dy, 20);
        }
    }

    public static final int notifyNearbyActors(Actor source) {
        // Sends event 10 with the source's position to every other kind-1 actor within distance 1;
        // the return value is always 0.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i] != source && actors[i].kind == 1 && actors[i].distance <= 1) {
                actors[i].handleEvent(10, source.posX, source.posY, source);
            }
        }
        return 0;
    }

    public static final void addActor(Actor actor) {
        // -98 marks an actor with no level record. Freed slots are reused first, and when the pool
        // is full the actor is not added.
        actor.saveSlot = -98;
        if (freeSlotCount > 0) {
            actors[freeSlots[--freeSlotCount]] = actor;
            return;
        }
        if (actorCount >= maxActors) {
            return;
        }
        actors[actorCount++] = actor;
    }

    public static final void removeActor(Actor actor) {
        // Linear search. An actor backed by a record marks its record with -99, is released, and
        // its slot is pushed for reuse; null or unknown actors are ignored.
        if (actor == null) {
            return;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] == actor) {
                if (actor.saveSlot != -98) {
                    actorSaveFlags[actor.saveSlot] = -99;
                }
                actors[i].release();
                actors[i] = null;
                freeSlots[freeSlotCount++] = i;
                return;
            }
        }
    }

    public static final Actor findActorById(int id) {
        // The player is checked first, then the pool; null when no actor has the id.
        if (playerActor != null && playerActor.scriptId == id) {
            return playerActor;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].scriptId == id) {
                return actors[i];
            }
        }
        return null;
    }

    public static final void addSpecialActor(Actor actor) {
        // Actors beyond ten are dropped.
        if (specialCount >= maxSpecialActors) {
            return;
        }
        specialActors[specialCount++] = actor;
    }

    public static final void clearSpecialActors() {
        for (int i = 0; i < specialCount; i++) {
            specialActors[i] = null;
        }
        specialCount = 0;
    }

    public static final Actor findSpecialActorById(int id) {
        for (int i = 0; i < specialCount; i++) {
            if (specialActors[i] != null && specialActors[i].scriptId == id) {
                return specialActors[i];
            }
        }
        return null;
    }

    public static final void saveActor(Actor actor, int index) {
        // Positions are stored as shorts and state and frame as single bytes, so values outside
        // those ranges wrap.
        savedActorData[index * 14] = (byte) actor.state;
        savedActorData[index * 14 + 1] = (byte) actor.animFrame;
        writeShort(savedActorData, index * 14 + 2, (short) actor.posX);
        writeShort(savedActorData, index * 14 + 4, (short) actor.posY);
        writeInt(savedActorData, index * 14 + 6, actor.entered);
        writeInt(savedActorData, index * 14 + 10, actor.flags);
    }

    public static final void loadActor(Actor actor, int index) {
        // Bit 0 of flags restores the facing direction.
        actor.state = savedActorData[index * 14];
        actor.animFrame = savedActorData[index * 14 + 1];
        actor.posX = readShort(savedActorData, index * 14 + 2);
        actor.posY = readShort(savedActorData, index * 14 + 4);
        actor.entered = readInt(savedActorData, index * 14 + 6);
        actor.flags = readInt(savedActorData, index * 14 + 10);
        actor.facingLeft = (actor.flags & 1) != 0;
    }

    private static void loadLevel(boolean loadState) {
        // Builds actors from levelData. Without loadState every record's initial snapshot is
        // stored; with it, saved snapshots replace the record values, and records whose first
        // snapshot byte is -99 are skipped.
        short[] data = new short[20];
        int ptr = 0;
        Actor.resetState();
        regionCount = 0;
        regions = new int[10][];
        if (!loadState) {
            for (int i = 0; i < maxActors; i++) {
                actorSaveFlags[i] = 0;
            }
        }
        int slot = 0;
        // Each record is a length byte n and then n shorts, low byte first: bytes 2, 5, 0, 16, 1
        // give the shorts 5 and 272.
        while (ptr < levelData.length) {
            byte len = levelData[ptr++];
            for (int i = 0; i < len; i++) {
                data[i] = (short) ((levelData[ptr++] & 0xff) + (levelData[ptr++] << 8));
            }
            Actor act;
            // Only non-player records get a save slot, numbered in file order.
            if ((act = new Actor(data)).kind != 0) {
                act.saveSlot = slot++;
                if (!loadState) {
                    saveActor(act, slot - 1);
                } else {
                    if (savedActorData[(slot - 1) * 14] == -99) {
                        continue;
                    }
                    loadActor(act, slot - 1);
                    actorSaveFlags[slot - 1] = 0;
                }
            }
            act.applyState(data);
            // The first kind-0 record becomes the player if none exists and is not put in the
            // pool; kind 23 records are built and configured but not kept.
            if (act.kind == 0) {
                if (playerActor == null) {
                    playerActor = act;
                }
                continue;
            }
            if (act.kind != 23) {
                addActor(act);
                actors[actorCount - 1].saveSlot = slot - 1;
            }
        }
        // The boss gauge starts full.
        Actor.bossBar = bossBarMax;
    }

    public static final void clearActors() {
        // Empties the pool and undoes trigger walls, so a new level or a restart begins from the
        // grid as loaded.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null) {
                actors[i].release();
                actors[i] = null;
            }
        }
        actorCount = 0;
        freeSlotCount = 0;
        playerActor = null;
        projectileActor = null;
        activeTrigger = null;
        toastMessage = null;
        undoTileEdits();
    }

    private static void loadStartAssets() throws Exception {
        openResource("/1");
        font = loadSprite(0);
        closeResource();
    }

    private static void loadLevelData(int index) throws Exception {
        // Level pack entry 0 holds the actor records and entry 7 the cutscene scripts.
        openResource(levelResourceNames[index]);
        byte[] block = readResourceBytes(0);
        byte[] anims = readResourceBytes(7);
        closeResource();
        levelData = block;
        parseAnimations(anims);
    }

    private static void scanLevelData() {
        // First pass over the records. Record type data[0] maps through Actor.frameTable to a
        // sprite slot, and types 3, 4 and 17 name a frame set, tile set or special set in
        // data[11].
        for (int i = 0; i < 45; i++) {
            usedBlockTypes[i] = 0;
        }
        for (int i = 0; i < 10; i++) {
            usedFrameSlots[i] = 0;
        }
        for (int i = 0; i < 9; i++) {
            usedTileSlots[i] = 0;
        }
        for (int i = 0; i < 3; i++) {
            usedSpecialSlots[i] = 0;
        }
        short[] data = new short[20];
        int ptr = 0;
        while (ptr < levelData.length) {
            byte len = levelData[ptr++];
            for (int i = 0; i < len; i++) {
                data[i] = (short) ((levelData[ptr++] & 0xff) + (levelData[ptr++] << 8));
            }
            if (data[0] < Actor.frameTable.length && Actor.frameTable[data[0]] != -1) {
                usedBlockTypes[Actor.frameTable[data[0]]] = 1;
            }
            if (data[0] == 3) {
                usedFrameSlots[data[11]] = 1;
            }
            if (data[0] == 4) {
                usedTileSlots[data[11]] = 1;
            }
            if (data[0] == 17) {
                usedSpecialSlots[data[11]] = 1;
            }
        }
    }

    private static boolean loadStageStep(int step) {
        // Level loading at one step per frame: 1 level text, 2 off-screen buffer, 3 tile map, 4 to
        // 7 tile sprites, 8 records and scripts, 9 opens pack "/2" and scans, 10 to 54 sprite
        // slots 0 to 44, 55 sets and sprites 6 and 12, 56 to 58 image building, and 59 actors. It
        // returns true only from step 60 on.
        try {
            if (step == 1) {
                loadTextTable(2 + levelIndex);
                return false;
            }
            if (step == 2) {
                createOffscreen();
                return false;
            }
            if (step == 3) {
                loadTileMap(levelIndex);
                return false;
            }
            if (step < 8) {
                loadStageSprites(step - 4);
                return false;
            }
            if (step == 8) {
                loadLevelData(levelIndex);
                return false;
            }
            if (step == 9) {
                openResource("/2");
                scanLevelData();
                return false;
            }
            // Step 10 + n loads sprite slot n if the level uses it; pack "/2" stays open across
            // these frames.
            if (step < 55) {
                int slot = step - 10;
                if (usedBlockTypes[slot] == 1) {
                    sprites[slot] = loadSprite(slot);
                }
                return false;
            }
            if (step == 55) {
                for (int i = 0; i < 10; i++) {
                    if (usedFrameSlots[i] == 1) {
                        Sprite.frameSets[i] = loadSprite(22 + i);
                    }
                }
                for (int i = 0; i < 9; i++) {
                    if (usedTileSlots[i] == 1) {
                        Sprite.tileSets[i] = loadSprite(32 + i);
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (usedSpecialSlots[i] == 1) {
                        Sprite.specialSets[i] = loadSprite(41 + i);
                    }
                }
                sprites[6] = loadSprite(6);
                sprites[12] = loadSprite(12);
                closeResource();
                return false;
            }
            if (step == 56) {
                if (sprites[0] != null) {
                    sprites[0].buildImages(0, 0, -1, -1);
                    sprites[0].freeRawData();
                }
                for (int i = 0; i < 9; i++) {
                    if (usedTileSlots[i] == 1) {
                        Sprite.tileSets[i].buildImages(0, 0, -1, -1);
                        Sprite.tileSets[i].freeRawData();
                    }
                }
                return false;
            }
            if (step == 57) {
                for (int i = 0; i < 10; i++) {
                    if (usedFrameSlots[i] == 1) {
                        Sprite.frameSets[i].buildImages(0, 0, -1, -1);
                        Sprite.frameSets[i].freeRawData();
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (usedSpecialSlots[i] == 1) {
                        Sprite.specialSets[i].buildImages(0, 0, -1, -1);
                        Sprite.specialSets[i].freeRawData();
                    }
                }
                return false;
            }
            if (step == 58) {
                sprites[15].buildImages(0, 0, -1, -1);
                sprites[15].freeRawData();
                return false;
            }
            if (step == 59) {
                loadLevel(false);
                return false;
            }
            return step > 59;
        } catch (Exception stepException) {
            // An exception makes the step report not done, and the next frame runs the next step.
            return false;
        }
    }

    private static void unloadLevel() {
        // Releases everything level-specific: actors, maps, buffer, scripts, text tables 2 to 10,
        // and every sprite except 14, 15 and 44, which the menus use.
        clearActors();
        levelData = null;
        offscreenGraphics = null;
        offscreenImage = null;
        Actor.resetState();
        clearAnimations();
        collectGarbage();
        clearTileMap();
        stageSprite = null;
        overlaySprite = null;
        if (bossActor != null) {
            bossActor.sprite = null;
            bossActor = null;
        }
        if (meterActor != null) {
            meterActor.sprite = null;
            meterActor = null;
        }
        for (int i = 0; i < 45; i++) {
            if (sprites[i] != null && i != 15 && i != 14 && i != 44) {
                sprites[i] = null;
            }
        }
        for (int i = 0; i < maxActors; i++) {
            if (drawList[i] != null) {
                drawList[i].sprite = null;
                drawList[i] = null;
            }
        }
        for (int i = 2; i < 11; i++) {
            unloadTextTable(i);
        }
        if (cameraFocus != null) {
            cameraFocus.sprite = null;
        }
        cameraFocus = null;
        selectorActor = null;
        arrowActor = null;
        for (int i = 0; i < 10; i++) {
            Sprite.frameSets[i] = null;
        }
        for (int i = 0; i < 9; i++) {
            Sprite.tileSets[i] = null;
        }
        for (int i = 0; i < 3; i++) {
            Sprite.specialSets[i] = null;
        }
        regionCount = 0;
        regions = null;
        System.gc();
    }

    private static void startLevel(boolean useSavedState) {
        // Restart from the pause menu (false) or from the resume prompt (true). Actors are rebuilt
        // from the record snapshots, and a fresh start also reloads the tile map.
        stopMusic();
        clearActors();
        loadLevel(useSavedState);
        if (!useSavedState) {
            clearTileMap();
            System.gc();
            try {
                loadTileMap(levelIndex);
            } catch (Exception tileException) {
            }
        }
        if (useSavedState) {
            addStat(1);
            // A non-zero flag at offset 15 means a mid-level snapshot: position, facing,
            // abilities, weapon, stats (time in seconds) and health are read back. Otherwise the
            // level restarts with the carry-overs.
            if (readShort(saveData, 15) != 0) {
                playerActor.posX = readShort(saveData, 16);
                playerActor.posY = readShort(saveData, 18);
                playerActor.facingLeft = readShort(saveData, 20) == 1;
                Actor.abilityMask = readShort(saveData, 22);
                Actor.weapon = readShort(saveData, 24);
                stats[0] = readShort(saveData, 32);
                stats[3] = readShort(saveData, 34);
                stats[2] = readShort(saveData, 36) * 1000;
                healthCapacity = (byte) readShort(saveData, 26);
                healthBarLength = (byte) readShort(saveData, 28);
                sigilCount = (byte) readShort(saveData, 30);
                if (bossActor != null) {
                    if (bossActor.state == 20) {
                        bossBarHeight = 80;
                        Actor.bossBar = 350;
                        bossBarMax = 350;
                    } else {
                        bossBarHeight = 64;
                        Actor.bossBar = 280;
                        bossBarMax = 280;
                    }
                }
            } else {
                clearStats();
                applyLevelFlags(levelIndex);
                healthCapacity = savedHealthCapacity;
                healthBarLength = savedHealthBarLength;
                sigilCount = sigilBaseline;
                bossActor = null;
            }
        } else {
            clearStats();
            applyLevelFlags(levelIndex);
            writeShort(saveData, 15, (short) 0);
            healthCapacity = savedHealthCapacity;
            healthBarLength = savedHealthBarLength;
            sigilCount = sigilBaseline;
            bossActor = null;
        }
        // Health refills to capacity and gameplay starts with the level music.
        Actor.vitals[1] = healthCapacity;
        resetAnimations();
        resetCamera();
        createMeterActor();
        eventFlags = 0;
        Actor.smokeBombs = Actor.smokeBombsByDifficulty[difficulty];
        Actor.knives = Actor.knivesByDifficulty[difficulty];
        setState(8);
        redrawNeeded = true;
        playLevelMusic();
    }

    private static byte[] readTileBlock(int index) throws Exception {
        // Reads a layer's bytes from entry index and its width and height from the first two
        // shorts of entry index + 1.
        byte[] data = readResourceBytes(index);
        seekResource(index + 1);
        mapWidth = readUnsignedShort();
        mapHeight = readUnsignedShort();
        return data;
    }

    private static byte[] readBlockBytes(int index) throws Exception {
        return readResourceBytes(index);
    }

    private static void loadTileMap(int level) throws Exception {
        // Both names point to the same pack: entries 8 to 10 hold the top layer, 1 and 2 the grid,
        // and 4 to 6 the bottom layer. Type 5 levels take their layer size from the grid.
        if (levelTypes[level] != 5) {
            openResource(tileResourceNames[level]);
            topTileIds = readTileBlock(8);
            topTileFlags = readBlockBytes(10);
            mapTileWidth = mapWidth;
            mapTileHeight = mapHeight;
            closeResource();
        }
        openResource(levelResourceNames[level]);
        tileGrid = readTileBlock(1);
        if (levelTypes[level] == 5) {
            mapTileWidth = mapWidth;
            mapTileHeight = mapHeight;
        }
        bottomTileIds = readTileBlock(4);
        bottomTileFlags = readBlockBytes(6);
        mapPixelWidth = mapWidth * 16;
        mapPixelHeight = mapHeight * 16;
        closeResource();
        // Grid cells of -1 become 0, and the undo log is emptied because the grid is new.
        for (int i = 0; i < tileGrid.length; i++) {
            if (tileGrid[i] == -1) {
                tileGrid[i] = 0;
            }
        }
        undoTop = -1;
    }

    private static void clearTileMap() {
        bottomTileIds = null;
        bottomTileFlags = null;
        tileGrid = null;
        topTileIds = null;
        topTileFlags = null;
    }

    public static final int getTile(int x, int y) {
        // Outside the map, including any row above or below it, the result is 20.
        if (x >= 0 && x < mapWidth && y < mapHeight) {
            if (y < 0) {
                return 20;
            }
            return tileGrid[x + y * mapWidth];
        }
        return 20;
    }

    public static final void setTile(int x, int y, int value) {
        // Writes outside the map are ignored and are not logged for undo.
        if (x >= 0 && y >= 0 && x < mapWidth && y < mapHeight) {
            tileGrid[x + y * mapWidth] = (byte) value;
        }
    }

    private static void loadSineTable() throws Exception {
        // Reads 256 little-endian ints; seekResource leaves the stream just after the entry's
        // leading byte.
        openResource("/14");
        seekResource(0);
        sineTable = new int[256];
        for (int i = 0; i < 256; i++) {
            sineTable[i] = readInt32();
        }
        closeResource();
    }

    public static final int sinAngle(int a) {
        // Angle in degrees, brought into 0..359 and scaled to 256 table slots: 90 reads slot 64
        // and 45 reads slot 32.
        while (a < 0) {
            a += 360;
        }
        return sineTable[a % 360 * 256 / 360];
    }

    public static final int cosAngle(int a) {
        // Uses cos a = sin(90 - a).
        return sinAngle(90 - a);
    }

    public static final int randomRange(int min, int max) {
        // Result runs from min up to max - 1 when max is above min; equal bounds return max.
        if (max != min) {
            int randValue;
            if ((randValue = random.nextInt()) < 0) {
                randValue *= -1;
            }
            return min + randValue % (max - min);
        }
        return max;
    }

    public static final int approxHypot(int a, int b) {
        if (a == 0 && b == 0) {
            return 0;
        }
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        int min = a > b ? b : a;
        return a + b - (min >> 1) - (min >> 2) + (min >> 3);
    }

    public static final int directionOf(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dx == 0) {
            if (dy > 0) {
                return 6;
            }
            return 0;
        }
        if (dy == 0) {
            return 3;
        }
        int slope;
        if ((slope = (dy << 8) / dx) < 0) {
            slope = -slope;
        }
        if (slope <= 90) {
            return 3;
        }
        if (slope <= 215) {
            if (dy > 0) {
                return 4;
            }
            return 2;
        }
        if (slope <= 443) {
            if (dy > 0) {
                return 5;
            }
            return 1;
        }
        if (dy > 0) {
            return 6;
        }
        return 0;
    }

    private static Sprite loadSprite(int resourceIndex) throws Exception {
        Sprite sprite = new Sprite();
        sprite.load(readResourceBytes(resourceIndex), 0, resourceIndex);
        return sprite;
    }

    public static final Sprite getSprite(int index) {
        return sprites[index];
    }

    private static void loadTextTable(int table) throws Exception {
        openResource("/12");
        byte[] block = readResourceBytes(table);
        closeResource();
        parseTextTable(table, block);
    }

    private static void unloadTextTable(int table) {
        clearTextTable(table);
    }

    static final void parseTextTable(int index, byte[] data) {
        if (data == null) {
            return;
        }
        try {
            InputStream bs = new ByteArrayInputStream(data);
            DataInputStream in;
            (in = new DataInputStream(bs)).skip(6L);
            short count = in.readShort();
            textTables[index] = new String[count];
            for (int i = 0; i < count; i++) {
                textTables[index][i] = in.readUTF();
            }
            in.close();
            bs.close();
        } catch (Exception textParseException) {
        }
    }

    static final void clearTextTable(int index) {
        textTables[index] = null;
    }

    static final String getText(int table, int index) {
        return textTables[table][index];
    }

    static final int writeByte(byte[] buf, int off, int v) {
        buf[off++] = (byte) v;
        return off;
    }

    static final int writeShort(byte[] buf, int off, short v) {
        buf[off++] = (byte) (v & 0xff);
        buf[off++] = (byte) (v >>> 8 & 0xff);
        return off;
    }

    static final int writeInt(byte[] buf, int off, int v) {
        buf[off++] = (byte) (v & 0xff);
        buf[off++] = (byte) (v >>> 8 & 0xff);
        buf[off++] = (byte) (v >>> 16 & 0xff);
        buf[off++] = (byte) (v >>> 24 & 0xff);
        return off;
    }

    static final byte readByte(byte[] buf, int off) {
        return buf[off];
    }

    static final short readShort(byte[] buf, int off) {
        return (short) (buf[off++] & 0xff | (buf[off] & 0xff) << 8);
    }

    static final int readInt(byte[] buf, int off) {
        return buf[off++] & 0xff | (buf[off++] & 0xff) << 8 | (buf[off++] & 0xff) << 16 | (buf[off] & 0xff) << 24;
    }

    // resource packs: total entry count, chunk count, first entry of each chunk, then per-chunk offset tables
    static final void openResource(String path) throws Exception {
        if (currentResourcePath != null && path.compareTo(currentResourcePath) == 0) {
            return;
        }
        if (resourceStream != null) {
            closeResource();
        }
        currentResourcePath = path;
        resourceStream = currentResourcePath.getClass().getResourceAsStream(currentResourcePath);
        resourceTotalSize = (short) readUnsignedShort();
        resourceChunkCount = (short) readUnsignedShort();
        resourceChunkStarts = new short[resourceChunkCount];
        for (int i = 0; i < resourceChunkCount; i++) {
            resourceChunkStarts[i] = (short) readUnsignedShort();
        }
        resourceChunkIndex = 0;
        loadChunkOffsets();
    }

    private static void loadChunkOffsets() throws Exception {
        int entryCount;
        if (resourceChunkIndex == resourceChunkCount - 1) {
            entryCount = resourceTotalSize - resourceChunkStarts[resourceChunkIndex];
        } else {
            entryCount = resourceChunkStarts[resourceChunkIndex + 1] - resourceChunkStarts[resourceChunkIndex];
        }
        resourceOffsets = new int[entryCount + 1];
        for (int i = 0; i < entryCount + 1; i++) {
            resourceOffsets[i] = readInt32();
        }
    }

    static final void closeResource() throws Exception {
        if (resourceStream != null) {
            resourceStream.close();
            resourceStream = null;
        }
        streamPosition = 0;
        System.gc();
    }

    static final int seekResource(int index) throws Exception {
        int chunk;
        for (chunk = resourceChunkCount - 1; chunk >= 0 && resourceChunkStarts[chunk] > index; chunk--) {
        }
        if (resourceChunkIndex != chunk) {
            resourceChunkIndex = chunk;
            closeResource();
            if (resourceChunkIndex == 0) {
                resourceStream = currentResourcePath.getClass().getResourceAsStream(currentResourcePath);
                readUnsignedShort();
                readUnsignedShort();
                for (int i = 0; i < resourceChunkCount; i++) {
                    readUnsignedShort();
                }
            } else {
                resourceStream = currentResourcePath.getClass()
                        .getResourceAsStream(currentResourcePath + "." + resourceChunkIndex);
            }
            loadChunkOffsets();
        } else if (resourceStream == null) {
            if (resourceChunkIndex == 0) {
                resourceStream = currentResourcePath.getClass().getResourceAsStream(currentResourcePath);
            } else {
                resourceStream = currentResourcePath.getClass()
                        .getResourceAsStream(currentResourcePath + "." + resourceChunkIndex);
            }
        }
        int entry = index - resourceChunkStarts[resourceChunkIndex];
        int start = resourceOffsets[entry];
        int size = resourceOffsets[entry + 1] - resourceOffsets[entry] - 1;
        skipTo(start);
        readUnsignedByte();
        return size;
    }

    static final byte[] readResourceBytes(int index) throws Exception {
        int size;
        if ((size = seekResource(index)) < 0) {
            return null;
        }
        byte[] data;
        readFully(data = new byte[size], 0, data.length);
        return data;
    }

    static final void skipTo(int pos) throws Exception {
        if (streamPosition == pos) {
            return;
        }
        if (streamPosition > pos) {
            closeResource();
            if (resourceChunkIndex == 0) {
                resourceStream = currentResourcePath.getClass().getResourceAsStream(currentResourcePath);
            } else {
                resourceStream = currentResourcePath.getClass()
                        .getResourceAsStream(currentResourcePath + "." + resourceChunkIndex);
            }
        } else {
            pos -= streamPosition;
        }
        skipBytes(pos);
    }

    static final void skipBytes(int size) throws Exception {
        if (size == 0) {
            return;
        }
        if (skipBuffer == null) {
            skipBuffer = new byte[256];
        }
        for (; size > 256; size -= 256) {
            readFully(skipBuffer, 0, 256);
        }
        if (size > 0) {
            readFully(skipBuffer, 0, size);
        }
    }

    static final int readUnsignedByte() throws Exception {
        int b;
        if ((b = resourceStream.read()) >= 0) {
            streamPosition++;
        }
        return b;
    }

    static final int readUnsignedShort() throws Exception {
        return readUnsignedByte() & 0xff | (readUnsignedByte() & 0xff) << 8;
    }

    static final int readInt32() throws Exception {
        return readUnsignedByte() & 0xff | (readUnsignedByte() & 0xff) << 8
                | ((readUnsignedByte() & 0xff) << 16 | (readUnsignedByte() & 0xff) << 24);
    }

    static final int readFully(byte[] b, int off, int len) throws Exception {
        int pos = off;
        int remain = len;
        while (remain > 0) {
            int read = resourceStream.read(b, pos, remain);
            remain -= read;
            pos += read;
        }
        streamPosition += len;
        return len;
    }

    private static String levelName(int kind, int index) {
        return getText(0, menuItems[kind][index]);
    }

    private static void drawMenuItems(int menuType, int anchor, int yStart) {
        if (menuType == 4) {
            font.palette = 1;
            font.drawString(graphics, getText(0, 87), 160, 15, 17);
            font.palette = 0;
            yStart += 5;
            int menuMax = unlockedLevels - 1 < levelPageStarts[levelPage + 1] ? unlockedLevels
                    : levelPageStarts[levelPage + 1];
            for (int i = 0; i < menuMax - levelPageStarts[levelPage]; i++) {
                if (menuCursor == i) {
                    hudActors[0].posX = 158;
                    hudActors[0].posY = yStart + 18 * i + 9;
                    hudActors[0].setState(29 + i % 3);
                    hudActors[1].sprite.paintAnimation(graphics, 41, 0, 160, yStart + 18 * i, 0, 0, 0);
                    hudActors[1].sprite.paintAnimation(graphics, 41, 0, 160, yStart + 18 * i, 1, 0, 0);
                    graphics.setColor(10485776);
                    graphics.fillRect(105, yStart + 18 * i - 9, 110, 18);
                    hudActors[0].draw(0, 0);
                }
                String s = levelName(4, 0) + " " + (i + levelPageStarts[levelPage] + 1);
                font.palette = 0;
                font.drawString(graphics, s, 160, yStart + 18 * i, 3);
            }
        } else {
            int count = 0;
            for (int i = 0; i < menuItems[menuType].length; i++) {
                // hide the store entry when the store is not available
                switch (StoreService.getVariant()) {
                    case 0:
                        if ((menuType == 0 || menuType == 5) && !StoreService.isAvailable()
                                && menuItems[menuType][i] == 45) {
                            continue;
                        }
                        break;
                    case 1:
                        if ((menuType == 1 || menuType == 6) && !StoreService.isAvailable()
                                && menuItems[menuType][i] == 46) {
                            continue;
                        }
                        break;
                    case 2:
                        if ((menuType == 2 || menuType == 7) && !StoreService.isAvailable()
                                && menuItems[menuType][i] == 47) {
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                if (menuType != 0 && menuType != 5 && menuType != 1 && menuType != 6 && menuType != 2 && menuType != 7
                        && menuType != 9 && menuType != 10 && menuCursor == i) {
                    hudActors[0].posX = 150;
                    hudActors[0].posY = yStart + 18 * count + 9;
                    hudActors[0].setState(29 + count % 3);
                    hudActors[1].sprite.paintAnimation(graphics, 41, 0, 150, yStart + 18 * i, 0, 0, 0);
                    hudActors[1].sprite.paintAnimation(graphics, 41, 0, 170, yStart + 18 * i, 1, 0, 0);
                    graphics.setColor(10485776);
                    graphics.fillRect(95, yStart + 18 * i - 9, 130, 18);
                    hudActors[0].draw(0, 0);
                }
                String title = levelName(menuType, i);
                if (menuType != 0 && menuType != 5 && menuType != 1 && menuType != 6 && menuType != 2 && menuType != 7
                        || !StoreService.isAvailable() || menuItems[menuType][i] != 45
                                && menuItems[menuType][i] != 46 && menuItems[menuType][i] != 47) {
                    if (menuType != 0 && menuType != 5 && menuType != 1 && menuType != 6 && menuType != 2
                            && menuType != 7 && menuType != 9 && menuType != 10) {
                        font.palette = 0;
                    } else {
                        font.palette = menuCursor == i ? 2 : 0;
                    }
                } else {
                    font.palette = menuCursor == i ? 2 : 1;
                }
                if (menuItems[menuType][i] == 23) {
                    if (menuType == 3) {
                        font.drawString(graphics, title + ": " + (soundEnabled ? getText(0, 21) : getText(0, 22)), anchor,
                                18 * count + yStart, 3);
                    } else {
                        font.drawString(graphics, title + ": " + (soundEnabled ? getText(0, 21) : getText(0, 22)), anchor,
                                14 * count + yStart, 3);
                    }
                } else if (menuType != 3 && menuType != 8) {
                    font.drawString(graphics, title, anchor, 14 * count + yStart, 3);
                } else {
                    font.drawString(graphics, title, anchor, 18 * count + yStart, 3);
                }
                if ((menuType == 0 || menuType == 5 || menuType == 1 || menuType == 6 || menuType == 2
                        || menuType == 7) && StoreService.isAvailable()
                        && (menuItems[menuType][i] == 45 || menuItems[menuType][i] == 46
                                || menuItems[menuType][i] == 47)
                        && lacksUnlock(16) && stateFrame % 10 < 5) {
                    sprites[15].paintFrame(graphics, 77, 210, 14 * count + yStart - Sprite.lineHeight / 2, 0, 0, 0);
                }
                count++;
            }
        }
        drawBottomBar(menuType != 3 && menuType != 4 && menuType != 8 ? "" : getText(0, 17), getText(0, 16));
    }

    private static void updateMenuCursor(int maxIndex) {
        if (maxIndex <= 0) {
            return;
        }
        if (isPressed(16388)) {
            menuCursor += maxIndex - 1;
            menuCursor %= maxIndex;
            switch (StoreService.getVariant()) {
                case 0:
                    if ((menuKind == 0 || menuKind == 5) && !StoreService.isAvailable()
                            && menuItems[menuKind][menuCursor] == 45) {
                        menuCursor += maxIndex - 1;
                        menuCursor %= maxIndex;
                    }
                    break;
                case 1:
                    if ((menuKind == 1 || menuKind == 6) && !StoreService.isAvailable()
                            && menuItems[menuKind][menuCursor] == 46) {
                        menuCursor += maxIndex - 1;
                        menuCursor %= maxIndex;
                    }
                    break;
                case 2:
                    if ((menuKind == 2 || menuKind == 7) && !StoreService.isAvailable()
                            && menuItems[menuKind][menuCursor] == 47) {
                        menuCursor += maxIndex - 1;
                        menuCursor %= maxIndex;
                    }
                    break;
                default:
                    break;
            }
            System.out.println("UP:    s_menuPos = " + menuCursor + "maxIndex = " + maxIndex);
            return;
        }
        if (isPressed(33024)) {
            menuCursor++;
            menuCursor %= maxIndex;
            switch (StoreService.getVariant()) {
                case 0:
                    if ((menuKind == 0 || menuKind == 5) && !StoreService.isAvailable()
                            && menuItems[menuKind][menuCursor] == 45) {
                        menuCursor++;
                        menuCursor %= maxIndex;
                    }
                    break;
                case 1:
                    if ((menuKind == 1 || menuKind == 6) && !StoreService.isAvailable()
                            && menuItems[menuKind][menuCursor] == 46) {
                        menuCursor++;
                        menuCursor %= maxIndex;
                    }
                    break;
                case 2:
                    if ((menuKind == 2 || menuKind == 7) && !StoreService.isAvailable()
                            && menuItems[menuKind][menuCursor] == 47) {
                        menuCursor++;
                        menuCursor %= maxIndex;
                    }
                    break;
                default:
                    break;
            }
            System.out.println("DOWN:  s_menuPos = " + menuCursor + "maxIndex = " + maxIndex);
        }
    }

    public static final void parseAnimations(byte[] data) {
        int pos = 1;
        short animCount;
        animationScripts = new byte[animCount = data[0]][][];
        animationIds = new short[animCount];
        animationOffsets = new int[animCount][];
        for (int i = 0; i < animCount; i++) {
            animationIds[i] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
            pos += 2;
            byte trackCount = data[pos++];
            pos += 2;
            animationScripts[i] = new byte[trackCount][];
            animationOffsets[i] = new int[trackCount];
            for (int j = 0; j < trackCount; j++) {
                int trackStart = pos;
                byte trackType = data[pos++];
                pos++;
                switch (trackType) {
                    case 2:
                        pos += 2;
                        break;
                    case 3:
                        pos += 2;
                        break;
                    default:
                        break;
                }
                short keyCount = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                pos += 2;
                int keysStart = pos;
                for (int k = 0; k < keyCount; k++) {
                    pos += 2;
                    byte opCount = data[pos++];
                    for (int l = 0; l < opCount; l++) {
                        byte op;
                        if ((op = data[pos++]) >= 100) {
                            pos += readScriptArgCount(op);
                        } else {
                            switch (op) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    pos += 4;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    pos++;
                                    break;
                                case 23:
                                case 24:
                                case 43:
                                case 44:
                                    pos += 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    pos += (((op - 34) % 3 + 1) << 1) + 2;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    pos += ((op - 34) % 3 + 1) << 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                int dataLen = pos - trackStart;
                animationScripts[i][j] = new byte[dataLen + 2];
                animationOffsets[i][j] = keysStart - trackStart;
                System.arraycopy(data, trackStart, animationScripts[i][j], 0, dataLen);
                // the start offset is appended so resetAnimations can rewind the track
                animationScripts[i][j][dataLen] = (byte) (animationOffsets[i][j] & 0xff);
                animationScripts[i][j][dataLen + 1] = (byte) (animationOffsets[i][j] >> 8 & 0xff);
            }
        }
        animationTimers = new short[animCount];
        resetAnimations();
    }

    public static final void resetAnimations() {
        animationsLocked = false;
        for (int i = 0; i < animationTimers.length; i++) {
            animationTimers[i] = -1;
        }
        for (int i = 0; i < animationIds.length; i++) {
            byte[][] anim = animationScripts[i];
            for (int j = 0; j < anim.length; j++) {
                byte[] key = anim[j];
                animationOffsets[i][j] = (key[key.length - 2] & 0xff) + (key[key.length - 1] << 8 & 0xff);
            }
        }
    }

    public static final void clearAnimations() {
        animationScripts = null;
        animationIds = null;
        animationTimers = null;
        animationOffsets = null;
    }

    public static final void startAnimation(int animIndex) {
        cameraLocked = true;
        animationTimers[animIndex] = 0;
        transitionTarget = 27;
        clearInput();
    }

    public static final void stopAnimation(int animIndex) {
        cameraLocked = false;
        animationTimers[animIndex] = -2;
        transitionTarget = 0;
        clearSpecialActors();
        if (playerActor.state == 16) {
            playerActor.velX = playerActor.facingLeft ? -1706 : 1706;
        }
    }

    public static final int findAnimationIndex(int animId) {
        for (int i = 0; i < animationIds.length; i++) {
            if (animationIds[i] == animId) {
                return i;
            }
        }
        return -1;
    }

    public static final boolean hasRunningAnimations() {
        if (animationsLocked) {
            return false;
        }
        if (animationTimers != null) {
            for (int i = 0; i < animationTimers.length; i++) {
                if (animationTimers[i] >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isCutscenePlaying() {
        return hasRunningAnimations();
    }

    public static final void updateAnimations() {
        if (animationsLocked) {
            return;
        }
        Actor target = null;
        if (isPressed(131072)) {
            skipCutscene = true;
        }
        for (int i = 0; i < animationIds.length; i++) {
            if (animationTimers[i] >= 0) {
                boolean finished = true;
                byte[][] anim = animationScripts[i];
                short timer = animationTimers[i]++;
                for (int j = 0; j < anim.length; j++) {
                    Actor act = null;
                    byte[] key = anim[j];
                    if (animationOffsets[i][j] < key.length - 2) {
                        byte type = key[0];
                        switch (type) {
                            case 2:
                                act = findActorById((key[2] & 0xff) + ((key[3] & 0xff) << 8));
                                break;
                            case 3: {
                                short spriteId;
                                int specialId;
                                if ((act = findSpecialActorById(specialId = ((spriteId = (short) ((key[2] & 0xff)
                                        + ((key[3] & 0xff) << 8))) << 16) + (i << 8) + j)) == null) {
                                    playerActor.createChild(0, spriteId, 0, 200);
                                    act = Actor.spawned;
                                    Actor.spawned = null;
                                    act.scriptId = specialId;
                                    act.facingLeft = false;
                                    addSpecialActor(act);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        int pos = animationOffsets[i][j];
                        int moveX = 0;
                        int moveY = 0;
                        short wait = -1;
                        short keyIndex = (short) ((key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8));
                        pos += 2;
                        byte opCount = key[pos++];
                        for (int k = 0; k < opCount; k++) {
                            byte op;
                            if ((op = key[pos++]) >= 100) {
                                pos += runScriptOp(op, key, pos, timer, keyIndex);
                            } else {
                                switch (op) {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41: {
                                        short mx = (short) ((key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8));
                                        pos += 2;
                                        short my = (short) ((key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8));
                                        pos += 2;
                                        if (timer <= keyIndex) {
                                            moveX = mx;
                                            moveY = my;
                                            if (op == 12) {
                                                moveX -= 160;
                                                moveY -= 97;
                                            }
                                            if (op == 11 || op == 12) {
                                                if (moveX < 0) {
                                                    moveX = 0;
                                                } else if (moveX > mapPixelWidth - 320) {
                                                    moveX = mapPixelWidth - 320;
                                                }
                                                if (moveY < 0) {
                                                    moveY = 0;
                                                } else if (moveY > mapPixelHeight - 195) {
                                                    moveY = mapPixelHeight - 195;
                                                }
                                            }
                                            wait = keyIndex;
                                        }
                                        if (type == 3 && timer == 0 && keyIndex == 0) {
                                            act.posX = mx;
                                            act.posY = my;
                                        }
                                        continue;
                                    }
                                    case 22:
                                    case 32:
                                    case 42:
                                        if (keyIndex <= timer) {
                                            int targetState;
                                            if ((targetState = key[pos]) < 0) {
                                                targetState += 256;
                                            }
                                            act.setState(targetState);
                                        }
                                        pos++;
                                        continue;
                                    case 23:
                                    case 43:
                                        if (keyIndex <= timer) {
                                            int value = (key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8)
                                                    + (key[pos + 2] & 0xff) << 16 + ((key[pos + 3] & 0xff) << 24);
                                            act.flags |= value >> 16;
                                            act.facingLeft = (act.flags & 1) != 0;
                                        }
                                        pos += 4;
                                        continue;
                                    case 24:
                                    case 44:
                                        if (keyIndex <= timer) {
                                            int value = (key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8)
                                                    + (key[pos + 2] & 0xff) << 16 + ((key[pos + 3] & 0xff) << 24);
                                            act.flags &= ~(value >> 16);
                                        }
                                        pos += 4;
                                        continue;
                                    case 34:
                                    case 35:
                                    case 36: {
                                        int actorId = (key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8);
                                        pos += 2;
                                        target = findActorById(actorId);
                                        break;
                                    }
                                    case 37:
                                    case 38:
                                    case 39:
                                        break;
                                    default:
                                        continue;
                                }
                                int argc = (op - 34) % 3 + 1;
                                int arg3 = -1;
                                int arg2 = -1;
                                int arg1 = -1;
                                if (argc >= 1) {
                                    arg1 = (key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8);
                                    pos += 2;
                                }
                                if (argc >= 2) {
                                    arg2 = (key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8);
                                    pos += 2;
                                }
                                if (argc >= 3) {
                                    arg3 = (key[pos] & 0xff) + ((key[pos + 1] & 0xff) << 8);
                                    pos += 2;
                                }
                                if (target != null) {
                                    target = null;
                                } else if (keyIndex == timer) {
                                    handleScriptEvent(arg1, arg2, arg3, argc);
                                }
                            }
                        }
                        if (keyIndex <= timer) {
                            animationOffsets[i][j] = pos;
                        }
                        if (animationOffsets[i][j] < key.length - 2) {
                            finished = false;
                        } else if (type == 3) {
                            removeActor(act);
                        }
                        if (wait >= 0) {
                            if (type == 1) {
                                cameraX += (moveX - cameraX) / (wait - timer + 1);
                                cameraY += (moveY - cameraY) / (wait - timer + 1);
                            } else {
                                act.posX += (moveX - act.posX) / (wait - timer + 1);
                                act.posY += (moveY - act.posY) / (wait - timer + 1);
                                act.isNearPlayer();
                            }
                        }
                    }
                }
                if (finished) {
                    stopAnimation(i);
                }
            }
        }
    }

    static final void handleScriptEvent(int eventType, int arg2, int arg3, int argCount) {
        if (argCount == 1) {
            return;
        }
        if (argCount == 2) {
            switch (eventType) {
                case 0:
                    transitionTarget = 111;
                    return;
                case 1:
                    transitionTarget = 27;
                    return;
                case 2:
                    transitionTarget = 0;
                    return;
                case 3:
                    if (setMessageLines(3, 1, levelIndexTable[levelIndex * 4 + 2],
                            levelIndexTable[levelIndex * 4 + 3])) {
                        setState(21);
                        return;
                    }
                    setState(15);
                    break;
                default:
                    break;
            }
        }
    }

    static final int readScriptArgCount(int opCode) {
        return scriptArgCounts[opCode - 100];
    }

    static final int runScriptOp(int opCode, byte[] buffer, int pos, int timer, int keyIndex) {
        int argLength = readScriptArgCount(opCode);
        if (timer != keyIndex) {
            return argLength;
        }
        switch (opCode) {
            case 100: {
                short targetId = (short) ((buffer[pos] & 0xff) + ((buffer[pos + 1] & 0xff) << 8));
                pos += 2;
                short x = (short) ((buffer[pos] & 0xff) + ((buffer[pos + 1] & 0xff) << 8));
                pos += 2;
                short y = (short) ((buffer[pos] & 0xff) + ((buffer[pos + 1] & 0xff) << 8));
                Actor target = findActorById(targetId);
                target.walkToX = x; target.walkToY = y;
                break;
            }
            case 104: {
                setShake((short) ((buffer[pos] & 0xff) + ((buffer[pos + 1] & 0xff) << 8)));
                break;
            }
            default:
                break;
        }
        return argLength;
    }

    // writes saveData to the record store, or loads it when doWrite is false
    public static final void saveGame(boolean doWrite) {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("/assassin.sav", true)).getNumRecords() <= 0) {
                if (!doWrite) {
                    rs.closeRecordStore();
                    return;
                }
                rs.addRecord(saveData, 0, 512);
            } else if (doWrite) {
                rs.setRecord(1, saveData, 0, 512);
            } else {
                rs.getRecord(1, saveData, 0);
            }
            rs.closeRecordStore();
        } catch (Exception recordStoreException) {
        }
    }

    public static boolean lacksUnlock(int mask) {
        return (unlockFlags & mask) == 0;
    }

    public static final void addUnlock(int mask) {
        unlockFlags |= mask & 0xff;
    }

    public static final boolean lacksAchievement(int mask) {
        return (achievementFlags() & mask) == 0;
    }

    private static int achievementFlags() {
        return eventFlags;
    }

    public static final void addAchievement(int mask) {
        eventFlags |= mask & 0xff;
    }

    private static int keyToFlag(int keyCode) {
        switch (keyCode) {
            case -7:
                return 131072;
            case -6:
                return 262144;
            case -5:
                return 65536;
            case -4:
                return 8192;
            case -3:
                return 4096;
            case -2:
                return 32768;
            case -1:
                return 16384;
            case 35:
                return 1024;
            case 42:
                return 2048;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            case 98:
                return 256;
            case 102:
                return 16;
            case 103:
                return 32;
            case 104:
                return 64;
            case 109:
                return 1;
            case 110:
                return 512;
            case 114:
                return 2;
            case 116:
                return 4;
            case 118:
                return 128;
            case 121:
                return 8;
            default:
                return 0;
        }
    }

    private static boolean checkCheatCode() {
        if (isPressed(cheatKeys[cheatStep])) {
            cheatStep++;
            if (cheatStep == cheatKeys.length) {
                cheatStep = 0;
                playMusicOnce(8);
                clearInput();
                return true;
            }
        } else if (anyKeyPressed()) {
            cheatStep = 0;
        }
        return false;
    }

    public static final void advanceInputFrame() {
        if (framePressed != 0) {
            repeatKeys = framePressed;
            repeatCounter = 0;
        }
        repeatCounter++;
        if (frameHeld != heldKeys) {
            holdFrames = -1;
        }
        if (frameHeld != 0) {
            holdFrames++;
        }
        frameHeld = heldKeys;
        framePressed = pendingPressed;
        frameReleased = pendingReleased;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    protected final void keyPressed(int keyCode) {
        pendingPressed |= keyToFlag(keyCode);
        if (isCutscenePlaying() && pendingPressed != 131072 && state == 8) {
            clearInput();
            return;
        }
        frameHeld |= pendingPressed;
        heldKeys |= pendingPressed;
    }

    protected final void keyReleased(int keyCode) {
        pendingReleased |= keyToFlag(keyCode);
        heldKeys &= ~pendingReleased;
    }

    public static final boolean isHeld(int keyMask) {
        return (frameHeld & keyMask) != 0;
    }

    public static final boolean isPressed(int keyMask) {
        return (framePressed & keyMask) != 0;
    }

    public static final boolean isReleased(int keyMask) {
        return (frameReleased & keyMask) != 0;
    }

    public static final boolean isPressedRecently(int keyMask) {
        return (framePressed & keyMask) != 0 && framePressed == repeatKeys && repeatCounter < 5;
    }

    public static final boolean anyKeyPressed() {
        return framePressed != 0;
    }

    public static final void clearInput() {
        heldKeys = 0;
        frameHeld = 0;
        framePressed = 0;
        frameReleased = 0;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    public static final boolean isBossLevel() {
        return levelIndex == 3 || levelIndex == 4;
    }

    private static void drawLevelPageSelect() {
        graphics.fillRect(0, 0, 320, 222);
        sprites[44].paintFrame(graphics, 0, 160, 111, 0, 0, 0);
        font.palette = 1;
        font.drawString(graphics, getText(0, 87), 160, 15, 17);
        font.palette = 0;
        if (stateFrame % 10 < 5) {
            font.drawWrapped(graphics, getText(0, 88), 160, 166, 17);
        }
        font.drawString(graphics, getText(0, 68 + menuCursor), 160, 69, 17);
        drawBottomBar(getText(0, 17), getText(0, 16));
        if (isPressed(327712)) {
            if (levelPageStarts[menuCursor] < unlockedLevels) {
                levelPage = menuCursor;
                menuCursor = 0;
                setState(2);
                menuKind = 4;
            }
        } else if (isPressed(131072)) {
            setState(2);
        } else if (isPressed(4112) && menuCursor > 0) {
            menuCursor--;
        } else if (isPressed(8256) && menuCursor < 2 && unlockedLevels > levelPageStarts[menuCursor + 1]) {
            menuCursor++;
        }
    }

    private static void drawTextScroll() {
        graphics.setClip(0, 0, 320, 222);
        graphics.fillRect(0, 0, 320, 222);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 222);
        graphics.setClip(0, 0, 320, 208);
        graphics.setClip(0, 22, 320, textAreaHeight);
        String txt = getText(0, 32);
        if (state == 6) {
            txt = getText(0, 27);
        } else if (state == 24) {
            txt = getText(0, 71);
        }
        boolean end = drawScrollingText(graphics, txt, textScrollPos, 22, textAreaHeight);
        textScrollPos--;
        if (end) {
            textScrollPos = textAreaFullHeight;
        }
        Sprite.rangeStart = -1;
        Sprite.rangeEnd = -1;
        font.palette = 0;
        drawBottomBar(state == 24 ? "" : getText(0, 17), state == 6 ? "" : getText(0, 16));
        if (isPressed(262144) && state == 20) {
            setState(9);
            releaseTextBuffer();
        } else if (isPressed(262144) && state == 24) {
            setState(27);
            releaseTextBuffer();
        } else if (isHeld(65568)) {
            textScrollPos -= 4;
        } else if (isPressed(131072) && state != 24) {
            setState(2);
            releaseTextBuffer();
        }
    }

    static final void createTextBuffer() {
        textAreaHeight = 168;
        textAreaFullHeight = 22 + textAreaHeight;
        textImage = Image.createImage(320, textAreaFullHeight);
        textGraphics = textImage.getGraphics();
        textNeedsLayout = true;
    }

    static final void releaseTextBuffer() {
        textImage = null;
        textGraphics = null;
        System.gc();
    }

    // renders one new line per frame into a wrapping buffer and blits it scrolled
    static final boolean drawScrollingText(Graphics g, String text, int scroll, int top, int bottom) {
        int lines = (textAreaHeight / 14 + 1) * 14;
        if (textNeedsLayout) {
            layoutText(text);
            textNeedsLayout = false;
        }
        int index;
        if ((index = (textAreaFullHeight - scroll) / 14) >= textLineCount + textAreaFullHeight / 14) {
            return true;
        }
        int y = index * 14 % lines;
        textGraphics.setColor(0);
        textGraphics.fillRect(0, y, 320, 14);
        Sprite.setRange(textLineOffsets[index] + 1, textLineOffsets[index + 1]);
        font.drawString(textGraphics, text, 160, y + 2, 17);
        int yMove = (scroll - top) % lines;
        g.drawImage(textImage, 0, yMove + top, 20);
        if (yMove + lines < bottom) {
            g.drawImage(textImage, 0, yMove + top + lines, 20);
        }
        return false;
    }

    // splits text into lines at '^' or after about 20 characters at a space
    static final void layoutText(String text) {
        int lineCount = 0;
        int run = 0;
        int len = text.length();
        int[] lineStarts = new int[200];
        for (int j = 0; j < textLineOffsets.length; j++) {
            textLineOffsets[j] = 0;
        }
        textLineOffsets[0] = -1;
        textLineCount = 0;
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == '^' && run <= 20) {
                lineStarts[lineCount++] = i;
                textLineOffsets[lineCount] = i;
                run = 0;
            } else {
                if ((text.charAt(i) == '^' || text.charAt(i) == ' ' || i == len - 1) && run > 20) {
                    do {
                        i--;
                    } while (text.charAt(i) != ' ' && i > (lineCount > 0 ? lineStarts[lineCount - 1] : 0));
                    if (i == (lineCount > 0 ? lineStarts[lineCount - 1] : 0)) {
                        i = (lineCount > 0 ? lineStarts[lineCount - 1] : 0) + run;
                    }
                    lineStarts[lineCount++] = i;
                    textLineOffsets[lineCount] = i;
                    run = 0;
                    continue;
                }
                run++;
            }
        }
        lineStarts[lineCount++] = len;
        textLineOffsets[lineCount] = text.length();
        textLineCount = lineCount;
    }

    private static void loadSoundTable() {
        try {
            openResource("/15");
            for (int i = 0; i < 20; i++) {
                if (trackCached[i]) {
                    cachedTrackStreams[i] = new ByteArrayInputStream(readResourceBytes(i));
                }
            }
            closeResource();
        } catch (Exception soundLoadException) {
        }
    }

    private static void playTrack(int trackIndex) {
        try {
            InputStream is;
            if (!trackCached[trackIndex]) {
                openResource("/15");
                is = new ByteArrayInputStream(readResourceBytes(trackIndex));
                closeResource();
            } else {
                (is = cachedTrackStreams[trackIndex]).reset();
            }
            if (trackIndex < 11) {
                musicPlayer = Manager.createPlayer(is, "audio/midi");
            } else {
                musicPlayer = Manager.createPlayer(is, "audio/x-wav");
            }
            musicPlayer.realize();
            is.close();
        } catch (Exception soundException) {
        }
    }

    public static final void playMusic(int trackIndex, int loopCount) {
        if (trackIndex != -1 && soundEnabled) {
            if (musicPlayer != null && musicPlayer.getState() == 400) {
                return;
            }
            if (musicPlayer != null) {
                stopMusic();
                musicPlayer.close();
                musicPlayer = null;
                currentTrack = -1;
                System.gc();
            }
            currentTrack = trackIndex;
            playTrack(trackIndex);
            try {
                musicPlayer.setLoopCount(loopCount);
                musicPlayer.start();
                resumeTrack = -1;
            } catch (Exception playerException) {
            }
        }
    }

    public static final void playMusicOnce(int trackIndex) {
        playMusic(trackIndex, 1);
    }

    public static final void stopMusic() {
        try {
            if (musicPlayer == null) {
                return;
            }
            if (musicPlayer.getState() == 400) {
                musicPlayer.stop();
            }
            if (musicPlayer.getState() == 300) {
                musicPlayer.deallocate();
            }
        } catch (Exception playerException) {
        }
    }

    // each dialogue line starts with a digit naming the speaker position
    public static final boolean setMessageLines(int mode, int page, int startLine, int endLine) {
        if (startLine == -1) {
            return false;
        }
        messageMode = mode;
        if (mode != 0 && mode != 4 && mode != 5 && mode != 7) {
            if (endLine < startLine) {
                endLine = startLine;
            }
            messageCount = endLine - startLine + 1;
            for (int i = 0; i < messageCount; i++) {
                String s = getText(page, startLine + i);
                messageTypes[i] = s.charAt(0) - '0';
                messageLines[i] = s.substring(1, s.length());
            }
            messageIndex = 0;
        } else {
            messageLines[0] = getText(page, startLine);
        }
        return true;
    }

    private static boolean showMessage(int mode, int page, int startLine, int endLine) {
        return setMessageLines(mode, page, startLine, endLine);
    }

    public static final void createScrollActor() {
        scrollActor = new Actor();
        scrollActor.sprite = sprites[15];
        scrollActor.posX = 10;
    }

    public static final void drawButtonFrame(int x, int y, int w, int h) {
        graphics.setColor(0);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(5100522);
        graphics.drawLine(x, y - 2, x + w, y - 2);
        graphics.drawLine(x, y + h + 1, x + w, y + h + 1);
        if (w < 320) {
            graphics.drawLine(x - 2, y, x - 2, y + h);
            graphics.drawLine(x + w + 1, y, x + w + 1, y + h);
        }
        graphics.setColor(3306690);
        graphics.drawLine(x, y - 1, x + w, y - 1);
        graphics.drawLine(x, y + h, x + w, y + h);
        if (w < 320) {
            graphics.drawLine(x - 1, y, x - 1, y + h);
            graphics.drawLine(x + w, y, x + w, y + h);
        }
    }

    private static void drawMessageBox() {
        graphics.setClip(0, 0, 320, 222);
        graphics.fillRect(0, 0, 320, 222);
        drawGameplay();
        int y = 0;
        switch (messageMode) {
            case 0:
            case 4:
            case 5: {
                int h = font.getTextHeight(messageLines[0]);
                int top = 222 - h - 14 - 2;
                drawButtonFrame(0, top, 320, h);
                font.drawWrapped(graphics, messageLines[0], 160, top + h / 2, 3);
                if (isPressed(327712)) {
                    if (messageMode == 5) {
                        setState(15);
                        break;
                    }
                    setState(8);
                }
                break;
            }
            case 1:
            case 2:
            case 3: {
                int h = font.getTextHeight(messageLines[messageIndex]);
                if (messageTypes[messageIndex] == 1) {
                    y = 222 - h - 14 - 2 - 4;
                    scrollActor.setState(34);
                } else if (messageTypes[messageIndex] == 2) {
                    y = 2;
                    scrollActor.setState(32);
                } else if (messageTypes[messageIndex] == 3) {
                    y = 2;
                    scrollActor.setState(33);
                }
                drawButtonFrame(0, y, 320, h + 4);
                scrollActor.posY = y + 13;
                scrollActor.draw(0, 0);
                font.drawWrapped(graphics, messageLines[messageIndex], 23, y + 5, 20);
                drawBottomBar(getText(0, 19), getText(0, 16));
                if (isPressed(327712)) {
                    if (messageIndex < messageCount) {
                        messageIndex++;
                    }
                } else if (isPressed(131072)) {
                    messageIndex = messageCount;
                }
                if (messageIndex == messageCount) {
                    if (messageMode == 1) {
                        if (levelIndex == 9) {
                            levelIndex = 0;
                            unloadLevel();
                            setState(2);
                            break;
                        }
                        setState(8);
                        break;
                    }
                    if (messageMode == 3) {
                        setState(15);
                        break;
                    }
                    if (pendingAnimation > -1) {
                        startAnimation(pendingAnimation);
                    } else if (Actor.activeHost != null && Actor.activeHost.kind == 21
                            && Actor.activeHost.state == 0) {
                        Actor.activeHost.setState(1);
                    }
                    setState(8);
                }
                break;
            }
            default:
                break;
        }
        redrawNeeded = true;
    }

    private static void createPauseActor() {
        hintActor = new Actor();
        hintActor.kind = 12;
        hintActor.sprite = getSprite(11);
    }

    public static final void updateHint() {
        if (hintActor == null) {
            createPauseActor();
        }
        if (hintState != -1 && sprites[11] != null && stateFrame < 30) {
            transitionTarget = 27;
            drawGameplay();
            hintActor.posX = playerActor.posX;
            hintActor.posY = playerActor.posY - 45;
            hintActor.setState(hintState);
            overlayActive = false;
            hintActor.updateAndDraw();
            overlayActive = true;
            if ((hintState == 1 || hintState == 7) && isHeld(16388)) {
                hintConfirmed = true;
                setState(8);
                transitionTarget = 0;
            }
        } else {
            transitionTarget = 0;
            hintState = -1;
            hintConfirmed = false;
            clearInput();
            setState(8);
        }
    }

    private static void initSounds() {
        loadSoundTable();
    }

    private static void loadSoundCache() {
        initSounds();
    }

    private static void loadFont() throws Exception {
        loadStartAssets();
    }
}
