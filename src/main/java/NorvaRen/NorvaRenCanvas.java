/*
 * Runs a side-scrolling shooter on a FullCanvas. Two threads share run(): one calls
 * updatePlayerShots every tickDelay ms to launch the player's shots, and the other calls repaint
 * every 100 ms. Each paint in a play state moves the whole game forward one frame inside
 * drawGameFrame. Every game object lives in a fixed pool of ListState slots that is reused through
 * its active and finished flags, and gameState picks splash, character select, stage card,
 * fade-in, play or game over. Stage and boss art is loaded and released as stages change, and a
 * Form records high scores.
 */
package NorvaRen;

import app.ui.GameEventListener;
import app.ui.MenuScreen;
import app.ui.ScoreTable;
import app.ui.SpriteSheet;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Implements GameEventListener so the pause menu can call back into onMenuAction, and Runnable so
 * a single run() body serves both worker threads. Which loop a thread runs depends only on which
 * thread field currently holds it.
 */
public class NorvaRenCanvas extends FullCanvas implements GameEventListener, Runnable {
    /**
     * Direction of the movement key held down, using keypad digits: 2 up, 4 left, 6 right, 8 down,
     * and 0 for none. handlePlayKey sets it and keyReleased clears it. The frame loop reads it
     * once per frame and moves the player 4 px that way, staying inside the screen margins.
     */
    private int moveKey = 0;
    /**
     * The player's slot. startIndex and endIndex are its screen x and y. x is the hit points that
     * enemy damage is taken from, y is the damage it deals when it rams an enemy, and pos is the
     * animation cell drawn from the character sheet.
     */
    private ListState player;
    /**
     * Shot power from 1 to 3. startStage and every respawn set it to 2. A pickup that matches the
     * current formation raises it by one while it is 2 or less, so it stops at 3, and from then on
     * such pickups give 3000 points instead.
     */
    private int weaponLevel;
    /**
     * Enemy pool of 13 slots, of which only the first turretCount are updated: 3 during a stage
     * and 5 once startBoss runs. extra holds the kind: 0 and 2 small swoopers, 1 mid-boss, 3 and 4
     * large turrets, and 11 to 13 the bosses of stages 1 to 3. Slot 0 is the one reused for both
     * mid-bosses and the boss.
     */
    private ListState[] turrets;
    /**
     * Five enemies that enter as one line. All of their movement, collision and drawing code sits
     * behind wave1Active, so a slot of this array is only processed while its wave is flagged
     * live.
     */
    private ListState[] wave1Enemies;
    /**
     * Three-enemy wave that follows the same bending path as wave1Enemies but enters 50 px apart
     * instead of 30. It has its own flag and side, so both waves can be on screen at once.
     */
    private ListState[] wave2Enemies;
    /**
     * Ten main-shot slots. startLevel sets each slot's y to 10, and a hit subtracts that y from
     * the enemy's x. The six player-projectile arrays below share the same index, and
     * updatePlayerShots fills them together as one set per index.
     */
    private ListState[] playerShots;
    /**
     * Side shots that climb 3 px for every 6 px they move forward. Only formation 1 at weapon
     * levels 2 and 3 fires them, and their hits are only tested in that same setup.
     */
    private ListState[] upperShots;
    /**
     * Partner of upperShots that sinks 3 px for every 6 px forward. It is armed in the same pass
     * as upperShots and tested under the same formation and level condition.
     */
    private ListState[] lowerShots;
    /**
     * Extra straight shot that only formation 1 at weapon level 3 fires. It starts from the same
     * point as the lower shot and moves 6 px forward per frame.
     */
    private ListState[] frontShots;
    /**
     * Missiles launched above the player. updatePlayerShots passes aimDir when it launches one,
     * and the movement code reads the slot's count as -1, 0 or 1: back and up, straight up, or
     * forward and up, at 5 px per axis each frame.
     */
    private ListState[] upperMissiles;
    /**
     * Mirror of upperMissiles, launched 16 px below the player's y and moving downward, with the
     * same three direction values.
     */
    private ListState[] lowerMissiles;
    /**
     * Pool of 38 enemy projectiles, sized for the stage 3 boss, whose patterns use every index up
     * to 37. Only the first bulletCount slots are moved, tested and drawn. extra is the projectile
     * type, which fixes both its velocity and the image used to draw it.
     */
    private ListState[] enemyBullets;
    /**
     * curSprite and the five references below hold whichever slot a loop is handling. The code
     * always assigns them before use, and the same field is reused by unrelated loops in one
     * frame, so they carry no meaning from one loop to the next.
     */
    private ListState curSprite;
    private ListState curSideSprite;
    private ListState curMissile;
    private ListState curUpper;
    private ListState curLower;
    private ListState curFront;
    /**
     * The single power-up. width is its kind, 1 or 2, and flips every 20 frames while it floats.
     * extra is its diagonal heading, 30 to 33, and scrollPos counts its age in frames. Kind 1
     * selects or upgrades formation 1, and kind 2 formation 2.
     */
    private ListState bonusItem;
    /**
     * Alias for turrets[0], set by startBoss. The boss is reached through this field for its
     * attack patterns, but through the ordinary turret loops, keyed on extra 11, 12 or 13, for
     * hits and drawing.
     */
    private ListState bossSprite;
    /**
     * Number of slots used in each player-projectile array. It is set to 10, the array length, so
     * every slot index takes part in the shot loops.
     */
    private int shotCount;
    /**
     * Current stage, 1 to 3. A boss kill increments it at once, in the middle of the frame, so the
     * next stage's drawing branch shows the previous boss's explosion. The value 4 means the third
     * boss is down, and the stage card then shows the clear image.
     */
    private int stage;
    private int bossTimer;
    /**
     * How many enemyBullets slots are live: 6 in stage 1 and 7 in stages 2 and 3. startBoss raises
     * it to 13, 15 or 38, enough for the highest slot index each boss pattern uses.
     */
    private int bulletCount;
    private int turretCount;
    /**
     * Base unit for enemy hit points: 10 normally and 20 once a full clear has set levelComplete.
     * A small swooper gets 4 × 10 = 40, which is four main-shot hits of 10, and a mid-boss gets 60
     * × 10 = 600, which is sixty hits.
     */
    private int hitPointUnit;
    /**
     * Damage value given to every enemy and enemy bullet. startLevel writes it into each bullet
     * slot's y, and a bullet that touches the player subtracts that y from player.x.
     */
    private int enemyDamage;
    private int bossScore;
    /**
     * Frame count at which startBoss runs. 896 frames at the 100 ms repaint period is about 90
     * seconds of play.
     */
    private int bossStartTime;
    /**
     * Score unit passed to every spawn as a multiple: once for wave enemies, three times for large
     * turrets, five times for mid-bosses, and 15, 20 or 30 times for the three bosses.
     */
    private int scoreUnit;
    private Random random;
    /**
     * Horizontal background offset. It steps -2 per frame (or -1 during the stage 1 boss) and
     * wraps at -64, which is the spacing between the tile copies, so the strip of copies stays
     * continuous.
     */
    private int bgScrollX;
    /**
     * Vertical background offset, used for the first 384 frames. It grows 2 per frame and wraps at
     * 128, where the second row, drawn 128 px higher, has moved into the first row's place.
     */
    private int bgScrollY;
    /**
     * Left edge of the stage 1 boss image during its intro. It starts at 128 and drops 1 px each
     * frame while bossStage is set, so the boss slides in from the right.
     */
    private int bossX;
    /**
     * Left edge of the black band drawn during the stage 1 boss intro. It drops from 110 by 1 each
     * frame, so the band grows toward the left, and it wraps back to 110 if it reaches 0.
     */
    private int flashX;
    private int idleTimer;
    private int spareTimer;
    /**
     * Pixels the stage 2 boss head has slid in from the right. It only grows once introTimer
     * reaches 40, so the head enters after the legs.
     */
    private int boss2HeadSlide;
    /**
     * Pixels the stage 2 boss legs have slid in. They start moving on the intro's first frame.
     */
    private int boss2LegSlide;
    /**
     * Pixels the stage 3 boss image has slid in from x = 128 during its intro.
     */
    private int boss3Slide;
    /**
     * Horizontal offset for the stage 2 background when it is drawn under stage 3 behind the
     * exploding second boss.
     */
    private int bgOffsetX3;
    private int hitCooldown = 0;
    /**
     * Mid-bosses spawned so far this stage. The first comes at frame 350 and the second at frame
     * 650, and at 2 no more are checked for.
     */
    private int midBossCount = 0;
    private int frameParity = 1;
    private int animFrame = 1;
    private int toggleCounter = 0;
    /**
     * Running score. The HUD shows only its lowest six digits, and every 30000 points past
     * lifeScoreMark grant an extra life.
     */
    private int score;
    /**
     * Lives, counting the one in play. The HUD shows lives - 1, and the game ends when a death
     * brings it to 0 or below.
     */
    private int lives = 3;
    /**
     * Scratch copy of score that the HUD code divides down one digit at a time while it draws.
     */
    private int scoreDigits;
    /**
     * HUD scratch value: how far left the next score digit goes. It grows 8 per digit and is reset
     * to 0 after the six digits are drawn.
     */
    private int digitOffset = 0;
    /**
     * Frames since the stage began, counted only in play. It drives the switch from vertical to
     * horizontal scrolling at 384, the mid-bosses at 350 and 650, the wave blackout windows, the
     * spawn cut-off at 850 and the boss at bossStartTime.
     */
    private int elapsedTime = 0;
    /**
     * Set by startBoss and left set until the next startLevel. While it is set, ordinary spawning
     * and enemy movement are skipped and the boss patterns and boss bullet motion run instead.
     */
    private boolean bossStage;
    /**
     * Set when the boss intro's frame budget runs out. From then on the boss is drawn by the enemy
     * loop rather than by the intro code, and its attack patterns can start.
     */
    private boolean bossArrived = false;
    /**
     * Frames spent in the boss intro. The intro lasts 110, 83 or 75 frames for stages 1 to 3, and
     * in stage 2 it also times the head's entry at 40.
     */
    private int introTimer = 0;
    /**
     * Set by any player hit on the boss. The boss drawing code shows the hit overlay and then
     * clears it, so the overlay lasts only the frame of the hit.
     */
    private boolean bossHit = false;
    private int tick = 0;
    private boolean roundWon = false;
    /**
     * Screen state: -2 splash, -1 character select, 0 stage card, 1 play, 2 game over, 4 fade-in.
     * paint dispatches on it, keyPressed moves it between screens, and drawGameFrame sets it
     * during play.
     */
    private int gameState = -2;
    /**
     * Only ever 0 in this code, so every card screen paints the stage 1 card first and the stage 2
     * or 3 card is painted over it.
     */
    private int menuStep = 0;
    /**
     * True for the first 30 frames after a stage start or respawn. While it is set every
     * player-damage test is skipped, and the player sprite alternates with a blank cell so it
     * blinks.
     */
    private boolean spawnGrace = true;
    private int graceTimer = 0;
    /**
     * Score at which the last extra life was counted. The next life is due once score reaches
     * lifeScoreMark + 30000.
     */
    private int lifeScoreMark;
    /**
     * Aim of the side pods and missiles: 1, 0 or -1. Moving left steps it toward 1 and moving
     * right toward -1, but only while fire is off, so the aim stays fixed during a volley.
     */
    private int aimDir = 1;
    /**
     * Chosen character. 0 uses womanAnim and auxWomanAnim, and 1 uses manAnim and auxManAnim.
     * loadStageImages loads only the pair for this value, so the drawing code must branch on it
     * the same way.
     */
    private int characterIndex = 0;
    /**
     * Highlighted choice on the select screen. Choice 0 sets characterIndex 1, and choice 1 sets
     * characterIndex 0.
     */
    private int selectIndex = 0;
    /**
     * True once the boss intro ends. It enables boss hit tests and right-edge damage and, after
     * the kill, the explosion scene drawn under the next stage's number. startLevel clears it.
     */
    private boolean bossActive = false;
    private int phaseTimer = 0;
    /**
     * Counts frames after a boss's slot starts its explosion. When it passes 40 the game switches
     * to the stage card.
     */
    private int stageClearTimer = 0;
    /**
     * True while the first wave is in play. It is cleared only when all five slots are inactive,
     * and a new first wave can only roll while it is false.
     */
    private boolean wave1Active = false;
    private boolean wave2Active = false;
    /**
     * Which way the first wave bends during each member's frames 5 to 9: 1 drifts down 2 px per
     * frame and 0 drifts up.
     */
    private int wave1Side;
    private int wave2Side;
    /**
     * Sleep of the firing thread between updatePlayerShots calls, so it sets the rate of fire.
     * Pickups set it to 200 ms for formation 1 at level 1, 300 ms at higher levels, and 150 ms for
     * formation 2. Respawns reset it to 200.
     */
    private int tickDelay = 0;
    /**
     * Weapon family. 1 fires a main shot plus side and front shots depending on level, while 2
     * fires a single main shot at 10 px per frame drawn from the laser sheet. Kind 1 pickups
     * select family 1, and kind 2 pickups family 2.
     */
    private int formation = 1;
    /**
     * Frame counter that flips the bonus item's kind every 20 frames. The mid-boss spawns set it
     * back to 0.
     */
    private int bonusCounter = 0;
    /**
     * Fire toggle. Each FIRE press flips it. While it is set, the firing thread keeps launching
     * shots and aimDir stays fixed.
     */
    private boolean fireHeld = false;
    /**
     * False during the 11-frame slide-in after a stage start or respawn. Keys, firing and aiming
     * are ignored until it turns true.
     */
    private boolean introDone = false;
    /**
     * Frames spent in the slide-in. The player moves 3 px per frame until this passes 10.
     */
    private int introSteps = 0;
    /**
     * Frames left in the fade-in. The black band is fadeSteps × 10 px wide, 180 px at first, and
     * play begins when it reaches 0. It is then set back to 18 for the next stage.
     */
    private int fadeSteps = 18;
    /**
     * Frames since the stage began, capped at 41. Ordinary enemies only spawn and move once it
     * reaches 40, giving the player a short quiet start.
     */
    private int spawnDelay = 0;
    /**
     * Frame count of the stage 1 boss stomp. It is reset when the stomp spawns and picks the
     * stomp's animation cell.
     */
    private int bossFrame = 0;
    /**
     * Raised on the stage 2 boss's volley frames so the head shows its firing cell.
     */
    private boolean bossVolley = false;
    /**
     * Alternate pose of the stage 2 boss. It turns on at animFrame 0 and off at 3, so it covers
     * frames 0 to 2 of every 8.
     */
    private boolean bossAltPose = false;
    private int pauseTicks = 0;
    private int frameDelay = 30;
    /**
     * Set when a boss dies. The next stage's drawing branch then shows the previous boss
     * exploding. startLevel clears it.
     */
    private boolean bossDefeated = false;
    /**
     * Animation cells of the three random explosions drawn over a defeated boss. Each one cycles 0
     * to 4 on its own.
     */
    private int[] bombFrames = new int[3];
    private boolean playerDead = false;
    /**
     * False while a large turret (kind 3 or 4) is alive, which keeps large turrets to one at a
     * time. Every path that removes one sets it back to true: a kill, leaving the screen, or being
     * replaced by a mid-boss.
     */
    private boolean canSpawnTurret = true;
    /**
     * Alternates small swoopers between entering at the top (kind 0) and at the bottom (kind 2),
     * so the random roll only chooses small versus other kinds.
     */
    private int flipToggle = 0;
    /**
     * Set when a large turret is hit and cleared when it next moves. It is drawn after both steps,
     * so the damage overlay shows only on frames with a hit.
     */
    private boolean largeTurretHit = false;
    /**
     * Set when the mid-boss is hit and cleared when it next moves. The overlay is drawn on hit
     * frames with frameParity 1.
     */
    private boolean midBossHit = false;
    /**
     * Set when a mid-boss dies. It lets waves spawn inside the mid-boss windows again and limits
     * new enemies to the small kinds. The next mid-boss spawn clears it.
     */
    private boolean midBossKilled = false;
    /**
     * Set while the final clear image is drawn. The next startLevel then uses hitPointUnit 20, and
     * restartGame clears it.
     */
    private boolean levelComplete = false;
    private Image stage1Bg;
    private Image stage2Bg;
    private Image stage3Bg;
    private Image auxBulletImg;
    private Image enemy1Img;
    private Image enemy2Img;
    private Image enemy3Img;
    private Image bulletImg;
    private Image laserImg;
    private Image enemy4LegImg;
    private Image enemy5Img;
    private Image enemy5LegImg;
    private Image lightImg;
    private Image boss1Img;
    private Image boss1AttackImg;
    private Image gameOverImg;
    private Image selectImg1;
    private Image selectImg2;
    private Image splashImg;
    private Image passImg;
    private Image flameImg;
    /**
     * Scratch image that each SpriteSheet is built from. It is nulled between loads so that only
     * one source image is referenced at a time.
     */
    private Image tempImg;
    private Image boss3Img;
    private Image boss3ArmImg;
    private Image boss3FireImg;
    private Image boss3LaserImg;
    private Image enemy6LegImg;
    private SpriteSheet bombAnim;
    private SpriteSheet smallBulletAnim;
    private SpriteSheet laserAnim;
    private SpriteSheet bonusAnim;
    private SpriteSheet digitAnim;
    private SpriteSheet enemy4Anim;
    private SpriteSheet manAnim;
    private SpriteSheet womanAnim;
    private SpriteSheet auxManAnim;
    private SpriteSheet auxWomanAnim;
    private SpriteSheet boss1LegAnim;
    private SpriteSheet boss2LegAnim;
    private SpriteSheet boss2HeadAnim;
    private SpriteSheet enemy6Anim;
    /**
     * Canvas size, read once in the constructor. Much of the layout below uses fixed coordinates
     * such as 128 and 64 instead of these values.
     */
    protected int canvasWidth;
    protected int canvasHeight;
    protected int halfWidth;
    protected int halfHeight;
    NorvaRenMidlet midlet;
    /**
     * The two thread fields double as stop flags. run() loops only while the current thread is
     * still stored here, so setting them to null ends both loops after their current pass.
     */
    public Thread paintThread;
    public Thread logicThread;
    private MenuScreen menu;
    /**
     * Static high-score form, created again by each canvas constructor. drawResultScreen puts it
     * on the display when a final score beats the table's lowest entry.
     */
    public static HighScoreForm leaderForm;
    ScoreTable scoreTable = new ScoreTable("NorvaRen");
    /**
     * When true, both worker loops wait in 100 ms sleeps instead of firing or repainting. Opening
     * the menu sets it, and the menu's resume action clears it.
     */
    boolean paused = false;

    /**
     * Builds the menu and the high-score form, records the screen size and loads only the two
     * select images. Stage art waits for loadStageImages once a stage begins.
     */
    public NorvaRenCanvas(NorvaRenMidlet midlet) {
        this.midlet = midlet;
        NorvaRenCanvas.leaderForm = new HighScoreForm(this);
        // Menu labels in menu order. onMenuAction titles its text screens with the same strings
        // found here at indexes 2, 3 and 4.
        String[] opts = {"\u0421\u0422\u0410\u0420\u0422", "\u0417\u0410\u041d\u041e\u0412\u041e", "\u041e\u0427\u041a\u0418", "\u0421\u041f\u0420\u0410\u0412\u041a\u0410", "\u0418\u041d\u0424\u041e", "\u0412\u042b\u0425\u041e\u0414"};
        // -6 is also the key code that keyPressed uses to open this menu during play.
        this.menu = new MenuScreen(NorvaRenMidlet.instance, this, this, opts, -6, -7);
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
        this.halfWidth = this.canvasWidth / 2;
        this.halfHeight = this.canvasHeight / 2;
        this.bgScrollX = 0;
        this.bgScrollY = 0;
        this.bossX = 128;
        this.boss2HeadSlide = 0;
        this.boss2LegSlide = 0;
        this.boss3Slide = 0;
        this.bgOffsetX3 = 0;
        this.flashX = 110;
        // Load failures here are printed and otherwise ignored, leaving the field null.
        try {
            this.selectImg1 = Image.createImage("/res/select1.png");
            this.selectImg2 = Image.createImage("/res/select2.png");
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        this.random = new Random();
    }

    /**
     * Loads the art for the current stage and character. It first nulls the images of the stage
     * that can come before, so the collector can reclaim them before the new ones load. It reads
     * stage and characterIndex, so both must be set first, and startLevel calls it last for that
     * reason.
     */
    public void loadStageImages() {
        try {
            // Stage 1 follows either a new game or a full clear, so the stage 3 assets are the
            // ones that can still be held.
            if (this.stage == 1) {
                this.passImg = null;
                this.stage3Bg = null;
                this.enemy6LegImg = null;
                this.enemy6Anim = null;
                this.boss3Img = null;
                this.boss3ArmImg = null;
                this.boss3FireImg = null;
                this.boss3LaserImg = null;
                this.stage1Bg = Image.createImage("/res/map1_s.png");
            }
            // Stage 3 drops the stage 2 background and boss art. The post-kill scene drawn under
            // stage 3 needed them, but that scene ends before the stage card calls startLevel(3).
            if (this.stage == 3) {
                this.stage2Bg = null;
                this.boss2LegAnim = null;
                this.boss2HeadAnim = null;
                this.flameImg = null;
                this.stage3Bg = Image.createImage("/res/map3_s.png");
                this.enemy6LegImg = Image.createImage("/res/enemy6l.png");
                this.tempImg = null;
                this.tempImg = Image.createImage("/res/enemy6.png");
                this.enemy6Anim = SpriteSheet.create(this.tempImg, 0, 0, 72, 31, 36, 31);
                System.out.println("7:" + Runtime.getRuntime().freeMemory());
            }
            // Stage 2 drops stage 1's background and boss art. The collector runs before the new
            // background loads, so the freed memory is available for it.
            if (this.stage == 2) {
                this.stage1Bg = null;
                this.boss1Img = null;
                this.boss1AttackImg = null;
                this.boss1LegAnim = null;
                this.tempImg = null;
                System.gc();
                this.stage2Bg = Image.createImage("/res/map2_s.png");
            }
            // The ordinary enemy and shot images below are loaded on every stage, because
            // loadBossImages nulls most of them when a boss begins.
            System.out.println("start:" + Runtime.getRuntime().freeMemory());
            this.auxBulletImg = Image.createImage("/res/auxBullet.png");
            this.enemy1Img = Image.createImage("/res/enemy1.png");
            this.enemy2Img = Image.createImage("/res/enemy2.png");
            this.enemy3Img = Image.createImage("/res/enemy3.png");
            this.bulletImg = Image.createImage("/res/bullet.png");
            this.laserImg = Image.createImage("/res/slaser.png");
            this.enemy4LegImg = Image.createImage("/res/enemy4l.png");
            this.enemy5Img = Image.createImage("/res/enemy5.png");
            this.enemy5LegImg = Image.createImage("/res/enemy5l.png");
            this.lightImg = Image.createImage("/res/light.png");
            this.tempImg = null;
            this.tempImg = Image.createImage("/res/bomb.png");
            this.bombAnim = SpriteSheet.create(this.tempImg, 0, 0, 180, 30, 30, 30);
            System.out.println("1:" + Runtime.getRuntime().freeMemory());
            this.tempImg = null;
            this.tempImg = Image.createImage("/res/sandan.png");
            this.smallBulletAnim = SpriteSheet.create(this.tempImg, 0, 0, 45, 14, 15, 14);
            System.out.println("2:" + Runtime.getRuntime().freeMemory());
            this.tempImg = null;
            this.tempImg = Image.createImage("/res/jiguang.png");
            this.laserAnim = SpriteSheet.create(this.tempImg, 0, 0, 70, 21, 35, 21);
            System.out.println("3:" + Runtime.getRuntime().freeMemory());
            this.tempImg = null;
            this.tempImg = Image.createImage("/res/item.png");
            this.bonusAnim = SpriteSheet.create(this.tempImg, 0, 0, 52, 12, 26, 12);
            System.out.println("4:" + Runtime.getRuntime().freeMemory());
            this.tempImg = null;
            this.tempImg = Image.createImage("/res/number.png");
            // The HUD draws cells 0 to 12 from this sheet. Cells 0 to 2 are fixed marks, and cell
            // 3 + d is the digit d, which is why both the lives and score code add 3.
            this.digitAnim = SpriteSheet.create(this.tempImg, 0, 0, 91, 7, 7, 7);
            System.out.println("5:" + Runtime.getRuntime().freeMemory());
            this.tempImg = null;
            this.tempImg = Image.createImage("/res/enemy4.png");
            this.enemy4Anim = SpriteSheet.create(this.tempImg, 0, 0, 76, 43, 38, 43);
            System.out.println("6:" + Runtime.getRuntime().freeMemory());
            this.tempImg = null;
            System.gc();
            // Only the chosen character's two sheets are loaded. The frame code selects between
            // them with the same characterIndex test.
            if (this.characterIndex == 1) {
                this.tempImg = null;
                this.tempImg = Image.createImage("/res/man.png");
                this.manAnim = SpriteSheet.create(this.tempImg, 0, 0, 124, 25, 31, 25);
                this.tempImg = null;
                this.tempImg = Image.createImage("/res/auxman.png");
                this.auxManAnim = SpriteSheet.create(this.tempImg, 0, 0, 24, 4, 4, 4);
                System.out.println("7:" + Runtime.getRuntime().freeMemory());
            } else {
                this.tempImg = null;
                this.tempImg = Image.createImage("/res/woman.png");
                this.womanAnim = SpriteSheet.create(this.tempImg, 0, 0, 112, 23, 28, 23);
                this.tempImg = null;
                this.tempImg = Image.createImage("/res/auxwoman.png");
                this.auxWomanAnim = SpriteSheet.create(this.tempImg, 0, 0, 24, 4, 4, 4);
                System.out.println("8:" + Runtime.getRuntime().freeMemory());
            }
            this.tempImg = null;
            System.gc();
            System.out.println("end:" + Runtime.getRuntime().freeMemory());
        } catch (Exception ex) {
            // Any exception ends the method early, so the loads after the failing one are skipped.
            System.out.println(ex.toString());
        }
    }

    /**
     * Replaces the regular enemy art with the current stage's boss art. The enemy images are
     * nulled and collected first to make room. startBoss calls this last, after switching the
     * turret pool to the boss.
     */
    private void loadBossImages() {
        try {
            this.enemy1Img = null;
            this.enemy2Img = null;
            this.enemy3Img = null;
            this.enemy4Anim = null;
            this.enemy4LegImg = null;
            this.enemy5Img = null;
            this.enemy5LegImg = null;
            this.lightImg = null;
            this.laserImg = null;
            System.gc();
            System.out.println("before boss:" + Runtime.getRuntime().freeMemory());
            // Stage 1 loads the boss body, its hit overlay and the two-cell stomp sheet that the
            // stomp bullet type 122 uses.
            if (this.stage == 1) {
                this.boss1Img = Image.createImage("/res/b1.png");
                this.boss1AttackImg = Image.createImage("/res/boss1_a.png");
                System.out.println("boss1_2:" + Runtime.getRuntime().freeMemory());
                this.tempImg = null;
                this.tempImg = Image.createImage("/res/boss1_l.png");
                this.boss1LegAnim = SpriteSheet.create(this.tempImg, 0, 0, 166, 98, 83, 98);
                System.out.println("boss1_3:" + Runtime.getRuntime().freeMemory());
            } else if (this.stage == 2) {
                // Stage 2 loads legs, head and flame separately, collecting garbage between steps
                // to keep the peak heap low.
                this.tempImg = Image.createImage("/res/b2leg.png");
                this.boss2LegAnim = SpriteSheet.create(this.tempImg, 0, 0, 166, 39, 83, 39);
                System.out.println("boss2_2:" + Runtime.getRuntime().freeMemory());
                this.tempImg = null;
                System.gc();
                this.tempImg = null;
                System.gc();
                this.tempImg = Image.createImage("/res/b2head.png");
                this.boss2HeadAnim = SpriteSheet.create(this.tempImg, 0, 0, 288, 68, 48, 68);
                System.out.println("boss2_1:" + Runtime.getRuntime().freeMemory());
                this.flameImg = Image.createImage("/res/flame.png");
                this.tempImg = null;
                System.gc();
            } else if (this.stage == 3) {
                // Stage 3 loads the boss body, the arm drawn on hits, and the fireball and laser
                // images for bullet types 172 and 171.
                this.boss3Img = Image.createImage("/res/b3.png");
                System.out.println("boss3_1:" + Runtime.getRuntime().freeMemory());
                this.boss3ArmImg = Image.createImage("/res/b3a.png");
                System.out.println("boss3_2:" + Runtime.getRuntime().freeMemory());
                this.boss3FireImg = Image.createImage("/res/b3f.png");
                System.out.println("boss3_3:" + Runtime.getRuntime().freeMemory());
                this.boss3LaserImg = Image.createImage("/res/b3laser.png");
                System.out.println("boss3_4:" + Runtime.getRuntime().freeMemory());
                this.tempImg = null;
                System.gc();
            }
            this.tempImg = null;
            System.gc();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Drops every stage, boss and game-over image so that restartGame and drawGameOver can load
     * their screens into a freed heap. Sheets shared by all stages, such as explosions, digits and
     * shots, are kept.
     */
    private void releaseImages() {
        this.gameOverImg = null;
        this.enemy1Img = null;
        this.enemy2Img = null;
        this.enemy3Img = null;
        this.enemy4Anim = null;
        this.enemy4LegImg = null;
        this.enemy5Img = null;
        this.enemy5LegImg = null;
        this.lightImg = null;
        this.laserImg = null;
        this.passImg = null;
        this.stage3Bg = null;
        this.enemy6LegImg = null;
        this.enemy6Anim = null;
        this.boss3Img = null;
        this.boss3ArmImg = null;
        this.boss3FireImg = null;
        this.boss3LaserImg = null;
        this.stage1Bg = null;
        this.boss1Img = null;
        this.boss1AttackImg = null;
        this.boss1LegAnim = null;
        this.stage2Bg = null;
        this.boss2LegAnim = null;
        this.boss2HeadAnim = null;
        this.flameImg = null;
        this.tempImg = null;
        System.gc();
    }

    /**
     * Menu restart action. It frees assets, reloads the select images, resets score, lives, weapon
     * and scroll state, and returns to character select with fresh pools.
     */
    private void restartGame() {
        releaseImages();
        try {
            this.selectImg1 = Image.createImage("/res/select1.png");
            this.selectImg2 = Image.createImage("/res/select2.png");
            System.out.println("restart:" + Runtime.getRuntime().freeMemory());
        } catch (Exception exception) {
        }
        // -1 is the select screen. The player's choice there calls startStage again, which reloads
        // stage 1 with the new characterIndex.
        this.gameState = -1;
        this.lives = 3;
        this.score = 0;
        this.lifeScoreMark = 0;
        this.formation = 1;
        this.weaponLevel = 2;
        this.bgScrollX = 0;
        this.bgScrollY = 0;
        this.bossX = 128;
        this.boss2HeadSlide = 0;
        this.boss2LegSlide = 0;
        this.boss3Slide = 0;
        this.bgOffsetX3 = 0;
        this.canSpawnTurret = true;
        // Rebuilds the pools and loads stage 1 art now, using the characterIndex from the last
        // game.
        startStage();
        // After a game over both fields are null, so the first call creates and starts both
        // threads and the second test then finds logicThread set. After a restart from the pause
        // menu, both threads still run and neither test passes.
        if (this.paintThread == null) {
            startThreads();
        }
        if (this.logicThread == null) {
            startThreads();
        }
        // The select screen's startStage runs after this, with levelComplete false, so the new
        // game's stage 1 uses hitPointUnit 10.
        this.levelComplete = false;
    }

    /**
     * Puts the player back after a life is lost. It is placed off the left edge at mid height for
     * the slide-in, the weapon returns to formation 1 level 2 with a 200 ms fire rate, and the
     * 30-frame grace restarts. Enemy and bullet pools keep running.
     */
    private void respawnPlayer() {
        this.player.reset();
        // x = -20 is off the left edge. The slide-in's 11 steps of 3 px bring the player to x =
        // 13.
        this.player.setBounds(-20, this.canvasHeight / 2 - 10, 10, 10, 0);
        this.weaponLevel = 2;
        this.shotCount = 10;
        this.graceTimer = 0;
        this.spawnGrace = true;
        this.tickDelay = 200;
        this.formation = 1;
        this.bonusItem.width = 1;
        this.fireHeld = false;
        this.introDone = false;
    }

    /**
     * Starts a fresh run at stage 1. It creates new pools, places the player for the slide-in,
     * sets the default weapon and aim, and then calls startLevel(1), which loads the art.
     */
    private void startStage() {
        createSprites();
        this.player.reset();
        this.player.setBounds(-20, this.canvasHeight / 2 - 10, 10, 10, 0);
        this.weaponLevel = 2;
        this.shotCount = 10;
        this.aimDir = 1;
        this.tickDelay = 200;
        this.formation = 1;
        this.fireHeld = false;
        this.introDone = false;
        startLevel(1);
    }

    /**
     * Sets the per-stage tuning, empties every pool, clears the boss, timer and scroll state and
     * loads the stage's art. keyPressed calls it when leaving the card of stages 2 and 3 and after
     * the final clear.
     */
    private void startLevel(int stageNum) {
        this.stage = stageNum;
        // The three stage blocks differ only in bulletCount, which is 6 for stage 1 and 7 after.
        if (this.stage == 1) {
            this.bulletCount = 6;
            this.turretCount = 3;
            this.hitPointUnit = 10;
            this.enemyDamage = 10;
            this.bossScore = 100;
            this.bossStartTime = 896;
            this.scoreUnit = 100;
        }
        if (this.stage == 2) {
            this.bulletCount = 7;
            this.turretCount = 3;
            this.hitPointUnit = 10;
            this.enemyDamage = 10;
            this.bossScore = 100;
            this.bossStartTime = 896;
            this.scoreUnit = 100;
        }
        if (this.stage == 3) {
            this.bulletCount = 7;
            this.turretCount = 3;
            this.hitPointUnit = 10;
            this.enemyDamage = 10;
            this.bossScore = 100;
            this.bossStartTime = 896;
            this.scoreUnit = 100;
        }
        // Each player projectile slot gets y = 10, the damage a hit takes from an enemy's x.
        for (int i = 0; i < 10; i++) {
            this.playerShots[i].reset();
            this.playerShots[i].y = 10;
            this.upperShots[i].reset();
            this.upperShots[i].y = 10;
            this.lowerShots[i].reset();
            this.lowerShots[i].y = 10;
            this.frontShots[i].reset();
            this.frontShots[i].y = 10;
            this.upperMissiles[i].reset();
            this.upperMissiles[i].y = 10;
            this.lowerMissiles[i].reset();
            this.lowerMissiles[i].y = 10;
        }
        // These pre-filled values use the hitPointUnit that is in force before the levelComplete
        // check at the end of this method. Spawns later pass their own multiples of the unit.
        for (int i = 0; i < 13; i++) {
            this.turrets[i].reset();
            this.turrets[i].x = this.hitPointUnit;
            this.turrets[i].y = this.enemyDamage;
        }
        for (int i = 0; i < 5; i++) {
            this.wave1Enemies[i].reset();
            this.wave1Enemies[i].x = this.hitPointUnit;
            this.wave1Enemies[i].y = this.enemyDamage;
        }
        for (int i = 0; i < 3; i++) {
            this.wave2Enemies[i].reset();
            this.wave2Enemies[i].x = this.hitPointUnit;
            this.wave2Enemies[i].y = this.enemyDamage;
        }
        // All 38 bullet slots carry enemyDamage as their y, which is the damage each one deals to
        // the player on contact.
        for (int i = 0; i < 38; i++) {
            this.enemyBullets[i].reset();
            this.enemyBullets[i].y = this.enemyDamage;
        }
        this.bossStage = false;
        this.bossArrived = false;
        this.bossActive = false;
        this.phaseTimer = 0;
        this.introTimer = 0;
        this.elapsedTime = 0;
        this.midBossCount = 0;
        this.spawnGrace = true;
        this.graceTimer = 0;
        this.introDone = false;
        this.introSteps = 0;
        this.spawnDelay = 0;
        this.bossX = 128;
        this.boss2HeadSlide = 0;
        this.boss2LegSlide = 0;
        this.boss3Slide = 0;
        this.bgScrollX = 0;
        this.bgScrollY = 0;
        this.bgOffsetX3 = 0;
        this.bossDefeated = false;
        this.canSpawnTurret = true;
        // Writes the slide-in start position into the player's coordinates without touching its
        // other fields.
        this.player.startIndex = -20;
        this.player.endIndex = this.canvasHeight / 2 - 10;
        // After a full clear, the next loop doubles enemy hit points through hitPointUnit 20.
        if (this.levelComplete) {
            this.hitPointUnit = 20;
        }
        // Runs last because loadStageImages decides what to free and load from stage, which was
        // set above.
        loadStageImages();
    }

    /**
     * Allocates every pool at its fixed size. The counts must match the literal loop bounds
     * elsewhere: 10 per shot array, 13 turrets, 5 and 3 wave members and 38 bullets.
     */
    private void createSprites() {
        this.player = new ListState();
        this.playerShots = new ListState[10];
        for (int i = 0; i < 10; i++) {
            this.playerShots[i] = new ListState();
        }
        this.upperShots = new ListState[10];
        for (int i = 0; i < 10; i++) {
            this.upperShots[i] = new ListState();
        }
        this.lowerShots = new ListState[10];
        for (int i = 0; i < 10; i++) {
            this.lowerShots[i] = new ListState();
        }
        this.frontShots = new ListState[10];
        for (int i = 0; i < 10; i++) {
            this.frontShots[i] = new ListState();
        }
        this.upperMissiles = new ListState[10];
        for (int i = 0; i < 10; i++) {
            this.upperMissiles[i] = new ListState();
        }
        this.lowerMissiles = new ListState[10];
        for (int i = 0; i < 10; i++) {
            this.lowerMissiles[i] = new ListState();
        }
        this.turrets = new ListState[13];
        for (int i = 0; i < 13; i++) {
            this.turrets[i] = new ListState();
        }
        this.wave1Enemies = new ListState[5];
        for (int i = 0; i < 5; i++) {
            this.wave1Enemies[i] = new ListState();
        }
        this.wave2Enemies = new ListState[3];
        for (int i = 0; i < 3; i++) {
            this.wave2Enemies[i] = new ListState();
        }
        this.enemyBullets = new ListState[38];
        for (int i = 0; i < 38; i++) {
            this.enemyBullets[i] = new ListState();
        }
        this.bonusItem = new ListState();
    }

    /**
     * Clears to white, then draws the screen chosen by gameState. Card, play and fade-in states
     * all go through drawGameFrame, which also moves the game forward, so game logic runs only
     * when a paint happens.
     */
    public void paint(Graphics g) {
        g.setGrayScale(255);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        if (this.gameState == -2) {
            drawSplash(g);
        }
        if (this.gameState == -1) {
            if (this.selectIndex == 0) {
                drawSelectScreen1(g);
            }
            if (this.selectIndex == 1) {
                drawSelectScreen2(g);
            }
        }
        if (this.gameState == 2) {
            drawGameOver(g);
        }
        if (this.gameState == 0 || this.gameState == 1 || this.gameState == 3 || this.gameState == 4) {
            // The select images are freed on the first frame after the select screen, since the
            // stage art needs the memory.
            if (this.selectImg1 != null) {
                this.selectImg1 = null;
                this.selectImg2 = null;
                System.gc();
                System.out.println("other:" + Runtime.getRuntime().freeMemory());
            }
            drawGameFrame(g);
        }
    }

    /**
     * One frame of play. State 0 draws the stage card and state 4 the fade-in. Other states scroll
     * the background, move every pool, run boss or wave logic, resolve hits, then draw everything
     * and the HUD and check the boss trigger. It is synchronized with updatePlayerShots, so a
     * firing tick never lands mid-frame. The extra-life check, the slide-in step and spawnDelay at
     * the end run in every state.
     */
    protected synchronized void drawGameFrame(Graphics g) {
        // State 0 is the card shown before a stage. It shows the stage label, the character's
        // first cell and the lives count on black.
        if (this.gameState == 0) {
            if (this.menuStep == 0) {
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                // menuStep stays 0, so this stage 1 label is drawn on every card, and the blocks
                // below paint their own card over it.
                g.drawString("\u0423\u0440. 1", 42, 30, Graphics.TOP | Graphics.LEFT);
                if (this.characterIndex == 0) {
                    this.womanAnim.draw(g, 0, 40, 70, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.manAnim.draw(g, 0, 40, 70, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.drawString(Integer.toString(this.lives), 75, 75, Graphics.TOP | Graphics.LEFT);
            }
            if (this.stage == 2) {
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.drawString("\u0423\u0440. 2", 42, 30, Graphics.TOP | Graphics.LEFT);
                if (this.characterIndex == 0) {
                    this.womanAnim.draw(g, 0, 40, 70, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.manAnim.draw(g, 0, 40, 70, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.drawString(Integer.toString(this.lives), 75, 75, Graphics.TOP | Graphics.LEFT);
            }
            if (this.stage == 3) {
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.drawString("\u0423\u0440. 3", 42, 30, Graphics.TOP | Graphics.LEFT);
                if (this.characterIndex == 0) {
                    this.womanAnim.draw(g, 0, 40, 70, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.manAnim.draw(g, 0, 40, 70, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.drawString(Integer.toString(this.lives), 75, 75, Graphics.TOP | Graphics.LEFT);
            }
            // Stage 4 means the third boss is down. The clear image loads on first use, and
            // levelComplete makes the next startLevel use tougher enemies.
            if (this.stage == 4) {
                if (this.passImg == null) {
                    try {
                        this.passImg = Image.createImage("/res/pass.png");
                    } catch (Exception e) {
                    }
                }
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                g.drawImage(this.passImg, this.canvasWidth / 2, this.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                this.levelComplete = true;
            }
        } else if (this.gameState != 4) {
            // Background for each stage. A tile is drawn at x = 0, 64 and 128, scrolled down for
            // the first 384 frames and then left. The boss intros and the post-kill scenes replace
            // this pattern.
            switch (this.stage) {
                case 1:
                    // Stage 1 boss intro. A black band grows leftward from flashX while boss1Img
                    // slides in from bossX, and after 110 frames the boss becomes active.
                    if (this.bossStage && !this.bossArrived && this.introTimer <= 110) {
                        g.drawImage(this.stage1Bg, 128 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage1Bg, 64 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage1Bg, 0 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                        g.setColor(0, 0, 0);
                        g.fillRect(this.flashX, 0, this.canvasWidth, this.canvasHeight);
                        g.drawImage(this.boss1Img, this.bossX, 0, Graphics.TOP | Graphics.LEFT);
                        if (this.flashX <= 0) {
                            this.flashX = 110;
                        }
                        this.flashX--;
                        this.introTimer++;
                        if (this.introTimer >= 110) {
                            this.bossArrived = true;
                            this.bossActive = true;
                            break;
                        }
                    } else {
                        if (!this.bossStage) {
                            // Vertical scroll draws two rows, the second 128 px higher, so the gap
                            // left as bgScrollY grows from 0 to 128 is covered until it wraps.
                            if (this.elapsedTime <= 384) {
                                g.drawImage(this.stage1Bg, 128, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage1Bg, 64, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage1Bg, 0, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage1Bg, 128, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage1Bg, 64, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage1Bg, 0, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                break;
                            } else {
                                g.drawImage(this.stage1Bg, 128 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage1Bg, 64 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage1Bg, 0 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    // Stage 2 boss intro. The legs slide in from the first frame and the head from
                    // frame 40, each through its own clip window. After 83 frames the boss becomes
                    // active.
                    if (this.bossStage && !this.bossArrived && this.introTimer <= 83) {
                        g.drawImage(this.stage2Bg, 128 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage2Bg, 64 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage2Bg, 0 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        if (this.introTimer >= 40) {
                            g.setClip(80 + this.boss2HeadSlide, 39, 85, 122);
                            this.boss2HeadAnim.draw(g, 0, 128 - this.boss2HeadSlide, 39, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                        }
                        if (this.introTimer >= 0) {
                            g.setClip(this.boss2LegSlide, 0, 83, 70);
                            this.boss2LegAnim.draw(g, 0, 128 - this.boss2LegSlide, 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                        }
                        this.introTimer++;
                        if (this.introTimer >= 83) {
                            this.bossArrived = true;
                            this.bossActive = true;
                            break;
                        }
                    } else if (this.bossActive) {
                        if (!this.bossDefeated) {
                            g.drawImage(this.stage2Bg, 128 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage2Bg, 64 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage2Bg, 0 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                            break;
                        } else {
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                            g.drawImage(this.boss1Img, 18, 0, Graphics.TOP | Graphics.LEFT);
                            // Clears the first 20 bullet slots every frame of the scene, so no
                            // leftover shot can reach the player.
                            for (int i = 0; i < 20; i++) {
                                this.enemyBullets[i].reset();
                            }
                            for (int i = 0; i < 3; i++) {
                                int bombX = 0;
                                int y = 0;
                                // x is rerolled until it lies from 81 to 109, because the
                                // remainder by 110 caps it at 109, which places the explosions
                                // over the boss. A y above 80 rerolls x once over the full 0 to
                                // 109 range.
                                while (bombX <= 80 || bombX >= 128) {
                                    bombX = Math.abs(this.random.nextInt()) % 110;
                                }
                                y = Math.abs(this.random.nextInt()) % 120;
                                if (y > 80) {
                                    bombX = Math.abs(this.random.nextInt()) % 110;
                                }
                                g.setClip(bombX, y, 30, 30);
                                this.bombAnim.draw(g, this.bombFrames[i], bombX, y, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                                this.bombFrames[i]++;
                                if (this.bombFrames[i] >= 5) {
                                    this.bombFrames[i] = 0;
                                }
                            }
                        }
                    } else {
                        if (!this.bossStage) {
                            if (this.elapsedTime <= 384) {
                                g.drawImage(this.stage2Bg, 128, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage2Bg, 64, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage2Bg, 0, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage2Bg, 128, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage2Bg, 64, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage2Bg, 0, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                break;
                            } else {
                                g.drawImage(this.stage2Bg, 128 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage2Bg, 64 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage2Bg, 0 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    // Stage 3 boss intro. The boss slides in from x = 128 for 75 frames, then
                    // becomes active.
                    if (this.bossStage && !this.bossArrived && this.introTimer <= 75) {
                        g.drawImage(this.stage3Bg, 128 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage3Bg, 64 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage3Bg, 0 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.boss3Img, 128 - this.boss3Slide, 10, Graphics.TOP | Graphics.LEFT);
                        this.introTimer++;
                        if (this.introTimer >= 75) {
                            this.bossArrived = true;
                            this.bossActive = true;
                            break;
                        }
                    } else if (this.bossActive) {
                        if (!this.bossDefeated) {
                            g.drawImage(this.stage3Bg, 128, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage3Bg, 64, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage3Bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage3Bg, -64, 0, Graphics.TOP | Graphics.LEFT);
                            break;
                        } else {
                            g.drawImage(this.stage2Bg, 128 + this.bgOffsetX3, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage2Bg, 64 + this.bgOffsetX3, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage2Bg, 0 + this.bgOffsetX3, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.stage2Bg, -64 + this.bgOffsetX3, 0, Graphics.TOP | Graphics.LEFT);
                            this.boss2HeadAnim.draw(g, 0, 80, 39, Graphics.TOP | Graphics.LEFT);
                            this.boss2LegAnim.draw(g, 0, 45, 0, Graphics.TOP | Graphics.LEFT);
                            for (int i = 0; i < 20; i++) {
                                this.enemyBullets[i].reset();
                            }
                            for (int i = 0; i < 3; i++) {
                                int bombX = 0;
                                int y = 0;
                                // x is rerolled until it lies from 61 to 109. A y under 40 rerolls
                                // it once over 0 to 109.
                                while (bombX <= 60 || bombX >= 128) {
                                    bombX = Math.abs(this.random.nextInt()) % 110;
                                }
                                y = Math.abs(this.random.nextInt()) % 120;
                                if (y < 40) {
                                    bombX = Math.abs(this.random.nextInt()) % 110;
                                }
                                g.setClip(bombX, y, 30, 30);
                                this.bombAnim.draw(g, this.bombFrames[i], bombX, y, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                                this.bombFrames[i]++;
                                if (this.bombFrames[i] >= 5) {
                                    this.bombFrames[i] = 0;
                                }
                            }
                        }
                    } else {
                        if (!this.bossStage) {
                            if (this.elapsedTime <= 384) {
                                g.drawImage(this.stage3Bg, 128, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage3Bg, 64, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage3Bg, 0, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage3Bg, 128, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage3Bg, 64, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage3Bg, 0, -128 + this.bgScrollY, Graphics.TOP | Graphics.LEFT);
                                break;
                            } else {
                                g.drawImage(this.stage3Bg, 128 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage3Bg, 64 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.stage3Bg, 0 + this.bgScrollX, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    }
                    break;
                case 4:
                    // Only the third boss's explosion scene is drawn under stage 4. The stage 3
                    // background and boss image are still loaded at that point.
                    if (this.bossDefeated) {
                        g.drawImage(this.stage3Bg, 128, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage3Bg, 64, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage3Bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.stage3Bg, -64, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.boss3Img, 70, 25, Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < 20; i++) {
                            this.enemyBullets[i].reset();
                        }
                        for (int i = 0; i < 3; i++) {
                            int bombX = 0;
                            int y = 0;
                            while (bombX <= 80 || bombX >= 128) {
                                bombX = Math.abs(this.random.nextInt()) % 110;
                            }
                            y = Math.abs(this.random.nextInt()) % 120;
                            g.setClip(bombX, y, 30, 30);
                            this.bombAnim.draw(g, this.bombFrames[i], bombX, y, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            this.bombFrames[i]++;
                            if (this.bombFrames[i] >= 5) {
                                this.bombFrames[i] = 0;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Scroll offsets change after drawing, so the next frame shows the new positions.
            if (this.stage == 1) {
                if (this.elapsedTime >= 384 && !this.bossStage) {
                    this.bgScrollX -= 2;
                } else if (this.bossStage) {
                    this.bgScrollX--;
                }
                if (this.elapsedTime <= 384) {
                    this.bgScrollY += 2;
                }
                if (this.bgScrollX <= -64) {
                    this.bgScrollX = 0;
                }
                if (this.bgScrollY >= 128) {
                    this.bgScrollY = 0;
                }
                if (this.bossStage) {
                    this.bossX--;
                }
            } else if (this.stage == 2) {
                if (this.elapsedTime >= 384) {
                    this.bgScrollX -= 2;
                }
                if (this.elapsedTime <= 384) {
                    this.bgScrollY += 2;
                }
                if (this.bgOffsetX3 <= -64) {
                    this.bgOffsetX3 = 0;
                }
                if (this.bgScrollX <= -64) {
                    this.bgScrollX = 0;
                }
                if (this.bgScrollY >= 128) {
                    this.bgScrollY = 0;
                }
                if (this.bossStage) {
                    if (this.introTimer >= 40) {
                        this.boss2HeadSlide++;
                    }
                    if (this.introTimer >= 0) {
                        this.boss2LegSlide++;
                    }
                }
            } else if (this.stage == 3) {
                if (this.elapsedTime >= 384 && !this.bossActive) {
                    this.bgScrollX -= 2;
                }
                if (this.elapsedTime <= 384) {
                    this.bgScrollY += 2;
                }
                if (this.bgScrollX <= -64) {
                    this.bgScrollX = 0;
                }
                if (this.bgScrollY >= 128) {
                    this.bgScrollY = 0;
                }
                if (this.bossStage) {
                    this.boss3Slide++;
                }
            }
            // Moves each player projectile. A slot is freed once its x reaches canvasWidth - 20 or
            // its y goes above the top. Main shots move 6 px per frame in formation 1 and 10 px in
            // formation 2.
            for (int i = 0; i < this.shotCount; i++) {
                this.curSprite = this.playerShots[i];
                if (this.formation == 1) {
                    if (this.curSprite.active) {
                        this.curSprite.startIndex += 6;
                        if (this.curSprite.startIndex >= this.canvasWidth - 20 || this.curSprite.startIndex < -20 || this.curSprite.endIndex < 0) {
                            this.curSprite.reset();
                        }
                    }
                } else if (this.curSprite.active) {
                    this.curSprite.startIndex += 10;
                    if (this.curSprite.startIndex >= this.canvasWidth - 20 || this.curSprite.startIndex < -20 || this.curSprite.endIndex < 0) {
                        this.curSprite.reset();
                    }
                }
                // Side shots move along a fixed 2:1 slope. They are only freed on leaving the
                // right side or the top, so a lower shot can leave by the bottom edge and stay
                // active.
                this.curUpper = this.upperShots[i];
                if (this.curUpper.active) {
                    this.curUpper.startIndex += 6;
                    this.curUpper.endIndex -= 3;
                    if (this.curUpper.startIndex >= this.canvasWidth - 20 || this.curUpper.startIndex < -20 || this.curUpper.endIndex < 0) {
                        this.curUpper.reset();
                    }
                }
                this.curLower = this.lowerShots[i];
                if (this.curLower.active) {
                    this.curLower.startIndex += 6;
                    this.curLower.endIndex += 3;
                    if (this.curLower.startIndex >= this.canvasWidth - 20 || this.curLower.startIndex < -20 || this.curLower.endIndex < 0) {
                        this.curLower.reset();
                    }
                }
                this.curFront = this.frontShots[i];
                if (this.curFront.active) {
                    this.curFront.startIndex += 6;
                    if (this.curFront.startIndex >= this.canvasWidth - 20 || this.curFront.startIndex < -20 || this.curFront.endIndex < 0) {
                        this.curFront.reset();
                    }
                }
                // Missiles move 5 px per axis. count -1 goes back and up, 0 straight up and 1
                // forward and up. They are freed at x < -10, at the right limit, or when they
                // leave the top or bottom.
                this.curSideSprite = this.upperMissiles[i];
                if (this.curSideSprite.active) {
                    if (this.curSideSprite.count == -1) {
                        this.curSideSprite.startIndex -= 5;
                        this.curSideSprite.endIndex -= 5;
                    }
                    if (this.curSideSprite.count == 0) {
                        this.curSideSprite.endIndex -= 5;
                    }
                    if (this.curSideSprite.count == 1) {
                        this.curSideSprite.startIndex += 5;
                        this.curSideSprite.endIndex -= 5;
                    }
                    if (this.curSideSprite.startIndex >= this.canvasWidth - 20 || this.curSideSprite.startIndex < -10 || this.curSideSprite.endIndex < 0 || this.curSideSprite.endIndex > this.canvasHeight) {
                        this.curSideSprite.reset();
                    }
                }
                // Lower missiles are freed 10 px above the bottom edge, because they are drawn 5
                // px below their y.
                this.curMissile = this.lowerMissiles[i];
                if (this.curMissile.active) {
                    if (this.curMissile.count == -1) {
                        this.curMissile.startIndex -= 5;
                        this.curMissile.endIndex += 5;
                    }
                    if (this.curMissile.count == 0) {
                        this.curMissile.endIndex += 5;
                    }
                    if (this.curMissile.count == 1) {
                        this.curMissile.startIndex += 5;
                        this.curMissile.endIndex += 5;
                    }
                    if (this.curMissile.startIndex >= this.canvasWidth - 20 || this.curMissile.startIndex < -10 || this.curMissile.endIndex < 0 || this.curMissile.endIndex > this.canvasHeight - 10) {
                        this.curMissile.reset();
                    }
                }
            }
            // Boss phase. The patterns below only run after the intro, but the bullet motion loop
            // that follows runs for the whole phase.
            if (this.bossStage) {
                if (this.bossArrived && this.bossActive) {
                    // Stage 1 pattern, clocked by bossSprite.scrollPos. Frames 0-9 fill slots 0-2,
                    // 10-19 slots 3-5, 20-29 slots 6-8 on a coin flip and 30-39 slots 9-11 on a
                    // 1-in-3 roll. Frames 40 to 50 fire nothing, 51-59 put a stomp in slot 12, and
                    // 60 ends the cycle.
                    if (this.stage == 1) {
                        int direction = 0;
                        if (this.bossSprite.active) {
                            if (this.bossSprite.extra == 11) {
                                if (this.bossSprite.scrollPos < 10) {
                                    for (int j = 0; j < 3; j++) {
                                        this.curSprite = this.enemyBullets[j];
                                        if (!this.curSprite.active) {
                                            // direction only counts slots that were actually
                                            // filled, so with slot 0 busy, slot 1 gets type 110
                                            // and slot 2 gets 111.
                                            this.curSprite.setStart(this.bossSprite.startIndex - 10, this.bossSprite.endIndex + 40);
                                            this.curSprite.extra = 110 + direction;
                                            direction++;
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos < 20) {
                                    for (int j = 3; j < 6; j++) {
                                        this.curSprite = this.enemyBullets[j];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 10, this.bossSprite.endIndex - 10);
                                            this.curSprite.extra = 113 + direction;
                                            direction++;
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos < 30) {
                                    if (Math.abs(this.random.nextInt()) % 2 == 1) {
                                        for (int j = 6; j < 9; j++) {
                                            this.curSprite = this.enemyBullets[j];
                                            if (!this.curSprite.active) {
                                                this.curSprite.setStart(this.bossSprite.startIndex - 10, this.bossSprite.endIndex + 40);
                                                this.curSprite.extra = 116 + direction;
                                                direction++;
                                            }
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos < 40) {
                                    if (Math.abs(this.random.nextInt()) % 3 == 2) {
                                        for (int j = 9; j < 12; j++) {
                                            this.curSprite = this.enemyBullets[j];
                                            if (!this.curSprite.active) {
                                                this.curSprite.setStart(this.bossSprite.startIndex - 10, this.bossSprite.endIndex - 10);
                                                this.curSprite.extra = 119 + direction;
                                                direction++;
                                            }
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos > 50 && this.bossSprite.scrollPos < 60) {
                                    for (int j = 0; j < 12; j++) {
                                        this.enemyBullets[j].active = false;
                                    }
                                    this.curSprite = this.enemyBullets[12];
                                    if (!this.curSprite.active) {
                                        this.curSprite.setStart(this.bossSprite.startIndex - 60, this.bossSprite.endIndex - 30);
                                        this.curSprite.extra = 122;
                                        this.bossFrame = 0;
                                    }
                                } else if (this.bossSprite.scrollPos >= 60 || !this.bossSprite.active) {
                                    this.enemyBullets[12].active = false;
                                    this.bossSprite.scrollPos = 0;
                                }
                            }
                            this.bossSprite.scrollPos++;
                        }
                    }
                    // Stage 2 pattern. Fans of up to six bullets come at 0, 10, 20 and 30,
                    // alternating between slot groups 0-5 and 6-11. Flames follow in slots 12, 13
                    // and 14 at 52, 60 and 68, and the cycle restarts after 80.
                    if (this.stage == 2) {
                        int direction = 0;
                        if (this.bossSprite.active) {
                            if (this.bossSprite.extra == 12) {
                                // bossVolley is raised on every volley frame and cleared after
                                // the head is drawn, so it only lasts the frame it is set.
                                if (this.bossSprite.scrollPos == 0 || this.bossSprite.scrollPos == 10 || this.bossSprite.scrollPos == 20 || this.bossSprite.scrollPos == 30 || this.bossSprite.scrollPos >= 40) {
                                    this.bossVolley = true;
                                }
                                if (this.bossSprite.scrollPos == 0) {
                                    for (int j = 0; j < 6; j++) {
                                        this.curSprite = this.enemyBullets[j];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex, this.bossSprite.endIndex + 70);
                                            this.curSprite.extra = 130 + direction;
                                            direction++;
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos == 10) {
                                    for (int j = 6; j < 12; j++) {
                                        this.curSprite = this.enemyBullets[j];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 5, this.bossSprite.endIndex + 70);
                                            this.curSprite.extra = 130 + direction;
                                            direction++;
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos == 20) {
                                    for (int j = 0; j < 6; j++) {
                                        this.curSprite = this.enemyBullets[j];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex, this.bossSprite.endIndex + 70);
                                            this.curSprite.extra = 130 + direction;
                                            direction++;
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos == 30) {
                                    for (int j = 6; j < 12; j++) {
                                        this.curSprite = this.enemyBullets[j];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 5, this.bossSprite.endIndex + 70);
                                            this.curSprite.extra = 130 + direction;
                                            direction++;
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos > 50 && this.bossSprite.scrollPos < 70) {
                                    if (this.bossSprite.scrollPos == 52) {
                                        this.curSprite = this.enemyBullets[12];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex, this.bossSprite.endIndex + 60);
                                            this.curSprite.extra = 142;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 60) {
                                        this.curSprite = this.enemyBullets[13];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex, this.bossSprite.endIndex + 60);
                                            this.curSprite.extra = 142;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 68) {
                                        this.curSprite = this.enemyBullets[14];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex, this.bossSprite.endIndex + 60);
                                            this.curSprite.extra = 142;
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos > 80) {
                                    this.bossSprite.scrollPos = 0;
                                }
                                // animFrame cycles 0 to 7, so the alternate pose covers frames 0,
                                // 1 and 2 of every 8.
                                if (this.animFrame == 0) {
                                    this.bossAltPose = true;
                                } else if (this.animFrame == 3) {
                                    this.bossAltPose = false;
                                }
                            }
                            this.bossSprite.scrollPos++;
                        }
                    }
                    // Stage 3 pattern. A 16-way ring fires from slots 0-15 at frame 0 and another
                    // from slots 16-31 at frame 5. Fireballs follow at 18, 23 and 28 and lasers at
                    // 33, 38 and 43, while the boss drifts down during frames 15-24 and back up
                    // during 35-44.
                    if (this.stage == 3) {
                        int direction = 0;
                        if (this.bossSprite.active) {
                            if (this.bossSprite.extra == 13) {
                                if (this.bossSprite.scrollPos < 10) {
                                    if (this.bossSprite.scrollPos == 0) {
                                        for (int j = 0; j < 16; j++) {
                                            this.curSprite = this.enemyBullets[j];
                                            if (!this.curSprite.active) {
                                                this.curSprite.setStart(this.bossSprite.startIndex + 35, this.bossSprite.endIndex + 70);
                                                this.curSprite.extra = 155 + direction;
                                                direction++;
                                            }
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 5) {
                                        for (int j = 16; j < 32; j++) {
                                            this.curSprite = this.enemyBullets[j];
                                            if (!this.curSprite.active) {
                                                this.curSprite.setStart(this.bossSprite.startIndex + 35, this.bossSprite.endIndex + 70);
                                                this.curSprite.extra = 155 + direction;
                                                direction++;
                                            }
                                        }
                                    }
                                } else if (this.bossSprite.scrollPos >= 15 && this.bossSprite.scrollPos < 45) {
                                    if (this.bossSprite.scrollPos == 18) {
                                        this.curSprite = this.enemyBullets[32];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 15, this.bossSprite.endIndex + 60);
                                            this.curSprite.extra = 172;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 23) {
                                        this.curSprite = this.enemyBullets[33];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 15, this.bossSprite.endIndex + 60);
                                            this.curSprite.extra = 172;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 28) {
                                        this.curSprite = this.enemyBullets[34];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 15, this.bossSprite.endIndex + 60);
                                            this.curSprite.extra = 172;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 33) {
                                        this.curSprite = this.enemyBullets[35];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 15, this.bossSprite.endIndex + 10);
                                            this.curSprite.extra = 171;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 38) {
                                        this.curSprite = this.enemyBullets[36];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 15, this.bossSprite.endIndex + 15);
                                            this.curSprite.extra = 171;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos == 43) {
                                        this.curSprite = this.enemyBullets[37];
                                        if (!this.curSprite.active) {
                                            this.curSprite.setStart(this.bossSprite.startIndex - 15, this.bossSprite.endIndex + 10);
                                            this.curSprite.extra = 171;
                                        }
                                    }
                                    if (this.bossSprite.scrollPos >= 15 && this.bossSprite.scrollPos < 25) {
                                        this.bossSprite.endIndex++;
                                    }
                                    if (this.bossSprite.scrollPos >= 35 && this.bossSprite.scrollPos < 45) {
                                        this.bossSprite.endIndex--;
                                    }
                                } else if (this.bossSprite.scrollPos >= 45) {
                                    // -1 plus the increment below restarts the cycle at 0, so
                                    // frames 10 to 14 and the wrap fire nothing.
                                    this.bossSprite.scrollPos = -1;
                                }
                            }
                            this.bossSprite.scrollPos++;
                        }
                    }
                }
                // Moves boss bullets by type. Each type is a fixed velocity per frame, and the
                // stage 3 ring types 155 to 170 double their speed once scrollPos passes 6.
                for (int i = 0; i < this.bulletCount; i++) {
                    this.curSprite = this.enemyBullets[i];
                    if (this.curSprite.active) {
                        int type = this.enemyBullets[i].extra;
                        // Types 110 to 115 move 8 px per frame left, up-left, up, left, down-left
                        // and down.
                        if (type == 110) {
                            this.curSprite.startIndex -= 8;
                        } else if (type == 111) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex -= 8;
                        } else if (type == 112) {
                            this.curSprite.endIndex -= 8;
                        } else if (type == 113) {
                            this.curSprite.startIndex -= 8;
                        } else if (type == 114) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex += 8;
                        } else if (type == 115) {
                            this.curSprite.endIndex += 8;
                        }
                        // Types 116 to 121 are the stage 1 boss's steeper spread. For example, 117
                        // moves 8 left and 10 up each frame, and 120 moves 8 left and 10 down.
                        if (type == 116) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex -= 2;
                        } else if (type == 117) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex -= 10;
                        } else if (type == 118) {
                            this.curSprite.endIndex -= 8;
                            this.curSprite.endIndex -= 2;
                        } else if (type == 119) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex += 2;
                        } else if (type == 120) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex += 10;
                        } else if (type == 121) {
                            this.curSprite.endIndex += 8;
                            this.curSprite.endIndex += 2;
                        }
                        // Stage 2 fan. 130 moves down-left at (-6, +7) and each later type turns
                        // further up, ending at 135 with (-4, -11).
                        if (type == 130) {
                            this.curSprite.startIndex -= 6;
                            this.curSprite.endIndex += 7;
                        } else if (type == 131) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex += 3;
                        } else if (type == 132) {
                            this.curSprite.startIndex -= 9;
                            this.curSprite.endIndex--;
                        } else if (type == 133) {
                            this.curSprite.startIndex -= 8;
                            this.curSprite.endIndex -= 5;
                        } else if (type == 134) {
                            this.curSprite.startIndex -= 6;
                            this.curSprite.endIndex -= 9;
                        } else if (type == 135) {
                            this.curSprite.startIndex -= 4;
                            this.curSprite.endIndex -= 11;
                        } else if (type == 142) {
                            this.curSprite.startIndex -= 25;
                        } else if (type == 155) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex -= 7;
                                this.curSprite.endIndex += 7;
                            } else {
                                this.curSprite.startIndex -= 14;
                                this.curSprite.endIndex += 14;
                            }
                        } else if (type == 156) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex -= 10;
                            } else {
                                this.curSprite.startIndex -= 20;
                            }
                        } else if (type == 157) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex -= 7;
                                this.curSprite.endIndex -= 7;
                            } else {
                                this.curSprite.startIndex -= 14;
                                this.curSprite.endIndex -= 14;
                            }
                        } else if (type == 158) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.endIndex -= 10;
                            } else {
                                this.curSprite.endIndex -= 20;
                            }
                        } else if (type == 159) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex += 7;
                                this.curSprite.endIndex -= 7;
                            } else {
                                this.curSprite.startIndex += 14;
                                this.curSprite.endIndex -= 14;
                            }
                        } else if (type == 160) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex += 10;
                            } else {
                                this.curSprite.startIndex += 20;
                            }
                        } else if (type == 161) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex += 7;
                                this.curSprite.endIndex += 7;
                            } else {
                                this.curSprite.startIndex += 14;
                                this.curSprite.endIndex += 14;
                            }
                        } else if (type == 162) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.endIndex += 10;
                            } else {
                                this.curSprite.endIndex += 20;
                            }
                        } else if (type == 163) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex -= 9;
                                this.curSprite.endIndex += 4;
                            } else {
                                this.curSprite.startIndex -= 18;
                                this.curSprite.endIndex += 8;
                            }
                        } else if (type == 164) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex -= 9;
                                this.curSprite.endIndex -= 4;
                            } else {
                                this.curSprite.startIndex -= 18;
                                this.curSprite.endIndex -= 8;
                            }
                        } else if (type == 165) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex -= 4;
                                this.curSprite.endIndex -= 9;
                            } else {
                                this.curSprite.startIndex -= 8;
                                this.curSprite.endIndex -= 18;
                            }
                        } else if (type == 166) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex += 4;
                                this.curSprite.endIndex -= 9;
                            } else {
                                this.curSprite.startIndex += 8;
                                this.curSprite.endIndex -= 18;
                            }
                        } else if (type == 167) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex += 9;
                                this.curSprite.endIndex -= 4;
                            } else {
                                this.curSprite.startIndex += 18;
                                this.curSprite.endIndex -= 8;
                            }
                        } else if (type == 168) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex += 9;
                                this.curSprite.endIndex += 4;
                            } else {
                                this.curSprite.startIndex += 18;
                                this.curSprite.endIndex += 8;
                            }
                        } else if (type == 169) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex += 4;
                                this.curSprite.endIndex += 9;
                            } else {
                                this.curSprite.startIndex += 8;
                                this.curSprite.endIndex += 18;
                            }
                        } else if (type == 170) {
                            if (this.bossSprite.scrollPos <= 6) {
                                this.curSprite.startIndex -= 4;
                                this.curSprite.endIndex += 9;
                            } else {
                                this.curSprite.startIndex -= 8;
                                this.curSprite.endIndex += 18;
                            }
                        } else if (type == 171) {
                            if (this.bossSprite.scrollPos < 1) {
                                this.curSprite.startIndex -= 8;
                            } else {
                                this.curSprite.startIndex -= 16;
                            }
                        } else if (type == 172) {
                            this.curSprite.startIndex -= 8;
                        }
                        // Flames may travel to x = -30 before they are freed. Every other type is
                        // freed as soon as x drops below 0.
                        if (this.curSprite.extra == 142) {
                            if (this.curSprite.endIndex > this.canvasHeight || this.curSprite.endIndex < 0 || this.curSprite.startIndex > this.canvasWidth || this.curSprite.startIndex < -30) {
                                this.curSprite.reset();
                            }
                        } else if (this.curSprite.endIndex > this.canvasHeight || this.curSprite.endIndex < 0 || this.curSprite.startIndex > this.canvasWidth || this.curSprite.startIndex < 0) {
                            this.curSprite.reset();
                        }
                    }
                }
            } else if (this.spawnDelay >= 40) {
                int waveRoll = Math.abs(this.random.nextInt()) % 25;
                int spareRoll = Math.abs(this.random.nextInt()) % 25;
                // Waves roll 1 in 25 per frame and keep clear of the two mid-boss windows, unless
                // midBossKilled reopens them after a mid-boss kill.
                if (waveRoll == 4 && !this.wave1Active && this.elapsedTime < 850 && (((this.elapsedTime <= 300 || this.elapsedTime >= 450) && (this.elapsedTime <= 600 || this.elapsedTime >= 750)) || this.midBossKilled)) {
                    this.wave1Side = Math.abs(this.random.nextInt()) % 2;
                    spawnWave1(this.wave1Side);
                    this.wave1Active = true;
                }
                if (waveRoll == 7 && !this.wave2Active && this.elapsedTime < 850 && (((this.elapsedTime <= 300 || this.elapsedTime >= 450) && (this.elapsedTime <= 600 || this.elapsedTime >= 750)) || this.midBossKilled)) {
                    this.wave2Side = Math.abs(this.random.nextInt()) % 2;
                    spawnWave2(this.wave2Side);
                    this.wave2Active = true;
                }
                // Wave path: 6 px left per frame, with a 2 px per frame vertical bend during
                // frames 5 to 9 of each member's own scrollPos, which adds up to a 10 px shift.
                if (this.wave1Active) {
                    for (int i = 0; i < this.wave1Enemies.length; i++) {
                        this.curSprite = this.wave1Enemies[i];
                        if (this.curSprite.active) {
                            if (this.wave1Side == 1) {
                                if (this.curSprite.scrollPos < 5) {
                                    this.curSprite.startIndex -= 6;
                                } else if (this.curSprite.scrollPos < 10) {
                                    this.curSprite.startIndex -= 6;
                                    this.curSprite.endIndex += 2;
                                } else {
                                    this.curSprite.startIndex -= 6;
                                }
                            } else if (this.wave1Side == 0) {
                                if (this.curSprite.scrollPos < 5) {
                                    this.curSprite.startIndex -= 6;
                                } else if (this.curSprite.scrollPos < 10) {
                                    this.curSprite.startIndex -= 6;
                                    this.curSprite.endIndex -= 2;
                                } else {
                                    this.curSprite.startIndex -= 6;
                                }
                            }
                            // Members are freed when they leave the top or bottom or pass x = -30.
                            if (this.curSprite.endIndex < 0 || this.curSprite.endIndex > this.canvasHeight || this.curSprite.startIndex < -30) {
                                this.curSprite.reset();
                            }
                            this.curSprite.scrollPos++;
                        }
                    }
                    // All five slots must be inactive before the flag drops and a new first wave
                    // can roll.
                    if (!this.wave1Enemies[0].active && !this.wave1Enemies[1].active && !this.wave1Enemies[2].active && !this.wave1Enemies[3].active && !this.wave1Enemies[4].active) {
                        this.wave1Active = false;
                    }
                }
                if (this.wave2Active) {
                    for (int i = 0; i < this.wave2Enemies.length; i++) {
                        this.curSideSprite = this.wave2Enemies[i];
                        if (this.curSideSprite.active) {
                            if (this.wave2Side == 1) {
                                if (this.curSideSprite.scrollPos < 5) {
                                    this.curSideSprite.startIndex -= 6;
                                } else if (this.curSideSprite.scrollPos < 10) {
                                    this.curSideSprite.startIndex -= 6;
                                    this.curSideSprite.endIndex += 2;
                                } else {
                                    this.curSideSprite.startIndex -= 6;
                                }
                            } else if (this.wave2Side == 0) {
                                if (this.curSideSprite.scrollPos < 5) {
                                    this.curSideSprite.startIndex -= 6;
                                } else if (this.curSideSprite.scrollPos < 10) {
                                    this.curSideSprite.startIndex -= 6;
                                    this.curSideSprite.endIndex -= 2;
                                } else {
                                    this.curSideSprite.startIndex -= 6;
                                }
                            }
                            if (this.curSideSprite.endIndex < 0 || this.curSideSprite.endIndex > this.canvasHeight || this.curSideSprite.startIndex < -30) {
                                this.curSideSprite.reset();
                            }
                            this.curSideSprite.scrollPos++;
                        }
                    }
                    if (!this.wave2Enemies[0].active && !this.wave2Enemies[1].active && !this.wave2Enemies[2].active) {
                        this.wave2Active = false;
                    }
                }
                // Per-slot enemy logic. Each slot fires on its countdown and then moves, and an
                // empty slot may spawn a new enemy. The mid-boss checks after that can take over
                // slot 0.
                for (int i = 0; i < this.turretCount; i++) {
                    this.curSprite = this.turrets[i];
                    if (this.curSprite.active) {
                        // Only kinds 0 to 4 count limit down, and they fire on the frame it
                        // reaches 0.
                        if (this.curSprite.extra == 0 || this.curSprite.extra == 1 || this.curSprite.extra == 2 || this.curSprite.extra == 3 || this.curSprite.extra == 4) {
                            this.curSprite.limit--;
                        }
                        int shotCount = 0;
                        int spreadType = 0;
                        if (this.curSprite.extra == 1) {
                            spreadType = Math.abs(this.random.nextInt()) % 2;
                        }
                        // Only the first free slot is used, except while a spread keeps filling slots
                        for (int j = 0; j < this.bulletCount; j++) {
                            this.curSideSprite = this.enemyBullets[j];
                            if (this.curSideSprite.active) {
                                continue;
                            }
                            // Kinds 0 and 2 fire one straight bullet, type 20, from 15 px below
                            // their y.
                            if (this.curSprite.extra == 0 || this.curSprite.extra == 2) {
                                if (this.curSprite.limit == 0) {
                                    this.curSideSprite.setStart(this.curSprite.startIndex, this.curSprite.endIndex + 15);
                                    this.curSideSprite.extra = 20;
                                }
                            } else if (this.curSprite.extra == 1) {
                                if (this.curSprite.limit != 0) {
                                    this.curSprite.pos = 0;
                                } else {
                                    this.curSprite.pos = 1;
                                    if (spreadType == 0) {
                                        this.curSideSprite.setStart(this.curSprite.startIndex, this.curSprite.endIndex + 20);
                                        this.curSideSprite.extra = 21;
                                    } else if (spreadType == 1 && shotCount < 3) {
                                        this.curSideSprite.setStart(this.curSprite.startIndex, this.curSprite.endIndex + 20);
                                        this.curSideSprite.extra = 22 + shotCount;
                                        shotCount++;
                                        continue;
                                    }
                                }
                            } else {
                                if (this.curSprite.extra != 3 && this.curSprite.extra != 4) {
                                    continue;
                                }
                                // Large turrets fire the same three-way spread. continue keeps
                                // looking for free slots until three are filled.
                                if (this.curSprite.limit == 0 && shotCount < 3) {
                                    this.curSideSprite.setStart(this.curSprite.startIndex, this.curSprite.endIndex + 20);
                                    this.curSideSprite.extra = 22 + shotCount;
                                    shotCount++;
                                    continue;
                                }
                            }
                            // Reached at the first free slot when no spread needs more slots,
                            // which ends the search.
                            break;
                        }
                        if (Math.abs(this.random.nextInt()) % 20 == 0) {
                            // The enemy holds still for this frame
                            for (int j = 0; j < this.bulletCount; j++) {
                                this.curSideSprite = this.enemyBullets[j];
                            }
                        } else {
                            // Kind 0 swoops in from the top-right corner, moving left and down for
                            // 10 frames and then right and down.
                            if (this.curSprite.extra == 0) {
                                if (this.curSprite.scrollPos < 10) {
                                    this.curSprite.startIndex -= 6;
                                    this.curSprite.endIndex += 4;
                                } else {
                                    this.curSprite.startIndex += 6;
                                    this.curSprite.endIndex += 4;
                                }
                            } else if (this.curSprite.extra == 1) {
                                if (this.curSprite.scrollPos < 10) {
                                    this.curSprite.startIndex -= 4;
                                } else if (this.curSprite.scrollPos < 20) {
                                    this.curSprite.endIndex -= 2;
                                } else if (this.curSprite.scrollPos < 40) {
                                    this.curSprite.endIndex += 2;
                                } else if (this.curSprite.scrollPos < 50) {
                                    this.curSprite.endIndex -= 2;
                                } else {
                                    this.curSprite.startIndex -= 4;
                                }
                                this.midBossHit = false;
                            } else if (this.curSprite.extra == 2) {
                                if (this.curSprite.scrollPos < 10) {
                                    this.curSprite.startIndex -= 6;
                                    this.curSprite.endIndex -= 4;
                                } else {
                                    this.curSprite.startIndex += 6;
                                    this.curSprite.endIndex -= 4;
                                }
                            } else if (this.curSprite.extra == 3) {
                                if (this.curSprite.scrollPos < 20) {
                                    this.curSprite.endIndex += 4;
                                } else {
                                    this.curSprite.endIndex -= 4;
                                }
                                this.largeTurretHit = false;
                            } else if (this.curSprite.extra == 4) {
                                if (this.curSprite.scrollPos < 20) {
                                    this.curSprite.endIndex -= 4;
                                } else {
                                    this.curSprite.endIndex += 4;
                                }
                                this.largeTurretHit = false;
                            }
                            this.curSprite.scrollPos++;
                            // The mid-boss may go to x = -60 before removal. Other kinds are freed
                            // on leaving any edge, and a departing large turret re-enables large
                            // spawns.
                            if (this.curSprite.extra == 1) {
                                if (this.curSprite.endIndex < 0 || this.curSprite.endIndex > this.canvasHeight || this.curSprite.startIndex < -60 || this.curSprite.startIndex > this.canvasWidth) {
                                    this.curSprite.reset();
                                }
                            } else if (this.curSprite.endIndex < 0 || this.curSprite.endIndex > this.canvasHeight || this.curSprite.startIndex < 0 || this.curSprite.startIndex > this.canvasWidth) {
                                if (this.curSprite.extra == 3 || this.curSprite.extra == 4) {
                                    this.canSpawnTurret = true;
                                }
                                this.curSprite.reset();
                            }
                        }
                    } else if (this.elapsedTime < 850 && Math.abs(this.random.nextInt()) % 10 == 0) {
                        int turretType;
                        if (this.stage != 3) {
                            turretType = Math.abs(this.random.nextInt()) % 5;
                        } else {
                            turretType = Math.abs(this.random.nextInt()) % 3;
                        }
                        // A first roll of 3 or 4 is rerolled over 0 to 4, so on stages 1 and 2 a
                        // large turret comes from 4 of every 25 spawns. Stage 3 rolls 0 to 2
                        // first, so it has none. The next two tests keep the roll to 0-2 while one
                        // exists or during a mid-boss window.
                        if (turretType == 3 || turretType == 4) {
                            turretType = Math.abs(this.random.nextInt()) % 5;
                        }
                        if (!this.canSpawnTurret) {
                            turretType = Math.abs(this.random.nextInt()) % 3;
                        }
                        if ((this.elapsedTime > 300 && this.elapsedTime < 450) || (this.elapsedTime > 600 && this.elapsedTime < 750) || this.midBossKilled) {
                            turretType = Math.abs(this.random.nextInt()) % 3;
                        }
                        // The roll only separates small from other kinds. Top and bottom entries
                        // take turns through flipToggle.
                        if (turretType == 0 || turretType == 2) {
                            if (this.flipToggle == 0) {
                                turretType = 2;
                                this.flipToggle = 2;
                            } else {
                                turretType = 0;
                                this.flipToggle = 0;
                            }
                        }
                        if (turretType == 0) {
                            // Small swoopers get 4 hit-point units and enter from the top-right
                            // corner (kind 0) or the bottom-right corner (kind 2).
                            this.curSprite.setBoundsWithLimit(this.canvasWidth, 0, 4 * this.hitPointUnit, this.enemyDamage, 150, 7);
                        } else if (turretType == 2) {
                            this.curSprite.setBoundsWithLimit(this.canvasWidth, this.canvasHeight, 4 * this.hitPointUnit, this.enemyDamage, 150, 13);
                        } else if (turretType == 3) {
                            // Large turrets get 10 hit-point units and three score units. They
                            // enter at mid-width, from the top or from 20 px above the bottom.
                            this.curSprite.setBoundsWithLimit(this.canvasWidth / 2, 0, 10 * this.hitPointUnit, this.enemyDamage, 3 * this.scoreUnit, 13);
                            this.canSpawnTurret = false;
                        } else if (turretType == 4) {
                            this.curSprite.setBoundsWithLimit(this.canvasWidth / 2, this.canvasHeight - 20, 10 * this.hitPointUnit, this.enemyDamage, 3 * this.scoreUnit, 13);
                            this.canSpawnTurret = false;
                        }
                        this.curSprite.extra = turretType;
                    }
                    // Mid-boss spawns happen at frames 350 and 650. The loop's first slot, index
                    // 0, is taken over whatever it held, and if that was a large turret, large
                    // spawns are re-enabled.
                    if (this.midBossCount < 2) {
                        if (this.elapsedTime == 350 && this.midBossCount == 0) {
                            if (this.curSprite.active && (this.curSprite.extra == 3 || this.curSprite.extra == 4)) {
                                this.canSpawnTurret = true;
                            }
                            this.curSprite.setBoundsWithLimit(this.canvasWidth - 10, this.canvasHeight / 3, 60 * this.hitPointUnit, this.enemyDamage, 5 * this.scoreUnit, 2);
                            this.midBossCount++;
                            this.bonusCounter = 0;
                            // width stores a random bonus kind, which the mid-boss passes to the
                            // bonus item when it dies.
                            if (Math.abs(this.random.nextInt()) % 2 == 0) {
                                this.curSprite.width = 1;
                            } else {
                                this.curSprite.width = 2;
                            }
                            this.curSprite.extra = 1;
                            this.midBossKilled = false;
                        }
                        if (this.elapsedTime == 650 && this.midBossCount == 1) {
                            if (this.curSprite.active && (this.curSprite.extra == 3 || this.curSprite.extra == 4)) {
                                this.canSpawnTurret = true;
                            }
                            this.curSprite.setBoundsWithLimit(this.canvasWidth - 10, this.canvasHeight / 3, 60 * this.hitPointUnit, this.enemyDamage, 5 * this.scoreUnit, 2);
                            this.midBossCount++;
                            this.bonusCounter = 0;
                            if (Math.abs(this.random.nextInt()) % 2 == 0) {
                                this.curSprite.width = 1;
                            } else {
                                this.curSprite.width = 2;
                            }
                            this.curSprite.extra = 1;
                            this.midBossKilled = false;
                        }
                    }
                    // Only the mid-boss's countdown refills, to 25 frames, so it fires repeatedly.
                    // The other kinds fire once when limit first reaches 0.
                    if (this.curSprite.extra == 1 && this.curSprite.limit <= 0) {
                        this.curSprite.limit = 25;
                    }
                }
                // Moves ordinary enemy bullets. Types 20 and 22 move straight left at 5 px, 21
                // twice as fast, and 23 and 24 diagonally up-left and down-left.
                for (int i = 0; i < this.bulletCount; i++) {
                    this.curSprite = this.enemyBullets[i];
                    if (this.curSprite.active) {
                        int type = this.enemyBullets[i].extra;
                        if (type == 20) {
                            this.curSprite.startIndex -= 5;
                        }
                        if (type == 21) {
                            this.curSprite.startIndex -= 10;
                        }
                        if (type == 22) {
                            this.curSprite.startIndex -= 5;
                        } else if (type == 23) {
                            this.curSprite.startIndex -= 5;
                            this.curSprite.endIndex -= 5;
                        } else if (type == 24) {
                            this.curSprite.startIndex -= 5;
                            this.curSprite.endIndex += 5;
                        } else if (type == 30) {
                            this.curSprite.startIndex -= 6;
                            this.curSprite.endIndex -= 4;
                        } else if (type == 31) {
                            this.curSprite.startIndex += 5;
                            this.curSprite.endIndex -= 6;
                        } else if (type == 32) {
                            this.curSprite.startIndex -= 6;
                            this.curSprite.endIndex += 4;
                        } else if (type == 33) {
                            this.curSprite.startIndex += 5;
                            this.curSprite.endIndex += 6;
                        }
                        if (this.curSprite.startIndex < 0 || this.curSprite.startIndex > this.canvasWidth - 10 || this.curSprite.endIndex < 0 || this.curSprite.endIndex > this.canvasHeight) {
                            this.curSprite.reset();
                        }
                    }
                }
            }
            // The bonus item drifts 2 px per axis: 30 down-right, 31 up-right, 32 up-left and 33
            // down-left. Drops start with 32.
            if (this.bonusItem.active) {
                if (this.bonusItem.extra == 30) {
                    this.bonusItem.startIndex += 2;
                    this.bonusItem.endIndex += 2;
                } else if (this.bonusItem.extra == 31) {
                    this.bonusItem.startIndex += 2;
                    this.bonusItem.endIndex -= 2;
                } else if (this.bonusItem.extra == 32) {
                    this.bonusItem.startIndex -= 2;
                    this.bonusItem.endIndex -= 2;
                } else if (this.bonusItem.extra == 33) {
                    this.bonusItem.startIndex -= 2;
                    this.bonusItem.endIndex += 2;
                }
                // For its first 100 frames it bounces back from any edge it crosses. After that it
                // is freed once it leaves the screen.
                if (this.bonusItem.scrollPos < 100) {
                    if (this.bonusItem.startIndex < 0) {
                        this.bonusItem.extra = 30;
                    } else if (this.bonusItem.endIndex < 0) {
                        this.bonusItem.extra = 33;
                    } else if (this.bonusItem.startIndex > this.canvasWidth) {
                        this.bonusItem.extra = 32;
                    } else if (this.bonusItem.endIndex > this.canvasHeight) {
                        this.bonusItem.extra = 31;
                    }
                } else if (this.bonusItem.startIndex < 0 || this.bonusItem.startIndex > this.canvasWidth || this.bonusItem.endIndex < 0 || this.bonusItem.endIndex > this.canvasHeight) {
                    this.bonusItem.reset();
                }
                // The kind flips every 20 frames, so the pickup's effect depends on when it is
                // touched.
                if (this.bonusCounter >= 20) {
                    if (this.bonusItem.width == 1) {
                        this.bonusItem.width = 2;
                    } else {
                        this.bonusItem.width = 1;
                    }
                    this.bonusCounter = 0;
                }
                this.bonusCounter++;
                this.bonusItem.scrollPos++;
            }
            // Player shots against enemies. A hit subtracts the shot's y from the enemy's x and
            // finishes the shot. At x <= 0 the enemy is finished and its height is added to score.
            for (int i = 0; i < this.shotCount; i++) {
                this.curSprite = this.playerShots[i];
                if (this.curSprite.active) {
                    if (this.wave1Active) {
                        for (int j = 0; j < this.wave1Enemies.length; j++) {
                            this.curSideSprite = this.wave1Enemies[j];
                            // Wave members use a 12 px box around the shot's position on both
                            // axes.
                            if (this.curSideSprite.active && Math.abs(this.curSprite.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curSprite.endIndex - this.curSideSprite.endIndex) < 12) {
                                this.curSideSprite.x -= this.curSprite.y;
                                this.curSprite.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    if (this.wave2Active) {
                        for (int j = 0; j < this.wave2Enemies.length; j++) {
                            this.curSideSprite = this.wave2Enemies[j];
                            if (this.curSideSprite.active && Math.abs(this.curSprite.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curSprite.endIndex - this.curSideSprite.endIndex) < 12) {
                                this.curSideSprite.x -= this.curSprite.y;
                                this.curSprite.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < this.turretCount; j++) {
                        this.curSideSprite = this.turrets[j];
                        // The mid-boss has a tall box, 20 px across and 50 px up or down. Killing
                        // it drops the bonus item, with the kind stored in its width, if none is
                        // on screen.
                        if (this.curSideSprite.extra == 1) {
                            if (this.curSideSprite.active && Math.abs(this.curSprite.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curSprite.endIndex - this.curSideSprite.endIndex) < 50) {
                                this.midBossHit = true;
                                this.curSideSprite.x -= this.curSprite.y;
                                this.curSprite.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    if (!this.bonusItem.active) {
                                        this.bonusItem.setStart(this.curSideSprite.startIndex, this.curSideSprite.endIndex);
                                        this.bonusItem.width = this.curSideSprite.width;
                                        this.bonusItem.extra = 32;
                                    }
                                    this.midBossKilled = true;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 11) {
                            if (this.curSideSprite.active && Math.abs(this.curSprite.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs((this.curSprite.endIndex - this.curSideSprite.endIndex) - 10) < 20) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curSprite.y;
                                this.curSprite.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 12) {
                            if (this.curSideSprite.active && Math.abs(this.curSprite.startIndex - this.curSideSprite.startIndex) < 15 && Math.abs((this.curSprite.endIndex - this.curSideSprite.endIndex) - 30) < 15) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curSprite.y;
                                this.curSprite.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 13) {
                            if (this.curSideSprite.active && Math.abs((this.curSprite.startIndex - this.curSideSprite.startIndex) - 15) < 15 && Math.abs(this.curSprite.endIndex - this.curSideSprite.endIndex) < 20) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curSprite.y;
                                this.curSprite.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.curSideSprite.extra != 11 && this.curSideSprite.extra != 12 && this.curSideSprite.extra != 13 && this.curSideSprite.active && Math.abs(this.curSprite.startIndex - this.curSideSprite.startIndex) < 14 && Math.abs(this.curSprite.endIndex - this.curSideSprite.endIndex) < 14) {
                            if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                this.largeTurretHit = true;
                            }
                            this.curSideSprite.x -= this.curSprite.y;
                            this.curSprite.finish();
                            if (this.curSideSprite.x <= 0) {
                                this.curSideSprite.finish();
                                if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                    this.canSpawnTurret = true;
                                }
                                this.score += this.curSideSprite.height;
                            }
                        }
                    }
                }
                // Side and front shots are only tested in formation 1 above level 1, the only
                // setup that fires them.
                if (this.formation == 1 && this.weaponLevel > 1) {
                    this.curUpper = this.upperShots[i];
                    if (this.curUpper.active) {
                        if (this.wave1Active) {
                            for (int j = 0; j < this.wave1Enemies.length; j++) {
                                this.curSideSprite = this.wave1Enemies[j];
                                if (this.curSideSprite.active && Math.abs(this.curUpper.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curUpper.endIndex - this.curSideSprite.endIndex) < 12) {
                                    this.curSideSprite.x -= this.curUpper.y;
                                    this.curUpper.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                    }
                                }
                            }
                        }
                        if (this.wave2Active) {
                            for (int j = 0; j < this.wave2Enemies.length; j++) {
                                this.curSideSprite = this.wave2Enemies[j];
                                if (this.curSideSprite.active && Math.abs(this.curUpper.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curUpper.endIndex - this.curSideSprite.endIndex) < 12) {
                                    this.curSideSprite.x -= this.curUpper.y;
                                    this.curUpper.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < this.turretCount; j++) {
                            this.curSideSprite = this.turrets[j];
                            if (this.curSideSprite.extra == 1) {
                                if (this.curSideSprite.active && Math.abs(this.curUpper.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curUpper.endIndex - this.curSideSprite.endIndex) < 50) {
                                    this.midBossHit = true;
                                    this.curSideSprite.x -= this.curUpper.y;
                                    this.curUpper.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        if (!this.bonusItem.active) {
                                            this.bonusItem.setStart(this.curSideSprite.startIndex, this.curSideSprite.endIndex);
                                            this.bonusItem.width = this.curSideSprite.width;
                                            this.bonusItem.extra = 32;
                                        }
                                        this.midBossKilled = true;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 11) {
                                if (this.curSideSprite.active && Math.abs(this.curUpper.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curUpper.endIndex - this.curSideSprite.endIndex) < 20) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curUpper.y;
                                    this.curUpper.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 12) {
                                if (this.curSideSprite.active && Math.abs((this.curUpper.startIndex - this.curSideSprite.startIndex) + 6) < 15 && Math.abs((this.curUpper.endIndex - this.curSideSprite.endIndex) - 30) < 15) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curUpper.y;
                                    this.curUpper.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 13) {
                                if (this.curSideSprite.active && Math.abs((this.curUpper.startIndex - this.curSideSprite.startIndex) + 6) < 15 && Math.abs((this.curUpper.endIndex - this.curSideSprite.endIndex) - 30) < 15) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curUpper.y;
                                    this.curUpper.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.curSideSprite.extra != 11 && this.curSideSprite.extra != 12 && this.curSideSprite.extra != 13 && this.curSideSprite.active && Math.abs(this.curUpper.startIndex - this.curSideSprite.startIndex) < 14 && Math.abs(this.curUpper.endIndex - this.curSideSprite.endIndex) < 14) {
                                if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                    this.largeTurretHit = true;
                                }
                                this.curSideSprite.x -= this.curUpper.y;
                                this.curUpper.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                        this.canSpawnTurret = true;
                                    }
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    this.curLower = this.lowerShots[i];
                    if (this.curLower.active) {
                        if (this.wave1Active) {
                            for (int j = 0; j < this.wave1Enemies.length; j++) {
                                this.curSideSprite = this.wave1Enemies[j];
                                if (this.curSideSprite.active && Math.abs(this.curLower.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curLower.endIndex - this.curSideSprite.endIndex) < 12) {
                                    this.curSideSprite.x -= this.curLower.y;
                                    this.curLower.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                    }
                                }
                            }
                        }
                        if (this.wave2Active) {
                            for (int j = 0; j < this.wave2Enemies.length; j++) {
                                this.curSideSprite = this.wave2Enemies[j];
                                if (this.curSideSprite.active && Math.abs(this.curLower.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curLower.endIndex - this.curSideSprite.endIndex) < 12) {
                                    this.curSideSprite.x -= this.curLower.y;
                                    this.curLower.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < this.turretCount; j++) {
                            this.curSideSprite = this.turrets[j];
                            if (this.curSideSprite.extra == 1) {
                                if (this.curSideSprite.active && Math.abs(this.curLower.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curLower.endIndex - this.curSideSprite.endIndex) < 50) {
                                    this.midBossHit = true;
                                    this.curSideSprite.x -= this.curLower.y;
                                    this.curLower.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        if (!this.bonusItem.active) {
                                            this.bonusItem.setStart(this.curSideSprite.startIndex, this.curSideSprite.endIndex);
                                            this.bonusItem.width = this.curSideSprite.width;
                                            this.bonusItem.extra = 32;
                                        }
                                        this.midBossKilled = true;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 11) {
                                if (this.curSideSprite.active && Math.abs(this.curLower.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curLower.endIndex - this.curSideSprite.endIndex) < 20) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curLower.y;
                                    this.curLower.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 12) {
                                if (this.curSideSprite.active && Math.abs((this.curLower.startIndex - this.curSideSprite.startIndex) + 6) < 15 && Math.abs(this.curLower.endIndex - this.curSideSprite.endIndex) < 15) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curLower.y;
                                    this.curLower.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 13) {
                                if (this.curSideSprite.active && Math.abs((this.curLower.startIndex - this.curSideSprite.startIndex) + 6) < 15 && Math.abs(this.curLower.endIndex - this.curSideSprite.endIndex) < 15) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curLower.y;
                                    this.curLower.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.curSideSprite.extra != 11 && this.curSideSprite.extra != 12 && this.curSideSprite.extra != 13 && this.curSideSprite.active && Math.abs(this.curLower.startIndex - this.curSideSprite.startIndex) < 14 && Math.abs(this.curLower.endIndex - this.curSideSprite.endIndex) < 14) {
                                if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                    this.largeTurretHit = true;
                                }
                                this.curSideSprite.x -= this.curLower.y;
                                this.curLower.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                        this.canSpawnTurret = true;
                                    }
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    // Front shots need a much tighter hit on the later bosses: x from 13 px left
                    // to 1 px right, and y from 25 to 35 px below.
                    this.curFront = this.frontShots[i];
                    if (this.curFront.active) {
                        if (this.wave1Active) {
                            for (int j = 0; j < this.wave1Enemies.length; j++) {
                                this.curSideSprite = this.wave1Enemies[j];
                                if (this.curSideSprite.active && Math.abs(this.curFront.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curFront.endIndex - this.curSideSprite.endIndex) < 12) {
                                    this.curSideSprite.x -= this.curFront.y;
                                    this.curFront.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                    }
                                }
                            }
                        }
                        if (this.wave2Active) {
                            for (int j = 0; j < this.wave2Enemies.length; j++) {
                                this.curSideSprite = this.wave2Enemies[j];
                                if (this.curSideSprite.active && Math.abs(this.curFront.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curFront.endIndex - this.curSideSprite.endIndex) < 12) {
                                    this.curSideSprite.x -= this.curFront.y;
                                    this.curFront.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < this.turretCount; j++) {
                            this.curSideSprite = this.turrets[j];
                            if (this.curSideSprite.extra == 1) {
                                if (this.curSideSprite.active && Math.abs(this.curFront.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curFront.endIndex - this.curSideSprite.endIndex) < 50) {
                                    this.midBossHit = true;
                                    this.curSideSprite.x -= this.curFront.y;
                                    this.curFront.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        if (!this.bonusItem.active) {
                                            this.bonusItem.setStart(this.curSideSprite.startIndex, this.curSideSprite.endIndex);
                                            this.bonusItem.width = this.curSideSprite.width;
                                            this.bonusItem.extra = 32;
                                        }
                                        this.midBossKilled = true;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 11) {
                                if (this.curSideSprite.active && Math.abs(this.curFront.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curFront.endIndex - this.curSideSprite.endIndex) < 20) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curFront.y;
                                    this.curFront.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 12) {
                                if (this.curSideSprite.active && Math.abs((this.curFront.startIndex - this.curSideSprite.startIndex) + 6) < 8 && Math.abs((this.curFront.endIndex - this.curSideSprite.endIndex) - 30) < 6) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curFront.y;
                                    this.curFront.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.bossActive && this.curSideSprite.extra == 13) {
                                if (this.curSideSprite.active && Math.abs((this.curFront.startIndex - this.curSideSprite.startIndex) + 6) < 8 && Math.abs((this.curFront.endIndex - this.curSideSprite.endIndex) - 30) < 6) {
                                    this.bossHit = true;
                                    this.curSideSprite.x -= this.curFront.y;
                                    this.curFront.finish();
                                    if (this.curSideSprite.x <= 0) {
                                        this.curSideSprite.finish();
                                        this.score += this.curSideSprite.height;
                                        this.bossDefeated = true;
                                        this.stage++;
                                        this.gameState = 1;
                                    }
                                }
                            } else if (this.curSideSprite.extra != 11 && this.curSideSprite.extra != 12 && this.curSideSprite.extra != 13 && this.curSideSprite.active && Math.abs(this.curFront.startIndex - this.curSideSprite.startIndex) < 14 && Math.abs(this.curFront.endIndex - this.curSideSprite.endIndex) < 14) {
                                if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                    this.largeTurretHit = true;
                                }
                                this.curSideSprite.x -= this.curFront.y;
                                this.curFront.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                        this.canSpawnTurret = true;
                                    }
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                }
                // Missiles are tested in every formation. They use a smaller 10 px box on ordinary
                // enemies and the tight front-shot box on the later bosses.
                this.curMissile = this.upperMissiles[i];
                if (this.curMissile.active) {
                    if (this.wave1Active) {
                        for (int j = 0; j < this.wave1Enemies.length; j++) {
                            this.curSideSprite = this.wave1Enemies[j];
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 12) {
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    if (this.wave2Active) {
                        for (int j = 0; j < this.wave2Enemies.length; j++) {
                            this.curSideSprite = this.wave2Enemies[j];
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 12) {
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < this.turretCount; j++) {
                        this.curSideSprite = this.turrets[j];
                        if (this.curSideSprite.extra == 1) {
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 50) {
                                this.midBossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    if (!this.bonusItem.active) {
                                        this.bonusItem.setStart(this.curSideSprite.startIndex, this.curSideSprite.endIndex);
                                        this.bonusItem.width = this.curSideSprite.width;
                                        this.bonusItem.extra = 32;
                                    }
                                    this.midBossKilled = true;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 11) {
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 20) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 12) {
                            if (this.curSideSprite.active && Math.abs((this.curMissile.startIndex - this.curSideSprite.startIndex) + 6) < 8 && Math.abs((this.curMissile.endIndex - this.curSideSprite.endIndex) - 30) < 6) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 13) {
                            if (this.curSideSprite.active && Math.abs((this.curMissile.startIndex - this.curSideSprite.startIndex) + 6) < 8 && Math.abs((this.curMissile.endIndex - this.curSideSprite.endIndex) - 30) < 6) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.curSideSprite.extra != 11 && this.curSideSprite.extra != 12 && this.curSideSprite.extra != 13 && this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 10 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 10) {
                            if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                this.largeTurretHit = true;
                            }
                            this.curSideSprite.x -= this.curMissile.y;
                            this.curMissile.finish();
                            if (this.curSideSprite.x <= 0) {
                                this.curSideSprite.finish();
                                if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                    this.canSpawnTurret = true;
                                }
                                this.score += this.curSideSprite.height;
                            }
                        }
                    }
                }
                // Lower missiles repeat the upper missiles' tests exactly.
                this.curMissile = this.lowerMissiles[i];
                if (this.curMissile.active) {
                    if (this.wave1Active) {
                        for (int j = 0; j < this.wave1Enemies.length; j++) {
                            this.curSideSprite = this.wave1Enemies[j];
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 12) {
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    if (this.wave2Active) {
                        for (int j = 0; j < this.wave2Enemies.length; j++) {
                            this.curSideSprite = this.wave2Enemies[j];
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 12 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 12) {
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < this.turretCount; j++) {
                        this.curSideSprite = this.turrets[j];
                        if (this.curSideSprite.extra == 1) {
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 50) {
                                this.midBossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    if (!this.bonusItem.active) {
                                        this.bonusItem.setStart(this.curSideSprite.startIndex, this.curSideSprite.endIndex);
                                        this.bonusItem.width = this.curSideSprite.width;
                                        this.bonusItem.extra = 32;
                                    }
                                    this.midBossKilled = true;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 11) {
                            if (this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 20 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 20) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 12) {
                            if (this.curSideSprite.active && Math.abs((this.curMissile.startIndex - this.curSideSprite.startIndex) + 6) < 8 && Math.abs((this.curMissile.endIndex - this.curSideSprite.endIndex) - 30) < 6) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.bossActive && this.curSideSprite.extra == 13) {
                            if (this.curSideSprite.active && Math.abs((this.curMissile.startIndex - this.curSideSprite.startIndex) + 6) < 8 && Math.abs((this.curMissile.endIndex - this.curSideSprite.endIndex) - 30) < 6) {
                                this.bossHit = true;
                                this.curSideSprite.x -= this.curMissile.y;
                                this.curMissile.finish();
                                if (this.curSideSprite.x <= 0) {
                                    this.curSideSprite.finish();
                                    this.score += this.curSideSprite.height;
                                    this.bossDefeated = true;
                                    this.stage++;
                                    this.gameState = 1;
                                }
                            }
                        } else if (this.curSideSprite.extra != 11 && this.curSideSprite.extra != 12 && this.curSideSprite.extra != 13 && this.curSideSprite.active && Math.abs(this.curMissile.startIndex - this.curSideSprite.startIndex) < 10 && Math.abs(this.curMissile.endIndex - this.curSideSprite.endIndex) < 10) {
                            if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                this.largeTurretHit = true;
                            }
                            this.curSideSprite.x -= this.curMissile.y;
                            this.curMissile.finish();
                            if (this.curSideSprite.x <= 0) {
                                this.curSideSprite.finish();
                                if (this.curSideSprite.extra == 3 || this.curSideSprite.extra == 4) {
                                    this.canSpawnTurret = true;
                                }
                                this.score += this.curSideSprite.height;
                            }
                        }
                    }
                }
            }
            // Damage to the player. Every branch is skipped while spawnGrace is set. A hit
            // subtracts the enemy's y from player.x, and at 0 the player loses a life, drops a
            // bonus item if none is out, and then either respawns or ends the game.
            if (!this.playerDead) {
                for (int i = 0; i < this.bulletCount; i++) {
                    this.curSprite = this.enemyBullets[i];
                    // The stage 1 stomp (122) has a 100 px box offset 40 px: its x may be from 89
                    // px left of the player to 9 px right.
                    if (!this.spawnGrace && this.curSprite.extra == 122 && this.curSprite.active && Math.abs((this.curSprite.startIndex - this.player.startIndex) + 40) < 50 && Math.abs((this.curSprite.endIndex - this.player.endIndex) + 40) < 50) {
                        this.player.x -= this.curSprite.y;
                        this.curSprite.finish();
                        if (this.player.x <= 0) {
                            this.player.finish();
                            this.lives--;
                            if (!this.bonusItem.active) {
                                int dirRand = Math.abs(this.random.nextInt()) % 2;
                                this.bonusItem.setStart(this.player.startIndex, this.player.endIndex);
                                if (dirRand == 0) {
                                    this.bonusItem.width = 1;
                                } else {
                                    this.bonusItem.width = 2;
                                }
                                this.bonusItem.extra = 32;
                            }
                            if (this.lives <= 0) {
                                // Nulling both thread fields stops both run() loops after their
                                // current pass, and the new gameState shows the result screen at
                                // the end of this frame.
                                this.paintThread = null;
                                this.logicThread = null;
                                this.gameState = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    } else if (!this.spawnGrace && this.curSprite.extra == 142 && this.curSprite.active && Math.abs((this.curSprite.startIndex - this.player.startIndex) + 20) < 30 && Math.abs(this.curSprite.endIndex - this.player.endIndex) < 20) {
                        this.player.x -= this.curSprite.y;
                        this.curSprite.finish();
                        if (this.player.x <= 0) {
                            this.player.finish();
                            this.lives--;
                            if (!this.bonusItem.active) {
                                int dirRand = Math.abs(this.random.nextInt()) % 2;
                                this.bonusItem.setStart(this.player.startIndex, this.player.endIndex);
                                if (dirRand == 0) {
                                    this.bonusItem.width = 1;
                                } else {
                                    this.bonusItem.width = 2;
                                }
                                this.bonusItem.extra = 32;
                            }
                            if (this.lives <= 0) {
                                this.paintThread = null;
                                this.logicThread = null;
                                this.gameState = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    } else if (!this.spawnGrace && this.curSprite.extra == 171 && this.curSprite.active && Math.abs((this.curSprite.startIndex - this.player.startIndex) - 4) < 15 && Math.abs((this.curSprite.endIndex - this.player.endIndex) - 20) < 15) {
                        this.player.x -= this.curSprite.y;
                        this.curSprite.finish();
                        if (this.player.x <= 0) {
                            this.player.finish();
                            this.lives--;
                            if (!this.bonusItem.active) {
                                int dirRand = Math.abs(this.random.nextInt()) % 2;
                                this.bonusItem.setStart(this.player.startIndex, this.player.endIndex);
                                if (dirRand == 0) {
                                    this.bonusItem.width = 1;
                                } else {
                                    this.bonusItem.width = 2;
                                }
                                this.bonusItem.extra = 32;
                            }
                            if (this.lives <= 0) {
                                this.paintThread = null;
                                this.logicThread = null;
                                this.gameState = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    } else if (!this.spawnGrace && this.curSprite.active && Math.abs((this.curSprite.startIndex - this.player.startIndex) - 4) < 10 && Math.abs((this.curSprite.endIndex - this.player.endIndex) - 6) < 8) {
                        this.player.x -= this.curSprite.y;
                        this.curSprite.finish();
                        if (this.player.x <= 0) {
                            this.player.finish();
                            this.lives--;
                            if (!this.bonusItem.active) {
                                int dirRand = Math.abs(this.random.nextInt()) % 2;
                                this.bonusItem.setStart(this.player.startIndex, this.player.endIndex);
                                if (dirRand == 0) {
                                    this.bonusItem.width = 1;
                                } else {
                                    this.bonusItem.width = 2;
                                }
                                this.bonusItem.extra = 32;
                            }
                            if (this.lives <= 0) {
                                this.paintThread = null;
                                this.logicThread = null;
                                this.gameState = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                    }
                }
                // Contact with an enemy damages both sides. The player loses the enemy's y, and
                // the enemy loses the player's y, which pickups set to 10, 30 or 60. An enemy worn
                // to 0 scores as if it were shot.
                for (int i = 0; i < this.turretCount; i++) {
                    this.curSprite = this.turrets[i];
                    if (!this.spawnGrace && this.curSprite.active && Math.abs(this.curSprite.startIndex - this.player.startIndex) < 15 && Math.abs(this.curSprite.endIndex - this.player.endIndex) < 6) {
                        this.player.x -= this.curSprite.y;
                        this.curSprite.x -= this.player.y;
                        if (this.player.x <= 0) {
                            this.player.finish();
                            this.lives--;
                            if (!this.bonusItem.active) {
                                int dirRand = Math.abs(this.random.nextInt()) % 2;
                                this.bonusItem.setStart(this.player.startIndex, this.player.endIndex);
                                if (dirRand == 0) {
                                    this.bonusItem.width = 1;
                                } else {
                                    this.bonusItem.width = 2;
                                }
                                this.bonusItem.extra = 32;
                            }
                            if (this.lives <= 0) {
                                this.paintThread = null;
                                this.logicThread = null;
                                this.gameState = 2;
                                break;
                            }
                            respawnPlayer();
                        }
                        if (this.curSprite.x <= 0) {
                            this.curSprite.finish();
                            this.score += this.curSprite.height;
                        }
                    }
                }
                // Wave members use a slightly taller contact box than turrets: 15 px across and 10
                // px up or down.
                if (this.wave1Active) {
                    for (int i = 0; i < this.wave1Enemies.length; i++) {
                        this.curSprite = this.wave1Enemies[i];
                        if (!this.spawnGrace && this.curSprite.active && Math.abs(this.curSprite.startIndex - this.player.startIndex) < 15 && Math.abs(this.curSprite.endIndex - this.player.endIndex) < 10) {
                            this.player.x -= this.curSprite.y;
                            this.curSprite.x -= this.player.y;
                            if (this.player.x <= 0) {
                                this.player.finish();
                                this.lives--;
                                if (!this.bonusItem.active) {
                                    int dirRand = Math.abs(this.random.nextInt()) % 2;
                                    this.bonusItem.setStart(this.player.startIndex, this.player.endIndex);
                                    if (dirRand == 0) {
                                        this.bonusItem.width = 1;
                                    } else {
                                        this.bonusItem.width = 2;
                                    }
                                    this.bonusItem.extra = 32;
                                }
                                if (this.lives <= 0) {
                                    this.paintThread = null;
                                    this.logicThread = null;
                                    this.gameState = 2;
                                    break;
                                }
                                respawnPlayer();
                            }
                            if (this.curSprite.x <= 0) {
                                this.curSprite.finish();
                                this.score += this.curSprite.height;
                            }
                        }
                    }
                }
                if (this.wave2Active) {
                    for (int i = 0; i < this.wave2Enemies.length; i++) {
                        this.curSprite = this.wave2Enemies[i];
                        if (!this.spawnGrace && this.curSprite.active && Math.abs(this.curSprite.startIndex - this.player.startIndex) < 15 && Math.abs(this.curSprite.endIndex - this.player.endIndex) < 10) {
                            this.player.x -= this.curSprite.y;
                            this.curSprite.x -= this.player.y;
                            if (this.player.x <= 0) {
                                this.player.finish();
                                this.lives--;
                                if (!this.bonusItem.active) {
                                    int dirRand = Math.abs(this.random.nextInt()) % 2;
                                    this.bonusItem.setStart(this.player.startIndex, this.player.endIndex);
                                    if (dirRand == 0) {
                                        this.bonusItem.width = 1;
                                    } else {
                                        this.bonusItem.width = 2;
                                    }
                                    this.bonusItem.extra = 32;
                                }
                                if (this.lives <= 0) {
                                    this.paintThread = null;
                                    this.logicThread = null;
                                    this.gameState = 2;
                                    break;
                                }
                                respawnPlayer();
                            }
                            if (this.curSprite.x <= 0) {
                                this.curSprite.finish();
                                this.score += this.curSprite.height;
                            }
                        }
                    }
                }
            }
            // Pickup. Kind 1 upgrades or selects formation 1, and kind 2 formation 2. A pickup at
            // level 3 of the current formation gives 3000 points, and tickDelay sets the new fire
            // rate.
            if (this.bonusItem.active && Math.abs(this.bonusItem.startIndex - this.player.startIndex) < 14 && Math.abs(this.bonusItem.endIndex - this.player.endIndex) < 14) {
                if (this.bonusItem.width == 1) {
                    if (this.formation == 1) {
                        if (this.weaponLevel <= 2) {
                            this.weaponLevel++;
                            this.tickDelay = 300;
                        } else {
                            this.score += 3000;
                        }
                    } else {
                        this.formation = 1;
                        if (this.weaponLevel == 1) {
                            this.tickDelay = 200;
                        } else {
                            this.tickDelay = 300;
                        }
                        // player.y is the ramming damage. Switching to formation 1 sets it to 10
                        // whatever the level.
                        this.player.y = 10;
                    }
                } else if (this.bonusItem.width == 2) {
                    if (this.formation == 2) {
                        if (this.weaponLevel <= 2) {
                            this.weaponLevel++;
                            if (this.weaponLevel == 2) {
                                this.player.y = 30;
                            } else if (this.weaponLevel == 3) {
                                this.player.y = 60;
                            }
                            this.tickDelay = 150;
                        } else {
                            this.score += 3000;
                        }
                    } else {
                        // Switching to formation 2 keeps the level and sets ramming damage to 10,
                        // 30 or 60 for levels 1 to 3.
                        this.formation = 2;
                        if (this.weaponLevel == 1) {
                            this.tickDelay = 150;
                            this.player.y = 10;
                        } else if (this.weaponLevel == 2) {
                            this.tickDelay = 150;
                            this.player.y = 30;
                        } else {
                            this.tickDelay = 150;
                            this.player.y = 60;
                        }
                    }
                }
                this.bonusItem.reset();
            }
            // Counts play frames only, so card and fade time do not advance any time-based rule.
            this.elapsedTime++;
            // Drawing starts here, after all movement and hits, so this frame shows the updated
            // positions.
            for (int i = 0; i < this.turretCount; i++) {
                this.curSprite = this.turrets[i];
                if (this.curSprite.active) {
                    if (this.curSprite.extra == 0 || this.curSprite.extra == 2) {
                        g.drawImage(this.enemy3Img, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.extra == 1) {
                        if (this.stage != 3) {
                            // pos above 1 is folded back to 0, since only cells 0 and 1 are drawn
                            // for the mid-boss.
                            if (this.curSprite.pos > 1) {
                                this.curSprite.pos = 0;
                            }
                            g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 55, 62);
                            this.enemy4Anim.draw(g, this.curSprite.pos, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            // The hit overlay only shows on frames with frameParity 1, so repeated
                            // hits make it blink.
                            if (this.midBossHit && this.frameParity == 1) {
                                g.drawImage(this.enemy4LegImg, this.curSprite.startIndex + 9, this.curSprite.endIndex + 16, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.lightImg, this.curSprite.startIndex + 5, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            if (this.curSprite.pos > 1) {
                                this.curSprite.pos = 0;
                            }
                            g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 51, 43);
                            this.enemy6Anim.draw(g, this.curSprite.pos, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            if (this.midBossHit && this.frameParity == 1) {
                                g.drawImage(this.enemy6LegImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(this.lightImg, this.curSprite.startIndex - 10, this.curSprite.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    } else if (this.curSprite.extra == 3) {
                        g.drawImage(this.enemy5Img, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                        if (this.largeTurretHit) {
                            g.drawImage(this.enemy5LegImg, this.curSprite.startIndex, this.curSprite.endIndex + 4, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.lightImg, this.curSprite.startIndex - 10, this.curSprite.endIndex - 4, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (this.curSprite.extra == 4) {
                        g.drawImage(this.enemy5Img, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                        if (this.largeTurretHit) {
                            g.drawImage(this.enemy5LegImg, this.curSprite.startIndex, this.curSprite.endIndex + 4, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(this.lightImg, this.curSprite.startIndex - 10, this.curSprite.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (this.curSprite.extra == 11) {
                        // The stage 1 boss fills the screen with black and draws its body over
                        // everything drawn so far. The attack image appears for one frame when the
                        // boss is hit.
                        if (this.bossArrived) {
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                            g.drawImage(this.boss1Img, 18, 0, Graphics.TOP | Graphics.LEFT);
                            if (this.bossHit) {
                                g.drawImage(this.boss1AttackImg, this.curSprite.startIndex, this.curSprite.endIndex + 1, Graphics.TOP | Graphics.LEFT);
                                this.bossHit = false;
                            }
                        }
                    } else if (this.curSprite.extra == 12) {
                        if (this.bossArrived) {
                            // The stage 2 head picks cell 1 to 5 from the hit, volley and pose
                            // flags, or cell 0 when none is set. The legs show cell 1 in the
                            // alternate pose.
                            if (this.bossHit || this.bossVolley || this.bossAltPose) {
                                if (this.bossHit && !this.bossAltPose) {
                                    g.setClip(91, 70, 85, 122);
                                    this.boss2HeadAnim.draw(g, 1, 80, 39, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                                    this.bossHit = false;
                                } else if (!this.bossHit && this.bossVolley && !this.bossAltPose) {
                                    g.setClip(91, 70, 85, 122);
                                    this.boss2HeadAnim.draw(g, 2, 80, 39, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                                    this.bossHit = false;
                                } else if (!this.bossHit && !this.bossVolley && this.bossAltPose) {
                                    g.setClip(91, 70, 85, 122);
                                    this.boss2HeadAnim.draw(g, 3, 80, 39, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                                } else if (this.bossHit && this.bossAltPose) {
                                    g.setClip(91, 70, 85, 122);
                                    this.boss2HeadAnim.draw(g, 4, 80, 39, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                                    this.bossHit = false;
                                } else if (!this.bossHit && this.bossVolley && this.bossAltPose) {
                                    g.setClip(91, 70, 85, 122);
                                    this.boss2HeadAnim.draw(g, 5, 80, 39, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                                    this.bossHit = false;
                                }
                            } else {
                                g.setClip(91, 70, 85, 122);
                                this.boss2HeadAnim.draw(g, 0, 80, 39, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            }
                            if (this.bossAltPose) {
                                g.setClip(45, 0, 148, 70);
                                this.boss2LegAnim.draw(g, 1, 45, 0, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            } else {
                                g.setClip(45, 0, 148, 70);
                                this.boss2LegAnim.draw(g, 0, 45, 0, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                            }
                            // Both flags are cleared after drawing, so each lasts only the frame
                            // it was set in.
                            this.bossVolley = false;
                            this.bossHit = false;
                        }
                    } else if (this.curSprite.extra == 13) {
                        if (this.bossArrived) {
                            g.drawImage(this.boss3Img, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                            if (this.bossHit) {
                                g.drawImage(this.boss3ArmImg, this.curSprite.startIndex + 6, this.curSprite.endIndex + 8, Graphics.TOP | Graphics.LEFT);
                                this.bossHit = false;
                            }
                        }
                    }
                } else if (this.curSprite.finished) {
                    if (this.curSprite.extra == 11 || this.curSprite.extra == 12 || this.curSprite.extra == 13) {
                        this.stageClearTimer++;
                    }
                    g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 30, 30);
                    this.bombAnim.draw(g, this.curSprite.pos, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    this.curSprite.pos++;
                    if (this.curSprite.pos >= 5) {
                        this.curSprite.reset();
                    }
                }
            }
            // Player input. moveKey moves the player 4 px per frame, stopping near the screen
            // edges.
            if (this.player.active) {
                switch (this.moveKey) {
                    case 2:
                        if (this.player.endIndex > 5) {
                            this.player.endIndex -= 4;
                        }
                        break;
                    case 4:
                        if (this.player.startIndex > 5) {
                            this.player.startIndex -= 4;
                        }
                        if (!this.fireHeld && this.aimDir < 1) {
                            this.aimDir++;
                        }
                        break;
                    case 6:
                        if (this.player.startIndex < this.canvasWidth - 20) {
                            this.player.startIndex += 4;
                        }
                        if (!this.fireHeld && this.aimDir > -1) {
                            this.aimDir--;
                        }
                        // The right edge hurts while a boss is on screen
                        if (!this.playerDead && this.bossActive && !this.spawnGrace && this.player.startIndex > this.canvasWidth - 40) {
                            // Each frame spent past x = canvasWidth - 40 costs 10 hit points. This
                            // life loss drops no bonus item, unlike the hit deaths.
                            this.player.x -= 10;
                            if (this.player.x <= 0) {
                                this.player.finish();
                                this.lives--;
                                if (this.lives > 0) {
                                    respawnPlayer();
                                    break;
                                }
                                this.paintThread = null;
                                this.logicThread = null;
                                this.gameState = 2;
                            }
                        }
                        break;
                    case 8:
                        if (this.player.endIndex < this.canvasHeight - 30) {
                            this.player.endIndex += 4;
                        }
                        // The bottom edge hurts during the first boss fight
                        if (!this.playerDead && this.stage == 1 && this.bossActive && !this.spawnGrace && this.player.endIndex > this.canvasHeight - 40) {
                            this.player.x -= 10;
                            if (this.player.x <= 0) {
                                this.player.finish();
                                this.lives--;
                                if (this.lives > 0) {
                                    respawnPlayer();
                                    break;
                                }
                                this.paintThread = null;
                                this.logicThread = null;
                                this.gameState = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The player is drawn through a 59 × 47 clip at its position, together with the
                // two pods. Their cells and offsets follow aimDir: in front at 1, above and below
                // at 0, slightly behind at -1.
                if (this.characterIndex == 0) {
                    g.setClip(this.player.startIndex, this.player.endIndex, 59, 47);
                    this.womanAnim.draw(g, this.player.pos, this.player.startIndex, this.player.endIndex, Graphics.TOP | Graphics.LEFT);
                    if (this.aimDir == -1) {
                        this.auxWomanAnim.draw(g, 5, this.player.startIndex - 3, this.player.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                        this.auxWomanAnim.draw(g, 4, this.player.startIndex - 3, this.player.endIndex + 25, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.aimDir == 0) {
                        this.auxWomanAnim.draw(g, 2, this.player.startIndex + 6, this.player.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                        this.auxWomanAnim.draw(g, 3, this.player.startIndex + 6, this.player.endIndex + 30, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.aimDir == 1) {
                        this.auxWomanAnim.draw(g, 0, this.player.startIndex + 17, this.player.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                        this.auxWomanAnim.draw(g, 1, this.player.startIndex + 17, this.player.endIndex + 25, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                }
                if (this.characterIndex == 1) {
                    g.setClip(this.player.startIndex, this.player.endIndex, 59, 47);
                    this.manAnim.draw(g, this.player.pos, this.player.startIndex, this.player.endIndex, Graphics.TOP | Graphics.LEFT);
                    if (this.aimDir == -1) {
                        this.auxManAnim.draw(g, 5, this.player.startIndex - 3, this.player.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                        this.auxManAnim.draw(g, 4, this.player.startIndex - 3, this.player.endIndex + 25, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.aimDir == 0) {
                        this.auxManAnim.draw(g, 2, this.player.startIndex + 6, this.player.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                        this.auxManAnim.draw(g, 3, this.player.startIndex + 6, this.player.endIndex + 30, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.aimDir == 1) {
                        this.auxManAnim.draw(g, 0, this.player.startIndex + 17, this.player.endIndex - 10, Graphics.TOP | Graphics.LEFT);
                        this.auxManAnim.draw(g, 1, this.player.startIndex + 17, this.player.endIndex + 25, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                }
                // During grace the player alternates cells 0 and 3 to blink. Otherwise it
                // alternates 0 with 1 in formation 1, or 0 with 2 in formation 2.
                if (this.spawnGrace) {
                    if (this.player.pos == 0) {
                        this.player.pos = 3;
                    } else {
                        this.player.pos = 0;
                    }
                }
                if (!this.spawnGrace) {
                    if (this.formation == 1) {
                        if (this.player.pos == 0) {
                            this.player.pos = 1;
                        } else {
                            this.player.pos = 0;
                        }
                    } else if (this.player.pos == 0) {
                        this.player.pos = 2;
                    } else {
                        this.player.pos = 0;
                    }
                }
            }
            // Wave members draw their image while active and the explosion sheet while finished,
            // but only while the wave flag is still set.
            if (this.wave1Active) {
                for (int i = 0; i < this.wave1Enemies.length; i++) {
                    this.curSprite = this.wave1Enemies[i];
                    if (this.curSprite.active) {
                        g.drawImage(this.enemy1Img, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.finished) {
                        g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 30, 30);
                        this.bombAnim.draw(g, this.curSprite.pos, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                        this.curSprite.pos++;
                        if (this.curSprite.pos >= 5) {
                            this.curSprite.reset();
                        }
                    }
                }
            }
            if (this.wave2Active) {
                for (int i = 0; i < this.wave2Enemies.length; i++) {
                    this.curSprite = this.wave2Enemies[i];
                    if (this.curSprite.active) {
                        g.drawImage(this.enemy2Img, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.finished) {
                        g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 30, 30);
                        this.bombAnim.draw(g, this.curSprite.pos, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                        this.curSprite.pos++;
                        if (this.curSprite.pos >= 5) {
                            this.curSprite.reset();
                        }
                    }
                }
            }
            // Once started the counter runs every frame. It advances twice per frame while a boss
            // explosion is drawn and once per frame after that, and the card appears when it
            // passes 40.
            if (this.stageClearTimer != 0) {
                this.stageClearTimer++;
            }
            if (this.stageClearTimer > 40) {
                this.gameState = 0;
                this.stageClearTimer = 0;
            }
            // Shots are drawn through small clips at their positions. Formation 1 uses bullet
            // sheet cells and formation 2 uses laser sheet cell 0 at level 2 or cell 1 at level 3.
            for (int i = 0; i < this.shotCount; i++) {
                this.curSprite = this.playerShots[i];
                if (this.curSprite.active) {
                    if (this.formation == 1) {
                        if (this.weaponLevel == 1 || this.weaponLevel == 2) {
                            g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 15, 14);
                            this.smallBulletAnim.draw(g, 0, this.curSprite.startIndex + 20, this.curSprite.endIndex + 6, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                        } else if (this.weaponLevel == 3) {
                            g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 15, 14);
                            this.smallBulletAnim.draw(g, 0, this.curSprite.startIndex + 20, this.curSprite.endIndex - 3, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                        }
                    } else if (this.weaponLevel == 2) {
                        g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 34, 31);
                        this.laserAnim.draw(g, 0, this.curSprite.startIndex + 10, this.curSprite.endIndex - 2, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    } else if (this.weaponLevel == 3) {
                        g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 34, 31);
                        this.laserAnim.draw(g, 1, this.curSprite.startIndex + 20, this.curSprite.endIndex - 2, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    }
                }
                this.curUpper = this.upperShots[i];
                if (this.curUpper.active) {
                    g.setClip(this.curUpper.startIndex, this.curUpper.endIndex, 15, 14);
                    this.smallBulletAnim.draw(g, 1, this.curUpper.startIndex + 20, this.curUpper.endIndex - 4, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                }
                this.curLower = this.lowerShots[i];
                if (this.curLower.active) {
                    g.setClip(this.curLower.startIndex, this.curLower.endIndex, 15, 14);
                    this.smallBulletAnim.draw(g, 2, this.curLower.startIndex + 18, this.curLower.endIndex + 22, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                }
                this.curFront = this.frontShots[i];
                if (this.curFront.active) {
                    g.setClip(this.curFront.startIndex, this.curFront.endIndex, 15, 14);
                    this.smallBulletAnim.draw(g, 0, this.curFront.startIndex + 20, this.curFront.endIndex + 5, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                }
                this.curSideSprite = this.upperMissiles[i];
                if (this.curSideSprite.active) {
                    g.drawImage(this.auxBulletImg, this.curSideSprite.startIndex + 20, this.curSideSprite.endIndex + 5, Graphics.TOP | Graphics.LEFT);
                }
                this.curMissile = this.lowerMissiles[i];
                if (this.curMissile.active) {
                    g.drawImage(this.auxBulletImg, this.curMissile.startIndex + 20, this.curMissile.endIndex + 5, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Each bullet type is drawn with the image that matches it, and finished slots show
            // the explosion.
            for (int i = 0; i < this.bulletCount; i++) {
                this.curSprite = this.enemyBullets[i];
                if (this.curSprite.active) {
                    if (this.curSprite.extra == 20 || this.curSprite.extra == 22 || this.curSprite.extra == 23 || this.curSprite.extra == 24 || this.curSprite.extra == 30 || this.curSprite.extra == 31 || this.curSprite.extra == 32 || this.curSprite.extra == 33 || this.curSprite.extra == 100) {
                        g.drawImage(this.bulletImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.extra == 21) {
                        g.drawImage(this.laserImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.extra == 110 || this.curSprite.extra == 111 || this.curSprite.extra == 112 || this.curSprite.extra == 113 || this.curSprite.extra == 114 || this.curSprite.extra == 115) {
                        g.drawImage(this.bulletImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.extra == 122) {
                        // The stomp is drawn only on frames with frameParity 0. It uses cell 0 at
                        // stomp frames 0 and 2 and cell 1 after frame 2.
                        g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 93, 109);
                        if (this.frameParity == 0 && (this.bossFrame == 0 || this.bossFrame == 2)) {
                            this.boss1LegAnim.draw(g, 0, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                        } else if (this.frameParity == 0 && this.bossFrame > 2) {
                            this.boss1LegAnim.draw(g, 1, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                        }
                        this.bossFrame++;
                        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    } else if (this.curSprite.extra == 142) {
                        g.drawImage(this.flameImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.extra == 171) {
                        g.drawImage(this.boss3LaserImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else if (this.curSprite.extra == 172) {
                        g.drawImage(this.boss3FireImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(this.bulletImg, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (this.curSprite.finished) {
                    g.setClip(this.curSprite.startIndex, this.curSprite.endIndex, 30, 30);
                    this.bombAnim.draw(g, this.curSprite.pos, this.curSprite.startIndex, this.curSprite.endIndex, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    this.curSprite.pos++;
                    if (this.curSprite.pos >= 5) {
                        this.curSprite.reset();
                    }
                }
            }
            // frameParity alternates 0 and 1 each frame and makes effects blink. animFrame cycles
            // 0 to 7 and toggles the stage 2 boss's alternate pose.
            this.frameParity = (this.frameParity + 1) % 2;
            this.animFrame = (this.animFrame + 1) % 8;
            if (this.bonusItem.active) {
                if (this.bonusItem.width == 1) {
                    g.setClip(this.bonusItem.startIndex, this.bonusItem.endIndex, 17, 17);
                    this.bonusAnim.draw(g, 1, this.bonusItem.startIndex, this.bonusItem.endIndex, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                } else {
                    g.setClip(this.bonusItem.startIndex, this.bonusItem.endIndex, 17, 17);
                    this.bonusAnim.draw(g, 0, this.bonusItem.startIndex, this.bonusItem.endIndex, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                }
            }
            // HUD: fixed marks from cells 0 to 2, then lives - 1 at x = 16. For example, 3 lives
            // draws cell 5, the digit 2.
            this.digitAnim.draw(g, 0, 3, 3, Graphics.TOP | Graphics.LEFT);
            this.digitAnim.draw(g, 1, 65, 3, Graphics.TOP | Graphics.LEFT);
            this.digitAnim.draw(g, 2, 10, 3, Graphics.TOP | Graphics.LEFT);
            this.digitAnim.draw(g, 2, 72, 3, Graphics.TOP | Graphics.LEFT);
            if (this.lives - 1 >= 0) {
                this.digitAnim.draw(g, (this.lives - 1) + 3, 16, 3, Graphics.TOP | Graphics.LEFT);
            }
            this.scoreDigits = this.score;
            // Six score digits, right to left from x = 120 in 8 px steps down to x = 80. A score
            // of 1234 draws 4, 3, 2, 1, 0, 0, and for larger scores only the lowest six digits
            // show.
            for (int i = 0; i < 6; i++) {
                this.digitAnim.draw(g, (this.scoreDigits % 10) + 3, 120 - this.digitOffset, 3, Graphics.TOP | Graphics.LEFT);
                this.scoreDigits /= 10;
                this.digitOffset += 8;
            }
            this.digitOffset = 0;
            // Once elapsedTime passes bossStartTime (896 at stage start), the boss phase begins.
            // startBoss lowers it to 100, but bossStage blocks any second call.
            if (this.elapsedTime > this.bossStartTime && !this.bossStage) {
                startBoss();
            }
            // Grace ends when graceTimer reaches exactly 30. startLevel and respawnPlayer reset it
            // to 0.
            this.tick++;
            this.graceTimer++;
            if (this.graceTimer == 30) {
                this.spawnGrace = false;
            }
        } else if (this.stage == 1) {
            g.drawImage(this.stage1Bg, 128, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stage1Bg, 64, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stage1Bg, 0, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.fadeSteps * 10, 128);
            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.fadeSteps--;
            if (this.fadeSteps <= 0) {
                this.gameState = 1;
                this.fadeSteps = 18;
            }
        } else if (this.stage == 2) {
            g.drawImage(this.stage2Bg, 128, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stage2Bg, 64, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stage2Bg, 0, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.fadeSteps * 10, 128);
            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.fadeSteps--;
            if (this.fadeSteps <= 0) {
                this.gameState = 1;
                this.fadeSteps = 18;
            }
        } else if (this.stage == 3) {
            g.drawImage(this.stage3Bg, 128, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stage3Bg, 64, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stage3Bg, 0, this.bgScrollY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.fadeSteps * 10, 128);
            g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.fadeSteps--;
            if (this.fadeSteps <= 0) {
                this.gameState = 1;
                this.fadeSteps = 18;
            }
        }
        // gameState 2 is only set during play, inside this method, so the frame that ends the game
        // reaches this check. Later paints in state 2 only call drawGameOver from paint.
        if (this.gameState == 2) {
            drawGameOver(g);
            drawResultScreen(g);
        }
        // One extra life per 30000 points, up to 9 lives. At score 30500 with the mark at 0, lives
        // rise and the mark moves to 30000, so the next life comes at 60000.
        if (this.score - this.lifeScoreMark >= 30000) {
            if (this.lives < 9) {
                this.lives++;
            }
            this.lifeScoreMark += 30000;
        }
        // Slide-in: the player moves 3 px per frame for 11 frames, while introSteps runs 0 to 10,
        // then introDone turns on and input is accepted.
        if (this.introDone || this.introSteps > 10) {
            this.introDone = true;
            this.introSteps = 0;
        } else {
            this.player.startIndex += 3;
            this.introSteps++;
        }
        // spawnDelay stops at 41, which keeps the regular-enemy gate open for the rest of the
        // stage.
        if (this.spawnDelay <= 40) {
            this.spawnDelay++;
        }
    }

    /**
     * Places five wave members in a row starting at the right edge, 30 px apart. Each gets 2
     * hit-point units, enemyDamage and one score unit.
     */
    private void spawnWave1(int side) {
        int baseY;
        if (side == 0) {
            baseY = this.canvasHeight / 2;
        } else {
            // h - h/2 equals h/2 for an even height (128 gives 64 both ways), so both sides start
            // at the same y and the side only sets the direction of the bend.
            baseY = this.canvasHeight - (this.canvasHeight / 2);
        }
        this.wave1Enemies[0].setBoundsAndFlag(this.canvasWidth, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, 0, true);
        // Each member starts 30 px further right, which at 6 px per frame is 5 frames later, the
        // same step as the sixth argument's 0, -5, -10.
        this.wave1Enemies[1].setBoundsAndFlag(this.canvasWidth + 30, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, -5, true);
        this.wave1Enemies[2].setBoundsAndFlag(this.canvasWidth + 60, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, -10, true);
        this.wave1Enemies[3].setBoundsAndFlag(this.canvasWidth + 90, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, -15, true);
        this.wave1Enemies[4].setBoundsAndFlag(this.canvasWidth + 120, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, -20, true);
    }

    /**
     * Three members 50 px apart, at a third of the height from the top (side 0) or from the bottom
     * (side 1). With height 128 that is y = 42 or 86.
     */
    private void spawnWave2(int side) {
        int baseY;
        if (side == 0) {
            baseY = this.canvasHeight / 3;
        } else {
            baseY = this.canvasHeight - (this.canvasHeight / 3);
        }
        this.wave2Enemies[0].setBoundsAndFlag(this.canvasWidth, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, 0, true);
        this.wave2Enemies[1].setBoundsAndFlag(this.canvasWidth + 50, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, -5, true);
        this.wave2Enemies[2].setBoundsAndFlag(this.canvasWidth + 100, baseY, 2 * this.hitPointUnit, this.enemyDamage, this.scoreUnit, -10, true);
    }

    /**
     * Called by the firing thread every tickDelay ms. While fire is on and the slide-in is over,
     * it arms projectile slots at the player's current position.
     */
    private synchronized void updatePlayerShots() {
        if (this.introDone && this.fireHeld) {
            System.gc();
            // Each index holds one set: a main shot, plus side and front shots at the current
            // level. If a needed slot in the set is busy, the loop moves on to the next index
            // without launching missiles.
            for (int i = 0; i < this.shotCount; i++) {
                if (this.formation == 1) {
                    this.curSprite = this.playerShots[i];
                    if (this.curSprite.active) {
                        continue;
                    }
                    this.curSprite.setStart(this.player.startIndex, this.player.endIndex - 5);
                    if (this.weaponLevel == 2 || this.weaponLevel == 3) {
                        this.curUpper = this.upperShots[i];
                        if (this.curUpper.active) {
                            continue;
                        }
                        this.curUpper.setStart(this.player.startIndex, this.player.endIndex - 13);
                    }
                    if (this.weaponLevel == 2 || this.weaponLevel == 3) {
                        this.curLower = this.lowerShots[i];
                        if (this.curLower.active) {
                            continue;
                        }
                        this.curLower.setStart(this.player.startIndex, this.player.endIndex + 3);
                    }
                    if (this.weaponLevel == 3) {
                        this.curFront = this.frontShots[i];
                        if (this.curFront.active) {
                            continue;
                        }
                        this.curFront.setStart(this.player.startIndex, this.player.endIndex + 3);
                    }
                } else {
                    if (this.weaponLevel == 1) {
                        this.curSprite = this.playerShots[i];
                        if (this.curSprite.active) {
                            continue;
                        }
                        this.curSprite.setStart(this.player.startIndex, this.player.endIndex - 5);
                    }
                    if (this.weaponLevel == 2) {
                        this.curSprite = this.playerShots[i];
                        if (this.curSprite.active) {
                            continue;
                        }
                        this.curSprite.setStart(this.player.startIndex, this.player.endIndex - 5);
                    }
                    if (this.weaponLevel == 3) {
                        this.curSprite = this.playerShots[i];
                        if (this.curSprite.active) {
                            continue;
                        }
                        this.curSprite.setStart(this.player.startIndex, this.player.endIndex - 5);
                    }
                }
                // A free upper missile launches with aimDir. If the lower one is also free, it
                // launches too and the call returns. Until both have launched, the loop goes on to
                // later indexes and arms more main shots at the same spot.
                this.curSideSprite = this.upperMissiles[i];
                if (!this.curSideSprite.active) {
                    this.curSideSprite.setStartDir(this.player.startIndex - 11, this.player.endIndex - 6, this.aimDir);
                    this.curMissile = this.lowerMissiles[i];
                    if (!this.curMissile.active) {
                        this.curMissile.setStartDir(this.player.startIndex - 11, this.player.endIndex + 16, this.aimDir);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Begins the boss phase. It clears the enemy pools, makes turrets[0] the stage boss, raises
     * the bullet and enemy counts, and loads the boss art. It runs once per stage, because
     * bossStage is set first and the caller checks it.
     */
    private void startBoss() {
        this.bossStage = true;
        for (int i = 0; i < 13; i++) {
            this.turrets[i].reset();
        }
        for (int i = 0; i < 25; i++) {
            this.enemyBullets[i].reset();
        }
        for (int i = 0; i < 5; i++) {
            this.wave1Enemies[i].reset();
        }
        for (int i = 0; i < 3; i++) {
            this.wave2Enemies[i].reset();
        }
        this.bossSprite = this.turrets[0];
        this.bossSprite.reset();
        if (this.stage == 1) {
            this.bossHit = false;
            int startX = 79;
            int startY = 33;
            this.bossStartTime = 100;
            this.bulletCount = 13;
            this.turretCount = 5;
            this.scoreUnit = 100;
            this.bossSprite.extra = 11;
            // Boss stats are multiples of hitPointUnit and scoreUnit, for example stage 1 gives
            // 225 * 10 = 2250 and 15 * 100 = 1500.
            this.bossSprite.setBounds(startX, startY, 225 * this.hitPointUnit, this.enemyDamage, 15 * this.scoreUnit);
        }
        if (this.stage == 2) {
            this.bossHit = false;
            int startX = 80;
            int startY = 20;
            this.bossStartTime = 100;
            this.bulletCount = 15;
            this.turretCount = 5;
            this.scoreUnit = 100;
            this.bossSprite.extra = 12;
            this.bossSprite.setBounds(startX, startY, 300 * this.hitPointUnit, this.enemyDamage, 20 * this.scoreUnit);
        }
        if (this.stage == 3) {
            this.bossHit = false;
            int startX = 55;
            int startY = 10;
            this.bossStartTime = 100;
            this.bulletCount = 38;
            this.turretCount = 5;
            this.scoreUnit = 100;
            this.bossSprite.extra = 13;
            this.bossSprite.setBounds(startX, startY, 300 * this.hitPointUnit, this.enemyDamage, 30 * this.scoreUnit);
        }
        // bossActive is false whenever this runs, since only a finished intro sets it, so
        // elapsedTime keeps counting.
        this.bossTimer = 0;
        if (this.bossActive) {
            this.elapsedTime = 0;
        }
        loadBossImages();
    }

    /**
     * Loads the splash image the first time it is needed. keyPressed drops it on the first key.
     */
    public void drawSplash(Graphics g) {
        if (this.splashImg == null) {
            try {
                System.out.println("before logo:" + Runtime.getRuntime().freeMemory());
                this.splashImg = Image.createImage("/res/splash.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        g.drawImage(this.splashImg, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Stops both worker loops, frees the stage art the first time it runs, and draws the game-over
     * image centred on black.
     */
    public void drawGameOver(Graphics g) {
        this.paintThread = null;
        this.logicThread = null;
        g.setColor(0, 0, 0);
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        if (this.gameOverImg == null) {
            releaseImages();
            try {
                this.gameOverImg = Image.createImage("/res/gameover.png");
            } catch (Exception e) {
            }
        }
        g.drawImage(this.gameOverImg, this.canvasWidth / 2, this.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Shared body of both threads. The thread stored in logicThread loops on firing ticks, and the
     * one in paintThread on 100 ms repaints. A thread whose field is nulled leaves its loop, finds
     * the other loop's test false and ends.
     */
    public void run() {
        while (Thread.currentThread() == this.logicThread) {
            try {
                while (this.paused) {
                    Thread.sleep(100);
                }
                updatePlayerShots();
                // tickDelay is read on every pass, so a pickup changes the fire rate from the next
                // tick.
                Thread.sleep(this.tickDelay);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        while (Thread.currentThread() == this.paintThread) {
            try {
                while (this.paused) {
                    Thread.sleep(100);
                }
                repaint();
                Thread.sleep(100);
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }
    }

    /**
     * Creates any missing thread and starts both. restartGame only calls it after a game over,
     * when the fields are null.
     */
    public void startThreads() {
        if (this.logicThread == null) {
            this.logicThread = new Thread(this);
        }
        this.logicThread.start();
        if (this.paintThread == null) {
            this.paintThread = new Thread(this);
        }
        this.paintThread.start();
    }

    /**
     * Draws select image 1 at x = 40 on black. paint uses it while selectIndex is 0.
     */
    public void drawSelectScreen1(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        g.drawImage(this.selectImg1, 40, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    /**
     * Draws select image 2 the same way. paint uses it while selectIndex is 1.
     */
    public void drawSelectScreen2(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        g.drawImage(this.selectImg2, 40, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    protected void keyPressed(int keyCode) {
        // getGameAction maps device keys to MIDP actions.
        int action = getGameAction(keyCode);
        // Screen flow. Any key leaves the splash, the select screen picks a character, a key on a
        // stage card starts that stage, play keys go to handlePlayKey, and any key on the
        // game-over screen opens the menu.
        switch (this.gameState) {
            case -2:
                this.gameState = -1;
                this.splashImg = null;
                System.gc();
                System.out.println("after logo:" + Runtime.getRuntime().freeMemory());
                return;
            case -1:
                System.out.println("select");
                // -3 and -4 are common LEFT and RIGHT softkey codes.
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                    this.selectIndex = 0;
                    return;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                    this.selectIndex = 1;
                    return;
                } else if (action == FIRE || keyCode == KEY_NUM5) {
                    if (this.selectIndex == 0) {
                        this.characterIndex = 1;
                        this.gameState = 0;
                        startStage();
                        return;
                    }
                    this.characterIndex = 0;
                    this.gameState = 0;
                    startStage();
                    return;
                } else {
                    return;
                }
            case 0:
                // Stage 1's art was loaded by startStage, so its card fades straight in. Stages 2
                // and 3 load their level first.
                if (this.stage == 1) {
                    repaint();
                    this.gameState = 4;
                }
                if (this.stage == 2) {
                    startLevel(2);
                    repaint();
                    this.gameState = 4;
                }
                if (this.stage == 3) {
                    startLevel(3);
                    repaint();
                    this.gameState = 4;
                }
                // After the final clear a key restarts at stage 1 and stays on the card. A second
                // key then fades into the loop with doubled enemy hit points.
                if (this.stage == 4) {
                    startLevel(1);
                    repaint();
                    this.gameState = 0;
                    return;
                }
                return;
            case 1:
                handlePlayKey(keyCode);
                // handlePlayKey runs first, so -6 reaches it too before the game pauses.
                if (keyCode == -6) {
                    this.paused = true;
                    this.menu.show();
                    return;
                }
                return;
            case 2:
                this.paused = true;
                this.menu.show();
                return;
            default:
                return;
        }
    }

    /**
     * Held keys repeat as presses. For FIRE, each repeat flips fireHeld again.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // Releasing any key stops movement. Fire is a toggle in handlePlayKey, so it is not
        // affected.
        this.moveKey = 0;
    }

    /**
     * Turns a play key into moveKey or a fire toggle. Keys are ignored during the slide-in.
     */
    protected void handlePlayKey(int keyCode) {
        if (this.introDone) {
            switch (mapKeyCode(keyCode)) {
                case UP:
                    this.moveKey = 2;
                    return;
                case LEFT:
                    this.moveKey = 4;
                    return;
                case RIGHT:
                    this.moveKey = 6;
                    return;
                case DOWN:
                    this.moveKey = 8;
                    return;
                case FIRE:
                    if (!this.fireHeld) {
                        this.fireHeld = true;
                        return;
                    } else {
                        this.fireHeld = false;
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Maps the keypad digits 2, 4, 5, 6 and 8 to game actions first, so they work whatever
     * getGameAction returns for them, and falls back to getGameAction for every other key.
     */
    private int mapKeyCode(int keyCode) {
        if (keyCode == KEY_NUM5) {
            return FIRE;
        }
        if (keyCode == KEY_NUM2) {
            return UP;
        }
        if (keyCode == KEY_NUM8) {
            return DOWN;
        }
        if (keyCode == KEY_NUM6) {
            return RIGHT;
        }
        if (keyCode == KEY_NUM4) {
            return LEFT;
        }
        return getGameAction(keyCode);
    }

    /**
     * Menu callback: -1 resumes play, 0 goes back, 1 restarts, 2 to 4 show text screens and 5
     * exits.
     */
    public void onMenuAction(int eventId, String extra) {
        switch (eventId) {
            case -1:
                this.paused = false;
                repaint();
                return;
            case 0:
                this.menu.back();
                repaint();
                return;
            case 1:
                this.menu.back();
                restartGame();
                repaint();
                return;
            case 2:
                // The score list is rebuilt from scoreTable each time it is shown.
                this.menu.showText("\u041e\u0427\u041a\u0418", buildScoreText());
                return;
            case 3:
                this.menu.showText("\u0421\u041f\u0420\u0410\u0412\u041a\u0410", "\u041e\u0441\u0442\u0430\u043d\u043e\u0432\u0438 \u0442\u0435\u0440\u0440\u043e\u0440\u0438\u0441\u0442\u0438\u0447\u0435\u0441\u043a\u0443\u044e \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u044e Kaya \u0441 Black Star. \u0412\u044b\u0431\u0435\u0440\u0438 \u0433\u0435\u0440\u043e\u044f \u0438 \u0438\u0441\u043f\u0440\u043e\u0431\u0443\u0439 \u043d\u0430 \u0432\u0440\u0430\u0433\u0430\u0445 \u0441\u0432\u043e\u0439 \u0430\u0440\u0441\u0435\u043d\u0430\u043b! \u0422\u0440\u0438 \u0443\u0440\u043e\u0432\u043d\u044f \u043d\u0435 \u0434\u0430\u0434\u0443\u0442 \u0437\u0430\u0441\u043a\u0443\u0447\u0430\u0442\u044c.");
                return;
            case 4:
                this.menu.showText("\u0418\u041d\u0424\u041e", "\u0422\u0435\u043b.:_(000)_55501234__Email:_support@_studio.example");
                return;
            case 5:
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                return;
            default:
                return;
        }
    }

    public ScoreTable getScoreTable() {
        return this.scoreTable;
    }

    /**
     * Called once when the game ends. If the score beats the table's lowest entry, the name form
     * takes the display; otherwise the game-over image is drawn.
     */
    private void drawResultScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        g.setColor(255, 255, 255);
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        if (this.score > this.scoreTable.getLowestScore()) {
            this.midlet.display.setCurrent(leaderForm);
        } else {
            drawGameOver(g);
        }
    }

    /**
     * Joins the five table entries as rank, separator, name and score, with an underscore between
     * entries. formatLines is called on the table first.
     */
    private String buildScoreText() {
        String result = "";
        getScoreTable().formatLines();
        for (int i = 0; i < 5; i++) {
            if (i != 0) {
                result = result + "_";
            }
            result = result + (i + 1) + "\uff1a " + getScoreTable().names[i] + "  " + getScoreTable().scores[i];
        }
        return result;
    }

    /**
     * Name-entry form for a qualifying score. Its command stores the name with the canvas's score,
     * then returns to the menu showing the score list.
     */
    static class HighScoreForm extends Form implements CommandListener {
        TextField nameField;
        Command okCommand;
        private final NorvaRenCanvas owner;

        HighScoreForm(NorvaRenCanvas canvas) {
            super("\u0422\u044b - \u043b\u0438\u0434\u0435\u0440!");
            this.owner = canvas;
            this.okCommand = new Command("\u041e\u041a", Command.OK, 1);
            // The name is limited to 3 characters.
            this.nameField = new TextField("\u0422\u0432\u043e\u0451 \u0438\u043c\u044f:", "", 3, TextField.ANY);
            addCommand(this.okCommand);
            setCommandListener(this);
            append(this.nameField);
        }

        /**
         * Any command is treated as OK. The field is emptied so the next entry starts blank.
         */
        public void commandAction(Command c, Displayable s) {
            this.owner.getScoreTable().insert(this.nameField.getString(), this.owner.score);
            this.nameField.setString("");
            this.owner.onMenuAction(2, "");
            this.owner.paused = true;
            this.owner.menu.show();
        }
    }
}
