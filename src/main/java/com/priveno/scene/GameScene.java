package com.priveno.scene;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.priveno.base.BaseScene;
import com.priveno.extras.BoosterScene;
import com.priveno.extras.GameCompleteWindow;
import com.priveno.extras.LevelCompleteWindow;
import com.priveno.extras.ParallaxLayer;
import com.priveno.extras.UserDataCustom;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.PlayerDataModel;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.BlockBase;
import com.priveno.object.BlockBonus;
import com.priveno.object.DestroyableBlock;
import com.priveno.object.FlameBullet;
import com.priveno.object.Fog;
import com.priveno.object.MovingPlatform;
import com.priveno.object.MultiplePlatformsController;
import com.priveno.object.MultipleVerticalPlatform;
import com.priveno.object.Physics;
import com.priveno.object.PlatformMotor;
import com.priveno.object.PlatformMotorBig;
import com.priveno.object.Platform_ZigZag;
import com.priveno.object.Player;
import com.priveno.object.StandDestroyableBlock;
import com.priveno.object.Trampoline;
import com.priveno.object.bonus.BoomShoot;
import com.priveno.object.bonus.Coin;
import com.priveno.object.bonus.CoinBlock;
import com.priveno.object.bonus.Diamond;
import com.priveno.object.bonus.Mushroom;
import com.priveno.object.bonus.Star;
import com.priveno.object.enemies.Bee;
import com.priveno.object.enemies.Beetle;
import com.priveno.object.enemies.Bird;
import com.priveno.object.enemies.BirdVertical;
import com.priveno.object.enemies.BossBone;
import com.priveno.object.enemies.Cactus;
import com.priveno.object.enemies.Chain;
import com.priveno.object.enemies.Crab;
import com.priveno.object.enemies.Egg;
import com.priveno.object.enemies.EnemyBase;
import com.priveno.object.enemies.FallingBlockEnemy;
import com.priveno.object.enemies.Fireball;
import com.priveno.object.enemies.FlyingFish;
import com.priveno.object.enemies.Frog;
import com.priveno.object.enemies.Golem_Small;
import com.priveno.object.enemies.Hedgehog;
import com.priveno.object.enemies.IceBall;
import com.priveno.object.enemies.IceFallingBlock;
import com.priveno.object.enemies.Octopus;
import com.priveno.object.enemies.Saw;
import com.priveno.object.enemies.SeaBomb;
import com.priveno.object.enemies.SeaFish;
import com.priveno.object.enemies.Skeleton;
import com.priveno.object.enemies.Snail;
import com.priveno.object.enemies.Spider;
import com.priveno.object.enemies.Turtle;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityMatcher;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXObjectProperty;
import org.andengine.extension.tmx.TMXProperties;
import org.andengine.extension.tmx.TMXTile;
import org.andengine.extension.tmx.TMXTileProperty;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;
import util.WorldPosition;
import util.WorldSize;

/**
 * Scene for one TMX level. loadLevel builds terrain, coins, blocks, pipe markers, checkpoints, the
 * finish flag, enemies, platforms and the player from the map's named object groups. Each piece
 * gets its own per-frame collision callback that feeds back into this scene's score, coin count
 * and player state. The scene owns the physics world, the HUD counters, the countdown and the
 * contact rules between player, ground, traps, stars, bullets and enemies. It keeps score totals
 * for the complete windows and receives the player's life changes.
 */
public class GameScene extends BaseScene implements Player.OnLifeChangeListener {

    // ---------------------------------------------
    // CONSTANTS
    // ---------------------------------------------
    public static final byte GAME_BAR_FOR_BANNER = 0;
    public static final byte GAME_BAR_NO_BANNER = 1;
    private static final String LOG_TAG = "SBG." + GameScene.class.getSimpleName();
    /* Enemy type names */
    private static final String ENEMY_FIREBALL = "fireball";
    private static final String ENEMY_CACTUS = "cactus";
    private static final String ENEMY_HEDGEHOG = "hedgehog";
    private static final String ENEMY_SPIDER = "spider";
    private static final String ENEMY_SPIDER_WHITE = "spider_white";
    private static final String ENEMY_SAW = "saw";
    private static final String ENEMY_TURTLE = "turtle";
    private static final String ENEMY_BEE = "bee";
    private static final String ENEMY_CRAB = "crab";

    private static final String ENEMY_WORM = "worm";
    private static final String ENEMY_OCTOPUS = "octopus";
    private static final String ENEMY_SNAIL = "snail";
    private static final String ENEMY_CHAIN = "chain";
    private static final String ENEMY_CHAIN2 = "chain2";
    private static final String ENEMY_SNOWMAN = "snowman";
    private static final String ENEMY_ICEBALL = "iceball";
    private static final String ENEMY_IBLOCK = "iblock";
    private static final String ENEMY_FBLOCK = "fblock";
    private static final String ENEMY_BIRD = "bird";
    private static final String ENEMY_VBIRD = "vbird";
    private static final String ENEMY_FROG = "frog";
    private static final String ENEMY_SEA_FISH = "sea_fish";
    private static final String ENEMY_SEA_BOMB = "sea_bomb";
    private static final String ENEMY_FFISH = "ffish";
    private static final String ENEMY_SKELETON = "skeleton";

    /**
     * Box2D lets two fixtures touch only when each one's mask has the other's category bit, so a
     * bit listed on one side alone has no effect. Bits 0 to 10 are in use; bit 15 would make the
     * short negative.
     */
    private static final short CATEGORYBIT_PHYSICS = 1;
    private static final short CATEGORYBIT_PLAYER = 1 << 1;
    private static final short CATEGORYBIT_BONUS = 1 << 2;
    private static final short CATEGORYBIT_ENEMY = 1 << 3;
    private static final short CATEGORYBIT_ENEMY_OBSTACLE = 1 << 4;
    private static final short CATEGORYBIT_ENEMY_SLIDING = 1 << 8;
    public static final short CATEGORYBIT_ENEMY_EGG = 1 << 9;
    private static final short CATEGORYBIT_ENEMY_BULLET = 1 << 10;

    private static final short CATEGORYBIT_BULLET = 1 << 5;
    private static final short CATEGORYBIT_ENEMY_BIRD = 1 << 6;

    private static final short CATEGORYBIT_FOOT_SENSOR = 1 << 7;
    private static final short MASKBITS_PHYSICS = CATEGORYBIT_PLAYER | CATEGORYBIT_BONUS | CATEGORYBIT_ENEMY | CATEGORYBIT_BULLET | CATEGORYBIT_ENEMY_BIRD | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING | CATEGORYBIT_ENEMY_EGG;
    /**
     * Platforms leave out the enemy bits, so plain enemies fall through them while the player,
     * bullets and sliding enemies stand on them.
     */
    private static final short MASKBITS_PHYSICS_PLATFORM = CATEGORYBIT_PLAYER | CATEGORYBIT_BULLET | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING;

    private static final short MASKBITS_PLAYER = CATEGORYBIT_PHYSICS | CATEGORYBIT_PLAYER | CATEGORYBIT_ENEMY | CATEGORYBIT_ENEMY_BIRD | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING | CATEGORYBIT_ENEMY_EGG | CATEGORYBIT_ENEMY_BULLET;
    private static final short MASKBITS_BULLET = CATEGORYBIT_PHYSICS | CATEGORYBIT_ENEMY | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING;

    /**
     * Lines use the player category with this mask, so only the player body touches them. Enemies
     * and bullets pass through, and the foot sensor ignores them because its mask holds no player
     * bit.
     */
    private static final short MASKBITS_LINE = CATEGORYBIT_PLAYER | CATEGORYBIT_FOOT_SENSOR;
    /**
     * The player's mask has no bonus bit, so bonus bodies only rest on PHYSICS fixtures and never
     * block the player.
     */
    private static final short MASKBITS_BONUS = CATEGORYBIT_PHYSICS | CATEGORYBIT_FOOT_SENSOR;
    private static final short MASKBITS_ENEMY_BIRD = CATEGORYBIT_PHYSICS | CATEGORYBIT_PLAYER | CATEGORYBIT_ENEMY | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING;
    private static final short MASKBITS_ENEMY = CATEGORYBIT_PHYSICS | CATEGORYBIT_PLAYER | CATEGORYBIT_ENEMY | CATEGORYBIT_ENEMY_OBSTACLE | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING;
    /**
     * The player's mask has no obstacle bit, so obstacles stop enemies, bonus bodies and bullets
     * while the player passes through them.
     */
    private static final short MASKBITS_ENEMY_OBSTACLE = CATEGORYBIT_BONUS | CATEGORYBIT_ENEMY | CATEGORYBIT_BULLET | CATEGORYBIT_FOOT_SENSOR;
    private static final short MASKBITS_ENEMY_SLIDING = CATEGORYBIT_PHYSICS | CATEGORYBIT_PLAYER | CATEGORYBIT_ENEMY | CATEGORYBIT_ENEMY_BIRD | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING;
    private static final short MASKBITS_ENEMY_BULLET = CATEGORYBIT_PHYSICS | CATEGORYBIT_PLAYER | CATEGORYBIT_FOOT_SENSOR;
    public static final short MASKBITS_ENEMY_FLYING_DIE = CATEGORYBIT_PHYSICS | CATEGORYBIT_PLAYER | CATEGORYBIT_ENEMY | CATEGORYBIT_FOOT_SENSOR | CATEGORYBIT_ENEMY_SLIDING;
    public static final short MASKBITS_ENEMY_EGG = CATEGORYBIT_PHYSICS | CATEGORYBIT_PLAYER | CATEGORYBIT_ENEMY | CATEGORYBIT_FOOT_SENSOR;

    /**
     * The foot sensor's mask is PHYSICS only, so it never reports bonus, enemy, bullet or line
     * fixtures, even though their masks list the foot bit.
     */
    private static final short MASKBITS_FOOT_SENSOR = CATEGORYBIT_PHYSICS;
    /**
     * Terrain fixture with density, elasticity and friction 0, not a sensor, category 1 and mask
     * 1006. Box2D lets two fixtures touch only when each one's mask holds the other's category.
     * Mask 1006 holds bit 0x0004, the category given below to stars, diamonds and mushrooms, and
     * their mask holds 0x0001, so those items rest on terrain and on blocks built with this def.
     */
    private static final FixtureDef PHYSICS_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0,	// Density
            0, 						// Elasticity
            0, 						// Friction
            false, 					// Is Sensor
            CATEGORYBIT_PHYSICS, 	// CATEGORYBITS
            MASKBITS_PHYSICS, 		// MASKBITS
            (short) 0							// Group Index
    );

    /**
     * Used for kinematic moving platforms. Mask 418 does not hold bit 0x0004, so items spawned
     * from blocks pass through these platforms.
     */
    private static final FixtureDef PHYSICS_PLATFORM_FIXTURE_DEF = PhysicsFactory.createFixtureDef(
            0,	// Density
            0, 	// Elasticity
            0, 	// Friction
            false, 					// Is Sensor
            CATEGORYBIT_PHYSICS, 		// CATEGORYBITS
            MASKBITS_PHYSICS_PLATFORM, 		// MASKBITS
            (short) 0							// Group Index
    );

    /**
     * This is the only fixture here with a non-zero density, so a body built from it gets its mass
     * from its shape instead of the zero-density default.
     * Same filtering as the platform def but with density 0.1. Only the platform_motor platforms
     * get it, and they are the only platforms created as a DynamicBody.
     */
    private static final FixtureDef PHYSICS_PLATFORM_JOINT_FIXTURE_DEF = PhysicsFactory.createFixtureDef(
            0.1f,	// Density
            0, 	// Elasticity
            0, 	// Friction
            false, 					// Is Sensor
            CATEGORYBIT_PHYSICS, 		// CATEGORYBITS
            MASKBITS_PHYSICS_PLATFORM, 		// MASKBITS
            (short) 0							// Group Index
    );

    /**
     * Holds the same values as PHYSICS_FIXTURE_DEF; Physics.createBody receives both.
     */
    private static final FixtureDef PHYSICS_SLOPINGFIXTURE_DEF = PhysicsFactory.createFixtureDef(0,
            0,
            0, false, CATEGORYBIT_PHYSICS, MASKBITS_PHYSICS, (short) 0);

    /**
     * Elasticity 0 and friction 1, so the player does not bounce back on contact.
     */
    private static final FixtureDef PLAYER_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 	// Density
            0, 				// Elasticity
            1, 			// Friction
            false, 					// Is Sensor
            CATEGORYBIT_PLAYER,		// CATEGORYBITS
            MASKBITS_PLAYER, 		// MASKBITS
            (short) 0						// Group Index
    );


    /*---------------------------------- LINE ---------------------------------------------*/
    private static final FixtureDef LINE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_PLAYER,
            MASKBITS_LINE, (short) 0);

    public static final FixtureDef BONUS_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_BONUS,
            MASKBITS_BONUS, (short) 0);


    private static final FixtureDef ENEMY_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY,
            MASKBITS_ENEMY, (short) 0);

    /**
     * The category is ENEMY_SLIDING, so these enemies stand on platforms. Sliding enemies also hit
     * birds, and other enemies hit obstacles.
     */
    private static final FixtureDef ENEMY_SLIDING_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY_SLIDING,
            MASKBITS_ENEMY_SLIDING, (short) 0);

    public static final FixtureDef ENEMY_FLYING_DIE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY,
            MASKBITS_ENEMY_FLYING_DIE, (short) 0);

    private static final FixtureDef ENEMY_BULLET_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY_BULLET,
            MASKBITS_ENEMY_BULLET, (short) 0);

    /**
     * Static walls with elasticity 1 and category 16. Neither the terrain mask 1006 nor the item
     * mask 0x0081 holds bit 16, so ground and items never touch these bodies.
     */
    private static final FixtureDef ENEMY_OBSTACLE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 1, 0, false, CATEGORYBIT_ENEMY_OBSTACLE,
            MASKBITS_ENEMY_OBSTACLE, (short) 0);

    private static final FixtureDef BULLET_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 1, 0, false, CATEGORYBIT_BULLET,
            MASKBITS_BULLET, (short) 0);


    /**
     * Density, elasticity and friction are 0 and the fixture is not a sensor. It uses category 64,
     * mask 395 and group 0.
     */
    private static final FixtureDef ENEMY_BIRD_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY_BIRD,
            MASKBITS_ENEMY_BIRD, (short) 0);


    private static final FixtureDef ENEMY_EGG_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY_EGG,
            MASKBITS_ENEMY_EGG, (short) 0);

    /**
     * The foot sensor only reports contacts with category 1 (platforms) and never pushes back.
     */
    private static final FixtureDef FOOT_SENSOR_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, true, CATEGORYBIT_FOOT_SENSOR,
            MASKBITS_FOOT_SENSOR, (short) 0);

    /**
     * At most one respawn per level, counted by respawnedCount.
     */
    private static final int RESPAWN_LIMIT = 1;

    // ---------------------------------------------
    // VARIABLES
    // ---------------------------------------------
    // Player character
    public Player player;
    WorldPosition playerPos;

    /**
     * originalPlayerPosition keeps its value of 0 unless the player group takes the checkpoint
     * branch.
     */
    private float originalPlayerPosition = 0;
    /**
     * A value of 0 or below means no stable X has been recorded.
     */
    private float stablePlayerPosition;
    private float positionPlayerEnter = 0;
    private float scaleProgressEnter = 0;
    private float spawnPlayerX = 0;
    private float originalPositionXHead = 0;

    /**
     * Referenced elements to destroy them when need to load a new game
     */
    private MovingPlatform[] movingPlatforms;
    private Platform_ZigZag[] zigzagPlatforms;
    private StandDestroyableBlock[] standDestroyableBlocks;
    /**
     * Block layout of the current level.
     * Grid indexed [row][column] in 32 px cells, with row 0 at the map top because rows come from
     * the TMX y. Every block fills a 2 by 2 square of cells, and all four cells hold the same
     * object, so a lookup at any covered cell finds it. Its top-left is (rowArray, colArray), so
     * horizontal neighbours sit two columns apart and every scan steps by 2. Adjacent blocks in a row
     * share one line body through their lineBody field.
     */
    private BlockBase[][] blocksArray;
    /**
     * Uses the same centre key as mapGroundPosToSize for each destroyable block.
     */
    private HashMap<WorldPosition, DestroyableBlock> destroyableBlockMap;
    /**
     * List of bird enemies that patrol vertically
     */
    private List<BirdVertical> birdVerticals;
    /**
     * Filled by "iblock" objects; the skeleton's dropIces releases them all.
     */
    private ArrayList<IceFallingBlock> iceFallingBlocks = new ArrayList<>();
    private Fog fog;

    /**
     * Loaded map. Its width seeds both currentWidthMap and the camera bounds.
     */
    public TMXTiledMap mTMXTiledMap;

    /**
     * Set on load to the map width minus 1000, then replaced when the player group is read.
     */
    public float currentWidthMap = 0;

    public float percentLevelComplete = 0;

    private float maxXBounds;
    private float maxXBounds2;

    private float cloudsFallX;
    private float cloudsFallFinishX;

    private boolean isEnterHiddenMap = false;

    private boolean isExitHiddenMap = false;

    private boolean showHiddenBlocks = false;

    public int coinShoot = 0;

    public int coinsCollected = 0;

    public int freeBomb = 0;

    public int collectedCoinsInLevel = 0;
    public int enemiesKilled = 0;
    private int blockDestroyed = 0;
    private int hiddenBlocksFound = 0;

    /**
     * Shared by destroyable, bonus and hidden blocks. The first accepted hit sets it false, and
     * after that no block reacts to a hit until it is set true again.
     */
    private boolean canDestroyBlock = true;

    /**
     * Set while the player stands at the enter or exit pipe sensor. The touchingPipeRect flags
     * stop one sensor from clearing it while the other is still being touched.
     */
    private boolean canEnterPipe = false;

    private boolean isWaterBonus = false;

    public boolean gameStarted = false;

    public boolean levelFinished = false;

    private boolean hold = false;

    private boolean oldUnderground = false;
    private boolean oldSwimming = false;

    /**
     * Set by beginContact and cleared by endContact for the player and trap pair.
     */
    private boolean collidedWithTrap = false;

    private boolean collidedWithEnemy = false;

    private int bulletCount = 0;

    private boolean collidedWithVertical = false;

    public int score = 0;
    private boolean first = true;
    /**
     * Starts at 1000 and grows during loading by the fixed amount each coin, content block and the
     * finish flag can award, and by each enemy's amount as it is created, so after loadLevel it
     * holds the sum of those amounts. It is passed to the complete windows together with score.
     */
    private int maximum_score = 1000;
    /**
     * Time left, starting at 400 and counted in 0.5 s timer ticks, not seconds. It is copied to
     * resourcesManager.timeCheckpoint when a checkpoint is reached. The stage-end and game-over
     * events report 400 - time as the time used.
     */
    private int time = 400;

    // Pooled debris pieces thrown out when a block is destroyed
    private ArrayList<Body[]> destroyElements = new ArrayList<>();

    private boolean pipeTypeDownArrowEnter;
    private float pipeEndX;
    private float pipeEndY;
    private float pipeEnterX;
    private float pipeExitX;
    private float pipeStartX;

    private boolean touchingPipeRect1 = false, touchingPipeRect2 = false;

    private float finishX;

    // Game World variables
    private PhysicsWorld physicsWorld;

    private HUD gameHUD;
    private Text coinText;

    private Text scoreText;

    public boolean pauseTime = false;
    private Text timeText;

    public boolean underground_level;
    private float enterPositionXPlayer = 0;

    private TiledSprite progress_bar;
    private TiledSprite progress_bar_container;
    private TiledSprite jumpArrow;
    private TiledSprite shotArrow;
    private TiledSprite leftArrow;
    private TiledSprite rightArrow;
    private TiledSprite bino1_head;

    private Entity behindTMXMap;
    public Entity bonusBackEntity;
    private Rectangle actionControls;

    /**
     * Player bullets. Each enemy scans this list in its collision callback and deactivates any
     * bullet it hits.
     */
    private ArrayList<FlameBullet> activeBullets;
    // Level completion UI window
    private LevelCompleteWindow levelCompleteWindow;

    /**
     * Stays -1 unless an isHiddenBonus marker is read. It then becomes 0 for "under", 1 for
     * "cloud" and 2 for "water".
     */
    public int bonusType = -1;
    private int currentGroundIndex = 0;
    /**
     * X of the furthest ground column recorded; -1 means none has been recorded yet.
     */
    private int maxPassedPosX = -1;
    long startTime = 0L;
    boolean a = true;
    // Handler for delayed execution of game events
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 0 means no half is held. For areaLeftRight, 1 is left and 2 is right. For
     * areaActionControls, 1 is shoot and 2 is jump.
     */
    int areaLeftRight = 0;
    int areaActionControls = 0;
    int margin = 30;
    /**
     * The base scale of the HUD texts. Every pulse and pop returns to it.
     */
    float textScale = 0.75f;
    float buttonScale = 0.8f;
    //0-> with banner, 1-> without banner
    private int gameBarType = GAME_BAR_FOR_BANNER;
    /**
     * Number of foot-to-ground contacts currently open. It is kept at 0 or above.
     */
    public int beginBeforeEnd = 0;
    private int destroyableCounter = 0;
    // SharedPreferences for storing in-app purchase states
    SharedPreferences inAppBillingPreferences = resourcesManager.activity.getSharedPreferences("in_app_billing_prefs",
            0);
    // JSON helper for data serialization
    Gson gsonHelper = new Gson();
    public int currentLevel;
    //current map level
    public int currentMapLevel;
    private PlayGamesPrefUtil playGamesPrefUtil;
    //For the specific variables for each level
    private LevelPrefUtil levelPrefUtil;

    // Arrays for tracking hidden blocks that can be revealed by power-ups
    private ArrayList<BlockBonus> hiddenBlocksArray = new ArrayList<>();
    /**
     * These lists run parallel to hiddenBlocksArray: index i holds the top-left row and column of
     * block i. Rows and Cols each get one entry per hidden block in the same loop pass, and
     * hiddenBlocksArray receives that block later in the same pass.
     */
    private ArrayList<Integer> hiddenBlocksRows = new ArrayList<>();
    private ArrayList<Integer> hiddenBlocksCols = new ArrayList<>();

    ButtonSprite pauseButton;
    ButtonSprite storeButton;


    /**
     * Reported as a byte at stage end, so it wraps above 127.
     */
    private int respawnedCount;
    private Rectangle transitionRectangle;

    // Background music
    public Music music;

    private Text bulletPriceAmount;

    private boolean shootByFreeBombEnabled;

    private boolean shootByCoinEnabled;

    private int bulletPrice;
    // Stores positions where ground platforms are located
    private Deque<WorldPosition> passedGrounds;
    /**
     * Sizes of ground blocks by their centre position.
     * Both maps get the same centre-keyed entry for every terrain and destroyable object.
     * loadLevel writes into them without creating them, so they must already exist when it runs.
     */
    private HashMap<WorldPosition, WorldSize> posSizeMap;
    private HashMap<WorldPosition, WorldSize> mapGroundPosToSize;
    /**
     * Maps a ground column's X to the highest key in that column that was not above the player
     * when scanned.
     */
    private HashMap<Integer, WorldPosition> mapGroundPosXToWorldPos;
    private ArrayList<WorldPosition> listGroundPosKeys;
    private HashMap<String, WorldSize> posPassedTrapMap;

    /**
     * Half of the player's size, used when respawning
     */
    private float halfPlayerWidth;
    private float halfPlayerHeight;

    /**
     * DEFAULT means the two overlapped but no kill or damage happened.
     */
    enum COLLISION_STATE {
        PLAYER_DIE,
        ENEMY_DIE,
        NO_COLLISION,
        DEFAULT,
    }

    public GameScene(int level) {
        super(level);
        TrackingManager.logFirebaseEvent("info_event", "GameScene - Start init");
        this.currentLevel = level;

        currentMapLevel = level;

        this.passedGrounds = new ArrayDeque<>();
        this.posSizeMap = new HashMap<>();
        this.mapGroundPosXToWorldPos = new HashMap<>();
        this.mapGroundPosToSize = new HashMap<>();
        this.posPassedTrapMap = new HashMap<>();
        this.playGamesPrefUtil = PlayGamesPrefUtil.getInstance(resourcesManager.activity);
        this.levelPrefUtil = LevelPrefUtil.getInstance(resourcesManager.activity);

        resourcesManager.setGameScene(this);

        coinsCollected = playGamesPrefUtil.getInt("coinsCollectedGP", 0);
        freeBomb = playGamesPrefUtil.getInt("bombBonus", 0);
        // The remote value is a long and is narrowed to int.
        bulletPrice = (int) RemoteConfigManager.getLong("bullet_coin_price");

        // A negative freeBomb matches neither branch and leaves the flag at its default of false.
        if (freeBomb > 0) {
            shootByFreeBombEnabled = true;
        } else if (freeBomb == 0) {
            shootByFreeBombEnabled = false;
        }

        // Shooting for coins is always enabled at start; updateShootButton decides what is shown.
        shootByCoinEnabled = true;

        resourcesManager.gameFinishedInApp = false;

        gameStarted = true;

        // Every level uses the default branch. Levels that are multiples of 10, such as 10 or 20,
        // get castle music.
        switch (level) {
            default:
                if (level % 10 == 0) {
                    music = resourcesManager.castle_music;
                } else
                    music = resourcesManager.world1_music;
                break;
        }


        if (music != null) {
            // Rewinds the shared music object so the level starts from the beginning, not where
            // the last play stopped.
            music.seekTo(0);
        }


        TrackingManager.logFirebaseEvent("info_event", "GameScene - Start createHUD");

        createHUD();

        TrackingManager.logFirebaseEvent("info_event", "GameScene - Start createPhysics and Loadlevel");

        createPhysics();

        /*---------------------------- LEVEL ----------------------------*/
        try {
            // An ArrayIndexOutOfBoundsException triggers one retry. If that also fails, it is only
            // logged and the constructor carries on with whatever was loaded.
            loadLevel(currentLevel);
        } catch (ArrayIndexOutOfBoundsException e) {
            try {
                loadLevel(currentLevel);
            } catch (ArrayIndexOutOfBoundsException e1) {
                Log.e("error", e1.getLocalizedMessage());
            }
            Log.w("Load Level Error", e.getMessage());
        }
        // These steps read objects built by loadLevel, so they must stay after it.
        rePaintProgressBar();

        updateShootButton();
        createLinePhysicsOverBlocks();

        initBullets();
        initDestroyElements();

        updateInAppBillingEvents();

        if (camera != null && camera.getHUD() != null) {
            // Moves the HUD 2000 up, off screen, while the loading and countdown scenes are shown.
            BinoResourcesManager.getInstance().camera.getHUD().setY(-2000);
        }

        transitionRectangle = new Rectangle(-1000, -1000, 30000, 704, vbom);
        transitionRectangle.setCullingEnabled(true);
        // zIndex 10 puts the transition rectangle above the level content; it takes effect only
        // after sortChildren.
        transitionRectangle.setZIndex(10);
        transitionRectangle.setColor(Color.BLACK);
        attachChild(transitionRectangle);

        // Children were attached with z-indices during loading; without this sort they draw in
        // attach order.
        sortChildren();

        // The loading scene is shifted to the camera's left bound so it covers the visible area.
        SceneManager.getInstance().loadingScene.setX(camera.getBoundsXMin());
        setChildScene(SceneManager.getInstance().loadingScene);

        // The handler unregisters itself, so it runs once, 0.2 s after construction, and swaps the
        // loading scene for the countdown.
        registerUpdateHandler(new TimerHandler(0.2f, pTimerHandler -> {
            unregisterUpdateHandler(pTimerHandler);

            clearChildScene();

            SceneManager.getInstance().loadingScene.setX(0f);
            // The flags are modal draw, update and touch: the level stays visible behind the
            // countdown but gets no updates or touches.
            setChildScene(BinoResourcesManager.getInstance().countDownScene, false, true, true);
            BinoResourcesManager.getInstance().countDownScene.start(this, music, level);
            updateTime();

        }));


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(resourcesManager.activity);
        int maxStageInAnalytic = SharedPrefsManager.getInstance().getInt("max_stage");
        // max_stage is written only when this level is higher than the stored value, so replaying
        // a lower level leaves it unchanged.
        if (currentLevel > maxStageInAnalytic) {
            SharedPrefsManager.getInstance().putInt("max_stage", currentLevel);
            FirebaseAnalytics.getInstance(resourcesManager.activity).setUserProperty("max_stage", String.valueOf(currentLevel));
            PlayerDataModel.getInstance().setMaxStage(currentLevel);
            SharedPrefsManager.getInstance().putInt("max_stage", currentLevel);
            firebaseAnalytics.setUserProperty("max_stage", String.valueOf(currentLevel));
        }


        // player is set by loadLevel; if loading failed before the player was created, this
        // throws.
        CharacterItem tempCurrentCharacter = RemoteConfigManager.characterList.get(player.currentCharacterIndex);
        TrackingManager.logFirebaseStageStart(currentLevel,
                                                          tempCurrentCharacter.indexSkin,
                                                          tempCurrentCharacter.name,
                                                          tempCurrentCharacter.status);

        // mapGroundPosToSize is filled during loadLevel, so the sorted key list must be built
        // after it.
        listGroundPosKeys = new ArrayList<>(mapGroundPosToSize.keySet());
        Collections.sort(listGroundPosKeys, new Comparator<WorldPosition>() {
            @Override
            public int compare(WorldPosition o1, WorldPosition o2) {
                // Sorts ground positions by ascending x. For example, grounds at x 320, 64 and 128
                // end up in the order 64, 128, 320.
                return o1.getX() - o2.getX();
            }
        });

        // Cached once because the player's size is read after construction; it must come after
        // loadLevel creates the player.
        halfPlayerWidth = player.getWidth()/2f;
        halfPlayerHeight = player.getHeight()/2f;

        resourcesManager.activity.hideBanner();
    }

    @Override
    public void createScene() {
    }

    @Override
    public void onBackKeyPressed() {
        return;
    }

    @Override
    public SceneManager.SceneType getSceneType() {
        return SceneManager.SceneType.SCENE_GAME;
    }

    @Override
    public void disposeScene() {
        // The camera goes back to fixed bounds 1200 x 704 with no HUD or chase target, so the next
        // scene does not inherit this level's view.
        camera.setHUD(null);
        camera.setBounds(0, 0, 1200, 704);
        camera.setChaseEntity(null);
        camera.setCenter(600, 240);

    }

    @Override
    public boolean onKeyPressed(final int pKeyCode, final KeyEvent pEvent) {
        if ((pKeyCode == KeyEvent.KEYCODE_A)) {
            if (pEvent.isCanceled()) {
                player.cancelRun();
            }
            switch (pEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    player.setRun(false);
                    player.startAnimation();
                    break;
                default:
                    player.cancelRun();
            }
        } else if ((pKeyCode == KeyEvent.KEYCODE_D)) {
            switch (pEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    player.setRun(true);
                    player.startAnimation();
                    break;
                case KeyEvent.ACTION_UP:
                    player.cancelRun();
                    break;
            }
        } else if ((pKeyCode == KeyEvent.KEYCODE_C)) {} else if ((pKeyCode == KeyEvent.KEYCODE_Z)) {
            switch (pEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (bulletCount > 0) {
                        Body bullet_body;

                        // The first inactive bullet is reused. If every bullet is in flight, the
                        // key press is consumed and nothing is fired.
                        for (int i = 0; i < activeBullets.size(); i++) {
                            bullet_body = activeBullets.get(i).body;
                            if (!bullet_body.isActive()) {
                                if (resourcesManager.shot_sound != null) resourcesManager.shot_sound.play();
                                activeBullets.get(i).setVisible(true);
                                bullet_body.setActive(true);
                                activeBullets.get(i).setFlippedHorizontal(false);
                                float velX = 15;
                                if (player.isFlippedHorizontal()) {
                                    velX *= -1;
                                }
                                // The same 15 is used as the pixel offset in front of the player
                                // and as the horizontal speed. For example, a player at x=400
                                // facing left puts the bullet at 385/32 with velocity (-15, 3).
                                bullet_body.setTransform((player.getX() + velX) / 32.0F, player.getY() / 32.0F, 0);
                                activeBullets.get(i).setCanUpdate();
                                activeBullets.get(i).initVelocity = velX;
                                activeBullets.get(i).stopAnimation();
                                activeBullets.get(i).setCurrentTileIndex(0);
                                bullet_body.setLinearVelocity(velX, 3);
                                return true;
                            }
                        }
                        return true;
                    }
                    break;
            }
        }
        // Every key is reported as handled, including the keys not matched above.
        return true;
    }

    /**
     * Unload the Game Scene from the memory after exiting this screen
     * Clean up all references and resources to prevent memory leaks
     */
    public void unloadScene() {
        // The first failing step, for example a field that is still null, silently skips every
        // cleanup step after it.
        try {
            mapGroundPosToSize.clear();
            mapGroundPosXToWorldPos.clear();
            posPassedTrapMap.clear();
            listGroundPosKeys.clear();
            posSizeMap.clear();
            passedGrounds.clear();
            birdVerticals.clear();
            destroyableBlockMap.clear();
            movingPlatforms = null;
            standDestroyableBlocks = null;
            resourcesManager.unloadTMXMap(mTMXTiledMap);
            resourcesManager.unloadScene(this);
            resourcesManager.unloadPhysics(physicsWorld);
            if (levelCompleteWindow != null) {
                levelCompleteWindow.detachChildren();
                levelCompleteWindow.detachSelf();
                levelCompleteWindow = null;
            }
            iceFallingBlocks.clear();
            activeBullets.clear();
        } catch (Exception e) {
        }

    }

    /**
     * Any cleared child scene also hides the banner.
     */
    @Override
    public void clearChildScene() {
        super.clearChildScene();
        resourcesManager.activity.hideBanner();
    }

    @Override
    public void setChildScene(Scene pChildScene) {
        super.setChildScene(pChildScene);

    }

    @Override
    public void setChildScene(Scene pChildScene, boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
        super.setChildScene(pChildScene, pModalDraw, pModalUpdate, pModalTouch);

    }

    @Override
    public void onLifeChange(int lives, int maxLife) {
        // The shoot button is refreshed only when lives or the life cap equals 2.
        if (lives == 2 || maxLife == 2) {
            updateShootButton();
        }
    }

    /**
     * Create Physic of Game.
     */
    private void createPhysics() {
        try {
            // Runs 60 fixed steps per second with gravity −35 on y (positive y is up), sleeping
            // off, 8 velocity and 3 position iterations.
            physicsWorld = new FixedStepPhysicsWorld(60, new Vector2(0, -35), false, 8, 3);
            physicsWorld.setContactListener(contactListener());
            registerUpdateHandler(physicsWorld);
        } catch (UnsatisfiedLinkError e) {
            Log.e("SBG.GameScene", "createPhysics Exception" + e);
            System.exit(0);
        } catch (Error e) {
            Log.e("SBG.GameScene", "createPhysics Exception" + e);
            System.exit(0);
        }
    }

    /**
     * ContactListener
     * @return the listener handling collisions between player, ground, traps, stars, bullets and enemies
     */
    @SuppressWarnings("unchecked")
    private ContactListener contactListener() {
        return new ContactListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void beginContact(Contact contact) {
                final Fixture x1 = contact.getFixtureA();
                final Fixture x2 = contact.getFixtureB();

                // Contacts where either fixture or body, or either body's user data, is null are
                // ignored entirely.
                if (x1 != null && x1.getBody() != null && x1.getBody().getUserData() != null &&
                        x2 != null && x2.getBody() != null && x2.getBody().getUserData() != null) {

                    // The first matching pair wins in this chain. A non-foot player fixture
                    // touching ground lands in this branch and does nothing, so it never reaches
                    // the later branches.
                    if (x2.getBody().getUserData().equals("player") && x1.getBody().getUserData().equals("ground")) {
                        if (x2.getUserData() != null && x2.getUserData().toString().equals("foot")) {
                            canDestroyBlock = true;

                            // beginBeforeEnd counts the foot-to-ground contacts that are open.
                            // Only the first one (0 to 1) runs the landing logic, so stepping
                            // across adjacent ground bodies does not land the player again. Every
                            // further contact is only counted.
                            if (beginBeforeEnd == 0) {

                                if (!player.dead) {
                                    // Skipped once the player is dead.
                                    addToPosSizeMap(x1.getBody());
                                }
                                player.increaseFootContacts();
                                player.onGround = true;
                                player.jumped = false;
                                player.stopAnimation();

                                // The idle frame is only set when the foot body's horizontal speed
                                // is exactly 0 and lives remain.
                                if (x2.getBody().getLinearVelocity().x == 0 && player.getLifes() > 0) {
                                    player.setIdleTileIndex();
                                }

                                if (player.isRunning() && !player.isAnimationRunning()) {
                                    player.startAnimation();
                                }
                            }
                            beginBeforeEnd++;
                        }

                    } else if (x1.getBody().getUserData().equals("player") && x2.getBody().getUserData().equals("ground")) {
                        if (x1.getUserData() != null && x1.getUserData().toString().equals("foot")) {
                            canDestroyBlock = true;
                            if (beginBeforeEnd == 0) {
                                if (!player.dead) {
                                    addToPosSizeMap(x2.getBody());
                                }
                                player.increaseFootContacts();
                                player.onGround = true;
                                player.jumped = false;
                                player.stopAnimation();

                                if (x1.getBody().getLinearVelocity().x == 0 && player.getLifes() > 0) {
                                    player.setIdleTileIndex();
                                }

                                if (player.isRunning() && !player.isAnimationRunning()) {
                                    player.startAnimation();
                                }
                            }
                            beginBeforeEnd++;
                        }
                    } else if (x2.getBody().getUserData().equals("player") && x1.getBody().getUserData().equals("trap")) {
                        collidedWithTrap = true;
                    } else if (x2.getBody().getUserData().equals("trap") && x1.getBody().getUserData().equals("player")) {
                        collidedWithTrap = true;
                    } else if (x2.getBody().getUserData().equals("star") && x1.getBody().getUserData().equals("ground")) {
                        // Compares the star's centre with the ground's centre less both fixture
                        // radii. For ground y 10, radius 0.5 and star radius 0.25, a star below y
                        // 9.25 becomes a sensor and passes through. Otherwise it is solid.
                        if (x2.getBody().getPosition().y < x1.getBody().getPosition().y - x1.getBody()
                                .getFixtureList().get(0).getShape().getRadius()
                                - x2.getBody().getFixtureList().get(0).getShape().getRadius()) {
                            x2.getBody().getFixtureList().get(0).setSensor(true);
                        } else {
                            x2.getBody().getFixtureList().get(0).setSensor(false);
                        }
                    } else if (x2.getBody().getUserData().equals("ground") && x1.getBody().getUserData().equals("star")) {
                        if (x1.getBody().getPosition().y < x2.getBody().getPosition().y - x1.getBody().getFixtureList().get(0)
                                .getShape().getRadius() - x2.getBody().getFixtureList().get(0).getShape().getRadius()) {
                            x1.getBody().getFixtureList().get(0).setSensor(true);
                        } else {
                            x1.getBody().getFixtureList().get(0).setSensor(false);
                        }
                    } else if (x2.getBody().getUserData().equals("bullet") && (x1.getBody().getUserData().equals("ground")
                            || x1.getBody().getUserData().equals("physics"))) {
                        // A bullet touching ground or a "physics" body keeps its horizontal speed
                        // and has its vertical speed set to 8, so it bounces up.
                        x2.getBody().setLinearVelocity(new Vector2(x2.getBody().getLinearVelocity().x, 8));
                    } else if ((x2.getBody().getUserData().equals("ground")
                            || x2.getBody().getUserData().equals("physics")) && x1.getBody().getUserData().equals("bullet")) {
                        x1.getBody().setLinearVelocity(new Vector2(x1.getBody().getLinearVelocity().x, 8));
                    } else if (x2.getBody().getUserData().equals("player") && x1.getBody()
                            .getUserData() instanceof UserDataCustom) {
                        // This flag is set on begin and cleared by the matching endContact branch.
                        collidedWithEnemy = true;
                    } else if (x2.getBody().getUserData() instanceof UserDataCustom
                            && x1.getBody().getUserData().equals("player")) {
                        collidedWithEnemy = true;
                    } else if (x2.getBody().getUserData() instanceof UserDataCustom
                            && x1.getBody().getUserData().equals("trap")) {
                        // This cast requires every UserDataCustom that touches a trap to wrap an
                        // EnemyBase. Anything else throws ClassCastException inside the physics
                        // step.
                        final EnemyBase enemy = (EnemyBase) ((UserDataCustom) x2.getBody()
                                .getUserData()).getObject();

                        // Hitting a trap ends a slide. Enemies that are not sliding are left as
                        // they are.
                        if (enemy.isSliding) {
                            enemy.FinishCollidedFromDestroyableBlock(-1);
                            enemy.isSliding = false;
                        }
                    } else if (x1.getBody().getUserData() instanceof UserDataCustom
                            && x2.getBody().getUserData().equals("trap")) {
                        final EnemyBase enemy = (EnemyBase) ((UserDataCustom) x1.getBody()
                                .getUserData()).getObject();

                        if (enemy.isSliding) {
                            enemy.FinishCollidedFromDestroyableBlock(-1);
                            enemy.isSliding = false;
                        }
                    } else if (x2.getBody()
                            .getUserData() instanceof UserDataCustom
                            && x1.getBody().getUserData() instanceof UserDataCustom) {
                        final EnemyBase enemy1 = (EnemyBase) ((UserDataCustom) x1.getBody()
                                .getUserData()).getObject();
                        final EnemyBase enemy2 = (EnemyBase) ((UserDataCustom) x2.getBody()
                                .getUserData()).getObject();

                        // When a sliding enemy hits another, the other one is finished if still
                        // alive. When both slide, both are finished. When neither slides and both
                        // live, each reverses its horizontal speed and keeps its vertical speed.
                        if (enemy1.isSliding && enemy2.isSliding) {
                            if (!enemy1.isDead()) {
                                enemy1.FinishCollidedFromDestroyableBlock(-1);
                            }
                            if (!enemy2.isDead()) {
                                enemy2.FinishCollidedFromDestroyableBlock(-1);
                            }
                        } else if (enemy1.isSliding) {
                            if (!enemy2.isDead()) {
                                enemy2.FinishCollidedFromDestroyableBlock(-1);
                            }
                        } else if (enemy2.isSliding) {
                            if (!enemy1.isDead()) {
                                enemy1.FinishCollidedFromDestroyableBlock(-1);
                            }
                        } else {
                            if (!enemy1.isDead() && !enemy2.isDead()) {
                                x1.getBody().setLinearVelocity(-x1.getBody().getLinearVelocity().x,
                                        x1.getBody().getLinearVelocity().y);
                                x2.getBody().setLinearVelocity(-x2.getBody().getLinearVelocity().x,
                                        x2.getBody().getLinearVelocity().y);
                            }
                        }
                    }
                }
            }

            @Override
            public void endContact(Contact contact) {
                try {
                    final Fixture x1 = contact.getFixtureA();
                    final Fixture x2 = contact.getFixtureB();

                    if (x1.getBody().getUserData() != null && x2.getBody().getUserData() != null) {
                        if (x1.getBody().getUserData().equals("ground") && x2.getBody().getUserData().equals("player")) {
                            if (x2.getUserData().toString().equals("foot")) {
                                if (player.getLifes() > 0 && player.getBody().isActive()) {
                                    // Only the last open foot contact ending (count 1) makes the
                                    // player airborne. The counter is only decremented while the
                                    // player has lives and an active body, so contacts that end
                                    // during death stay counted.
                                    if (beginBeforeEnd == 1) {
                                        player.onGround = false;
                                        player.decreaseFootContacts();
                                        player.stopAnimation();

                                        if (player.getLifes() > 0) {
                                            if (player.jumped) {
                                                player.animateJump();
                                                player.jumped = false;
                                            } else {
                                                player.setJumpTileIndex();
                                                // When walking off a ledge without jumping at move
                                                // speed 2, the body gets an upward speed of 3.8.
                                                // Against gravity 35 that is spent in about 3.8 / 35
                                                // ≈ 0.11 s, a short hop.
                                                if (player.getMoveSpeed() == 2) {
                                                    player.getBody().setLinearVelocity(player.getBody()
                                                            .getLinearVelocity().x, 3.8f);
                                                }
                                            }
                                        }
                                    }
                                    // The count is clamped at 0, so an end event without a
                                    // matching begin cannot push it negative and block the next
                                    // landing.
                                    beginBeforeEnd--;
                                    if (beginBeforeEnd < 0) {
                                        beginBeforeEnd = 0;
                                    }
                                }
                            }
                        } else if (x2.getBody().getUserData().equals("ground") && x1.getBody().getUserData().equals("player")) {
                            if (x1.getUserData().toString().equals("foot")) {
                                if (player.getLifes() > 0 && player.getBody().isActive()) {
                                    if (beginBeforeEnd == 1) {
                                        player.onGround = false;
                                        player.decreaseFootContacts();
                                        player.stopAnimation();

                                        if (player.getLifes() > 0) {
                                            if (player.jumped) {
                                                player.animateJump();
                                                player.jumped = false;
                                            } else {
                                                player.setJumpTileIndex();
                                                if (player.getMoveSpeed() == 2) {
                                                    player.getBody().setLinearVelocity(player.getBody()
                                                            .getLinearVelocity().x, 3.8f);
                                                }
                                            }
                                        }
                                    }
                                    beginBeforeEnd--;
                                    if (beginBeforeEnd < 0) {
                                        beginBeforeEnd = 0;
                                    }
                                }
                            }
                        } else if (x2.getBody().getUserData().equals("player") && x1.getBody().getUserData().equals("trap")) {
                            collidedWithTrap = false;
                        } else if (x2.getBody().getUserData().equals("trap") && x1.getBody().getUserData().equals("player")) {
                            collidedWithTrap = false;
                        } else if (x2.getBody().getUserData().equals("player") && x1.getBody().getUserData() instanceof UserDataCustom) {
                            collidedWithEnemy = false;
                        } else if (x2.getBody().getUserData() instanceof UserDataCustom && x1.getBody().getUserData().equals("player")) {
                            collidedWithEnemy = false;
                        }
                    }
                } catch (NullPointerException ignored) {
                    System.exit(0);
                }
            }


            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
                final Fixture x1 = contact.getFixtureA();
                final Fixture x2 = contact.getFixtureB();

                if (x1 != null && x2 != null && x1.getBody().getUserData() != null && x2.getBody().getUserData() != null) {

                    if (x2.getBody().getUserData().equals("player") && x1.getBody()
                            .getUserData() instanceof UserDataCustom) {
                        // Box2D re-enables contacts every step, so this must run in each preSolve.
                        // The player and an enemy then pass through each other, and only the
                        // collidedWithEnemy flag records the touch.
                        contact.setEnabled(false);
                    } else if (x2.getBody().getUserData() instanceof UserDataCustom
                            && x1.getBody().getUserData().equals("player")) {
                        contact.setEnabled(false);
                    }

                }
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {

            }
        };
    }

    private void createBackground() {

        final ParallaxLayer parallaxLayer = new ParallaxLayer(camera, true, mTMXTiledMap.getTileColumns() * 2 * 32, true);

        try {
            // Regions are walked from last to first. The last gets factor −4.0 and each earlier
            // one 0.5 more, so three regions give −4.0, −3.5 and −3.0.
            int startId = resourcesManager.backgroundRegions.size() - 1;
            int index = 0;
            for (int i = startId; i >= 0; i--) {
                // Centre anchoring puts the sprite's centre at half its size, so it covers 0 to
                // 1200 by 0 to 704.
                Sprite regionSprite = new Sprite(600f, 352f, 1200f, 704f, BinoResourcesManager.getInstance().backgroundRegions.get(i), vbom);
                final ParallaxLayer.ParallaxEntity parallaxEntity = new ParallaxLayer.ParallaxEntity(-4.0f + index * 0.5f, regionSprite, true, 1);
                parallaxLayer.attachParallaxEntity(parallaxEntity);
                index++;
            }
        } catch (Exception ignored) {
            
        }
        attachChild(parallaxLayer);

        // Starts hidden. It is attached after the parallax layer, so it sits above it.
        bonusBackEntity = new Entity(0, 0);
        bonusBackEntity.setVisible(false);
        attachChild(bonusBackEntity);
    }

    /**
     * Builds the whole level from "tmx/level<levelID>.tmx". Groups are handled in the map file's
     * order, and some branches depend on earlier ones. The player branch reads finishX, and the
     * platforms are given the player field's value at the moment they are constructed.
     */
    private void loadLevel(int levelID) {
        behindTMXMap = new Entity();
        birdVerticals = new ArrayList<BirdVertical>();
        destroyableBlockMap = new HashMap<WorldPosition, DestroyableBlock>();

        // Level Loader
        try {
            // The tile property callback is empty, so tiles load with no per-tile handling.
            mTMXTiledMap = new TMXLoader(
                    BinoResourcesManager.getInstance().activity.getAssets(),
                    BinoResourcesManager.getInstance().activity.getTextureManager(),
                    TextureOptions.BILINEAR, vbom,
                    new TMXLoader.ITMXTilePropertiesListener() {
                        @Override
                        public void onTMXTileWithPropertiesCreated(
                                final TMXTiledMap pTMXTiledMap,
                                final TMXLayer pTMXLayer, final TMXTile pTMXTile,
                                final TMXProperties<TMXTileProperty> pTMXTileProperties) {
                    }
                    }).loadFromAsset("tmx/level" + levelID + ".tmx");

            // An offset centre of 0,0 puts the map's lower-left corner at the scene origin. This
            // matches the "704 - y" conversions used for every object below.
            mTMXTiledMap.setOffsetCenter(0, 0);
            // Provisional length: the map width minus 1000. The player branch later subtracts the
            // start x from it or replaces it with a length based on the finish x.
            currentWidthMap = mTMXTiledMap.getWidth() - 1000;

        } catch (TMXLoadException e) {
            // A load failure ends the process, so the code after the try block can assume
            // mTMXTiledMap is set.
            Debug.e(e);
            System.exit(0);
        } catch (OutOfMemoryError oome) {
            System.exit(0);
        }

        // The background and behindTMXMap are attached before the map. Anything later added to
        // behindTMXMap, such as stars, mushrooms and BoomShoot, therefore draws under the tile
        // layers.
        createBackground();

        attachChild(behindTMXMap);

        attachChild(mTMXTiledMap);

        // Sized from the map's tile counts. Each block computed below must land inside it with
        // room left for r + 1 and c + 1.
        blocksArray = new BlockBase[mTMXTiledMap.getTileRows()][mTMXTiledMap.getTileColumns()];

        // The bounds cover the whole map in pixels; for example, 200 columns of 32 px give 6400.
        // An isHiddenBonus marker later narrows the x maximum.
        camera.setBounds(0, 0, mTMXTiledMap.getTileColumns()
                * mTMXTiledMap.getTileWidth(), mTMXTiledMap.getTileRows()
                * mTMXTiledMap.getTileHeight());
        // maxXBounds keeps the full width until an isHiddenBonus marker replaces it. The cloud and
        // water backgrounds are sized from that full width before the replacement happens.
        maxXBounds = camera.getBoundsXMax();
        resourcesManager.maxXBounds = maxXBounds;

        camera.setBoundsEnabled(true);

        final ArrayList<TMXObjectGroup> objectGroups = mTMXTiledMap
                .getTMXObjectGroups();
        // Density 0, elasticity 0, friction 0.5. Only the trap bodies use it.
        final FixtureDef physicsFixtureDef = PhysicsFactory.createFixtureDef(
                0, 0, 0.5f);
        int index_objects;
        // Dispatches on the group name. A group whose name matches no branch is skipped.
        for (final TMXObjectGroup objectGroup : objectGroups) {
            final ArrayList<TMXObject> objects = objectGroup.getTMXObjects();
            // Terrain
            if (objectGroup.getName().equals("physics")) {
                for (final TMXObject object : objects) {
                    // The key is the object's centre: x plus half the width, and the TMX y, which
                    // grows downward, flipped onto the scene's upward axis. Example: y 640 and
                    // height 64 give 704 - 640 - 32 = 32.
                    posSizeMap
                            .put(WorldPosition.create(
                                    object.getX() + object.getWidth() / 2,
                                    (704 - object.getY() - object
                                            .getHeight() / 2)),
                                    new WorldSize(object.getWidth(), object
                                            .getHeight()));
                    WorldPosition mapGroundPos = WorldPosition.create(
                            object.getX() + object.getWidth() / 2,
                            (704 - object.getY() - object.getHeight() / 2));
                    WorldSize mapGroundSize = new WorldSize(object.getWidth(),
                            object.getHeight());
                    mapGroundPosToSize.put(mapGroundPos, mapGroundSize);
                    // Main ground body. Physics.createBody receives the TMX object itself and both
                    // fixture defs.
                    Physics.createBody(object, physicsWorld,
                            PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                    // Two 4×32 walls flank each terrain piece, 2 px outside its right and left
                    // edges, centred 16 px above its top so they cover the 32 px just above the
                    // surface. Example: x 320, width 128 and y 512 put them at x 450 and 318,
                    // spanning y 192 to 224.
                    PhysicsFactory.createBoxBody(physicsWorld,
                            object.getX() + object.getWidth() + 2, 704 - object.getY() + 16, 4, 32, BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");
                    PhysicsFactory.createBoxBody(physicsWorld,
                            object.getX() - 2, 704 - object.getY() + 16, 4, 32, BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");

                }

                // Coins
            } else if (objectGroup.getName().equals("coins")) {
                // The counter restarts for each coin group. Even indexes pass up as true and odd
                // ones as false, so neighbouring coins alternate.
                index_objects = 0;
                for (final TMXObject object : objects) {
                    // Each coin adds 50, the same amount addToScore gives when that coin is picked
                    // up.
                    maximum_score += 50;
                    final boolean up = index_objects % 2 == 0;
                    index_objects += 1;

                    final Coin coin = new Coin(object.getX(), 704
                            - object.getY(),
                            resourcesManager.coin_region, vbom, up) {

                        boolean collided = false;

                        @Override
                        public void collided() {
                            // Culled coins skip the test. The local collided flag makes each coin
                            // pay out only once, even though this check runs every frame.
                            if (!isCulled(camera) && !collided) {
                                if (player.collidesWith(this) && !player.dead) {
                                    collidedStart();
                                    collided = true;
                                    if (resourcesManager.coin_sound != null)
                                        resourcesManager.coin_sound.play();
                                    addToScore(50);
                                }
                            }

                        }
                    };

                    attachChild(coin);
                }

                // Hidden Bonus Level and Entities
            } else if (objectGroup.getName().equals("hidden_bonus_level")) {
                for (final TMXObject object : objects) {
                    final TMXProperties<TMXObjectProperty> objectProperties = object
                            .getTMXObjectProperties();
                    // More than two properties marks the level as underground, whatever the values
                    // are.
                    if (objectProperties.size() > 2) {
                        underground_level = true;

                    }
                    // The branches below read property 0 as the marker kind. The isHiddenBonus
                    // branch also reads property 1, so such an object needs at least two
                    // properties.
                    if (objectProperties.size() != 0) {
                        if (objectProperties.get(0).getValue()
                                .equals("isHiddenBonus")) {
                            // Stored before the bounds shrink: the old right edge minus 32, later
                            // passed to animateBalloon.
                            maxXBounds2 = camera.getBoundsXMax() - 32;

                            // The camera now stops at the marker's x, which keeps the bonus area
                            // to its right out of view. After a checkpoint the current left bound
                            // is kept; otherwise the left bound is reset to 0.
                            if (resourcesManager.checkpointReached) {
                                camera.setBounds(camera.getBoundsXMin(), 0,
                                        object.getX(), camera.getBoundsYMax());
                            } else {
                                camera.setBounds(0, 0,
                                        object.getX(), camera.getBoundsYMax());
                            }

                            if (objectProperties.get(1).getValue()
                                    .equals("under")) {
                                bonusType = 0;

                                // The layer spans from the marker to the map's right edge in 32 px
                                // columns. Example: 200 columns and a marker at 5000 give 6400 -
                                // 5000 = 1400.
                                ParallaxLayer underLayer = new ParallaxLayer(camera,
                                        true,
                                        mTMXTiledMap.getTileColumns()
                                                * 32 - object.getX(),
                                        true);

                                Sprite underground_back = new Sprite(600, 352,
                                        1200, 704,
                                        BinoResourcesManager.getInstance().background_under_bonus, vbom);
                                // A 1200 px wide sprite centred at marker + 600 has its left edge
                                // on the marker.
                                underground_back.setX(object.getX() + 600);
                                underLayer.attachParallaxEntity(new ParallaxLayer.ParallaxEntity(
                                        -2f, underground_back, true, 1));
                                bonusBackEntity.attachChild(underLayer);

                            } else if (objectProperties.get(1).getValue()
                                    .equals("cloud")) {
                                bonusType = 1;
                                // Fills the strip from the marker to the full right edge. It is
                                // centred at marker + half that width, is maxXBounds - marker wide
                                // and 800 tall, and sits at y 350.
                                Rectangle background = new Rectangle(
                                        object.getX()
                                                + (maxXBounds - object.getX())
                                                / 2,
                                        350,
                                        maxXBounds - object.getX(),
                                        800,
                                        vbom);
                                bonusBackEntity.attachChild(background);
                                background.setCullingEnabled(true);
                                // RGB 52, 188, 238 scaled into the 0..1 range.
                                background.setColor((float) 52 / 255,
                                        (float) 188 / 255, (float) 238 / 255);

                                // One cloud per whole 500 px of bonus width. Example: 2000 px
                                // gives 4 clouds at marker + 500, +1000, +1500 and +2000, each at
                                // a random y from 400 to 599 with tile 0 or 1.
                                int clouds_number = (int) ((maxXBounds - object
                                        .getX()) / 500);

                                // Unseeded, so the cloud layout changes on every load.
                                Random rand = new Random();

                                for (int i = 0; i < clouds_number; i++) {
                                    final TiledSprite cloud = new TiledSprite(
                                            object.getX() + (i + 1) * 500,
                                            rand.nextInt(200) + 400,
                                            resourcesManager.clouds_bonus_region, vbom);
                                    bonusBackEntity.attachChild(cloud);
                                    cloud.setCurrentTileIndex(rand.nextInt(2));
                                    cloud.setCullingEnabled(true);
                                }

                            }
                            // This is a separate if rather than part of the else-if chain above,
                            // but one value can match only one of the strings, so at most one
                            // bonus type is set.
                            if (objectProperties.get(1).getValue()
                                    .equals("water")) {
                                bonusType = 2;
                                isWaterBonus = true;
                                // Sizes the shared sea region in resourcesManager to the bonus
                                // strip's width before the sprite is built from it.
                                resourcesManager.sea_back_region.setTextureSize(
                                        maxXBounds - object.getX(), 512);
                                Sprite sea = new Sprite(object.getX()
                                        + (maxXBounds - object.getX()) / 2,
                                        350, maxXBounds - object.getX(),
                                        720, resourcesManager.sea_back_region, vbom);
                                bonusBackEntity.attachChild(sea);


                                Random rand = new Random();

                            }

                            // Must stay after the backgrounds above, which need the full width.
                            // From here on, maxXBounds and resourcesManager.maxXBounds hold the
                            // marker x.
                            maxXBounds = object.getX();
                            resourcesManager.maxXBounds = maxXBounds;

                        } else if (objectProperties.get(0).getValue()
                                .equals("enter")) {
                            pipeStartX = object.getX();
                            // A 5×10 invisible sensor at the enter marker. Hidden entities still
                            // run onManagedUpdate, so the contact check keeps working while the
                            // sensor is not drawn.
                            final Rectangle r = new Rectangle(object.getX(),
                                    704 - object.getY(), 5, 10, vbom) {

                                @Override
                                protected void onManagedUpdate(
                                        float pSecondsElapsed) {
                                    super.onManagedUpdate(pSecondsElapsed);
                                    // The player must overlap the sensor, be alive and be within
                                    // 20 px horizontally. Whichever sensor is touched first sets
                                    // canEnterPipe and the direction, here pipeTypeDownArrowEnter
                                    // = true. While canEnterPipe stays set, touching the other
                                    // sensor does not change the direction.
                                    if (player.collidesWith(this)
                                            && !player.dead
                                            && Math.abs(player.getX()
                                            - getX()) < 20) {

                                        if (!canEnterPipe) {
                                            pipeTypeDownArrowEnter = true;
                                            canEnterPipe = true;
                                            touchingPipeRect1 = true;
                                        }
                                    } else {
                                        // Leaving clears this sensor's flag. canEnterPipe is
                                        // cleared only if the exit sensor is not also being
                                        // touched.
                                        touchingPipeRect1 = false;
                                        if (canEnterPipe
                                                && !touchingPipeRect2) {
                                            canEnterPipe = false;

                                        }
                                    }

                                }
                            };
                            r.setVisible(false);
                            attachChild(r);
                        } else if (objectProperties.get(0).getValue()
                                .equals("spawn")) {
                            pipeEndX = object.getX();
                            pipeEndY = object.getY();
                        } else if (objectProperties.get(0).getValue()
                                .equals("fall")) {
                            pipeEnterX = object.getX();

                        } else if (objectProperties.get(0).getValue()
                                .equals("clouds_finish")) {
                            cloudsFallFinishX = object.getX();

                        } else if (objectProperties.get(0).getValue()
                                .equals("exit")) {
                            pipeExitX = object.getX();

                            // Works the same way as the enter sensor with the roles swapped. It is
                            // 2×10 and sets pipeTypeDownArrowEnter to false.
                            final Rectangle rectangle = new Rectangle(
                                    object.getX(),
                                    704 - object.getY(), 2, 10, vbom) {

                                @Override
                                protected void onManagedUpdate(
                                        float pSecondsElapsed) {
                                    super.onManagedUpdate(pSecondsElapsed);

                                    if (player.collidesWith(this)
                                            && !player.dead
                                            && Math.abs(player.getX()
                                            - getX()) < 20) {

                                        if (!canEnterPipe) {
                                            pipeTypeDownArrowEnter = false;
                                            canEnterPipe = true;
                                            touchingPipeRect2 = true;
                                        }
                                    } else {
                                        touchingPipeRect2 = false;
                                        if (canEnterPipe
                                                && !touchingPipeRect1) {
                                            canEnterPipe = false;

                                        }
                                    }

                                }
                            };
                            rectangle.setVisible(false);
                            attachChild(rectangle);
                        } else if (objectProperties.get(0).getValue()
                                .equals("clouds_exit")) {
                            // Spans the marker's full width, centred on it, and is 10 px tall.
                            // animateExitClouds is called on every frame of contact, not just
                            // once.
                            Rectangle rectangle = new Rectangle(object.getX()
                                    + object.getWidth() / 2, 704
                                    - object.getY(), object.getWidth(), 10, vbom) {

                                @Override
                                protected void onManagedUpdate(
                                        float pSecondsElapsed) {
                                    super.onManagedUpdate(pSecondsElapsed);

                                    if (player.collidesWith(this)) {

                                        // cloudsFallFinishX and maxXBounds are read at contact
                                        // time, so the clouds_finish marker may come anywhere in
                                        // the group.
                                        player.animateExitClouds(
                                                cloudsFallFinishX, 800,
                                                maxXBounds);
                                    }

                                }
                            };
                            rectangle.setVisible(false);
                            attachChild(rectangle);
                        } else if (objectProperties.get(0).getValue()
                                .equals("clouds_enter")) {
                            cloudsFallX = object.getX();
                        }
                    }

                }

                // Checkpoints
            } else if (objectGroup.getName().equals("checkpoint")) {
                for (final TMXObject object : objects) {
                    // Checkpoint trigger, 10 px wide and 800 px tall and centred on half the
                    // camera height, so the player meets it at any height in view.
                    final Rectangle flag1 = new Rectangle(
                            object.getX(),
                            camera.getHeight() / 2, 10,
                            800, vbom);
                    flag1.registerUpdateHandler(new IUpdateHandler() {
                        boolean collided = false;

                        @Override
                        public void onUpdate(float pSecondsElapsed) {
                            // checkpointReached lives in resourcesManager and is shared by all
                            // flags, and collided belongs to each flag. Once any flag fires, no
                            // flag saves again while checkpointReached stays true.
                            if (!resourcesManager.checkpointReached && !collided) {

                                if (flag1.collidesWith(player)
                                        && !player.dead) {

                                    // Stored in 32 px units. Example: flag x 1600 gives 50. Object
                                    // y 512 with a player height of 64 gives (704 - 512 + 32) / 32
                                    // = 7.
                                    resourcesManager.checkpointPositionX = flag1.getX() / 32;
                                    resourcesManager.checkpointPositionY = (704
                                            - object.getY() + player.getHeight() / 2) / 32;
                                    resourcesManager.checkpointReached = true;

                                    // Time, score and the coin count are captured at the moment of
                                    // touch.
                                    resourcesManager.timeCheckpoint = time;
                                    resourcesManager.score = score;

                                    playGamesPrefUtil
                                            .edit()
                                            .putInt("coinsCollectedGP",
                                                    coinsCollected).apply();


                                    collided = true;
                                }

                            }
                        }

                        @Override
                        public void reset() {
                        }
                    });
                    flag1.setVisible(false);
                    attachChild(flag1);
                }

                // Stand_destroy_blocks
            } else if (objectGroup.getName()
                    .equals("stand_destroy_blocks")) {
                // Sized to the group; each object fills the next slot in order.
                standDestroyableBlocks = new StandDestroyableBlock[objects
                        .size()];
                index_objects = 0;
                for (final TMXObject object : objects) {

                    // Top-left cell of the 2×2 block: the TMX y and x in 32 px cells, minus one.
                    // Example: x 320 and y 256 give c 9 and r 7, filling rows 7–8 and columns
                    // 9–10. A coordinate of exactly 0 gives -1 and an index exception; values
                    // between 0 and 32 truncate to 0.
                    final int r = (int) (object.getY() / 32f - 1);
                    final int c = (int) (object.getX() / 32f - 1);

                    final TMXProperties<TMXObjectProperty> objectProperties = object
                            .getTMXObjectProperties();

                    final StandDestroyableBlock stand_block = new StandDestroyableBlock(
                            object.getX(), 704 - object.getY(),
                            resourcesManager.stand_destroy_block_region, vbom, physicsWorld,
                            PHYSICS_FIXTURE_DEF) {

                        private boolean touched = false;
                        private boolean canCoin = true;
                        private boolean lastCoin = false;
                        private float y = this.getY();

                        private boolean released = false;

                        @Override
                        public void Collided() {

                            if (player.collidesWith(this) && !player.dead) {

                                // Fires only when the player's centre is above the block's top
                                // edge and within half the player's width plus 2 px horizontally,
                                // that is, when the player stands on it.
                                if (player.getY() > this.getY() + this.getHeight()
                                        && Math.abs(player.getX() - this.getX()) < player
                                        .getWidth() / 2 + 2) {

                                    afterCollision(GameScene.this);
                                    released = true;
                                }

                            }
                        }
                    };

                    blocksArray[r][c] = stand_block;
                    blocksArray[r][c + 1] = stand_block;
                    blocksArray[r + 1][c] = stand_block;
                    blocksArray[r + 1][c + 1] = stand_block;

                    stand_block.rowArray = r;
                    stand_block.colArray = c;
                    attachChild(stand_block);
                    standDestroyableBlocks[index_objects] = stand_block;
                    index_objects += 1;
                }

                // DestroyableBlocks
            } else if (objectGroup.getName()
                    .equals("destroyable_blocks")) {
                for (final TMXObject object : objects) {

                    // Same centre key as terrain. The block is stored in posSizeMap and
                    // mapGroundPosToSize here, and under this key in destroyableBlockMap at the
                    // end of the loop.
                    final WorldPosition mapGroundPos = WorldPosition.create(
                            object.getX() + object.getWidth() / 2,
                            (704 - object.getY() - object
                                    .getHeight() / 2));
                    posSizeMap
                            .put(mapGroundPos,
                                    new WorldSize(object.getWidth(), object
                                            .getHeight()));
                    WorldSize mapGroundSize = new WorldSize(object
                            .getWidth(), object.getHeight());
                    mapGroundPosToSize.put(mapGroundPos, mapGroundSize);

                    int r = (int) (object.getY() / 32f - 1);
                    int c = (int) (object.getX() / 32f - 1);

                    final TMXProperties<TMXObjectProperty> objectProperties = object
                            .getTMXObjectProperties();

                    final DestroyableBlock destroy_block = new DestroyableBlock(
                            object.getX(), 704 - object.getY(),
                            resourcesManager.destroy_block_region, vbom, physicsWorld,
                            PHYSICS_FIXTURE_DEF) {

                        private boolean touched = false;
                        private boolean canCoin = true;
                        private boolean lastCoin = false;
                        private float y = this.getY();

                        @Override
                        public void Collided() {
                            // Blocks off screen ignore hits.
                            if (isCulled(camera))
                                return;

                            // A hit from below needs all of these: the block is untouched and
                            // still at its spawn y, so not mid-bounce; the player overlaps it, is
                            // rising or still, has its centre below the block's centre, is within
                            // half the block width horizontally, and is alive. Together the two
                            // playerState clauses only require playerState ≥ 0.
                            if (canDestroyBlock
                                    && (player.playerState > 0 && !touched
                                    && getY() == y || player.playerState == 0
                                    && !touched && getY() == y)
                                    && player.collidesWith(this)
                                    && player.getBody().getLinearVelocity().y >= 0
                                    && player.getY() < this.getY()
                                    && Math.abs(player.getX() - this.getX()) < this
                                    .getWidth() / 2 && !player.dead
                                    ) {
                                final TMXProperties<TMXObjectProperty> objectProperties = object
                                        .getTMXObjectProperties();
                                // Locks every block until canDestroyBlock is set true again.
                                canDestroyBlock = false;
                                // A large player (state > 0) spends a plain block on its first
                                // hit. Blocks with content are marked by the property handling
                                // below.
                                if (player.playerState > 0
                                        && objectProperties.size() == 1) {
                                    touched = true;
                                }
                                // Property 1 holds the content. Property 0 holds the numeric type,
                                // which is parsed after construction.
                                if (objectProperties.size() > 1) {
                                    if (objectProperties.get(1).getValue()
                                            .equals("coin")) {
                                        // While canCoin holds, every hit gives a coin. Each hit
                                        // also starts a 3 s timer, below, that clears canCoin.
                                        // After that, the next hit gives one last coin and spends
                                        // the block.
                                        if (canCoin) {
                                            if (resourcesManager.hitblock_sound != null)
                                                resourcesManager.hitblock_sound.play();
                                            coinsCollected += 1;
                                            collectedCoinsInLevel += 1;
                                            addToCoin();

                                            // The coin sound trails the hit sound by 0.1 s.
                                            this.registerUpdateHandler(new TimerHandler(
                                                    0.1f,
                                                    new ITimerCallback() {
                                                        @Override
                                                        public void onTimePassed(
                                                                TimerHandler pTimerHandler) {
                                                            if (resourcesManager.coin_sound != null)
                                                                resourcesManager.coin_sound
                                                                        .play();
                                                        }
                                                    }));

                                            // The coin sprite appears above the block, centred at
                                            // the block's top + 20 + half the coin height.
                                            GameScene.this.attachChild(new CoinBlock(
                                                    getX(),
                                                    getY() + getHeight() / 2
                                                            + 20
                                                            + resourcesManager.coin_region.getHeight()
                                                            / 2,
                                                    resourcesManager.coin_region,
                                                    vbom));


                                            addToScore(50);
                                        } else {
                                            // (type + 1) * 3 - 2 equals type * 3 + 1, the spent
                                            // frame also used further down. The unspent frame is
                                            // type * 3. Example: type 2 uses tiles 6 and 7.
                                            setCurrentTileIndex((type + 1) * 3 - 2);
                                            touched = true;
                                            if (!lastCoin) {
                                                coinsCollected += 1;
                                                collectedCoinsInLevel += 1;
                                                addToCoin();
                                                if (resourcesManager.hitblock_sound != null)
                                                    resourcesManager.hitblock_sound
                                                            .play();

                                                this.registerUpdateHandler(new TimerHandler(
                                                        0.1f,
                                                        new ITimerCallback() {
                                                            @Override
                                                            public void onTimePassed(
                                                                    TimerHandler pTimerHandler) {
                                                                if (resourcesManager.coin_sound != null)
                                                                    resourcesManager.coin_sound
                                                                            .play();
                                                            }
                                                        }));
                                                // lastCoin limits the final coin to one, even if
                                                // more hits arrive.
                                                lastCoin = true;
                                                GameScene.this.attachChild(new CoinBlock(
                                                        getX(),
                                                        getY() + getHeight()
                                                                / 2
                                                                + 20
                                                                + resourcesManager.coin_region.getHeight()
                                                                / 2,
                                                        resourcesManager.coin_region,
                                                        vbom));


                                                addToScore(50);

                                            }
                                        }
                                    } else {
                                        if (resourcesManager.hitblock_sound != null)
                                            resourcesManager.hitblock_sound
                                                    .play();
                                        if (objectProperties.get(1).getValue()
                                                .equals("star")) {

                                            if (resourcesManager.bonus_sound != null)
                                                resourcesManager.bonus_sound
                                                        .play();
                                            // Spawns 1 px right of and 11 px above the block
                                            // centre, with category 0x0004, mask 0x0001|0x0080 and
                                            // elasticity 1. On pickup it adds 250 once and calls
                                            // setProtectedByStar(50).
                                            final Star star = new Star(
                                                    getX() + 1,
                                                    11 + getY(),
                                                    resourcesManager.shield_region,
                                                    vbom, physicsWorld,
                                                    PhysicsFactory
                                                            .createFixtureDef(
                                                                    0f,
                                                                    1,
                                                                    0f,
                                                                    false,
                                                                    CATEGORYBIT_BONUS,
                                                                    MASKBITS_BONUS,
                                                                    (short) 0)) {
                                                boolean collided = false;

                                                @Override
                                                public void Collided() {
                                                    if (!collided) {
                                                        if (player
                                                                .collidesWith(this)
                                                                && !player.dead) {
                                                            collidedStart();
                                                            collided = true;
                                                            addToScore(250);
                                                            player.setProtectedByStar(50);
                                                        }
                                                    }
                                                }

                                            };
                                            behindTMXMap.attachChild(star);

                                        } else if (objectProperties
                                                .get(1).getValue()
                                                .equals("diamond")) {

                                            if (resourcesManager.bonus_sound != null)
                                                resourcesManager.bonus_sound
                                                        .play();
                                            // Same filtering as the star, with elasticity 0.6.
                                            // Adds 350 once on pickup.
                                            final Diamond diamond = new Diamond(
                                                    getX() + 1,
                                                    getY() + getHeight() / 2
                                                            + 20,
                                                    resourcesManager.diamond_region,
                                                    vbom, physicsWorld,
                                                    PhysicsFactory
                                                            .createFixtureDef(
                                                                    0f,
                                                                    0.6f,
                                                                    0f,
                                                                    false,
                                                                    CATEGORYBIT_BONUS,
                                                                    MASKBITS_BONUS,
                                                                    (short) 0)) {
                                                boolean collided = false;

                                                @Override
                                                public void collided() {
                                                    if (!collided) {
                                                        if (player
                                                                .collidesWith(this)
                                                                && !player.dead) {
                                                            collidedStart();
                                                            collided = true;

                                                            if (resourcesManager.bonus_sound != null)
                                                                resourcesManager.bonus_sound
                                                                        .play();
                                                            addToScore(350);
                                                        }
                                                    }
                                                }
                                            };
                                            GameScene.this.attachChild(diamond);

                                        } else if (objectProperties
                                                .get(1).getValue()
                                                .equals("mush")) {

                                            if (resourcesManager.mushroom_appear_sound != null)
                                                resourcesManager.mushroom_appear_sound
                                                        .play();

                                            // A player in state 0 gets a Mushroom; any other state
                                            // gets a BoomShoot. The maximum_score tally counts 100
                                            // for either.
                                            if (player.playerState == 0) {
                                                final Mushroom mushroom = new Mushroom(
                                                        getX(),
                                                        getY() + 10,
                                                        resourcesManager.power_up_region,
                                                        vbom,
                                                        physicsWorld,
                                                        PhysicsFactory
                                                                .createFixtureDef(
                                                                        0f,
                                                                        0,
                                                                        0f,
                                                                        false,
                                                                        CATEGORYBIT_BONUS,
                                                                        MASKBITS_BONUS,
                                                                        (short) 0)) {
                                                    boolean collided = false;

                                                    @Override
                                                    public void collided() {
                                                        if (!collided) {
                                                            if (player
                                                                    .collidesWith(this)
                                                                    && !player.dead) {
                                                                collidedStart();
                                                                collided = true;
                                                                player.increasePlayerState(1);

                                                                addToScore(100);

                                                            }
                                                        }
                                                    }
                                                };
                                                behindTMXMap.attachChild(mushroom);
                                            } else {
                                                final BoomShoot boomShoot = new BoomShoot(
                                                        getX(),
                                                        11 + getY(),
                                                        resourcesManager.infinity_shoot_region,
                                                        vbom) {
                                                    boolean collided = false;

                                                    @Override
                                                    public void Collided() {
                                                        if (!collided) {
                                                            if (player
                                                                    .collidesWith(this)
                                                                    && !player.dead) {

                                                                // Taken only when the player's centre is at or above
                                                                // the item's centre and within the item's width
                                                                // widened by 10 px on each side. From state 0 it
                                                                // raises the state by 1, otherwise by 2.
                                                                if (player
                                                                        .getY() >= this
                                                                        .getY()
                                                                        && player
                                                                        .getX() + 10 > this
                                                                        .getX()
                                                                        - this.getWidth()
                                                                        / 2
                                                                        && player
                                                                        .getX() - 10 < this
                                                                        .getX()
                                                                        + this.getWidth()
                                                                        / 2) {
                                                                    collidedStart();
                                                                    collided = true;

                                                                    if (player.playerState == 0)
                                                                        player.increasePlayerState(1);
                                                                    else if (player.playerState > 0) {
                                                                        player.increasePlayerState(2);

                                                                    }
                                                                    player
                                                                            .startAnimation();
                                                                    addToScore(100);

                                                                }
                                                            }
                                                        }
                                                    }
                                                };
                                                behindTMXMap.attachChild(boomShoot);
                                            }

                                        } else if (objectProperties
                                                .get(1).getValue()
                                                .equals("balloon")) {
                                            // The balloon starts at y 800 and sinks over 2 s to
                                            // 160 above the block. The pickup check is registered
                                            // only when that move finishes, so it cannot be taken
                                            // on the way down.
                                            final Sprite balloon = new Sprite(
                                                    getX(), 800,
                                                    resourcesManager.balloon_region,
                                                    vbom);
                                            // A scale pivot of 0 on y keeps the lower edge fixed
                                            // while the pulse below scales the sprite.
                                            balloon.setScaleCenterY(0);
                                            if (resourcesManager.balloon_sound != null)
                                                resourcesManager.balloon_sound
                                                        .play();

                                            balloon.registerEntityModifier(new MoveYModifier(
                                                    2, balloon.getY(), getY()
                                                    + 160,
                                                    new IEntityModifier.IEntityModifierListener() {
                                                        @Override
                                                        public void onModifierStarted(
                                                                IModifier<IEntity> arg0,
                                                                IEntity arg1) {
                                                        }

                                                        @Override
                                                        public void onModifierFinished(
                                                                IModifier<IEntity> arg0,
                                                                IEntity arg1) {

                                                            final IUpdateHandler handler = new IUpdateHandler() {
                                                                boolean collided = false;

                                                                @Override
                                                                public void reset() {
                                                                }

                                                                @Override
                                                                public void onUpdate(
                                                                        float pSecondsElapsed) {

                                                                    // The player's centre must be above the balloon's
                                                                    // lower edge. Once taken, the balloon rises to 900
                                                                    // over 2 s, and animateBalloon gets cloudsFallX,
                                                                    // maxXBounds and maxXBounds2 as they stand at that
                                                                    // moment.
                                                                    if (!collided
                                                                            && balloon
                                                                            .collidesWith(player)
                                                                            && player
                                                                            .getY() > balloon
                                                                            .getY()
                                                                            - balloon
                                                                            .getHeight()
                                                                            / 2
                                                                            && !player.dead) {
                                                                        collided = true;
                                                                        balloon.registerEntityModifier(new MoveYModifier(
                                                                                2,
                                                                                balloon.getY(),
                                                                                900));
                                                                        player
                                                                                .animateBalloon(
                                                                                        balloon,
                                                                                        2,
                                                                                        cloudsFallX,
                                                                                        500,
                                                                                        maxXBounds,
                                                                                        maxXBounds2);
                                                                    }
                                                                }
                                                            };

                                                            balloon.registerUpdateHandler(handler);

                                                        }
                                                    }));

                                            // Repeats forever: 1 s growing from 0.95 to 1.05, then
                                            // 1 s shrinking back.
                                            balloon.registerEntityModifier(new LoopEntityModifier(
                                                    new SequenceEntityModifier(
                                                            new ScaleModifier(
                                                                    1,
                                                                    0.95f,
                                                                    1.05f),
                                                            new ScaleModifier(
                                                                    1,
                                                                    1.05f,
                                                                    0.95f))));
                                            GameScene.this.attachChild(balloon);
                                        }
                                    }

                                }

                                // Runs after the content handling above for every accepted hit.
                                if (objectProperties.size() > 1) {
                                    if (objectProperties.get(1).getValue()
                                            .equals("coin")) {
                                        // Coin blocks stay usable. Each hit calls
                                        // afterCollision(false) and starts another 3 s timer, so
                                        // canCoin turns false 3 s after the first hit.
                                        afterCollision(false);

                                        this.registerUpdateHandler(new TimerHandler(
                                                3, new ITimerCallback() {
                                            @Override
                                            public void onTimePassed(
                                                    TimerHandler pTimerHandler) {
                                                canCoin = false;
                                            }
                                        }));
                                    } else {
                                        // Any other content spends the block on one hit and shows
                                        // frame type * 3 + 1.
                                        touched = true;

                                        afterCollision(false);
                                        setCurrentTileIndex(type * 3 + 1);
                                    }
                                } else {
                                    // With no content, a large player breaks the block for 10
                                    // points and a small player only bumps it.
                                    if (player.playerState > 0) {
                                        blockDestroyed += 1;
                                        addToScore(10);
                                        afterCollision(true);
                                        if (resourcesManager.block_destroyed_sound != null)
                                            resourcesManager.block_destroyed_sound
                                                    .play();
                                        animateDestroyElements(this.getX(),
                                                this.getY(), type);
                                        editLineBodies(this, false);
                                        // Bring back enemy obstacle bodies if
                                        // possible
                                        if (r > 1
                                                && blocksArray[r - 2][c] == null) {

                                            // Rebuilds a 64×32 enemy obstacle above the broken
                                            // block when the cell two rows up, the row just above
                                            // a two-row block, is empty. The r > 1 test keeps r -
                                            // 2 inside the array.
                                            PhysicsFactory.createBoxBody(physicsWorld, this.getX(), 16 + this.getY() + this.getWidth() / 2, 64, 32, BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");

                                        }

                                    } else {
                                        if (resourcesManager.hitblock_sound != null)
                                            resourcesManager.hitblock_sound
                                                    .play();
                                        afterCollision(false);
                                    }
                                }

                            }
                        }
                    };
                    // Property 0 is parsed as an int type, and a value that is not a number throws
                    // NumberFormatException during loading. With no properties the type is 0.
                    if (objectProperties.size() > 0) {
                        destroy_block.type = Integer
                                .parseInt(objectProperties.get(0).getValue());
                    } else {
                        destroy_block.type = 0;
                    }
                    // Blocks with content sit at z 2, plain blocks at z 1.
                    if (objectProperties.size() > 1) {
                        destroy_block.setZIndex(2);
                        if (objectProperties.get(1).getValue()
                                .equals("coin")) {
                            // A coin block counts 500 toward maximum_score, ten times a single
                            // coin's 50.
                            maximum_score += 500;
                        } else if (objectProperties.get(1).getValue()
                                .equals("star")) {
                            maximum_score += 250;
                        } else if (objectProperties.get(1).getValue()
                                .equals("diamond")) {
                            maximum_score += 350;
                        } else if (objectProperties.get(1).getValue()
                                .equals("mush")) {
                            maximum_score += 100;
                        }
                    } else {
                        destroy_block.setZIndex(1);
                    }


                    // Unspent frame (type + 1) * 3 - 3 = type * 3; for example, type 1 shows tile
                    // 3.
                    destroy_block
                            .setCurrentTileIndex((destroy_block.type + 1) * 3 - 3);
                    // Writes the 2×2 cells. A later block covering the same cells replaces this
                    // one there.
                    blocksArray[r][c] = destroy_block;
                    blocksArray[r][c + 1] = destroy_block;
                    blocksArray[r + 1][c] = destroy_block;
                    blocksArray[r + 1][c + 1] = destroy_block;
                    destroy_block.rowArray = r;
                    destroy_block.colArray = c;
                    destroyableBlockMap
                            .put(mapGroundPos, destroy_block);
                    attachChild(destroy_block);
                }
            }
            // Bonus_blocks
            else if (objectGroup.getName().equals("bonus_blocks")) {
                // Bonus blocks keep their content in property 0, whereas destroyable blocks use
                // property 1.
                for (final TMXObject object : objects) {

                    int r = (int) (object.getY() / 32f - 1);
                    int c = (int) (object.getX() / 32f - 1);

                    final BlockBonus bonus_block = new BlockBonus(
                            object.getX(), 704 - object.getY(),
                            resourcesManager.bonus_block_region, vbom, physicsWorld,
                            PHYSICS_FIXTURE_DEF) {
                        private boolean touched = false;

                        @Override
                        public void Collided() {
                            // Returns early unless the block is on screen and blocks are unlocked,
                            // the block is untouched, and the player overlaps it, is rising or
                            // still, has its centre below the block's centre and within half its
                            // width, and is alive.
                            if (isCulled(camera)
                                    || !canDestroyBlock
                                    || touched
                                    || !player.collidesWith(this)
                                    || player.getBody()
                                    .getLinearVelocity().y < 0
                                    || player.getY() >= this
                                    .getY()
                                    || Math.abs(player.getX()
                                    - this.getX()) >= this
                                    .getWidth() / 2
                                    || player.dead)
                                return;
                            // Single use: touched is set before any content is handed out.
                            touched = true;
                            canDestroyBlock = false;

                            final TMXProperties<TMXObjectProperty> objectProperties = object
                                    .getTMXObjectProperties();

                            if (objectProperties.size() != 0) {
                                if (objectProperties.get(0).getValue()
                                        .equals("coin")) {
                                    coinsCollected += 1;
                                    collectedCoinsInLevel += 1;
                                    addToCoin();

                                    if (resourcesManager.hitblock_sound != null)
                                        resourcesManager.hitblock_sound.play();

                                    this.registerUpdateHandler(new TimerHandler(
                                            0.1f,
                                            new ITimerCallback() {
                                                @Override
                                                public void onTimePassed(
                                                        TimerHandler pTimerHandler) {
                                                    if (resourcesManager.coin_sound != null)
                                                        resourcesManager.coin_sound
                                                                .play();
                                                }
                                            }));

                                    GameScene.this.attachChild(new CoinBlock(
                                            getX(),
                                            getY() + getHeight() / 2 + 20
                                                    + resourcesManager.coin_region.getHeight() / 2,
                                            resourcesManager.coin_region, vbom));
                                    addToScore(50);
                                } else {
                                    if (resourcesManager.hitblock_sound != null)
                                        resourcesManager.hitblock_sound
                                                .play();
                                    if (objectProperties.get(0).getValue()
                                            .equals("star")) {

                                        if (resourcesManager.bonus_sound != null)
                                            resourcesManager.bonus_sound
                                                    .play();
                                        final Star star = new Star(getX() + 1,
                                                getY() + 11,
                                                resourcesManager.shield_region, vbom, physicsWorld,
                                                PhysicsFactory
                                                        .createFixtureDef(0f, 1, 0f, false,
                                                                CATEGORYBIT_BONUS,
                                                                MASKBITS_BONUS, (short) 0)) {
                                            boolean collided = false;

                                            @Override
                                            public void Collided() {
                                                if (!collided) {
                                                    if (player
                                                            .collidesWith(this)
                                                            && !player.dead) {
                                                        collidedStart();
                                                        collided = true;
                                                        addToScore(250);
                                                        player.setProtectedByStar(50);
                                                    }
                                                }

                                            }

                                        };

                                        behindTMXMap.attachChild(star);

                                    } else if (objectProperties.get(0)
                                            .getValue().equals("diamond")) {

                                        if (resourcesManager.bonus_sound != null)
                                            resourcesManager.bonus_sound
                                                    .play();

                                        final Diamond diamond = new Diamond(
                                                getX() + 1,
                                                getY() + getHeight() / 2 + 20,
                                                resourcesManager.diamond_region, vbom, physicsWorld,
                                                PhysicsFactory.createFixtureDef(0f,
                                                        0.6f, 0f, false,
                                                        CATEGORYBIT_BONUS,
                                                        MASKBITS_BONUS,
                                                        (short) 0)) {
                                            boolean collided = false;

                                            @Override
                                            public void collided() {
                                                if (!collided) {
                                                    if (player
                                                            .collidesWith(this)
                                                            && !player.dead) {
                                                        collidedStart();
                                                        collided = true;

                                                        if (resourcesManager.bonus_sound != null)
                                                            resourcesManager.bonus_sound
                                                                    .play();
                                                        addToScore(350);
                                                    }
                                                }

                                            }
                                        };

                                        GameScene.this.attachChild(diamond);

                                    } else if (objectProperties.get(0)
                                            .getValue().equals("mush")) {

                                        if (resourcesManager.mushroom_appear_sound != null)
                                            resourcesManager.mushroom_appear_sound
                                                    .play();

                                        if (player.playerState == 0) {
                                            final Mushroom mushroom = new Mushroom(
                                                    getX(),
                                                    getY() + 10,
                                                    resourcesManager.power_up_region,
                                                    vbom,
                                                    physicsWorld,
                                                    PhysicsFactory
                                                            .createFixtureDef(
                                                                    0f,
                                                                    0,
                                                                    0f,
                                                                    false,
                                                                    CATEGORYBIT_BONUS,
                                                                    MASKBITS_BONUS,
                                                                    (short) 0)) {
                                                boolean collided = false;

                                                @Override
                                                public void collided() {
                                                    if (!collided) {
                                                        if (player
                                                                .collidesWith(this)
                                                                && !player.dead) {
                                                            collidedStart();
                                                            collided = true;
                                                            player.increasePlayerState(1);

                                                            addToScore(100);

                                                        }
                                                    }

                                                }
                                            };
                                            // z 0 plus sortChildren makes the mushroom draw under
                                            // the blocks at z 2.
                                            mushroom.setZIndex(0);
                                            GameScene.this.attachChild(mushroom);
                                            GameScene.this.sortChildren();
                                        } else {
                                            final BoomShoot boomShoot = new BoomShoot(
                                                    getX(),
                                                    getY() + 11,
                                                    resourcesManager.infinity_shoot_region,
                                                    vbom) {
                                                boolean collided = false;

                                                @Override
                                                public void Collided() {
                                                    if (!collided) {
                                                        if (player
                                                                .collidesWith(this)
                                                                && !player.dead) {

                                                            if (player.getY() >= this
                                                                    .getY()
                                                                    && player.getX() + 10 > this
                                                                    .getX()
                                                                    - this.getWidth()
                                                                    / 2
                                                                    && player
                                                                    .getX() - 10 < this
                                                                    .getX()
                                                                    + this.getWidth()
                                                                    / 2) {
                                                                collidedStart();
                                                                collided = true;

                                                                if (player.playerState == 0)
                                                                    player.increasePlayerState(1);
                                                                else if (player.playerState > 0) {
                                                                    player.increasePlayerState(2);


                                                                }
                                                                player
                                                                        .startAnimation();
                                                                addToScore(100);

                                                            }
                                                        }
                                                    }
                                                }
                                            };
                                            behindTMXMap.attachChild(boomShoot);
                                        }

                                    } else if (objectProperties.get(0)
                                            .getValue().equals("balloon")) {
                                        final Sprite balloon = new Sprite(
                                                getX(), 800,
                                                resourcesManager.balloon_region, vbom);
                                        if (resourcesManager.balloon_sound != null)
                                            resourcesManager.balloon_sound
                                                    .play();
                                        balloon.setScaleCenterY(0);

                                        balloon.registerEntityModifier(new MoveYModifier(
                                                2, balloon.getY(), getY() + 160,
                                                new IEntityModifier.IEntityModifierListener() {

                                                    @Override
                                                    public void onModifierStarted(
                                                            IModifier<IEntity> arg0,
                                                            IEntity arg1) {
                                                    }

                                                    @Override
                                                    public void onModifierFinished(
                                                            IModifier<IEntity> arg0,
                                                            IEntity arg1) {

                                                        final IUpdateHandler handler = new IUpdateHandler() {
                                                            boolean collided = false;

                                                            @Override
                                                            public void reset() {
                                                            }

                                                            @Override
                                                            public void onUpdate(
                                                                    float pSecondsElapsed) {

                                                                if (!collided
                                                                        && balloon
                                                                        .collidesWith(player)
                                                                        && player
                                                                        .getY() > balloon
                                                                        .getY()
                                                                        - balloon
                                                                        .getHeight()
                                                                        / 2
                                                                        && !player.dead) {
                                                                    collided = true;

                                                                    balloon.registerEntityModifier(new MoveYModifier(
                                                                            2,
                                                                            balloon.getY(),
                                                                            900));
                                                                    player
                                                                            .animateBalloon(
                                                                                    balloon,
                                                                                    2,
                                                                                    cloudsFallX,
                                                                                    500,
                                                                                    maxXBounds,
                                                                                    maxXBounds2);
                                                                }
                                                            }
                                                        };

                                                        balloon.registerUpdateHandler(handler);

                                                    }
                                                }));

                                        balloon.registerEntityModifier(new LoopEntityModifier(
                                                new SequenceEntityModifier(
                                                        new ScaleModifier(
                                                                1,
                                                                0.95f,
                                                                1.05f),
                                                        new ScaleModifier(
                                                                1,
                                                                1.05f,
                                                                0.95f))));
                                        GameScene.this.attachChild(balloon);
                                    }
                                }

                            }
                            // Runs for every accepted hit, with or without properties.
                            afterCollision();

                        }

                    };
                    TMXProperties<TMXObjectProperty> objectProperties = object
                            .getTMXObjectProperties();
                    if (objectProperties.size() != 0) {
                        if (objectProperties.get(0).getValue()
                                .equals("coin")) {
                            maximum_score += 50;
                        } else if (objectProperties.get(0).getValue()
                                .equals("star")) {
                            maximum_score += 250;
                        } else if (objectProperties.get(0).getValue()
                                .equals("diamond")) {
                            maximum_score += 350;
                        } else if (objectProperties.get(0).getValue()
                                .equals("mush")) {
                            maximum_score += 100;
                        }
                    }


                    bonus_block.setZIndex(2);
                    blocksArray[r][c] = bonus_block;
                    blocksArray[r][c + 1] = bonus_block;
                    blocksArray[r + 1][c] = bonus_block;
                    blocksArray[r + 1][c + 1] = bonus_block;
                    bonus_block.rowArray = r;
                    bonus_block.colArray = c;

                    attachChild(bonus_block);

                }
                // Hidden_blocks
            } else if (objectGroup.getName().equals("hidden_blocks")) {
                for (final TMXObject object : objects) {

                    // Row and column go into the lists at load time, but the block enters
                    // blocksArray only when revealed.
                    final int r = (int) (object.getY() / 32f - 1);
                    final int c = (int) (object.getX() / 32f - 1);
                    hiddenBlocksCols.add(c);
                    hiddenBlocksRows.add(r);

                    final BlockBonus bonus_block = new BlockBonus(
                            object.getX(), 704 - object.getY(),
                            resourcesManager.bonus_block_region, vbom, physicsWorld,
                            PHYSICS_FIXTURE_DEF) {

                        private boolean touched = false;

                        @Override
                        public void Collided() {
                            if (isCulled(camera) || !canDestroyBlock)
                                return;
                            // Reveal test: the point one third of the scaled height up from the
                            // player's lower edge must be more than 32 px below the block centre.
                            // The player must also be rising or still, within 16 px horizontally,
                            // and alive. Example: player y 200, height 48 and scale 1 give 200 -
                            // 24 + 16 = 192, so the block centre must be above 224.
                            if (!touched
                                    && player.collidesWith(this)
                                    && player.getBody()
                                    .getLinearVelocity().y >= 0
                                    && player.getY()
                                    - player.getHeight()
                                    / 2
                                    + player.getHeight() / 3
                                    * player.getScaleY() < this
                                    .getY() - 32
                                    && Math.abs(player.getX()
                                    - this.getX()) <= 16
                                    && !player.dead) {
                                touched = true;
                                canDestroyBlock = false;

                                try {
                                    // The block is written into blocksArray and
                                    // editLineBodies(this, true) is called only while
                                    // showHiddenBlocks is false. When it is true, afterCollision
                                    // runs at the end instead.
                                    if (!showHiddenBlocks) {
                                        blocksArray[r][c] = this;
                                        blocksArray[r][c + 1] = this;
                                        blocksArray[r + 1][c] = this;
                                        blocksArray[r + 1][c + 1] = this;
                                        editLineBodies(this, true);
                                    }
                                } catch (Exception e) {
                                   System.exit(0);
                                }

                                stopAnimation();
                                setCurrentTileIndex(getTileCount() - 1);
                                setVisible(true);

                                final TMXProperties<TMXObjectProperty> objectProperties = object
                                        .getTMXObjectProperties();
                                if (objectProperties.size() != 0) {
                                    if (objectProperties.get(0).getValue()
                                            .equals("coin")) {
                                        coinsCollected += 1;
                                        collectedCoinsInLevel += 1;
                                        addToCoin();
                                        if (resourcesManager.hitblock_sound != null)
                                            resourcesManager.hitblock_sound
                                                    .play();

                                        this.registerUpdateHandler(new TimerHandler(
                                                0.1f,
                                                new ITimerCallback() {
                                                    @Override
                                                    public void onTimePassed(
                                                            TimerHandler pTimerHandler) {
                                                        if (resourcesManager.coin_sound != null)
                                                            resourcesManager.coin_sound
                                                                    .play();
                                                    }
                                                }));
                                        GameScene.this.attachChild(new CoinBlock(
                                                getX(),
                                                getY() + getHeight() / 2 + 20
                                                        + resourcesManager.coin_region.getHeight()
                                                        / 2,
                                                resourcesManager.coin_region, vbom));

                                        addToScore(50);
                                    } else {
                                        if (resourcesManager.hitblock_sound != null)
                                            resourcesManager.hitblock_sound
                                                    .play();
                                        if (objectProperties.get(0).getValue()
                                                .equals("star")) {

                                            if (resourcesManager.bonus_sound != null)
                                                resourcesManager.bonus_sound
                                                        .play();
                                            final Star star = new Star(getX(),
                                                    getY() + 11, resourcesManager.shield_region, vbom, physicsWorld,
                                                    PhysicsFactory
                                                            .createFixtureDef(0f, 1, 0f, false,
                                                                    CATEGORYBIT_BONUS,
                                                                    MASKBITS_BONUS, (short) 0)) {
                                                boolean collided = false;

                                                @Override
                                                public void Collided() {
                                                    if (!collided) {
                                                        if (player
                                                                .collidesWith(this)
                                                                && !player.dead) {
                                                            collidedStart();
                                                            collided = true;
                                                            addToScore(250);
                                                            player.setProtectedByStar(50);
                                                        }
                                                    }

                                                }

                                            };

                                            behindTMXMap.attachChild(star);

                                        } else if (objectProperties.get(0)
                                                .getValue().equals("diamond")) {

                                            if (resourcesManager.bonus_sound != null)
                                                resourcesManager.bonus_sound
                                                        .play();

                                            final Diamond diamond = new Diamond(
                                                    getX() + 1,
                                                    getY() + getHeight() / 2
                                                            + 20,
                                                    resourcesManager.diamond_region, vbom, physicsWorld,
                                                    PhysicsFactory.createFixtureDef(0f,
                                                            0.6f, 0f, false,
                                                            CATEGORYBIT_BONUS,
                                                            MASKBITS_BONUS,
                                                            (short) 0)) {
                                                boolean collided = false;

                                                @Override
                                                public void collided() {
                                                    if (!collided) {
                                                        if (player
                                                                .collidesWith(this)
                                                                && !player.dead) {
                                                            collidedStart();
                                                            collided = true;

                                                            if (resourcesManager.bonus_sound != null)
                                                                resourcesManager.bonus_sound
                                                                        .play();
                                                            addToScore(350);
                                                        }
                                                    }

                                                }
                                            };

                                            GameScene.this.attachChild(diamond);

                                        } else if (objectProperties.get(0)
                                                .getValue().equals("mush")) {

                                            if (resourcesManager.mushroom_appear_sound != null)
                                                resourcesManager.mushroom_appear_sound
                                                        .play();

                                            if (player.playerState == 0) {
                                                final Mushroom mushroom = new Mushroom(
                                                        getX(),
                                                        getY() + 10,
                                                        resourcesManager.power_up_region,
                                                        vbom,
                                                        physicsWorld,
                                                        PhysicsFactory
                                                                .createFixtureDef(
                                                                        0f,
                                                                        0,
                                                                        0f,
                                                                        false,
                                                                        CATEGORYBIT_BONUS,
                                                                        MASKBITS_BONUS,
                                                                        (short) 0)) {
                                                    boolean collided = false;

                                                    @Override
                                                    public void collided() {
                                                        if (!collided) {
                                                            if (player
                                                                    .collidesWith(this)
                                                                    && !player.dead) {
                                                                collidedStart();
                                                                collided = true;
                                                                player.increasePlayerState(1);

                                                                addToScore(100);

                                                            }
                                                        }

                                                    }
                                                };
                                                behindTMXMap.attachChild(mushroom);
                                            } else {
                                                final BoomShoot boomShoot = new BoomShoot(
                                                        getX(),
                                                        getY() + 11,
                                                        resourcesManager.infinity_shoot_region,
                                                        vbom) {
                                                    boolean collided = false;

                                                    @Override
                                                    public void Collided() {
                                                        if (!collided) {
                                                            if (player
                                                                    .collidesWith(this)
                                                                    && !player.dead) {

                                                                if (player.getY() >= this
                                                                        .getY()
                                                                        && player
                                                                        .getX() + 10 > this
                                                                        .getX()
                                                                        - this.getWidth()
                                                                        / 2
                                                                        && player
                                                                        .getX() - 10 < this
                                                                        .getX()
                                                                        + this.getWidth()
                                                                        / 2) {
                                                                    collidedStart();
                                                                    collided = true;

                                                                    if (player.playerState == 0)
                                                                        player.increasePlayerState(1);
                                                                    else if (player.playerState > 0) {
                                                                        player.increasePlayerState(2);


                                                                    }
                                                                    player
                                                                            .startAnimation();
                                                                    addToScore(100);

                                                                }
                                                            }
                                                        }
                                                    }
                                                };
                                                behindTMXMap.attachChild(boomShoot);
                                            }

                                        } else if (objectProperties.get(0)
                                                .getValue().equals("balloon")) {
                                            final Sprite balloon = new Sprite(
                                                    getX(), 800,
                                                    resourcesManager.balloon_region, vbom);
                                            if (resourcesManager.balloon_sound != null)
                                                resourcesManager.balloon_sound
                                                        .play();
                                            balloon.setScaleCenterY(0);

                                            balloon.registerEntityModifier(new MoveYModifier(
                                                    2, balloon.getY(), getY()
                                                    + 160,
                                                    new IEntityModifier.IEntityModifierListener() {
                                                        @Override
                                                        public void onModifierStarted(
                                                                IModifier<IEntity> arg0,
                                                                IEntity arg1) {
                                                        }

                                                        @Override
                                                        public void onModifierFinished(
                                                                IModifier<IEntity> arg0,
                                                                IEntity arg1) {

                                                            final IUpdateHandler handler = new IUpdateHandler() {
                                                                boolean collided = false;

                                                                @Override
                                                                public void reset() {
                                                                }

                                                                @Override
                                                                public void onUpdate(
                                                                        float pSecondsElapsed) {

                                                                    if (!collided
                                                                            && balloon
                                                                            .collidesWith(player)
                                                                            && player
                                                                            .getY() > balloon
                                                                            .getY()
                                                                            - balloon
                                                                            .getHeight()
                                                                            / 2
                                                                            && !player.dead) {
                                                                        collided = true;
                                                                        balloon.registerEntityModifier(new MoveYModifier(
                                                                                2,
                                                                                balloon.getY(),
                                                                                900));
                                                                        player
                                                                                .animateBalloon(
                                                                                        balloon,
                                                                                        2,
                                                                                        cloudsFallX,
                                                                                        500,
                                                                                        maxXBounds,
                                                                                        maxXBounds2);
                                                                    }
                                                                }
                                                            };

                                                            balloon.registerUpdateHandler(handler);

                                                        }
                                                    }));

                                            balloon.registerEntityModifier(new LoopEntityModifier(
                                                    new SequenceEntityModifier(
                                                            new ScaleModifier(
                                                                    1,
                                                                    0.95f,
                                                                    1.05f),
                                                            new ScaleModifier(
                                                                    1,
                                                                    1.05f,
                                                                    0.95f))));
                                            GameScene.this.attachChild(balloon);
                                        }
                                    }

                                }
                                // Counted once per block, because a touched block fails the test
                                // above.
                                hiddenBlocksFound += 1;

                                body2.setActive(true);
                                if (showHiddenBlocks)
                                    this.afterCollision();
                            }

                        }
                    };
                    TMXProperties<TMXObjectProperty> objectProperties = object
                            .getTMXObjectProperties();

                    if (objectProperties.size() != 0) {
                        if (objectProperties.get(0).getValue()
                                .equals("coin")) {
                            maximum_score += 50;
                        } else if (objectProperties.get(0).getValue()
                                .equals("star")) {
                            maximum_score += 250;
                        } else if (objectProperties.get(0).getValue()
                                .equals("diamond")) {
                            maximum_score += 350;
                        } else if (objectProperties.get(0).getValue()
                                .equals("mush")) {
                            maximum_score += 100;
                        }
                    }


                    // Hidden blocks start invisible with body inactive, so that body takes no part
                    // in collisions.
                    hiddenBlocksArray.add(bonus_block);
                    bonus_block.setZIndex(2);
                    bonus_block.setVisible(false);
                    bonus_block.body.setActive(false);

                    bonus_block.rowArray = r;
                    bonus_block.colArray = c;
                    attachChild(bonus_block);
                }

                // Finish
            } else if (objectGroup.getName().equals("finish")) {

                // Only the first object of the group is used; an empty group adds nothing. The
                // 2500 matches the top flag bonus.
                if (objects.size() > 0) {
                    maximum_score += 2500;

                    final TMXObject object = objects.get(0);
                    finishX = object.getX();
                    Sprite flag1 = new Sprite(object.getX(),
                            704 - object.getY(), resourcesManager.flag1_region, vbom);

                    // Raised by half its height so the sprite's bottom sits on the object point.
                    flag1.setY(flag1.getY() + flag1.getHeight() / 2);

                    final AnimatedSprite flag2 = new AnimatedSprite(
                            object.getX(), 0, resourcesManager.flag2_region, vbom);
                    // Shifted left by half its own width and mirrored. Its y is set below to hang
                    // 125 px under flag1's top.
                    flag2.setX(flag2.getX() - flag2.getWidth() / 2);
                    flag2.setFlippedHorizontal(true);

                    // Taken after the raise, so the flag2 positions below are measured from the
                    // raised flag1.
                    final float flag1_y = flag1.getY();
                    flag2.setY(flag1.getY() + flag1.getHeight() / 2 - flag2.getHeight() / 2 - 125);

                    flag2.animate(180);

                    IUpdateHandler handler = new IUpdateHandler() {
                        boolean collided = false;

                        @Override
                        public void onUpdate(float pSecondsElapsed) {
                            if (!collided) {
                                // The player must overlap flag1, be alive and have its centre past
                                // flag1's x minus a quarter of the player's width.
                                if (flag1.collidesWith(player)
                                        && !player.dead
                                        && player.getX() > flag1.getX() - player.getWidth() / 4) {
                                    // Physics stops driving the player. With the body inactive and
                                    // the connector removed, the setX and setY calls below move
                                    // the sprite directly.
                                    player.getBody().setActive(false);
                                    // The score is copied before the lives and flag bonuses below
                                    // are added.
                                    resourcesManager.score = score;
                                    flag2.registerEntityModifier(new MoveYModifier(
                                            1, flag2.getY(), flag1_y
                                            - flag1.getHeight()
                                            / 2
                                            + flag2.getHeight()
                                            / 2 + 40));

                                    player.unregisterPhysicsConnector();

                                    // Keeps the player at most 100 px below flag1's top.
                                    if (player.getY() > flag1.getY()
                                            + flag1.getHeight() / 2 - 100)
                                        player.setY(flag1.getY()
                                                + flag1.getHeight() / 2 - 100);
                                    // Players in state below 1 stand 24 px left of flag1; others
                                    // stand 28 px left.
                                    if (player.playerState < 1)
                                        player.setX(flag1.getX() - 24);
                                    else
                                        player.setX(flag1.getX() - 28);
                                    pauseTime = true;
                                    levelFinished = true;
                                    player.setJumpTileIndex();
                                    player.animateLevelFinish(flag1_y
                                            - flag1.getHeight() / 2
                                            + player.getHeight() / 2 - 5, GameScene.this);
                                    if (music != null)
                                        music.pause();
                                    if (resourcesManager.flag_down_sound != null)
                                        resourcesManager.flag_down_sound
                                                .play();

                                    player.setProtectedInfinite(true);

                                    // Each remaining life adds 500 straight to score, without
                                    // going through addToScore.
                                    score += player.getLifes() * 500;
                                    collided = true;

                                    // The ratio uses flag2's y at touch time, before its
                                    // MoveYModifier has applied. Example: player y 500 and flag2 y
                                    // 600 give 0.83, which clears 0.71 but not 0.84, so the bonus
                                    // is 1500.
                                    float ratio = player.getY()
                                            / flag2.getY();

                                    // "12345678" reserves eight characters. AndEngine sizes a
                                    // Text's buffer from the string it is built with, so the 3-
                                    // and 4-digit values set below fit.
                                    final Text text = new Text(player.getX() + 100,
                                            player.getY(), resourcesManager.fontRegularInGame,
                                            "12345678", vbom);

                                    if (ratio > 0.97f) {
                                        addToScore(2500);
                                        text.setText("2500");
                                    } else if (ratio > 0.84f) {
                                        addToScore(2000);
                                        text.setText("2000");
                                    } else if (ratio > 0.71f) {
                                        addToScore(1500);
                                        text.setText("1500");
                                    } else if (ratio > 0.58f) {
                                        addToScore(1000);
                                        text.setText("1000");
                                    } else {
                                        addToScore(500);
                                        text.setText("500");
                                    }

                                    text.registerEntityModifier(new MoveYModifier(
                                            1, text.getY(),
                                            text.getY() + 130, new IEntityModifier.IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(
                                                IModifier<IEntity> arg0,
                                                IEntity arg1) {

                                        }

                                        @Override
                                        public void onModifierFinished(
                                                IModifier<IEntity> arg0, IEntity arg1) {
                                            // After rising 130 px over 1 s, the label fades out
                                            // over 0.3 s.
                                            text.registerEntityModifier(new AlphaModifier(0.3f, 1f, 0f));
                                        }
                                    }));
                                    attachChild(text);

                                }
                            }

                        }

                        @Override
                        public void reset() {
                        }
                    };
                    flag1.registerUpdateHandler(handler);


                    // A 64×32 static ground box centred 16 px above the flag point, tagged
                    // "ground".
                    PhysicsFactory.createBoxBody(physicsWorld, object.getX(), 704 - object.getY() + 16, 64, 32, BodyDef.BodyType.StaticBody, PHYSICS_FIXTURE_DEF).setUserData("ground");
                    flag1.setCullingEnabled(true);
                    flag2.setCullingEnabled(true);
                    Sprite houseFinal;
                    try {
                        houseFinal = new Sprite(object.getX() + 400, 704
                                - object.getY() + resourcesManager.house_region.getHeight() / 2,
                                resourcesManager.house_region, vbom);
                        houseFinal.setCullingEnabled(true);
                        attachChild(houseFinal);
                    } catch (Exception e) {

                    }
                    attachChild(flag1);
                    attachChild(flag2);
                }

            } else if (objectGroup.getName().equals("enemies_obstacles")) {
                for (final TMXObject object : objects) {
                    // Enemy obstacles from the map, centred on each object with its y flipped to
                    // the scene axis.
                    PhysicsFactory.createBoxBody(physicsWorld, object.getX() + object.getWidth() / 2, (704 - object.getY() - object
                            .getHeight() / 2), object
                            .getWidth(), object.getHeight(), BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");
                }
            }
            // Enemies
            else if (objectGroup.getName().equals("enemies")) {
                for (final TMXObject object : objects) {
                    final TMXProperties<TMXObjectProperty> objectProperties
                            = object.getTMXObjectProperties();
                    // Objects without properties are skipped. Property 0 names the enemy passed to
                    // createEnemy.
                    if (objectProperties.size() != 0) {
                        createEnemy(object, objectProperties.get(0).getValue());
                    }
                }
            }
            // Player
            else if (objectGroup.getName().equals("player")) {
                // The group must hold at least one object, or get(0) throws; only the first is
                // used. createPlayer receives the raw TMX y plus 50.
                final TMXObject object = objects.get(0);
                createPlayer(object.getX(), object.getY() + 50);

                spawnPlayerX = object.getX();

                // The spawn branch (isSpawn set, or isCheckPoint not set) measures from
                // originalPlayerPosition. The checkpoint branch measures from the player's current
                // x and then stores that x. finishX is above 0 only if the finish group came
                // earlier in the file; otherwise the map width minus 1000 is used. Example: finish
                // at 6400 and player at 320 give 6080.
                if (SharedPrefsManager.getInstance().getBoolean("isSpawn") || !SharedPrefsManager.getInstance().getBoolean("isCheckPoint")) {

                    if (finishX > 0)
                        currentWidthMap = finishX - originalPlayerPosition;
                    else
                        currentWidthMap = currentWidthMap - originalPlayerPosition;

                } else {
                    if (finishX > 0)
                        currentWidthMap = finishX - player.getX();
                    else
                        currentWidthMap = currentWidthMap - player.getX();

                    originalPlayerPosition = player.getX();
                }
            }

            // Trampoline
            else if (objectGroup.getName().equals("trampoline")) {
                for (final TMXObject object : objects) {
                    // The sprite's y is 32 below the flipped object y.
                    final Trampoline trampoline = new Trampoline(object.getX(),
                            704 - object.getY() - 32, resourcesManager.trampoline_region,
                            vbom) {
                        @Override
                        public void Collided() {

                            // Fires while the player is falling (y velocity < 0) and the player's
                            // lower edge is above the trampoline's lower edge minus 5 px.
                            // isAnimating blocks repeats while it is set.
                            if (!isAnimating && player.getY() - player.getHeight() / 2
                                    + this.getHeight() / 2 + 5 > getY()
                                    && player.getBody().getLinearVelocity().y < 0
                                    && !player.dead) {
                                isAnimating = true;
                                final Trampoline tr = this;

                                // Checks again 0.02 s later. The player must still overlap, have
                                // its centre more than one trampoline height above the
                                // trampoline's centre, and be within 50 px; otherwise isAnimating
                                // clears.
                                registerUpdateHandler(new TimerHandler(
                                        0.02f, new ITimerCallback() {
                                    @Override
                                    public void onTimePassed(TimerHandler arg0) {
                                        if (player.collidesWith(tr)
                                                && player.getY() > tr.getY() + tr.getHeight()
                                                && Math.abs(player.getX()
                                                - tr.getX()) < 50) {
                                            isAnimating = true;
                                            start(player);
                                        } else
                                            isAnimating = false;
                                    }
                                }));
                            }

                        }

                    };
                    // The body is 3/5 of the sprite's height and centred 10 px above the sprite's
                    // centre; a 64 px sprite gets a body 38.4 px tall.
                    Body body = PhysicsFactory.createBoxBody(physicsWorld, trampoline.getX(), trampoline.getY() + 10, trampoline
                            .getWidth(), trampoline.getHeight() / 5 * 3, BodyDef.BodyType.StaticBody, PHYSICS_FIXTURE_DEF);
                    body.setUserData("physics");
                    trampoline.body = body;
                    attachChild(trampoline);
                }
            }
            // Traps
            else if (objectGroup.getName().equals("trap")) {
                for (final TMXObject object : objects) {
                    // Sensor fixture: Box2D reports contacts with it but applies no collision
                    // response, so the player overlaps traps.
                    final Body body = PhysicsFactory.createBoxBody(physicsWorld, object.getX() + object.getWidth() / 2, 704 - object.getY() - object
                            .getHeight() / 2, object
                            .getWidth(), object.getHeight(), BodyDef.BodyType.StaticBody, physicsFixtureDef);

                    body.setUserData("trap");

                    body.getFixtureList().get(0).setSensor(true);

                }
            }
            // Platform Horizontal
            else if (objectGroup.getName().equals("platform_horizontal")) {

                for (final TMXObject object : objects) {
                    final TMXProperties<TMXObjectProperty> objectProperties = object
                            .getTMXObjectProperties();
                    // Travel duration defaults to 12.5. If property 0 is present it must parse as
                    // a float, or loading throws.
                    float duration = 12.5f;
                    if (objectProperties.size() != 0) {
                        duration = Float.parseFloat(objectProperties.get(0)
                                .getValue());

                    }
                    // Receives the player field's value at this moment, so any player assigned
                    // later is not the one this platform holds.
                    final MovingPlatform platform = new MovingPlatform(
                            object.getX() + object.getWidth() / 2, 704 - object.getY() - object
                            .getHeight() / 2, resourcesManager.moving_tree_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 0, player, duration, currentLevel) {

                        // lastX is the x stored after the platform's last update. collided shifts
                        // the player by the platform's movement since then and writes the same
                        // position into the body in 32 px physics units. The body is updated too
                        // because the physics connector drives the sprite from the body.
                        float lastX = getX();

                        @Override
                        public void collided() {
                            if (!GameScene.this.player.collidesWith(this))
                                return;
                            // The player is carried only when not running, alive, and with its
                            // lower edge above the platform's lower edge minus 5 px.
                            if (!GameScene.this.player.runEnabled()
                                    && !GameScene.this.player.dead
                                    && GameScene.this.player.getY() - GameScene.this.player.getHeight() / 2
                                    + this.getHeight() / 2 + 5 > getY()) {
                                GameScene.this.player.setX(GameScene.this.player.getX() + (getX() - lastX));
                                GameScene.this.player.getBody().setTransform(new Vector2((GameScene.this.player.getX() / 32f), (GameScene.this.player.getY() / 32f)), 0);
                            }
                        }

                        @Override
                        protected void onManagedUpdate(float pSecondsElapsed) {
                            super.onManagedUpdate(pSecondsElapsed);
                            lastX = getX();

                        }
                    };
                    platform.setZIndex(2);
                    attachChild(platform);
                }

            }
            // Platform Vertical
            else if (objectGroup.getName().equals("platform_vertical")) {
                for (final TMXObject object : objects) {
                    final TMXProperties<TMXObjectProperty> objectProperties = object
                            .getTMXObjectProperties();
                    // The vertical travel duration defaults to 18, again overridable by a float in
                    // property 0.
                    float duration = 18;
                    if (objectProperties.size() != 0) {
                        duration = Float.parseFloat(objectProperties.get(0)
                                .getValue());

                    }
                    final MovingPlatform platform = new MovingPlatform(
                            object.getX() + object.getWidth() / 2, 704 - object.getY() - object
                            .getHeight() / 2, resourcesManager.moving_tree_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 1, player, duration, currentLevel) {
                        boolean col = false;

                        @Override
                        public void collided() {
                            // col clears whenever the player leaves the platform, is off the
                            // ground or dies, so each landing pushes only once.
                            if (!GameScene.this.player.collidesWith(this) || !GameScene.this.player.onGround
                                    || GameScene.this.player.dead) {
                                col = false;

                                return;
                            }
                            // While the platform is descending, the player and the platform both
                            // get y velocity -vel, once per landing.
                            if (!col && body.getLinearVelocity().y < 0) {
                                GameScene.this.player.getBody().setLinearVelocity(new Vector2(0, -vel));

                                body.setLinearVelocity(new Vector2(0, -vel));
                                col = true;
                            }

                        }
                    };
                    platform.setZIndex(2);
                    attachChild(platform);
                }

            }
            // Platform Vertical Multiple
            else if (objectGroup.getName().equals("platform_vertical_multiple")) {
                for (final TMXObject object : objects) {

                    final MultiplePlatformsController controller = new MultiplePlatformsController();
                    // One map object yields several platforms; each gets z 2 and is attached.
                    MultipleVerticalPlatform[] platforms = controller.load(object, object.getX() + object.getWidth() / 2, 704 - object.getY() - object
                            .getHeight() / 2, resourcesManager.moving_tree_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 1, player, 0, currentLevel);
                    for (int i = 0; i < platforms.length; i++) {
                        platforms[i].setZIndex(2);
                        attachChild(platforms[i]);
                    }

                }

            }
            // Platform_ZigZag
            else if (objectGroup.getName().equals("platform_zigzag")) {
                // Sized to the group; slots fill in object order.
                zigzagPlatforms = new Platform_ZigZag[objects.size()];

                int counter = 0;

                for (final TMXObject object : objects) {
                    Platform_ZigZag platform = createZigZagPlatform(object
                            .getX() + object.getWidth() / 2, 50);
                    zigzagPlatforms[counter] = platform;
                    counter += 1;
                }
            }
            // Platform_Gravity
            else if (objectGroup.getName().equals("platform_gravity")) {
                movingPlatforms = new MovingPlatform[objects.size()];

                int counter = 0;

                for (final TMXObject object : objects) {
                    final MovingPlatform platform = createMovingPlatform(
                            object.getX() + object.getWidth() / 2, 704 - object.getY()
                                    - object.getHeight() / 2);
                    movingPlatforms[counter] = platform;
                    counter += 1;
                }
            } else if (objectGroup.getName().equals("platform_motor")) {
                for (final TMXObject object : objects) {
                    // Dynamic body using the density-0.1 def. Touching it clears its entity
                    // modifiers.
                    PlatformMotor platform = new PlatformMotor(object.getX() + object.getWidth() / 2, 704 - object.getY() - object
                            .getHeight() / 2, resourcesManager.moving_tree_region, vbom, 1, physicsWorld, BodyDef.BodyType.DynamicBody, PHYSICS_PLATFORM_JOINT_FIXTURE_DEF, camera, 2, player, 0, currentLevel) {
                        @Override
                        public void Collided() {
                            if (!GameScene.this.player.collidesWith(this))
                                return;
                            this.clearEntityModifiers();
                        }

                    };
                    platform.setZIndex(2);
                    attachChild(platform);
                }
            }
            else if (objectGroup.getName().equals("platform_motor_big")) {
                for (final TMXObject object : objects) {
                    // Carries the player the same way as platform_horizontal, using the lastX delta
                    // and the body transform.
                    PlatformMotorBig platform = new PlatformMotorBig(object.getX() + object.getWidth() / 2, 704 - object.getY() - object
                            .getHeight() / 2, resourcesManager.moving_tree_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 2, player, 0, this, currentLevel) {
                        boolean col = false;
                        float lastX = getX();

                        @Override
                        public void Collided() {
                            if (GameScene.this.player.collidesWith(this)
                                    && !GameScene.this.player.runEnabled()
                                    && GameScene.this.player.getY() - GameScene.this.player.getHeight() / 2
                                    + this.getHeight() / 2 + 5 > getY()
                                    && !GameScene.this.player.dead) {
                                GameScene.this.player.setX(GameScene.this.player.getX() + (getX() - lastX));
                                GameScene.this.player.getBody().setTransform(new Vector2((GameScene.this.player.getX() / 32f), (GameScene.this.player.getY() / 32f)), 0);
                            }
                        }

                        @Override
                        protected void onManagedUpdate(float pSecondsElapsed) {
                            super.onManagedUpdate(pSecondsElapsed);

                            lastX = getX();
                        }

                    };
                    attachChild(platform);
                }
            }

        }
        // The player goes in last with z 3, above blocks at z 2.
        player.setZIndex(3);
        attachChild(player);

        // The bullet count comes from level prefs and is 0 when no value is stored.
        bulletCount = levelPrefUtil.getInt("bullets", 0);

    }

    private void createPlayer(float x, float y) {
        Log.d("SBG.GameScene", "createPlayer");
        int playerStateInLevel = levelPrefUtil.getInt("playerState", 0);
        // The "playerStateInLevel" key holds the level number the state was saved in, not a state.
        int lastLevelPlayed = levelPrefUtil.getInt("playerStateInLevel", 0);
        // the saved state is dropped for levels past the one right after the one it was saved in
        if (lastLevelPlayed + 1 < currentLevel) {
            playerStateInLevel = 0;
        }
        CharacterItem item = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
        Log.d("SBG.GameScene", "createPlayer: " + item+"");
        // The map y is mirrored against 704, so y 0 becomes 704 and 704 becomes 0. The category 2
        // and mask 1995 passed here match PLAYER_FIXTURE_DEF.
        player = new Player(x, 704 - y, resourcesManager.currentCharacterIndex, resourcesManager.player_regions.get(item.indexSkin), vbom, camera, physicsWorld, PLAYER_FIXTURE_DEF, LINE_FIXTURE_DEF, FOOT_SENSOR_FIXTURE_DEF, MASKBITS_PLAYER, CATEGORYBIT_PLAYER, playerStateInLevel) {
            @Override
            protected void preDraw(GLState pGLState, final Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }

            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                // This runs every frame while collidedWithTrap is set. setProtected after a hit
                // stops the following frames from taking another life.
                if (GameScene.this.collidedWithTrap) {
                    if (!GameScene.this.player.isProtected() && !GameScene.this.player.isProtectedByStar() && !GameScene.this.resourcesManager.isBoosterShield) {
                        int lifes = GameScene.this.player.decreaseLife();
                        if (lifes == 0) {
                            if (GameScene.this.music != null) {
                                GameScene.this.music.pause();
                            }
                            GameScene.this.playerDie(true, false);
                        } else {
                            GameScene.this.player.setProtected(8);
                            GameScene.this.changeLifes();
                        }
                    }
                }
            }

            @Override
            public void onDie() {
                // -12.5 m is -400 px, below the scene's zero line.
                GameScene.this.player.getBody().setTransform(GameScene.this.player.getBody().getPosition().x, -12.5f, 0);
                GameScene.this.playerDie(false, false);
            }
        };
        player.setOnLifeChangeListener(this);
        Log.d("SBG.GameScene", "createPlayer: finish init player");
        player.setProtectedNone();
        // The checkpoint applies only to the first spawn of this scene, not to later respawns.
        if (resourcesManager.checkpointReached && respawnedCount == 0) {
            SharedPrefsManager.getInstance().putBoolean("isCheckPoint", true);
            player.setLifeStart(2);
            player.getBody().setTransform(new Vector2(resourcesManager.checkpointPositionX, resourcesManager.checkpointPositionY), 0);
            // The sprite is synced from the body: metres times 32 give pixels.
            player.setPosition(player.getBody().getPosition().x * 32, player.getBody().getPosition().y * 32);
            // The camera's left bound starts 600 px behind the player, so earlier map parts cannot
            // be scrolled back to.
            camera.setBounds(player.getX() - 600, 0, maxXBounds, mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
            player.updateLineBody();

            // điều chỉnh điểm
            score = resourcesManager.score;
            scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n" + score);
        }

        if (respawnedCount == 0) {
            BinoResourcesManager.getInstance().countDownScene.setX(camera.getBoundsXMin());
        }
    }

    private void createEnemy(TMXObject enemyObject, final String mEnemyName) {
        // Each map enemy raises the maximum score by 100 before its type is known, and some types
        // adjust this below. The skeleton adds 7000 more, matching its 7000 bonus in onDie, and
        // the snowman adds 100 more. Ice and falling blocks, chains, saws, fireballs and iceballs
        // take the 100 back off. Starting from 1000, two birds, a snowman and a saw give 1000 +
        // 200 + 200 + 0 = 1400.
        maximum_score += 100;
        EnemyBase enemy = null;
        // There is no default case. An unrecognised name leaves enemy null, so nothing is created
        // or attached, and only maximum_score has changed.
        switch (mEnemyName) {
            case "bird":
                final Bird bird = new Bird(
                        enemyObject.getX() + enemyObject.getWidth() / 2.0f,
                        704 - enemyObject.getY() - enemyObject.getHeight() / 2.0f,
                        resourcesManager.bird_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody,
                        ENEMY_BIRD_FIXTURE_DEF, camera) {
                    // collided is fed back into enemyCollisionDetection on every call. It becomes
                    // true on a PLAYER_DIE or ENEMY_DIE result and stays true until a NO_COLLISION
                    // result clears it. Every enemy below keeps the same flag the same way.
                    boolean collided = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                            case ENEMY_DIE:
                                collided = true;
                                break;
                        }
                        // Each call tests every player bullet. isDead() is rechecked for each
                        // bullet, so once the enemy reports dead, later bullets in the list pass
                        // by it. body.isActive() skips bullets that are already spent.
                        // setKilledByBullet receives the player's x minus the enemy's x, which is
                        // negative when the player is to the left.
                        for (int i = 0; i < activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                setKilledByBullet((int)(player.getX() - getX()));
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                // Every 4 seconds the bird plays its drop animation and releases an egg
                bird.registerUpdateHandler(new TimerHandler(4f, true, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        // The timer repeats for as long as it is registered. It does nothing until
                        // the bird has started and does nothing after the bird is dead.
                        if (!bird.started || bird.isDead()) return;
                        // The zero durations skip tiles 0 to 3 at once, so only tiles 4 to 7 show,
                        // 100 ms each.
                        long[] long_ticks = {0, 0, 0, 0, 100, 100, 100, 100};
                        int egg_index = Math.min(7, 4 + bird.getCurrentTileIndex());
                        bird.animate(long_ticks, 3, new AnimatedSprite.IAnimationListener() {
                            @Override
                            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

                            }

                            @Override
                            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

                            }

                            @Override
                            public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

                            }

                            @Override
                            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                                // After the drop animation, the tile index steps back four,
                                // clamped at 0; ending on tile 7 resumes from tile 3. The bird
                                // then loops tiles 0 to 3 at 100 ms each.
                                bird.setCurrentTileIndex(Math.max(bird.getCurrentTileIndex() - 4, 0));
                                bird.animate(new long[]{100, 100, 100, 100});
                                // The egg starts at the bird's x, a third of the bird's height
                                // below its centre.
                                Egg egg = new Egg(bird.getX(), bird.getY() - bird.getHeight()/3.0f, resourcesManager.egg_region,
                                        vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, ENEMY_EGG_FIXTURE_DEF, camera) {
                                    boolean collided = false;
                                    @Override
                                    public void collided() {

                                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                            case PLAYER_DIE:
                                                collided = true;
                                                break;
                                            case NO_COLLISION:
                                                collided = false;
                                                break;
                                            case ENEMY_DIE:
                                                collided = true;
                                                break;
                                        }
                                        for (int i = 0; i< activeBullets.size(); i++) {
                                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                                // A shot egg adds 100 to the score directly instead
                                                // of calling setKilledByBullet.
                                                GameScene.this.addToScore(100);
                                                this.ManageCollision();
                                                activeBullets.get(i).deactivateBullet();
                                            }
                                        }
                                    }
                                };
                                // The egg takes the bird's horizontal flip.
                                if (bird.isFlippedHorizontal()) egg.setFlippedHorizontal(true);
                                // The drop sound plays only while the bird is on screen and the
                                // sound is loaded.
                                if (!bird.isCulled(camera) && resourcesManager.bird_stone_sound != null) resourcesManager.bird_stone_sound.play();
                                egg.enemyName = "Egg";
                                attachChild(egg);
                            }
                        });
                    }
                }));
                bird.setZIndex(2);
                attachChild(bird);
                enemy = bird;
                break;
            case "bee":
                // x + width/2 and 704 - y - height/2 turn the map object's top-left corner, with y
                // growing downward, into a centre with y growing upward. An object at (64, 100)
                // sized 32x32 lands at (80, 588). The remaining enemies use the same conversion.
                enemy = new Bee(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.bee_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody,
                        ENEMY_BIRD_FIXTURE_DEF, camera, this) {
                    boolean collided = false;
                    @Override
                    public void collided() {

                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                            case ENEMY_DIE:
                                collided = true;
                                break;
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                setKilledByBullet((int)(player.getX() - getX()));
                                // A bee shot down loses its entity modifiers. Its body is moved to
                                // the sprite's position and made dynamic, so the physics world
                                // moves it from then on. Body coordinates are sprite pixels
                                // divided by 32: a sprite at x 320 puts the body at 10.
                                clearEntityModifiers();
                                body.setTransform(getX() / 32f, getY() / 32f,0);
                                body.setType(BodyDef.BodyType.DynamicBody);
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                enemy.setZIndex(2);
                attachChild(enemy);
                break;
            case "worm":
                enemy = new Beetle(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.beetle_region, vbom, 1, physicsWorld, BodyDef.BodyType.DynamicBody,
                        ENEMY_FIXTURE_DEF, camera) {
                    boolean collided = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                            case ENEMY_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                setKilledByBullet((int) (player.getX() - getX()));
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                enemy.setZIndex(2);
                attachChild(enemy);
                break;
            case "hedgehog":
                enemy = new Hedgehog(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.hedgehog_region, vbom, 1, physicsWorld, BodyDef.BodyType.DynamicBody,
                        ENEMY_FIXTURE_DEF, camera) {
                    boolean collided = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                            case PLAYER_DIE:
                            case ENEMY_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                        }
                        // A bullet that touches a hedgehog is used up, but the hedgehog takes no
                        // hit and nothing is scored.
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                enemy.setZIndex(2);
                attachChild(enemy);
                break;
            case "spider_white":
                Spider spiderwhite = new Spider(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.spider_region, vbom, 2, physicsWorld, BodyDef.BodyType.KinematicBody,
                        ENEMY_FIXTURE_DEF, MASKBITS_ENEMY_SLIDING, CATEGORYBIT_ENEMY_SLIDING, camera, true) {
                    boolean collided = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                            case ENEMY_DIE:
                                collided = true;
                                break;
                        }
                        // Touching the spider's line counts only within 10 px of the spider's x
                        // and while its life is above 1. With star protection, the spider takes
                        // the hit and the player scores 100. With other protection nothing
                        // happens, and collided keeps its value. Otherwise the player loses a
                        // life: at 0 the music pauses and the player dies, else the lives display
                        // updates and setProtected(8) is applied.
                        if (player.collidesWith(this.getLine()) && Math.abs(player.getX() - getX()) < 10 && this.life > 1) {
                            if (player.isProtectedByStar()) {
                                this.ManageCollision();
                                collided = true;
                                GameScene.this.addToScore(100);
                            } else if (!player.isProtected()) {
                                this.ManageCollision();
                                if (player.decreaseLife() == 0) {
                                    if (music != null) music.pause();
                                    GameScene.this.playerDie(true, false);
                                } else {
                                    GameScene.this.changeLifes();
                                    player.setProtected(8);
                                }
                                collided = true;
                            }
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            // && binds before ||. A bullet counts if it hits the spider's body, or
                            // if it hits the line while life is above 1. Each hit scores 100.
                            if (!isDead() && activeBullets.get(i).body.isActive() && (this.collidesWith(activeBullets.get(i)) || this.life > 1 && this.getLine().collidesWith(activeBullets.get(i)))) {
                                GameScene.this.addToScore(100);
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                spiderwhite.setZIndex(2);
                attachChild(spiderwhite);
                enemy = spiderwhite;
                break;
            case "spider":
                Spider spider = new Spider(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.spider_region, vbom, 2, physicsWorld, BodyDef.BodyType.KinematicBody,
                        ENEMY_FIXTURE_DEF, MASKBITS_ENEMY_SLIDING, CATEGORYBIT_ENEMY_SLIDING, camera, false) {
                    boolean collided = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                            case ENEMY_DIE:
                                collided = true;
                                break;
                        }
                        // The line rule here is the same as for the white spider; this one is
                        // built with its last flag false.
                        if (player.collidesWith(this.getLine()) && Math.abs(player.getX() - getX()) < 10 && this.life > 1) {
                            if (player.isProtectedByStar()) {
                                this.ManageCollision();
                                collided = true;
                                GameScene.this.addToScore(100);
                            } else if (!player.isProtected()) {
                                this.ManageCollision();
                                if (player.decreaseLife() == 0) {
                                    if (music != null) music.pause();
                                    GameScene.this.playerDie(true, false);
                                } else {
                                    GameScene.this.changeLifes();
                                    player.setProtected(8);
                                }
                                collided = true;
                            }
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && (this.collidesWith(activeBullets.get(i)) || this.life > 1 && this.getLine().collidesWith(activeBullets.get(i)))) {
                                GameScene.this.addToScore(100);
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                spider.setZIndex(2);
                attachChild(spider);
                enemy = spider;
                break;
            case "frog":
                Frog frog = new Frog(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.frog_region, vbom, 1, physicsWorld, BodyDef.BodyType.DynamicBody,
                        ENEMY_SLIDING_FIXTURE_DEF, camera, this) {
                    boolean collided = false;

                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                            case ENEMY_DIE:
                                collided = true;
                                break;
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                setKilledByBullet((int) (player.getX() - getX()));
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                frog.setZIndex(2);
                attachChild(frog);
                enemy = frog;
                break;
            case "snail":
                Snail snail = new Snail(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.snail_region, vbom, 2, physicsWorld, BodyDef.BodyType.DynamicBody,
                        ENEMY_FIXTURE_DEF, MASKBITS_ENEMY_SLIDING, CATEGORYBIT_ENEMY_SLIDING, camera) {
                    boolean collided = false;
                    boolean playerDie = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                            case ENEMY_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                setKilledByBullet((int) (player.getX() - getX()));
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                snail.setZIndex(2);
                attachChild(snail);
                enemy = snail;
                break;
            case "turtle":
                Turtle turtle = new Turtle(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.turtle_region, vbom, 2, physicsWorld, BodyDef.BodyType.DynamicBody,
                        ENEMY_FIXTURE_DEF, MASKBITS_ENEMY_SLIDING, CATEGORYBIT_ENEMY_SLIDING, camera) {
                    boolean collided = false;
                    boolean playerDie = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                            case ENEMY_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                        }
                        // A bullet that touches a turtle is used up without harming it.
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                turtle.setZIndex(2);
                attachChild(turtle);
                enemy = turtle;
                break;
            case "crab":
                Crab crab = new Crab(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.crab_region, vbom, 1, physicsWorld, BodyDef.BodyType.DynamicBody,
                        ENEMY_FIXTURE_DEF, camera) {
                    boolean collided = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                            case PLAYER_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                            case ENEMY_DIE:
                                collided = true;
                                break;
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                setKilledByBullet((int) (player.getX() - getX()));
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }
                };
                crab.setZIndex(2);
                attachChild(crab);
                enemy = crab;
                break;
            case "vbird":
                BirdVertical birdvertical = createBirdVertical(enemyObject.getX() + enemyObject.getWidth() / 2,704 - enemyObject.getY() - enemyObject.getHeight() / 2);
                // Vertical birds are also kept in birdVerticals.
                this.birdVerticals.add(birdvertical);
                enemy = birdvertical;
                break;
            case "skeleton":
                maximum_score += 7000;
                // The final hit count comes from the map object's second custom property (index
                // 1), so the order of properties in the map matters. If there is no second
                // property, or its value is not an integer, level loading throws here. The value
                // is also the game-complete test in onDie below.
                int finalHitCount = Integer.parseInt(enemyObject.getTMXObjectProperties().get(1).getValue());
                Skeleton skeleton = new Skeleton(
                        enemyObject.getX() + enemyObject.getWidth()/2,
                        704 - enemyObject.getY() - enemyObject.getHeight()/2,
                        resourcesManager.skeleton_region, vbom, 5, physicsWorld, BodyDef.BodyType.DynamicBody,
                        ENEMY_FIXTURE_DEF, camera, finalHitCount, player, this, true) {
                    boolean collided = false;
                    @Override
                    public void collided() {
                        switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                            case PLAYER_DIE:
                                collided = true;
                                break;
                            case NO_COLLISION:
                                collided = false;
                                break;
                            case ENEMY_DIE:
                                collided = true;
                                break;
                        }
                        for (int i = 0; i< activeBullets.size(); i++) {
                            if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                this.ManageCollision();
                                activeBullets.get(i).deactivateBullet();
                            }
                        }
                    }

                    @Override
                    public void throwBone() {
                        stopAnimation();
                        // The bone spawns on tile 6 of the throw animation, at the skeleton's left
                        // edge and 40 px below its centre. When the throw ends, the skeleton loops
                        // two frames at 160 ms.
                        animate(COMMON_THROW_DURATIONS, false, new AnimatedSprite.IAnimationListener() {
                            @Override
                            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                                if (resourcesManager.boss7_catch_music != null) resourcesManager.boss7_catch_music.play();
                            }

                            @Override
                            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                                if (pNewFrameIndex == 6) {
                                    if (resourcesManager.boss7_shot_music != null) resourcesManager.boss7_shot_music.play();
                                    BossBone fireBone = new BossBone(getX() - getWidth()/2.0f, getY() - 40, BinoResourcesManager.getInstance().boss_bone_region, vbom,
                                            1, physicsWorld, BodyDef.BodyType.KinematicBody, ENEMY_BULLET_FIXTURE_DEF, camera) {
                                        @Override
                                        public void collided() {
                                            switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                                                case PLAYER_DIE:
                                                    collided = true;
                                                    break;
                                                case NO_COLLISION:
                                                    collided = false;
                                                    break;
                                                case ENEMY_DIE:
                                                    collided = true;
                                                    break;
                                            }
                                            for (int i = 0; i< activeBullets.size(); i++) {
                                                if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                                    setKilledByBullet((int) (player.getX() - getX()));
                                                    this.ManageCollision();
                                                    activeBullets.get(i).deactivateBullet();
                                                }
                                            }
                                        }
                                    };
                                    GameScene.this.attachChild(fireBone);
                                }
                            }

                            @Override
                            public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
                            }

                            @Override
                            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                                animate(new long[]{160, 160});
                            }
                        });
                    }

                    @Override
                    public void throwIce() {
                        stopAnimation();
                        // dir points the shard toward the player: -1 when the player is to the
                        // left, otherwise 1 with the sprite flipped horizontally.
                        if (player.getX() < getX()) dir = -1;
                        else {
                            dir = 1;
                            this.setFlippedHorizontal(true);
                        }
                        // Tiles 0 to 3 play once; the shard spawns on tile 3, half the skeleton's
                        // width out on the dir side.
                        animate(SKELETON_ICE_THROW_DURATIONS, 0, 3, false, new AnimatedSprite.IAnimationListener() {
                            @Override
                            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                                if (resourcesManager.boss7_catch_music != null) resourcesManager.boss7_catch_music.play();
                            }

                            @Override
                            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                                if (pNewFrameIndex == 3) {
                                    if (resourcesManager.boss7_shot_music != null) resourcesManager.boss7_shot_music.play();
                                    BossBone bone = new BossBone(getX() + dir*getWidth()/2.0f, getY() - 40, BinoResourcesManager.getInstance().boss_iceshard_region, vbom,
                                            1, physicsWorld, BodyDef.BodyType.KinematicBody, ENEMY_BULLET_FIXTURE_DEF, camera) {
                                        @Override
                                        public void collided() {
                                            switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                                                case PLAYER_DIE:
                                                    collided = true;
                                                    break;
                                                case NO_COLLISION:
                                                    collided = false;
                                                    break;
                                                case ENEMY_DIE:
                                                    collided = true;
                                                    break;
                                            }
                                            for (int i = 0; i< activeBullets.size(); i++) {
                                                if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                                    setKilledByBullet((int) (player.getX() - getX()));
                                                    this.ManageCollision();
                                                    activeBullets.get(i).deactivateBullet();
                                                }
                                            }
                                        }
                                    }.setDir(dir);
                                    GameScene.this.attachChild(bone);
                                }
                            }

                            @Override
                            public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
                            }

                            @Override
                            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                            }
                        });
                    }

                    @Override
                    public void dropIces() {
                        // Ice blocks are built with manual start, so they wait for this call.
                        // Every ice block in the level is released at once.
                        for (IceFallingBlock iceFallingBlock : iceFallingBlocks) {
                            iceFallingBlock.setForceStart(true);
                        }
                    }

                    @Override
                    public void onDie() {
                        // levelFinished and pauseTime are set before the bonus, sounds and windows
                        // that follow.
                        levelFinished = true;
                        LevelPrefUtil levelPrefUtil = LevelPrefUtil.getInstance(resourcesManager.activity);
                        // Integer division puts 20 levels in each world. Levels 40 to 59 unlock
                        // "world_unlocked2", and level 39 unlocks "world_unlocked1".
                        int world = currentLevel / 20;
                        levelPrefUtil.edit().putBoolean("world_unlocked"+ world, true).apply();
                        int level = currentLevel;
                        pauseTime = true;
                        // Only the skeleton with a final hit count of 10 on level 145 ends the
                        // game. It shows the game-complete window and loads the pause graphics.
                        // Every other skeleton death takes the level-complete branch below, which
                        // also loads the scoreboard screen and records the first pass.
                        if (finalHitCount == 10 && currentLevel == 145) {
                            resourcesManager.loadPauseGraphics();
                            GameCompleteWindow gameCompleteWindow = new GameCompleteWindow(vbom);
                            GameScene.this.addToScore(7000);
                            player.cancelRun();
                            if (music != null) music.pause();
                            if (resourcesManager.levelcomplete_sound != null) resourcesManager.levelcomplete_sound.play();
                            player.setProtectedInfinite(true);
                            // The life bonus goes straight into score after addToScore(7000), not
                            // through addToScore. Three lives left add 1500. The windows and the
                            // stage-end event see the total that includes it.
                            score += (player.getLifes()*500);
                            resourcesManager.activity.setAdVisible(true);
                            TrackingManager.logFirebaseAverageTimesToPass(currentLevel, SharedPrefsManager.getInstance().getInt("countPlay "+currentLevel));
                            CharacterItem item = RemoteConfigManager.characterList.get(player.currentCharacterIndex);
                            // "400 - time" reports how far time has moved from its starting 400;
                            // with time at 250 this is 150. respawnedCount is narrowed to a byte,
                            // so counts above 127 wrap to negative values.
                            TrackingManager.logFirebaseStageEnd(currentLevel, score, coinShoot, collectedCoinsInLevel,
                                    coinsCollected, bulletCount, GameScene.this.enemiesKilled, 1.0d, "win", (byte) respawnedCount, 400 - time,
                                    item.indexSkin, item.name,
                                    item.status);
                            gameCompleteWindow.display(GameScene.this, camera, currentLevel, score, maximum_score, GameScene.this.coinsCollected, enemiesKilled, blockDestroyed, hiddenBlocksFound);
                        }
                        else {
                            GameScene.this.addToScore(7000);
                            player.cancelRun();
                            if (music != null) music.pause();
                            if (resourcesManager.levelcomplete_sound != null) resourcesManager.levelcomplete_sound.play();
                            player.setProtectedInfinite(true);
                            score += (player.getLifes()*500);
                            resourcesManager.activity.setAdVisible(true);
                            resourcesManager.loadScoreBoardScreen();
                            TrackingManager.logFirebaseAverageTimesToPass(currentLevel, SharedPrefsManager.getInstance().getInt("countPlay "+currentLevel));
                            // The "level N" flag is set on the first win, so the first-pass event
                            // and the play-count reset happen only once per level.
                            if (!SharedPrefsManager.getInstance().getBoolean("level "+currentLevel)) {
                                SharedPrefsManager.getInstance().putBoolean("level "+currentLevel, true);
                                SharedPrefsManager.getInstance().putInt("countPlay " +currentLevel, 0);
                                TrackingManager.logFirebaseStageFirstPass(currentLevel);
                            }
                            CharacterItem item = RemoteConfigManager.characterList.get(player.currentCharacterIndex);
                            TrackingManager.logFirebaseStageEnd(currentLevel, score, coinShoot, collectedCoinsInLevel,
                                    coinsCollected, bulletCount, GameScene.this.enemiesKilled, 1.0d, "win", (byte) respawnedCount, 400 - time,
                                    item.indexSkin, item.name,
                                    item.status);

                            CharacterItem currentCharacter = RemoteConfigManager.characterList.get(player.currentCharacterIndex);
                            // Character status 4 moves on to status 5 after a boss level is won
                            if (currentCharacter.status == 4) {
                                currentCharacter.status = 5;
                                SharedPrefsManager.getInstance().putInt("status_" + currentCharacter.sku, 5);
                            }
                            levelCompleteWindow = new LevelCompleteWindow(vbom);
                            levelCompleteWindow.display(GameScene.this, camera, currentLevel, score, maximum_score, GameScene.this.coinsCollected,collectedCoinsInLevel, enemiesKilled, blockDestroyed, hiddenBlocksFound);
                        }
                        // This runs after either branch. It saves the player's state, the level it
                        // was reached in and the bullet count.
                        levelPrefUtil.edit().putInt("playerState", player.playerState).putInt("playerStateInLevel", currentLevel).putInt("bullets", bulletCount).apply();
                        // Stops the engine updating this skeleton once its death has been handled.
                        setIgnoreUpdate(true);
                    }
                };
                skeleton.setZIndex(2);
                attachChild(skeleton);
                enemy = skeleton;
                break;
            case "cactus":
            case "saw":
            case "fireball":
            case "chain":
            case "chain2":
            case "sea_bomb":
            case "sea_fish":
            case "ffish":
            case "iceball":
            case "snowman":
            case "octopus":
            case "fblock":
            case "iblock":
                // Every name in the outer grouped case needs a case in this inner switch. A name
                // listed only in the outer case creates nothing and still leaves its 100 on
                // maximum_score.
                switch (mEnemyName) {
                    case "ffish":
                        FlyingFish flyingFish = new FlyingFish(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.flying_fish_enemy_region, vbom, 1, physicsWorld,
                                BodyDef.BodyType.KinematicBody, ENEMY_BIRD_FIXTURE_DEF, camera, MASKBITS_PHYSICS, CATEGORYBIT_PHYSICS) {
                            boolean collided = false;

                            @Override
                            public void collided() {

                                // The flying fish handles only player contact here; bullets are
                                // handled in CollidedBullet.
                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                }
                            }

                            @Override
                            public void CollidedBullet() {
                                // The super call runs first. Then each active bullet touching the
                                // fish calls setKilledByBullet and setStarted on it and is used
                                // up.
                                super.CollidedBullet();
                                for (int i = 0; i < activeBullets.size(); i++) {
                                    if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                        setKilledByBullet((int) (player.getX() - getX()));
                                        this.setStarted();
                                        this.ManageCollision();
                                        activeBullets.get(i).deactivateBullet();
                                    }
                                }
                            }
                        };
                        flyingFish.setZIndex(2);
                        attachChild(flyingFish);
                        enemy = flyingFish;
                        break;
                    case "sea_fish":
                        SeaFish seaFish = new SeaFish(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.sea_fish_region, vbom, 1, physicsWorld,
                                BodyDef.BodyType.KinematicBody, ENEMY_BIRD_FIXTURE_DEF, camera) {
                            boolean collided = false;

                            @Override
                            public void collided() {
                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                }
                                for (int i = 0; i < activeBullets.size(); i++) {
                                    if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                        setKilledByBullet((int) (player.getX() - getX()));
                                        this.ManageCollision();
                                        activeBullets.get(i).deactivateBullet();
                                    }
                                }
                            }
                        };
                        seaFish.setZIndex(2);
                        attachChild(seaFish);
                        enemy = seaFish;
                        break;
                    case "octopus":
                        Octopus octopus = new Octopus(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.octopus_region, vbom, 1, physicsWorld,
                                BodyDef.BodyType.DynamicBody, ENEMY_BULLET_FIXTURE_DEF, camera) {
                            boolean collided = false;

                            @Override
                            public void collided() {

                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                }
                                for (int i = 0; i < activeBullets.size(); i++) {
                                    if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                        setKilledByBullet((int) (player.getX() - getX()));
                                        this.ManageCollision();
                                        activeBullets.get(i).deactivateBullet();
                                    }
                                }
                            }
                        };
                        octopus.setZIndex(2);
                        attachChild(octopus);
                        enemy = octopus;
                        break;
                    case "snowman":
                        // The snowman adds a further 100, so it is worth 200 to maximum_score in
                        // all.
                        maximum_score += 100;
                        final Golem_Small snowman = new Golem_Small(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.cannon_region, vbom, 2, physicsWorld,
                                BodyDef.BodyType.StaticBody, PHYSICS_FIXTURE_DEF, camera, 0, player, this) {
                            boolean collided = false;
                            // Contact with the snowman body runs no collision logic; only its
                            // snowballs go through enemyCollisionDetection.
                            @Override
                            public void collided() {

                            }

                            @Override
                            public void throwBone() {
                                // The snowman throws only while its life is above 1. After five
                                // 150 ms frames, a snowball at 0.7 scale starts at its left edge,
                                // a further quarter of the snowball's width out, and moves with
                                // dir -1. The snowman then stops on tile 0.
                                if (life > 1) {
                                    animate(new long[]{150, 150, 150, 150, 150}, false, new AnimatedSprite.IAnimationListener() {
                                        @Override
                                        public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

                                        }

                                        @Override
                                        public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

                                        }

                                        @Override
                                        public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

                                        }

                                        @Override
                                        public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                                            // The throw sound plays only when the snowman is on
                                            // screen, the game has started and the sound is
                                            // loaded.
                                            if (!isCulled(camera) && gameStarted && resourcesManager.falling_block_sound != null) resourcesManager.falling_block_sound.play();
                                            BossBone snowball = new BossBone(getX() - getWidth()/2.0f - resourcesManager.snowball_region.getWidth() / 4.0f, getY(), resourcesManager.snowball_region, vbom,
                                                    1, physicsWorld, BodyDef.BodyType.KinematicBody, ENEMY_BULLET_FIXTURE_DEF, camera) {
                                                @Override
                                                public void collided() {
                                                    switch (GameScene.this.enemyCollisionDetection(player, this, collided, true)) {
                                                        case PLAYER_DIE:
                                                            collided = true;
                                                            break;
                                                        case NO_COLLISION:
                                                            collided = false;
                                                            break;
                                                        case ENEMY_DIE:
                                                            collided = true;
                                                            break;
                                                    }
                                                    for (int i = 0; i< activeBullets.size(); i++) {
                                                        if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                                            // The side passed is fixed at -1 here, not the
                                                            // player offset.
                                                            setKilledByBullet(-1);
                                                            this.ManageCollision();
                                                            activeBullets.get(i).deactivateBullet();
                                                        }
                                                    }
                                                }
                                            };
                                            snowball.setDir(-1);
                                            snowball.setScale(0.7f);
                                            snowball.enemyName = "BossBone";
                                            GameScene.this.attachChild(snowball);
                                            stopAnimation(0);
                                        }
                                    });
                                }
                            }
                        };
                        snowman.setZIndex(2);
                        attachChild(snowman);
                        enemy = snowman;
                        break;
                    case "cactus":
                        Cactus cactus = new Cactus(
                                enemyObject.getX() + enemyObject.getWidth()/2,
                                704 - enemyObject.getY() - enemyObject.getHeight()/2,
                                resourcesManager.cactus_region, vbom, 1, physicsWorld, BodyDef.BodyType.StaticBody,
                                ENEMY_FIXTURE_DEF, camera, this) {
                            boolean collided = false;
                            @Override
                            public void collided() {

                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                }
                                for (int i = 0; i< activeBullets.size(); i++) {
                                    if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                        // A shot cactus plays the bullet-kill sound when it is
                                        // loaded and scores 100.
                                        if (resourcesManager.killed_by_bullet_sound != null) resourcesManager.killed_by_bullet_sound.play();
                                        GameScene.this.addToScore(100);
                                        this.ManageCollision();
                                        activeBullets.get(i).deactivateBullet();
                                    }
                                }
                            }
                        };
                        // The cactus goes under behindTMXMap instead of the scene and gets no
                        // z-index, unlike most enemies. Its playSound is turned off.
                        cactus.playSound = false;
                        behindTMXMap.attachChild(cactus);
                        enemy = cactus;
                        break;
                    case "iblock":
                        maximum_score -= 100;
                        IceFallingBlock iceFallingBlock = new IceFallingBlock(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.ice_falling_block_enemy_region, vbom, 1, physicsWorld,
                                BodyDef.BodyType.DynamicBody, ENEMY_FIXTURE_DEF, camera, MASKBITS_PHYSICS, CATEGORYBIT_PHYSICS) {
                            boolean collided = false;
                            @Override
                            public void collided() {
                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                }
                                // A bullet that touches an ice block is used up without harming
                                // it.
                                for (int i = 0; i< activeBullets.size(); i++) {
                                    if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                        activeBullets.get(i).deactivateBullet();
                                    }
                                }
                            }
                        };
                        // Manual start holds the block until dropIces. The block must also be in
                        // iceFallingBlocks, or no boss can release it.
                        iceFallingBlock.setManuallyStart(true);
                        this.iceFallingBlocks.add(iceFallingBlock);
                        iceFallingBlock.setZIndex(2);
                        attachChild(iceFallingBlock);
                        enemy = iceFallingBlock;
                        break;
                    case "chain2":
                        maximum_score -= 100;
                        Chain chain = new Chain(enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.chain2_region, vbom,  camera, false) {
                            @Override
                            public void collided() {
                                // A chain hurts only while on screen and touching the player's
                                // rectangle, and only without star protection, the booster shield
                                // or protection. It has no bullet check. It is never stored in
                                // enemy, so it is not given the map name below.
                                if (!isCulled(camera) && this.collidesWith(player.playerRect) && !player.isProtectedByStar() && !resourcesManager.isBoosterShield && !player.isProtected()) {
                                    if (player.decreaseLife() == 0) {
                                        if (music != null) music.pause();
                                        GameScene.this.playerDie(true, false);
                                    } else {
                                        GameScene.this.changeLifes();
                                        player.setProtected(8);
                                    }
                                }
                            }
                        };
                        chain.setZIndex(2);
                        attachChild(chain);
                        break;
                    case "chain":
                        maximum_score -= 100;
                        Chain chain_ = new Chain(enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.chain_region, vbom, camera, true) {
                            @Override
                            public void collided() {
                                if (!isCulled(camera) && this.collidesWith(player.playerRect) && !player.isProtectedByStar() && !resourcesManager.isBoosterShield && !player.isProtected()) {
                                    if (player.decreaseLife() == 0) {
                                        if (music != null) music.pause();
                                        GameScene.this.playerDie(true, false);
                                    } else {
                                        GameScene.this.changeLifes();
                                        player.setProtected(8);
                                    }
                                }
                            }
                        };
                        chain_.setZIndex(2);
                        attachChild(chain_);
                        break;
                    case "saw":
                        maximum_score -= 100;
                        Saw saw = new Saw(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.saw_region, vbom, 1, physicsWorld,
                                BodyDef.BodyType.StaticBody, ENEMY_FIXTURE_DEF, camera) {
                            boolean collided = false;
                            @Override
                            public void collided() {

                                // The saw has no bullet loop, so shots neither stop nor hurt it.
                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                }
                            }
                        };
                        saw.setZIndex(2);
                        behindTMXMap.attachChild(saw);
                        enemy = saw;
                        break;
                    case "sea_bomb":
                        SeaBomb seaBomb = new SeaBomb(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.sea_bomb_region, vbom, 1, physicsWorld,
                                BodyDef.BodyType.KinematicBody, ENEMY_BIRD_FIXTURE_DEF, camera) {
                            boolean collided = false;
                            @Override
                            public void collided() {
                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                        // A sea bomb that hits the player also goes through
                                        // ManageCollision. A shot one scores 100.
                                        this.ManageCollision();
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                }
                                for (int i = 0; i < activeBullets.size(); i++) {
                                    if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                        GameScene.this.addToScore(100);
                                        this.ManageCollision();
                                        activeBullets.get(i).deactivateBullet();
                                    }
                                }
                            }
                        };
                        seaBomb.setZIndex(2);
                        attachChild(seaBomb);
                        enemy = seaBomb;
                        break;
                    case "fblock":
                        maximum_score -= 100;
                        FallingBlockEnemy fallingBlockEnemy = new FallingBlockEnemy(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.falling_block_enemy_region, vbom, 1, physicsWorld,
                                BodyDef.BodyType.DynamicBody, ENEMY_FIXTURE_DEF, camera, MASKBITS_PHYSICS, CATEGORYBIT_PHYSICS) {
                            boolean collided = false;
                            @Override
                            public void collided() {
                                switch (GameScene.this.enemyCollisionDetection(player, this, collided, false)) {
                                    case PLAYER_DIE:
                                    case ENEMY_DIE:
                                        collided = true;
                                        break;
                                    case NO_COLLISION:
                                        collided = false;
                                        break;
                                }
                                // A bullet that touches a falling block is used up without harming
                                // it.
                                for (int i = 0; i< activeBullets.size(); i++) {
                                    if (!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))) {
                                        activeBullets.get(i).deactivateBullet();
                                    }
                                }
                            }
                        };
                        fallingBlockEnemy.setZIndex(2);
                        attachChild(fallingBlockEnemy);
                        enemy = fallingBlockEnemy;
                        break;
                    case "fireball":
                        maximum_score -= 100;
                        Fireball fireball = new Fireball(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.fireball_enemy_region, vbom, camera) {
                            @Override
                            public void Collided() {
                                // Besides overlapping, the player's x must be within 80% of the
                                // fireball's width of its x. A 40 px fireball hurts only within 32
                                // px. The protection rules are the same as the chain's.
                                if (!isCulled(camera) && this.collidesWith(player) && Math.abs(player.getX() - getX()) < getWidth()*0.8f && !player.isProtectedByStar() && !resourcesManager.isBoosterShield && !player.isProtected()) {
                                    if (player.decreaseLife() == 0) {
                                        if (music != null) music.pause();
                                        GameScene.this.playerDie(true, false);
                                    } else {
                                        GameScene.this.changeLifes();
                                        player.setProtected(8);
                                    }
                                }
                            }
                        };
                        fireball.setZIndex(2);
                        attachChild(fireball);
                        break;
                    case "iceball":
                        maximum_score -= 100;
                        IceBall iceBall = new IceBall(
                                enemyObject.getX() + enemyObject.getWidth() / 2,
                                704 - enemyObject.getY() - enemyObject.getHeight() / 2,
                                resourcesManager.iceball_enemy_region, vbom, camera) {

                            @Override
                            public void Collided() {
                                // The same 80% width rule and protection checks apply to the
                                // iceball.
                                if (!isCulled(camera) && this.collidesWith(player) && Math.abs(player.getX() - getX()) < getWidth()*0.8f && !player.isProtectedByStar() && !player.isProtected() && !resourcesManager.isBoosterShield) {
                                    if (player.decreaseLife() == 0) {
                                        if (music != null) music.pause();
                                        GameScene.this.playerDie(true, false);
                                    } else {
                                        GameScene.this.changeLifes();
                                        player.setProtected(8);
                                    }
                                }
                            }
                        };
                        iceBall.setZIndex(2);
                        attachChild(iceBall);
                        break;
                }
                break;
        }
        // Only objects stored in enemy are named here, and only if their own code left the name
        // null or empty. Chains, fireballs and iceballs are never stored in enemy.
        if (enemy != null && (enemy.enemyName == null || enemy.enemyName.isEmpty())) {
            enemy.enemyName = mEnemyName;
        }
    }

    private BirdVertical createBirdVertical(float pX, float pY) {
        // A kinematic body moves only by its set velocity and ignores gravity and forces.
        final BirdVertical birdVertical = new BirdVertical(pX, pY, resourcesManager.vbird_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, ENEMY_BIRD_FIXTURE_DEF, camera) {
            boolean collided = false;

            @Override
            public void collided() {
                // PLAYER_DIE and NO_COLLISION clear collided, while ENEMY_DIE sets it. DEFAULT
                // leaves it unchanged. While it is set, this bird skips the kill branches in
                // enemyCollisionDetection.
                switch (enemyCollisionDetection(GameScene.this.player, this, collided, true)) {
                    case PLAYER_DIE:
                        collided = false;
                        break;
                    case ENEMY_DIE:
                        collided = true;
                        break;
                    case NO_COLLISION:
                        collided = false;
                        break;
                }

                //Flame Collided
                for (int i = 0; i < activeBullets.size(); i++) {
                    // The isDead check stops a second overlapping bullet from killing the bird
                    // again in the same call.
                    if(!isDead() && activeBullets.get(i).body.isActive() && this.collidesWith(activeBullets.get(i))){
                        // The sign of this player-minus-bird X offset tells which side the player
                        // is on.
                        setKilledByBullet((int) (GameScene.this.player.getX() - this.getX()));
                        ManageCollision();
                        activeBullets.get(i).deactivateBullet();
                    }
                }

            }
        };
        birdVertical.setZIndex(2);
        attachChild(birdVertical);
        return birdVertical;
    }

    private Platform_ZigZag createZigZagPlatform(float x, float y) {
        Platform_ZigZag platformZigZag = new Platform_ZigZag(x, y, resourcesManager.moving_tree_region, vbom, 1,  //
                this.physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 1, player, 0, currentLevel) {
            boolean col = false;
            float lastX = getX();

            @Override
            public void Collided() {
                if (GameScene.this.player.collidesWith(this)) {
                    // The player counts as standing on top when its bottom edge is no more than 5
                    // px below the platform's top edge.
                    if (!GameScene.this.player.runEnabled() && GameScene.this.player.getY() - GameScene.this.player.getHeight() / 2 + getHeight() / 2 + 5 > getY() && !GameScene.this.player.dead) {
                        // lastX is the platform's x after its last update, so getX() - lastX is
                        // how far it has moved since then; adding that carries a standing player
                        // along with it.
                        GameScene.this.player.setX(GameScene.this.player.getX() + (getX() - lastX));
                        // Box2D bodies work in metres at 32 px per metre, so pixel positions are
                        // divided by 32; a player at x 640 px becomes 20 m.
                        GameScene.this.player.getBody().setTransform(new Vector2(GameScene.this.player.getX() / 32, GameScene.this.player.getY() / 32), 0);
                    }
                }

                // col makes the downward push fire once per landing while the platform descends;
                // it resets when the player leaves, leaves the ground, or the platform rises.
                if (!goUp && GameScene.this.player.collidesWith(this) && GameScene.this.player.onGround && !GameScene.this.player.dead) {
                    if (!col && this.body.getLinearVelocity().y < 0) {
                        GameScene.this.player.getBody().setLinearVelocity(new Vector2(0, -6));
                        col = true;
                    }
                } else {
                    col = false;
                }
            }

            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                lastX = getX();
            }
        };

        platformZigZag.setZIndex(2);

        attachChild(platformZigZag);

        return platformZigZag;
    }

    private MovingPlatform createMovingPlatform(float x, float y) {
        MovingPlatform movingPlatform = new MovingPlatform(x, y, resourcesManager.moving_tree_region, vbom, 1,  //
                this.physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 2, player, 0, currentLevel) {

            @Override
            public void collided() {
                if (GameScene.this.player.collidesWith(this)) {
                    // Only a player on top who is falling or at rest triggers the drop, so jumping
                    // up through the platform does not.
                    if (GameScene.this.player.getY() - GameScene.this.player.getHeight() / 2 + getHeight() / 2 + 5 > getY() && GameScene.this.player.getBody().getLinearVelocity().y <= 0 && !GameScene.this.player.dead) {
                        // let the platform fall shortly after the player lands on it
                        registerUpdateHandler(new TimerHandler(0.05f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(final TimerHandler pTimerHandler) {
                                // Clearing the modifiers stops the scripted path; as a dynamic
                                // body it then falls under gravity.
                                clearEntityModifiers();
                                body.setType(BodyDef.BodyType.DynamicBody);
                            }
                        }));
                    }
                }
            }
        };
        movingPlatform.setZIndex(2);
        attachChild(movingPlatform);
        return movingPlatform;
    }

    /**
     * Builds one line body for each horizontal run of blocks whose cell above is empty, with a
     * thin enemy_obstacle box at both ends.
     */
    private void createLinePhysicsOverBlocks(){
        int lastColumn = blocksArray[0].length;
        for (int i = 2; i < blocksArray.length; i ++){
            int k = 0;
            for (int j = 0; j < blocksArray[0].length; j = k){
                if (blocksArray[i][j] != null && blocksArray[i-1][j] == null){
                    k = j;
                    while (k < lastColumn && blocksArray[i][k] != null){
                        k += 2;
                    }
                    // k - j counts cells, two per block, so a run needs at least two blocks; a
                    // lone block gets no line body.
                    if (k - j > 2){
                        Body body = Physics.createLineBody(i, j, k, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        // The boxes are 4 wide and 32 tall, placed just outside each end of the
                        // run. For example, i = 10 and j = 4 give a left box centred at (126,
                        // 400).
                        PhysicsFactory.createBoxBody(physicsWorld, j * 32 - 2, 704 - i * 32 + 16, 4, 32, BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");
                        PhysicsFactory.createBoxBody(physicsWorld, k * 32 + 2, 704 - i * 32 + 16, 4, 32, BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");
                        while (j < k) {
                            blocksArray[i][j].lineBody = body;
                            j += 2;
                        }
                    }
                } else {
                    k = j + 1;
                }
            }
        }

    }

    /**
     * Scans the given row from fromColumn. Going left, this returns the first filled column of the
     * run; going right, it returns the first column past the run. With blocks at 4, 6 and 8 and
     * fromColumn = 6, left gives 4 and right gives 10.
     */
    private int getLineLength(boolean isLeft, int fromColumn, int row){
        int length;
        if (isLeft){
            length = fromColumn;
            while (length >= 0 && blocksArray[row][length] != null){
                length -= 2;
            }
            length += 2;
        } else {
            length = fromColumn;
            while (length < blocksArray[0].length && blocksArray[row][length] != null){
                length += 2;
            }
        }
        return length;
    }

    /**
     * On creation the block must already be stored in blocksArray, because its own cell's lineBody
     * is read and assigned below.
     */
    public void editLineBodies(BlockBase block, boolean isCreationOperation){
        Body body;
        int length1, length2;
        boolean deactivateExisted;
        if (isCreationOperation){
            if ((block.colArray < blocksArray[0].length - 2 && blocksArray[block.rowArray][block.colArray + 2] != null) || (block.colArray >= 2 && blocksArray[block.rowArray][block.colArray - 2] != null)){
                if (block.colArray >= 2 && blocksArray[block.rowArray][block.colArray - 2] == null){
                    if (blocksArray[block.rowArray][block.colArray + 2] != null){
                        length1 = getLineLength(false, block.colArray, block.rowArray);
                        // Since length1 is an exclusive end, a span over 2 means at least two
                        // blocks. For example, col 6 with an end of 10 spans two blocks.
                        if (Math.abs(length1 - block.colArray) > 2){
                            body = Physics.createLineBody(block.rowArray, block.colArray, length1, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                            deactivateExisted = false;
                            for (int i = block.colArray; i < length1; i += 2){
                                // The old run's blocks share one body, so deactivating the first
                                // non-null one retires it.
                                if (!deactivateExisted && blocksArray[block.rowArray][i].lineBody != null){
                                    blocksArray[block.rowArray][i].lineBody.setActive(false);
                                    deactivateExisted = true;
                                }
                                blocksArray[block.rowArray][i].lineBody = body;
                            }
                        } else if (blocksArray[block.rowArray][block.colArray + 2].lineBody != null){
                            blocksArray[block.rowArray][block.colArray + 2].lineBody.setActive(false);
                        }
                    }
                } else if (block.colArray < blocksArray[0].length - 2 && blocksArray[block.rowArray][block.colArray + 2] == null){
                    if (blocksArray[block.rowArray][block.colArray - 2] != null){
                        length1 = getLineLength(true, block.colArray, block.rowArray);
                        if (Math.abs(length1 - (block.colArray + 2)) > 2){
                            body = Physics.createLineBody(block.rowArray, length1, block.colArray + 2, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                            if (blocksArray[block.rowArray][block.colArray - 2].lineBody != null){
                                blocksArray[block.rowArray][block.colArray - 2].lineBody.setActive(false);
                            }
                            for (int i = length1; i <= block.colArray; i += 2){
                                blocksArray[block.rowArray][i].lineBody = body;
                            }
                        } else if (blocksArray[block.rowArray][block.colArray - 2].lineBody != null){
                            blocksArray[block.rowArray][block.colArray - 2].lineBody.setActive(false);
                        }
                    }
                } else {
                    // Reached when both neighbours are filled, when the block is at column 0 with
                    // a block to its right, or in the last column pair with a block to its left.
                    // The two runs are merged into one body.
                    length1 = getLineLength(true, block.colArray, block.rowArray);
                    length2 = getLineLength(false, block.colArray, block.rowArray);
                    body = Physics.createLineBody(block.rowArray, length1, length2, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                    for (int i = length1; i < length2; i += 2){
                        // An old body may be deactivated more than once here. The new block's own
                        // cell is skipped.
                        if (i != block.colArray && blocksArray[block.rowArray][i].lineBody != null){
                            blocksArray[block.rowArray][i].lineBody.setActive(false);
                        }
                        blocksArray[block.rowArray][i].lineBody = body;
                    }
                }
            }
        } else {
            // Bodies are only reshaped when the block's body is active, but its cells are cleared
            // in every case.
            if (block.lineBody != null && block.lineBody.isActive()){
                if ((block.colArray >= blocksArray[0].length - 2 || blocksArray[block.rowArray][block.colArray + 2] == null) && (block.colArray < 2 || blocksArray[block.rowArray][block.colArray - 2] == null)){
                    block.lineBody.setActive(false);
                } else if(block.colArray >= 2 && blocksArray[block.rowArray][block.colArray - 2] == null){
                    // The run to the right gets a new body only if it still spans two or more
                    // blocks. A single leftover block gets no new body.
                    length1 = getLineLength(false, block.colArray + 2, block.rowArray);
                    if (Math.abs(length1 - (block.colArray + 2)) > 2){
                        body = Physics.createLineBody(block.rowArray, block.colArray + 2, length1, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = block.colArray + 2; i < length1; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    block.lineBody.setActive(false);
                } else if (block.colArray < blocksArray[0].length - 2 && blocksArray[block.rowArray][block.colArray + 2] == null){
                    length1 = getLineLength(true, block.colArray - 2, block.rowArray);
                    if (Math.abs(block.colArray - length1) > 2){
                        body = Physics.createLineBody(block.rowArray, length1, block.colArray, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = length1; i < block.colArray; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    block.lineBody.setActive(false);
                } else {
                    // The block sits inside a run, so it is split into a right part and a left
                    // part, each rebuilt separately.
                    length1 = getLineLength(false, block.colArray + 2, block.rowArray);
                    if (Math.abs(length1 - (block.colArray + 2)) > 2){
                        body = Physics.createLineBody(block.rowArray, block.colArray + 2, length1, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = block.colArray + 2; i < length1; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    length1 = getLineLength(true, block.colArray - 2, block.rowArray);
                    if (Math.abs(block.colArray - length1) > 2){
                        body = Physics.createLineBody(block.rowArray, length1, block.colArray, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = length1; i < block.colArray; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    block.lineBody.setActive(false);
                }
            }
            blocksArray[block.rowArray][block.colArray] = null;
            blocksArray[block.rowArray][block.colArray + 1] = null;
            blocksArray[block.rowArray + 1][block.colArray] = null;
            blocksArray[block.rowArray + 1][block.colArray + 1] = null;

        }
    }

    private void initBullets() {
        activeBullets = new ArrayList<>();
        // A fixed pool of 10 bullets is built once and reused.
        for (int i = 0; i < 10; i++) {


            FlameBullet bullet = new FlameBullet(100, 100, resourcesManager.flame_bullet_region, vbom,
                    physicsWorld, BULLET_FIXTURE_DEF) {

                @Override
                public void update() {
                    // Inactive bullets are skipped, so each pooled bullet is checked only while in
                    // flight.
                    if (canUpdate() && body.isActive()) {
                        // Stop the bullet once it has turned around
                        if ((initVelocity < 0 && body.getLinearVelocity().x >= 0) || (initVelocity > 0 && body.getLinearVelocity().x <= 0)) {
                            deactivateBullet();
                        }

                        // Stop the bullet once it has left the visible area
                        if (getX() > GameScene.this.camera.getCenterX() + 650f || getX() < GameScene.this.camera.getCenterX() - 650f) {
                            deactivateBullet();
                        }
                    }
                }
            };
            bullet.setScale(0.8f);
            bullet.setZIndex(3);
            attachChild(bullet);
            activeBullets.add(bullet);
        }
    }

    private void initDestroyElements() {

        TiledSprite destroyElement;
        FixtureDef debrisFixtureDef;
        Body destroyElementBody;
        // Builds 4 sets of 4 debris pieces. They start off-screen at (-100, -100) until a block is
        // destroyed.
        for (int i = 0; i < 4; i++) {
            Body[] bodies = new Body[4];
            for (int j = 0; j < 4; j++) {
                destroyElement = new TiledSprite(-100, -100, resourcesManager.destroy_block_region, vbom);
                destroyElement.setCurrentTileIndex(2);
                destroyElement.setZIndex(3);
                destroyElement.setScale(0.3f);
                attachChild(destroyElement);
                // Category and mask bits of 0 make the debris collide with nothing, so it falls
                // through the level.
                debrisFixtureDef = PhysicsFactory.createFixtureDef(0f, 0f, 0f, false, (short) 0, (short) 0, (short) 0);
                destroyElementBody = PhysicsFactory.createBoxBody(this.physicsWorld, destroyElement, BodyDef.BodyType.DynamicBody, debrisFixtureDef);
                this.physicsWorld.registerPhysicsConnector(new PhysicsConnector(destroyElement, destroyElementBody));
                destroyElementBody.setUserData(destroyElement);
                bodies[j] = destroyElementBody;
            }
            destroyElements.add(bodies);
        }
    }

    private void animateDestroyElements(float _x, float _y, int blockType) {
        // Pieces are placed in a 2x2 pattern around the block, then converted from pixels to
        // physics units at 32 per unit. For example, _x=320 and _y=160 put the pieces at (9.5,
        // 5.5), (10.5, 5.5), (9.5, 4.5) and (10.5, 4.5). The upper pair flies higher, at 17
        // against 14.
        float posY = _y + 16;
        Body[] bodies = destroyElements.get(destroyableCounter);
        // Debris sets are reused round-robin. With 4 sets the counter runs 0,1,2,3,0. If a fifth
        // block breaks before the first set has landed, that set is yanked back to the new block.
        destroyableCounter = (destroyableCounter + 1) % destroyElements.size();

        TiledSprite userData;
        for (int i = 0; i < bodies.length; i++) {
            Body body = bodies[i];
            userData = ((TiledSprite) body.getUserData());
            // The tile index depends on blockType: 0 gives tile 2, which matches the initial tile,
            // and 1 gives tile 5.
            userData.setCurrentTileIndex((blockType + 1) * 3 - 1);
            if (i == 0) {
                body.setTransform((_x - 16) / 32.0F, (posY) / 32.0F, 0);
                body.setLinearVelocity(-2, 17);
                body.setAngularVelocity(7);

            } else if (i == 1) {
                body.setTransform((_x + 16) / 32.0F, (posY) / 32.0F, 0);
                body.setLinearVelocity(2, 17);
                body.setAngularVelocity(-7);

            } else if (i == 2) {
                body.setTransform((_x - 16) / 32.0F, (posY - 32) / 32.0F, 0);
                body.setLinearVelocity(-2, 14);
                body.setAngularVelocity(7);

            } else {
                body.setTransform((_x + 16) / 32.0F, (posY - 32) / 32.0F, 0);
                body.setLinearVelocity(2, 14);
                body.setAngularVelocity(-7);

            }

        }
    }

    private void showHiddenBlocks() {
        for (int i = 0; i < hiddenBlocksArray.size(); i++) {

            hiddenBlocksArray.get(i).setVisible(true);
            hiddenBlocksArray.get(i).body2.setActive(true);

            // Each hidden block fills a 2x2 cell group, so row+1 and col+1 must lie inside
            // blocksArray.
            blocksArray[hiddenBlocksRows.get(i)][hiddenBlocksCols.get(i)] = hiddenBlocksArray.get(i);
            blocksArray[hiddenBlocksRows.get(i)][hiddenBlocksCols.get(i) + 1] = hiddenBlocksArray.get(i);

            blocksArray[hiddenBlocksRows.get(i) + 1][hiddenBlocksCols.get(i)] = hiddenBlocksArray.get(i);
            blocksArray[hiddenBlocksRows.get(i) + 1][hiddenBlocksCols.get(i) + 1] = hiddenBlocksArray.get(i);

            editLineBodies(hiddenBlocksArray.get(i), true);
        }

    }

    public void updateInAppBillingEvents() {
        if (this.inAppBillingPreferences != null) {
            try {

                if (this.inAppBillingPreferences.getBoolean("power", false)) {
                    player.increasePlayerState(1);
                    // Each flag is cleared after its reward is applied, so one purchase is applied
                    // once. If an exception occurs before the commit, the remaining flags stay set
                    // and are applied on a later call.
                    this.inAppBillingPreferences.edit().putBoolean("power", false).commit();
                }
                if (this.inAppBillingPreferences.getBoolean("bomb", false)) {
                    // "bomb" raises the player state twice, first with 1 and then with 2.
                    player.increasePlayerState(1);
                    player.increasePlayerState(2);
                    this.inAppBillingPreferences.edit().putBoolean("bomb", false).commit();
                }
                if (this.inAppBillingPreferences.getBoolean("star", false)) {
                    player.setProtectedByStar(50);
                    this.inAppBillingPreferences.edit().putBoolean("star", false).commit();
                }
                if (this.inAppBillingPreferences.getBoolean("hidden_block", false)) {
                    this.showHiddenBlocks = true;
                    showHiddenBlocks();
                    this.inAppBillingPreferences.edit().putBoolean("hidden_block", false).commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds three HUD touch areas: a left/right pad, a crouch/pipe button, and a rotated area
     * split into a shoot half and a jump half.
     */
    private void createHUD() {
        gameHUD = new HUD();
        Rectangle leftRightArea = new Rectangle(180, 170, 450, 300, vbom) {
            boolean isMoveOutSide = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {

                // Only DOWN and MOVE go on to the direction logic. UP resets and returns at once,
                // and other actions are passed straight to the superclass.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN: {
                        isMoveOutSide = false;
                        break;
                    }
                    case TouchEvent.ACTION_UP: {
                        isMoveOutSide = true;
                        areaLeftRight = 0;
                        player.cancelRun();
                        rightArrow.setCurrentTileIndex(0);
                        leftArrow.setCurrentTileIndex(0);
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                    case TouchEvent.ACTION_MOVE: {
                        break;
                    }
                    default: {
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                }
                rePaintProgressBar();

                // The player is only updated when the touched half changes, so repeated moves in
                // the same half do not restart the animation. The left half calls setRun(false)
                // and the right half calls setRun(true).
                if (touchAreaLocalX < this.getWidth() / 2.0f) {
                    if (areaLeftRight == 2 || areaLeftRight == 0) {
                        rightArrow.setCurrentTileIndex(0);
                        leftArrow.setCurrentTileIndex(1);
                        areaLeftRight = 1;

                        player.setRun(false);
                        player.startAnimation();
                    }
                } else {
                    if (areaLeftRight == 1 || areaLeftRight == 0) {
                        rightArrow.setCurrentTileIndex(1);
                        leftArrow.setCurrentTileIndex(0);
                        areaLeftRight = 2;
                        player.setRun(true);
                        player.startAnimation();
                    }
                }
                // A move within margin (30) of any edge is handled like lifting the finger: the
                // run stops and both arrows go back to idle.
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE && (touchAreaLocalX > this.getWidth() - margin ||
                        touchAreaLocalX < margin
                        || touchAreaLocalY > this.getHeight() - margin ||
                        touchAreaLocalY < margin
                )
                ) {
                    isMoveOutSide = true;
                    areaLeftRight = 0;
                    player.cancelRun();
                    rightArrow.setCurrentTileIndex(0);
                    leftArrow.setCurrentTileIndex(0);
                }

                // The ground scan is posted to the main looper, so it runs on the main thread and
                // not in the touch callback. Writes to maxPassedPosX are guarded by the player's
                // lock.
                if (player.isSwimming && !player.dead) {
                    // Process player position
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playerPos = WorldPosition.create(player.getX(), player.getY());
                            int tmpGroundPosX = playerPos.getX();
                            int tmpGroundIndex = -1;
                            int tmpGroundPosY = 0;

                            // currentGroundIndex is never reset here, so each call resumes where
                            // the last scan stopped and each key is read once. The scan stops at
                            // the first key whose X is beyond the player, so keys are expected in
                            // ascending X order.
                            while(true) {
                                if(!(listGroundPosKeys.size() > currentGroundIndex && playerPos.getX() >= listGroundPosKeys.get(currentGroundIndex).getX())) break;
                                WorldPosition tmpWorldPosition = listGroundPosKeys.get(currentGroundIndex);
                                // Within one X column, keep the highest key whose Y is not above
                                // the player. Example: player at Y 50 with keys at Y 20 and 40
                                // keeps 40.
                                if(tmpWorldPosition.getX() == tmpGroundPosX){
                                    if(tmpWorldPosition.getY() <= playerPos.getY() && tmpWorldPosition.getY() >= tmpGroundPosY){
                                        tmpGroundIndex = currentGroundIndex;
                                        tmpGroundPosY = tmpWorldPosition.getY();
                                    }
                                }
                                else{
                                    // A key at a new, smaller X ends the current column: its best
                                    // key is stored first. The new key only starts the next column
                                    // if it is not above the player; otherwise the previous column
                                    // stays current.
                                    if(tmpWorldPosition.getX() < playerPos.getX()){
                                        synchronized (player) {
                                            if (tmpGroundIndex > -1) {
                                                WorldPosition bestGroundPos = listGroundPosKeys.get(tmpGroundIndex);
                                                mapGroundPosXToWorldPos.put(tmpGroundPosX, bestGroundPos);
                                                // maxPassedPosX only ever grows, so it records the
                                                // furthest ground column seen.
                                                if (tmpGroundPosX >= maxPassedPosX) {
                                                    maxPassedPosX = tmpGroundPosX;
                                                }
                                            }
                                            if (tmpWorldPosition.getY() <= playerPos.getY()) {
                                                tmpGroundIndex = currentGroundIndex;
                                                tmpGroundPosX = tmpWorldPosition.getX();
                                                WorldPosition bestGroundPos = listGroundPosKeys.get(tmpGroundIndex);
                                                mapGroundPosXToWorldPos.put(tmpGroundPosX, bestGroundPos);
                                                if (tmpGroundPosX >= maxPassedPosX) {
                                                    maxPassedPosX = tmpGroundPosX;
                                                }
                                                tmpGroundPosY = tmpWorldPosition.getY();
                                            }
                                        }
                                    }
                                }
                                currentGroundIndex++;
                            }
                            // Stores the last open column, which the loop leaves unsaved when it
                            // runs out of keys.
                            if(tmpGroundIndex >= 0){
                                WorldPosition bestGroundPos = listGroundPosKeys.get(tmpGroundIndex);
                                mapGroundPosXToWorldPos.put(tmpGroundPosX, bestGroundPos);
                                synchronized (player) {
                                    if (tmpGroundPosX >= maxPassedPosX) {
                                        maxPassedPosX = tmpGroundPosX;
                                    }
                                }
                            }
                        }
                    });
                }

                return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
            }
        };
        leftRightArea.setColor(Color.TRANSPARENT);
        Sprite dpad = new Sprite(leftRightArea.getWidth() / 2, leftRightArea.getHeight() / 2, resourcesManager.dpad, vbom);
        rightArrow = new TiledSprite(dpad.getWidth() - 35, dpad.getHeight() / 2, resourcesManager.dpad_button, vbom);
        rightArrow.setAlpha(0.4f);
        leftArrow = new TiledSprite(35, dpad.getHeight() / 2, resourcesManager.dpad_button, vbom);
        leftArrow.setFlippedHorizontal(true);
        leftArrow.setAlpha(0.4f);

        TiledSprite downArrow = new TiledSprite(dpad.getWidth() / 2, 20, resourcesManager.down_button_region, vbom);
        downArrow.setAlpha(0.4f);

        int extraX = 0;
        int extraY = 20;
        Rectangle crouchArea = new Rectangle(dpad.getWidth() / 2 + extraX, (dpad.getHeight() * 1f / 6) - extraY, 160, 100, vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
                // Any touch here cancels running and clears the left/right state. Returning true
                // consumes the event.
                super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                areaLeftRight = 0;
                player.cancelRun();
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN: {
                        downArrow.setCurrentTileIndex(1);
                        player.setSquatTileIndex();
                        // Only acts when canEnterPipe is set. pipeTypeDownArrowEnter chooses
                        // between entering and leaving the hidden map.
                        if (canEnterPipe) {
                            if (pipeTypeDownArrowEnter) {
                                // enter
                                sortLayers();
                                isExitHiddenMap = false;
                                isEnterHiddenMap = true;
                                // Adds the horizontal gap between the pipe ends. Example: enter at
                                // 1000 and exit at 3000 adds 2000.
                                currentWidthMap += Math.abs(pipeExitX - pipeEnterX);
                                player.animateEnterPipe(pipeEnterX, maxXBounds, GameScene.this, maxXBounds2);
                                if (isWaterBonus) {
                                    player.isSwimming = true;
                                }
                            } else {
                                // exit
                                currentWidthMap = finishX;
                                isExitHiddenMap = true;
                                isEnterHiddenMap = false;
                                player.animateExitPipe(pipeEndX, pipeEndY, maxXBounds, GameScene.this);
                                if (isWaterBonus) {
                                    player.isSwimming = false;
                                }
                            }
                        }
                        break;
                    }
                    case TouchEvent.ACTION_UP: {
                        downArrow.setCurrentTileIndex(0);
                        // Returns to the idle tile only when the player stands on something and is
                        // not in a pipe.
                        if (!player.isInPipe2 && player.footContacts > 0)
                            player.setIdleTileIndex();
                        break;
                    }

                }
                return true;
            }
        };
        crouchArea.setColor(Color.TRANSPARENT);
        // Jump and attack arrows
        actionControls = new Rectangle(1020, 110, 430, 250, vbom) {
            boolean touched = false;
            boolean canShot = true;
            boolean isMoveOutside = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {

                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN: {
                        isMoveOutside = false;
                        break;
                    }
                    // ACTION_UP has no break and falls through into ACTION_OUTSIDE, so lifting the
                    // finger and leaving the area run the same reset.
                    case TouchEvent.ACTION_UP: {
                        isMoveOutside = true;
                        canShot = true;
                    }
                    case TouchEvent.ACTION_OUTSIDE: {
                        isMoveOutside = true;
                        canShot = true;
                        areaActionControls = 0;
                        jumpArrow.setCurrentTileIndex(0);
                        // Shot button tiles: 0 and 1 are idle and pressed while bombs are free or
                        // playerState is 2, and 2 and 3 when no free bombs remain. A negative
                        // freeBomb leaves the tile unchanged.
                        if (player.playerState != 2) {
                            if (freeBomb > 0) {
                                shotArrow.setCurrentTileIndex(0);
                            } else if (freeBomb == 0) {
                                shotArrow.setCurrentTileIndex(2);
                            }
                        } else {
                            shotArrow.setCurrentTileIndex(0);
                        }
                        // clearUpdateHandlers drops every handler on this rectangle, including the
                        // repeating 0.02 s addJump handler and any pending run timers. If no new
                        // press arrives within 3.5 s, setRunSlow is called once.
                        clearUpdateHandlers();
                        touched = false;
                        registerUpdateHandler(new TimerHandler(3.5f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                if (!touched) {
                                    player.setRunSlow();
                                    touched = true;
                                }
                            }
                        }));
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                    case TouchEvent.ACTION_MOVE: {
                        break;
                    }
                    default: {
                        return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                    }
                }
                if (touchAreaLocalX < this.getWidth() / 2.0f) {

                    if (areaActionControls == 2 || areaActionControls == 0) {
                        jumpArrow.setCurrentTileIndex(0);
                        if (player.playerState != 2) {
                            if (freeBomb > 0) {
                                shotArrow.setCurrentTileIndex(1);
                            } else if (freeBomb == 0) {
                                shotArrow.setCurrentTileIndex(3);
                            }
                        } else {
                            shotArrow.setCurrentTileIndex(1);
                        }
                        clearUpdateHandlers();
                        areaActionControls = 1;
                        touched = true;
                        // Holding the shoot half for 0.7 s switches to fast running unless the
                        // player is swimming. Release clears the timer first.
                        registerUpdateHandler(new TimerHandler(0.7f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                if (touched) {
                                    if(!player.isSwimming) player.setRunFast();
                                }
                            }
                        }));

                        // canShot allows one shot per press. It is set again only on release,
                        // outside or an edge move.
                        if (canShot) {
                            // In playerState 2 shooting is free. Otherwise coin shooting must be
                            // enabled, with a free bomb left or coinsCollected at least bulletPrice.
                            if ((player.playerState == 2 || (shootByCoinEnabled && (freeBomb > 0 || coinsCollected >= bulletPrice)))) {
                                canShot = false;
                                // shot bomb
                                if (player.playerState != 2) {
                                    if (freeBomb == 1) {
                                        bulletPriceAmount.setPosition(shotArrow.getWidth() * 2.25f / 3.3f, player.getHeight() * 4.1f / 11);
                                        bulletPriceAmount.setText("-" + bulletPrice);
                                        playGamesPrefUtil.edit().putInt("bombBonus", 0).apply();
                                    }
                                    // Free bombs are spent before coins, and the remaining count
                                    // is persisted under "bombBonus".
                                    if (freeBomb > 0) {
                                        freeBomb--;
                                        if (freeBomb == 0) {
                                            bulletPriceAmount.setText("-" + bulletPrice);
                                        } else {
                                            bulletPriceAmount.setText(String.valueOf(freeBomb));
                                        }
                                        playGamesPrefUtil.edit().putInt("bombBonus", freeBomb).apply();
                                    } else {
                                        bulletPriceAmount.setPosition(shotArrow.getWidth() * 2.25f / 3.3f, player.getHeight() * 4.1f / 11);
                                        bulletPriceAmount.setText("-" + bulletPrice);
                                        // Paid shots lower coinsCollected, add the price to
                                        // coinShoot and count in bulletCount.
                                        coinsCollected -= bulletPrice;
                                        coinShoot += bulletPrice;
                                        bulletCount++;
                                        addToCoin();
                                    }
                                }
                                // fire the first inactive bullet
                                for (int i = 0; i < activeBullets.size(); ++i) {
                                    Body bulletBody = activeBullets.get(i).body;
                                    if (!bulletBody.isActive()) {
                                        player.startShotAnimation();
                                        if (resourcesManager.shot_sound != null) {
                                            resourcesManager.shot_sound.play();
                                        }
                                        activeBullets.get(i).setVisible(true);
                                        bulletBody.setActive(true);
                                        activeBullets.get(i).setScale(0.8f);
                                        activeBullets.get(i).setFlippedHorizontal(false);

                                        // The same 25 is both the spawn offset ahead of the player
                                        // in pixels and the horizontal speed. Its sign follows the
                                        // facing.
                                        float velX = 25;
                                        if (player.isFlippedHorizontal()) {
                                            velX = -25;
                                            activeBullets.get(i).setFlippedHorizontal(true);
                                        }
                                        // Body positions are in metres at 32 pixels each. Example:
                                        // player at X 640 facing right spawns the bullet at (640 +
                                        // 25) / 32 = 20.78.
                                        bulletBody.setTransform((player.getX() + velX) / 32.0f,
                                                player.getY() / 32.0f, 0);
                                        activeBullets.get(i).setCanUpdate();
                                        activeBullets.get(i).initVelocity = velX;
                                        activeBullets.get(i).stopAnimation();
                                        activeBullets.get(i).setCurrentTileIndex(0);

                                        bulletBody.setLinearVelocity(velX, 0);
                                        activeBullets.get(i).startRotation(velX);
                                        break;
                                    }
                                }
                            } else if (shootByCoinEnabled) {
                                resourcesManager.activity.showToastID(R.string.msg_not_enough_coin);
                            }
                        }
                    }
                } else {
                    // Jump
                    if (areaActionControls == 1 || areaActionControls == 0) {
                        // Jump presses are ignored while the player is resizing.
                        if (player != null && !player.resizing) {
                            jumpArrow.setCurrentTileIndex(1);
                            if (player.playerState != 2) {
                                if (freeBomb > 0) {
                                    shotArrow.setCurrentTileIndex(0);
                                } else if (freeBomb == 0) {
                                    shotArrow.setCurrentTileIndex(2);
                                }
                            } else {
                                shotArrow.setCurrentTileIndex(0);
                            }
                            areaActionControls = 2;
                            touched = false;
                            registerUpdateHandler(new TimerHandler(3.5f, new ITimerCallback() {
                                @Override
                                public void onTimePassed(TimerHandler pTimerHandler) {
                                    if (!touched) {
                                        player.setRunSlow();
                                        touched = true;
                                    }
                                }
                            }));
                            // Runs addJump every 0.02 s until clearUpdateHandlers is called on
                            // release, on an edge move or on a press of the shoot half. This
                            // branch does not clear first, so earlier timers stay registered.
                            registerUpdateHandler(new TimerHandler(0.02f, true, new ITimerCallback() {
                                @Override
                                public void onTimePassed(TimerHandler pTimerHandler) {
                                    player.addJump();
                                }
                            }));
                            player.jump(1);

                        }
                    }
                }
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE && (touchAreaLocalX > this.getWidth() - margin ||
                        touchAreaLocalX < margin
                        || touchAreaLocalY > this.getHeight() - margin ||
                        touchAreaLocalY < margin
                )
                ) {
                    isMoveOutside = true;
                    canShot = true;
                    areaActionControls = 0;
                    jumpArrow.setCurrentTileIndex(0);
                    if (player.playerState != 2) {
                        if (freeBomb > 0) {
                            shotArrow.setCurrentTileIndex(0);
                        } else if (freeBomb == 0) {
                            shotArrow.setCurrentTileIndex(2);
                        }
                    } else {
                        shotArrow.setCurrentTileIndex(0);
                    }
                    clearUpdateHandlers();
                    touched = false;
                    registerUpdateHandler(new TimerHandler(3.5f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler pTimerHandler) {
                            if (!touched) {
                                player.setRunSlow();
                                touched = true;
                            }
                        }
                    }));
                }
                return super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
            }
        };
        // Moves the action area 50 up and 20 to the right of its starting position before it is
        // rotated.
        actionControls.setY(actionControls.getY() + 50);
        actionControls.setX(actionControls.getX() + 20);
        actionControls.setColor(Color.TRANSPARENT);

        jumpArrow = new TiledSprite(actionControls.getWidth()  * 3 / 4, actionControls.getHeight() / 2, resourcesManager.jump_arrow_button_region, vbom);
        jumpArrow.setAlpha(0.4f);
        // The whole action area is rotated by -45 degrees, and the jump arrow is turned back so it
        // stays upright. Local touch X follows the rotated frame, so the shoot/jump split runs
        // diagonally on screen.
        actionControls.setRotation(-45);
        jumpArrow.setRotation(-actionControls.getRotation());
        gameStatusSceneNoBanner();

        gameHUD.registerTouchArea(crouchArea);
        gameHUD.registerTouchArea(leftRightArea);
        gameHUD.registerTouchArea(actionControls);

        dpad.attachChild(leftArrow);
        dpad.attachChild(rightArrow);
        dpad.attachChild(downArrow);

        dpad.setAlpha(0.4f);

        leftRightArea.attachChild(dpad);
        actionControls.attachChild(jumpArrow);

        gameHUD.attachChild(actionControls);
        gameHUD.attachChild(leftRightArea);
        gameHUD.attachChild(crouchArea);

        camera.setHUD(gameHUD);
    }

    /**
     * Rebuilds the shoot button from scratch each call. The old sprite is detached and disposed
     * first, so only one is ever attached.
     */
    private void updateShootButton() {
        if (shotArrow != null) {
            actionControls.detachChild(shotArrow);
            shotArrow.dispose();
        }
        // playerState 2 shows the plain shot button. Otherwise the coin button is used when
        // shooting by coin is on, and the A button when it is not.
        if (player.playerState == 2) {
            shotArrow = new TiledSprite(actionControls.getWidth() / 4f, actionControls.getHeight() / 2f,
                    resourcesManager.shot_button_region, vbom);
            shotArrow.setAlpha(0.4f);
            // Counter-rotates against actionControls so the button appears upright.
            shotArrow.setRotation(-actionControls.getRotation());
        } else {
            if (shootByCoinEnabled) {
                shotArrow = new TiledSprite(actionControls.getWidth() / 4f, actionControls.getHeight() / 2f,
                        resourcesManager.shot_by_coin_button_region, vbom);
                // Tile 0 with the free-bomb count when free bombs apply. Otherwise tile 2 with the
                // price shown as "-price".
                if (shootByFreeBombEnabled) {
                    shotArrow.setCurrentTileIndex(0);
                    bulletPriceAmount = new Text(shotArrow.getWidth() * 2.25f / 3.1f,
                            player.getHeight() * 5f / 4.7f,
                            resourcesManager.fontSmallInGame, "  " + freeBomb + "  ", vbom);
                } else {
                    shotArrow.setCurrentTileIndex(2);
                    bulletPriceAmount = new Text(shotArrow.getWidth() * 2.25f / 3.3f,
                            player.getHeight() * 4.1f / 11f,
                            resourcesManager.fontSmallInGame, "-" + bulletPrice, vbom);
                }
                shotArrow.setAlpha(0.4f);
                shotArrow.setRotation(-actionControls.getRotation());
                shotArrow.attachChild(bulletPriceAmount);
            } else {
                shotArrow = new TiledSprite(actionControls.getWidth() / 4f, actionControls.getHeight() / 2f,
                        resourcesManager.a_button_region, vbom);
                shotArrow.setAlpha(0.4f);
                shotArrow.setRotation(-actionControls.getRotation());
            }
        }
        actionControls.attachChild(shotArrow);
    }

    /**
     * Only a positive amount is added and saved under "bombBonus". Zero or negative still switches
     * the button to tile 0 and refreshes the label. shotArrow must already exist, so
     * updateShootButton has to run first.
     */
    public void updateFreeBomb(int freeBomb) {
        if (freeBomb > 0) {
            this.freeBomb += freeBomb;
            playGamesPrefUtil.edit().putInt("bombBonus", this.freeBomb).apply();
        }

        shotArrow.setCurrentTileIndex(0);
        if (bulletPriceAmount != null) {
            bulletPriceAmount.setText(String.valueOf(this.freeBomb));
            // Same spot as the free-bomb label built in updateShootButton, so switching modes does
            // not move it.
            bulletPriceAmount.setPosition(shotArrow.getWidth() * 2.25f / 3.1f,
                    player.getHeight() * 5f / 4.7f);
        }
    }

    /**
     * Builds the widgets with fixed coordinates and no scaling, and attaches them to gameHUD. It
     * does not set gameBarType.
     */
    public void originStatusBar(){
        pauseButton = new ButtonSprite(80, 650,resourcesManager.pause_button_region, vbom)
        {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY)
            {
                // The sound plays on touch down and the pause happens on touch up, so one tap
                // gives immediate feedback and a single action.
                if(pSceneTouchEvent.isActionUp()) {
                    // Moves the HUD off screen rather than detaching it, so the widgets are hidden
                    // while the pause scene is shown.
                    gameHUD.setY(-1000);
                    if (resourcesManager.isBossFight) {
                        // Any failure pausing the boss music is ignored so the game still pauses.
                        try {
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored) {
                        }
                    }
                    resourcesManager.loadPauseGraphics();
                    pauseScene();
                    if (music != null ) {
                        music.pause();
                    }
                }
                else if(pSceneTouchEvent.isActionDown()){
                    if(resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        pauseButton.setScale(0.9f);

        storeButton = new ButtonSprite(1120, 650, resourcesManager.store_in_game_button_region, vbom)
        {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY)
            {
                if(pSceneTouchEvent.isActionUp()) {

                    camera.getHUD().setY(-5000);
                    if(resourcesManager.isBossFight){
                        try{
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored){}
                    }
                    // Stops the pulse loop and fixes the button at the scale the loop ends on.
                    clearEntityModifiers();
                    setScale(0.9f);

                    // Once set, later builds skip registering the pulse animation on the store
                    // button.
                    levelPrefUtil.edit().putBoolean("storeClicked", true).apply();
                    // Saves the current coin count before the store opens.
                    playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
                    if (music != null) {
                        music.pause();
                    }
                    resourcesManager.loadStoreGraphics();

                    // Integer division groups levels in twenties: levels 1 to 20 give 0, level 21
                    // gives 1, level 45 gives 2.
                    StoreScene childScene = new StoreScene(camera, resourcesManager, vbom, GameScene.this, engine, true, (currentLevel-1)/20, music,false,  true);
                    childScene.setStoreSceneListener(new StoreScene.IStoreSceneListener() {
                        @Override
                        public void onStoreSceneClosed() {
                            resourcesManager.activity.hideBanner();
                        }
                    });
                    // AndEngine modal flags: the game keeps drawing behind the store, but its
                    // updates and touches stop until the child scene is cleared.
                    setChildScene(childScene, false, true, true);
                }
                else if(pSceneTouchEvent.isActionDown()){
                    if(resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        storeButton.setScale(0.9f);
        // The pulse scales from 0.9 to 1 and back, one second each way, forever, until the first
        // store click.
        if(!levelPrefUtil.getBoolean("storeClicked", false)) {
            storeButton.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1, 0.9f, 1), new ScaleModifier(1, 1, 0.9f))));
        }

        // AndEngine sizes a Text's vertex buffer from its initial string, so the longer
        // placeholder reserves room for the later score updates. setText then shows the real
        // label.
        scoreText = new Text(150, 605, resourcesManager.fontRegularInGame, "Score:\n0123456789", new TextOptions(HorizontalAlign.LEFT), vbom);
        // Anchor (0, 0) makes the given position the bottom-left corner, so each next text starts
        // at the previous X plus a fixed gap.
        scoreText.setAnchorCenter(0, 0);
        scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n0");

        timeText = new Text(scoreText.getX() + 160, 605, resourcesManager.fontRegularInGame, resourcesManager.activity.getString(R.string.time) + "\n" + time, new TextOptions(HorizontalAlign.LEFT), vbom);
        timeText.setAnchorCenter(0, 0);

        // The run of X characters only reserves capacity for long coin strings and is replaced at
        // once by setText.
        coinText = new Text(timeText.getX()+150, 605, resourcesManager.fontRegularInGame, "Coins:\nXXXXXXXXXXXXXXXXXXXX" + coinsCollected, new TextOptions(HorizontalAlign.LEFT), vbom);
        coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
        coinText.setAnchorCenter(0, 0);

        progress_bar_container = new TiledSprite(coinText.getX()+380, 650, resourcesManager.progress_bar_container_region, vbom);
        progress_bar_container.setAlpha(1);

        // The bar and the head are children of the container, so their positions are relative to
        // it. Half its height centres them vertically.
        progress_bar = new TiledSprite(0, progress_bar_container.getHeight() / 2, resourcesManager.progress_bar_region, vbom);
        progress_bar.setAlpha(1);
        // Starts empty. With the anchor at the left edge, increasing scaleX grows the bar to the
        // right from X = 4.
        progress_bar.setScaleX(0);
        progress_bar.setPosition(4, progress_bar.getY());
        progress_bar.setAnchorCenter(0, 0.49f);

        bino1_head = new TiledSprite(0, progress_bar_container.getHeight() / 2, resourcesManager.player_head_region, vbom);
        bino1_head.setWidth(50);
        bino1_head.setHeight(50);
        bino1_head.setAlpha(1);

        // Starting X of the head inside the container, kept for later moves of the head along the
        // bar.
        originalPositionXHead = bino1_head.getX();

        progress_bar_container.attachChild(progress_bar);
        progress_bar_container.attachChild(bino1_head);

        // Binds later move and up events to the area touched on down, so a finger that slides off
        // a button still delivers its up event to it.
        gameHUD.setTouchAreaBindingOnActionDownEnabled(true);
        gameHUD.registerTouchArea(pauseButton);
        gameHUD.registerTouchArea(storeButton);

        gameHUD.attachChild(storeButton);
        gameHUD.attachChild(pauseButton);
        gameHUD.attachChild(progress_bar_container);

        gameHUD.attachChild(scoreText);
        gameHUD.attachChild(coinText);
        gameHUD.attachChild(timeText);
    }

    /**
     * Compact layout used while a banner is shown: smaller scales, both buttons on the left, and
     * the texts laid out from measured widths.
     */
    public void gameStatusSceneForBanner(){
        gameBarType = GAME_BAR_FOR_BANNER;
        textScale = 0.75f;
        buttonScale = 0.8f;

        pauseButton = new ButtonSprite(60, 650, resourcesManager.pause_button_region, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    gameHUD.setY(-1000);
                    if (resourcesManager.isBossFight) {
                        try {
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored) {
                        }
                    }
                    resourcesManager.loadPauseGraphics();
                    pauseScene();
                    if (music != null) {
                        music.pause();
                    }
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        pauseButton.setScale(buttonScale);
        // Places the store button below the pause button using unscaled height. For example, a
        // height of 100 gives 650 - 50 - 50 = 550.
        int y = (int) (pauseButton.getY() - pauseButton.getHeight() / 2 - 50);
        storeButton = new ButtonSprite(60, y, resourcesManager.store_in_game_button_region, vbom) {
            @Override
            public synchronized boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    camera.getHUD().setY(-5000);
                    if (resourcesManager.isBossFight) {
                        try {
                            resourcesManager.bossFightSound.pause();
                        } catch (Exception ignored) {
                        }
                    }
                    clearEntityModifiers();
                    setScale(0.9f);

                    levelPrefUtil.edit().putBoolean("storeClicked", true).apply();

                    playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
                    if (music != null) {
                        music.pause();
                    }
                    resourcesManager.loadStoreGraphics();
                    StoreScene childScene = new StoreScene(camera, resourcesManager, vbom, GameScene.this, engine, true,  (currentLevel-1)/20, music,false, true);
                    childScene.setStoreSceneListener(new StoreScene.IStoreSceneListener() {
                        @Override
                        public void onStoreSceneClosed() {
                            resourcesManager.activity.hideBanner();
                        }
                    });
                    setChildScene(childScene, false, true, true);


                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        storeButton.setScale(buttonScale);
        try {
            // X is the pause button's right side at textScale plus a net 10 px gap. The Y offset
            // puts the text baseline 15 px above the pause button's bottom edge.
            scoreText = new Text((int) (pauseButton.getX() + pauseButton.getWidth() * textScale + 30 - 20), (int) (pauseButton.getY() - pauseButton.getHeight() / 2 + 15), resourcesManager.fontRegularInGame, "Score\n012345" + score, new TextOptions(HorizontalAlign.LEFT), vbom);
            scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n0");
            scoreText.setAnchorCenter(0, 0);
            scoreText.setScale(textScale);
            gameHUD.attachChild(scoreText);

            // Each text's X comes from the previous text's width times textScale plus 30, so a
            // longer localized label shifts everything after it.
            coinText = new Text((int) (scoreText.getX() + scoreText.getWidth() * textScale + 30), (int) (pauseButton.getY() - pauseButton.getHeight() / 2 + 15), resourcesManager.fontRegularInGame, "Coins\n01234" + coinsCollected, new TextOptions(HorizontalAlign.LEFT), vbom);
            coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
            coinText.setAnchorCenter(0, 0);
            coinText.setScale(textScale);
            gameHUD.attachChild(coinText);

            timeText = new Text((int) (coinText.getX() + coinText.getWidth() * textScale + 30), (int) (pauseButton.getY() - pauseButton.getHeight() / 2 + 15), resourcesManager.fontRegularInGame, resourcesManager.activity.getString(R.string.time) + "\n" + time, new TextOptions(HorizontalAlign.LEFT), vbom);
            timeText.setAnchorCenter(0, 0);
            timeText.setScale(textScale);
            gameHUD.attachChild(timeText);

        } catch (Exception exception) {
            // Any failure while building the texts is logged and the rest of the bar is still
            // built.
            Log.e("SBG.GameScene", "Error: " + exception.toString());
        }

        int y_pb = (int) (scoreText.getY() - 30);
        // The container keeps its default centre anchor and is scaled to 0.7, so adding half its
        // scaled width puts its left edge 10 px right of scoreText. For a 300 px wide region this
        // is scoreText X + 105 + 10.
        int x_pb = (int) (scoreText.getX() + (resourcesManager.progress_bar_container_region.getWidth()*0.7f / 2) + 10);
        progress_bar_container = new TiledSprite(x_pb, y_pb, resourcesManager.progress_bar_container_region, vbom);
        progress_bar_container.setAlpha(1);
        progress_bar_container.setScale(0.7f);

        progress_bar = new TiledSprite(0, progress_bar_container.getHeight() / 2, resourcesManager.progress_bar_region, vbom);
        progress_bar.setAlpha(1);
        // Unlike the other layouts, the bar starts at scaleX 0.7 here, not 0.
        progress_bar.setScaleX(0.7f);
        progress_bar.setPosition(4, progress_bar.getY());
        progress_bar.setAnchorCenter(0, 0.49f);


        bino1_head = new TiledSprite(0, progress_bar_container.getHeight() / 2, resourcesManager.player_head_region, vbom);
        bino1_head.setWidth(50);
        bino1_head.setHeight(50);
        bino1_head.setAlpha(1);

        originalPositionXHead = bino1_head.getX();


        progress_bar_container.attachChild(progress_bar);
        progress_bar_container.attachChild(bino1_head);

        gameHUD.registerTouchArea(storeButton);
        gameHUD.registerTouchArea(pauseButton);
        gameHUD.attachChild(progress_bar_container);

        gameHUD.attachChild(storeButton);
        gameHUD.attachChild(pauseButton);


    }

    /**
     * Full layout used without a banner. It matches originStatusBar except for the text scale, the
     * button scale and gameBarType = 1.
     */
    public void gameStatusSceneNoBanner(){
        gameBarType = GAME_BAR_NO_BANNER;
        textScale = 0.9f;
        buttonScale = 0.9f;
        Log.d("SBG.GameScene", "gameStatusSceneNoBanner 01");
        try {
            pauseButton = new ButtonSprite(80, 650, resourcesManager.pause_button_region, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                             final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {
                        gameHUD.setY(-1000);
                        if (resourcesManager.isBossFight) {
                            try {
                                resourcesManager.bossFightSound.pause();
                            } catch (Exception ignored) {
                            }
                        }
                        resourcesManager.loadPauseGraphics();
                        pauseScene();
                        if (music != null) {
                            music.pause();
                        }
                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            pauseButton.setScale(buttonScale);

            storeButton = new ButtonSprite(1120, 650, resourcesManager.store_in_game_button_region, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                             final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {

                        camera.getHUD().setY(-5000);
                        if (resourcesManager.isBossFight) {
                            try {
                                resourcesManager.bossFightSound.pause();
                            } catch (Exception ignored) {
                            }
                        }
                        clearEntityModifiers();
                        setScale(0.9f);

                        levelPrefUtil.edit().putBoolean("storeClicked", true).apply();
                        playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
                        if (music != null) {
                            music.pause();
                        }
                        resourcesManager.loadStoreGraphics();

                        StoreScene childScene = new StoreScene(camera, resourcesManager, vbom, GameScene.this, engine, true, (currentLevel-1)/20, music,false,  true);
                        childScene.setStoreSceneListener(new StoreScene.IStoreSceneListener() {
                            @Override
                            public void onStoreSceneClosed() {
                                resourcesManager.activity.hideBanner();
                            }
                        });
                        setChildScene(childScene, false, true, true);

                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            storeButton.setScale(buttonScale);
            if(!levelPrefUtil.getBoolean("storeClicked", false)) {
                storeButton.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1, 0.9f, 1), new ScaleModifier(1, 1, 0.9f))));
            }

            scoreText = new Text(150, 605, resourcesManager.fontRegularInGame, "Score:\n0123456789", new TextOptions(HorizontalAlign.LEFT), vbom);
            scoreText.setAnchorCenter(0, 0);
            scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n0");
            scoreText.setScale(textScale);
            gameHUD.attachChild(scoreText);

            timeText = new Text(scoreText.getX() + 160, 605, resourcesManager.fontRegularInGame, resourcesManager.activity.getString(R.string.time) + "\n" + time, new TextOptions(HorizontalAlign.LEFT), vbom);
            timeText.setAnchorCenter(0, 0);
            timeText.setScale(textScale);
            gameHUD.attachChild(timeText);

            coinText = new Text(timeText.getX()+150, 605, resourcesManager.fontRegularInGame, "Coins:\nXXXXXXXXXXXXXXXXXXXX" + coinsCollected, new TextOptions(HorizontalAlign.LEFT), vbom);
            coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
            coinText.setAnchorCenter(0, 0);
            coinText.setScale(textScale);
            gameHUD.attachChild(coinText);

            progress_bar_container = new TiledSprite(coinText.getX()+380, 650, resourcesManager.progress_bar_container_region, vbom);
            progress_bar_container.setAlpha(1);

            progress_bar = new TiledSprite(0, progress_bar_container.getHeight() / 2, resourcesManager.progress_bar_region, vbom);
            progress_bar.setAlpha(1);
            progress_bar.setScaleX(0);
            progress_bar.setPosition(4, progress_bar.getY());
            progress_bar.setAnchorCenter(0, 0.49f);

            bino1_head = new TiledSprite(0, progress_bar_container.getHeight() / 2, resourcesManager.player_head_region, vbom);
            bino1_head.setWidth(50);
            bino1_head.setHeight(50);
            bino1_head.setAlpha(1);

            originalPositionXHead = bino1_head.getX();

            progress_bar_container.attachChild(progress_bar);
            progress_bar_container.attachChild(bino1_head);

            gameHUD.registerTouchArea(storeButton);
            gameHUD.registerTouchArea(pauseButton);
            gameHUD.attachChild(progress_bar_container);

            gameHUD.attachChild(storeButton);
            gameHUD.attachChild(pauseButton);

        } catch (Exception exception){
            Log.e("SBG.GameScene", "Error No Banner" + exception.getMessage());
        }


    }

    /**
     * Unregisters and detaches whatever widgets the fields point to now, so it must run before a
     * layout builder replaces them. Calling it before any layout has been built throws, because
     * the fields are still null.
     */
    public synchronized void detachGameUI() {

        // Touch areas are removed first so detached buttons stop receiving input; detaching alone
        // leaves them registered on the HUD.
        gameHUD.unregisterTouchArea(storeButton);
        gameHUD.unregisterTouchArea(pauseButton);

        progress_bar_container.detachChild(progress_bar);
        progress_bar_container.detachChild(bino1_head);

        gameHUD.detachChild(timeText);
        gameHUD.detachChild(scoreText);
        gameHUD.detachChild(coinText);
        gameHUD.detachChild(progress_bar_container);
        gameHUD.detachChild(storeButton);
        gameHUD.detachChild(pauseButton);

    }

    public synchronized void redrawGameStatus(int bannerHeight) {
        // rebuild the status bar only when the banner state changed
        if(isShowBannerAd(currentMapLevel, 8)){
            // gameBarType is what the last builder set, so repeated calls with the same banner
            // state leave the existing widgets in place.
            if(gameBarType != GAME_BAR_FOR_BANNER) {
                // Detach must come before the rebuild: the builders overwrite the fields, and
                // without this the old widgets would stay on the HUD with no reference left to
                // remove them.
                detachGameUI();
                gameStatusSceneForBanner();
            }
        }
        else {
            if(gameBarType != GAME_BAR_NO_BANNER) {
                detachGameUI();
                gameStatusSceneNoBanner();
            }
        }
    }

    public boolean isShowBannerAd(int level, int scene){
        int allowPlatformShowBanner = 0;
        Log.d("SBG.GameScene", "RC_ADS_BANNER_SHOW : "+RemoteConfigManager.mapLevelToPlatformGravity.toString());
        if(RemoteConfigManager.mapLevelToPlatformGravity.keySet() != null
                && RemoteConfigManager.mapLevelToPlatformGravity.keySet().contains(level)){
            String binaryGravity = RemoteConfigManager.mapLevelToPlatformGravity.get(level);
            Log.e("SBG.GameScene", "setVisibilityBannerGameScene level & stringGravity: "+level+" & "+binaryGravity);
            // The remote config value is read as an octal number. Example: "17" gives 15. Digits 8
            // or 9, or a null value, throw NumberFormatException.
            allowPlatformShowBanner = Integer.parseInt(binaryGravity, 8);
        }
        allowPlatformShowBanner = getAdPlatformShowBanner(scene, allowPlatformShowBanner);
        Log.d("SBG.GameScene", "setVisibleBanner allowPlatform: "+allowPlatformShowBanner);
        boolean isVisible = false;
        // A banner shows only for non-premium users whose adjusted platform value is above zero.
        if (!resourcesManager.activity.mIsPremium && allowPlatformShowBanner > 0){
            isVisible = true;
        }
        return isVisible;
    }

    /**
     * Picks the lowest set bit of numberAd among bits 0 to 5 and returns the matching 3-bit field
     * of platformShowBanner. For example, numberAd 4 (bit 2) returns (platformShowBanner >> 6) &
     * 7. If none of bits 0 to 5 is set, such as 0 or 64, it returns 0.
     */
    public int getAdPlatformShowBanner(int numberAd, int platformShowBanner) {
        int i = 0;
        for (i = 0; ((numberAd >> i) & 1) == 0 && i <= 5; i++) {
        }
        if (i <= 5) {
            return ((platformShowBanner >> (3 * i)) & 0x07);
        } else {
            return 0;
        }

    }

    public void setShowHideBanner() {
        // Banner visibility follows isShowBannerAd for the current map level.
        if (isShowBannerAd(currentMapLevel, 2)) {
            resourcesManager.activity.showBanner();
        } else {
            resourcesManager.activity.hideBanner();
        }
    }

    private void rePaintProgressBar() {
        // Progress is measured from the spawn point. Inside a hidden map it is offset from the
        // pipe entry, and after leaving one it uses the raw X.
        float pos_x = player.getX() - spawnPlayerX;
        if (isEnterHiddenMap) {
            pos_x = player.getX() - (pipeEnterX - enterPositionXPlayer);
        }
        if (isExitHiddenMap) pos_x = player.getX();
        // Values outside 0 to currentWidthMap leave the bar and percentLevelComplete unchanged.
        if (pos_x < 0 || pos_x > currentWidthMap) {
            return;
        }
        percentLevelComplete = pos_x / currentWidthMap;

        float scaleX, headX;
        // For example, width 6400 and pos_x 1600 give 25%, so the bar scales to 0.25 and the head
        // moves a quarter of the bar width.
        scaleX = (pos_x * progress_bar.getWidth()) / currentWidthMap;
        if (isEnterHiddenMap) {

            scaleX = scaleProgressEnter + scaleX / progress_bar.getWidth();
            headX = positionPlayerEnter + originalPositionXHead + ((pos_x * progress_bar.getWidth()) / currentWidthMap);
        } else {

            scaleX = scaleX / progress_bar.getWidth();
            // The scale and head position stored outside a hidden map are the base that hidden-map
            // progress adds to.
            scaleProgressEnter = scaleX;
            headX = originalPositionXHead + ((pos_x * progress_bar.getWidth()) / currentWidthMap);
            positionPlayerEnter = headX;
        }
        bino1_head.setPosition(headX, bino1_head.getY());
        progress_bar.setScaleX(scaleX);

    }

    private void updateTime() {
        // Ticks every 0.5 s and removes 1 per tick, so the starting 400 lasts 200 s of unpaused
        // play. Nothing counts while pauseTime is true.
        registerUpdateHandler(new TimerHandler(0.5f, true, new ITimerCallback() {
            boolean animationStarted = false;

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                if (!pauseTime) {
                    if (time > 0) {
                        // At 50 or less (25 s left) the timer pulse, the hurry-up text and the
                        // sound start. animationStarted keeps them to once per handler.
                        if (time <= 50 && !animationStarted) {
                            // Each half of the pulse takes 0.9 s, between textScale and 1.1, for a
                            // 1.8 s loop that repeats forever.
                            LoopEntityModifier modifierLoop = new LoopEntityModifier(new SequenceEntityModifier(
                                    new ScaleModifier(0.9f, textScale, 1.1f),
                                    new ScaleModifier(0.9f, 1.1f, textScale)));
                            timeText.registerEntityModifier(modifierLoop);
                            animationStarted = true;
                            final Text hurryUp = new Text(600, 450, resourcesManager.fontRegularInGame,
                                    resourcesManager.activity.getString(R.string.hurry_up), vbom);
                            gameHUD.attachChild(hurryUp);
                            if (resourcesManager.runningtime_sound != null) {
                                resourcesManager.runningtime_sound.play();
                            }
                            // The hurry-up text stays fully visible for 2 s, then fades to 0 over
                            // 5 s.
                            registerEntityModifier(new DelayModifier(2, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(
                                        IModifier<IEntity> pModifier,
                                        IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(
                                        IModifier<IEntity> pModifier,
                                        IEntity pItem) {
                                    hurryUp.registerEntityModifier(new AlphaModifier(5, 1, 0));
                                }
                            }));
                        }
                        timeText.setText(resourcesManager.activity.getString(R.string.time) + "\n" + time);
                    } else {
                        // At zero or below, the tick calls playerDie instead of updating the text.
                        playerDie(true, true);
                    }
                    time--;
                }
            }
        }));
    }

    public void addToScore(int i) {
        score += i;
        scoreText.setText(resourcesManager.activity.getString(R.string.score) + "\n" + score);
        // Grows the text from textScale to 1 over 0.5 s, then snaps it back to textScale when
        // done.
        final ScaleModifier modifier = new ScaleModifier(.5f, textScale, 1, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(
                    IModifier<IEntity> pModifier,
                    IEntity pItem) {

            }

            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier,
                    IEntity pItem) {
                scoreText.setScale(textScale);
            }
        });
        scoreText.registerEntityModifier(modifier);
    }

    /**
     * Only redraws the label. The count itself is changed through currentCoinChange.
     */
    public void addToCoin() {
        coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
        final ScaleModifier modifier = new ScaleModifier(.5f, textScale, 1, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(
                    IModifier<IEntity> pModifier,
                    IEntity pItem) {

            }

            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier,
                    IEntity pItem) {
                coinText.setScale(textScale);
            }
        });
        coinText.registerEntityModifier(modifier);
    }

    //Update the coin.
    public void currentCoinChange(int coins, String achievementId, String eventId) {
        int coindifferent = playGamesPrefUtil.getInt("coinsCollectedGP", 0) - coinsCollected;
        coindifferent = Math.abs(coindifferent);
        // The saved value is the running total after this change. A negative amount lowers it.
        coinsCollected += coins;
        playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
    }

    public void addToCoinNoAnimation() {
        coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
    }

    public void changeLifes() {

    }

    public void makeTransition() {
        transitionRectangle.setAlpha(0f);
        transitionRectangle.setScaleX(1f);
        // The rectangle is 30000 wide, so centring it at half its width spans x from 0 to 30000
        // and covers the level wherever the camera is.
        transitionRectangle.setPosition(transitionRectangle.getWidth()/2f, camera.getCenterY());


        // Fade in 0.3 s, hold 0.1 s, fade out 0.3 s: 0.7 s in all.
        transitionRectangle.registerEntityModifier( new SequenceEntityModifier(
                new AlphaModifier(0.3f, 0f, 1f),
                new DelayModifier(0.1f),
                new AlphaModifier(0.3f, 1f, 0f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                        // It is parked off-screen with zero width so the transparent rectangle no
                        // longer covers the scene.
                        transitionRectangle.setPosition(-1000, -1000);
                        transitionRectangle.setScaleX(0f);
                    }
                })
                )
        );
    }

    public void updateTransitionRectPosition() {
        transitionRectangle.setPosition(camera.getCenterX(), camera.getCenterY());
    }

    public void sortLayers() {
        // Swaps the order so the map (1) draws over the player (0). sortLayersBack restores it.
        mTMXTiledMap.setZIndex(1);
        player.setZIndex(0);
        sortChildren();
    }

    public void sortLayersBack() {
        // setZIndex alone does not reorder; sortChildren applies it. Here the player (3) draws
        // over the map (0).
        mTMXTiledMap.setZIndex(0);
        player.setZIndex(3);
        sortChildren();
    }

    public void pauseScene()
    {
        // No pause scene once the level is finished.
        if(!levelFinished) {
            gameHUD.setY(-1000);
            resourcesManager.loadPauseGraphics();
            // Records that game sound is no longer playing while paused.
            SharedPrefsManager.getInstance().putBoolean("isSoundGamePlaying", false);

            setChildScene(new PauseScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, music), false, true, true);
        }
    }

    public void boosterScene(){
        resourcesManager.loadBoosterGraphics();
        gameHUD.setY(-1000);
        // The banner is hidden for the booster scene, and the player's current state is passed
        // into it.
        resourcesManager.activity.hideBanner();
        setChildScene(new BoosterScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, music, player.playerState), false, true, true);

    }

    /**
     * Resolves one player-enemy contact. Stomp, star or booster shield kills the enemy, and a kick
     * starts a sliding enemy. Otherwise the player takes damage.
     */
    private COLLISION_STATE enemyCollisionDetection(final Player pPlayer, final EnemyBase pEnemy, boolean collided, boolean checkAbove) {
        if (pEnemy != null && pPlayer != null && pPlayer.collidesWith(pEnemy) && !pEnemy.isProtected) {
            if (!pEnemy.isProtected) {
                // Player kills the enemy when stomping from above, star style or booster shield
                if (collidedWithEnemy && !collided && !pEnemy.isDead() && !pPlayer.dead) {
                    // True only when checkAbove is set, the player's Y minus half its height plus
                    // half the enemy's height plus 5 exceeds the enemy's Y, and the vertical
                    // velocity is below -8.
                    boolean playerAboveEnemy = checkAbove && pPlayer.getY() - pPlayer.getHeight() / 2
                            + pEnemy.getHeight() / 2 + 5 > pEnemy.getY() && pPlayer.getBody().getLinearVelocity().y < -8;
                    if (pPlayer.isProtectedByStar() || playerAboveEnemy || resourcesManager.isBoosterShield) {
                        if (playerAboveEnemy) {
                            pPlayer.enemyBounce();
                            collidedWithEnemy = false;
                        }
                        if (pEnemy.canSlide) {
                            if (pPlayer.getX() < pEnemy.getX())
                                pEnemy.slideDirection = -1;
                            else
                                pEnemy.slideDirection = 1;
                        }

                        // play anim, sfx... and die
                        if (pPlayer.isProtectedByStar()) {
                            // A star kill uses a different death routine, but scores the same 100
                            // points.
                            pEnemy.FinishCollidedFromDestroyableBlock(-1);
                        } else
                            pEnemy.ManageCollision();
                        addToScore(100);

                        // Only isKillable enemies report ENEMY_DIE, which marks the enemy as
                        // collided.
                        if (pEnemy.isKillable)
                            return COLLISION_STATE.ENEMY_DIE;
                        else
                            return COLLISION_STATE.NO_COLLISION;

                    } else if (pEnemy.canSlide && pEnemy.getCurrentTileIndex() == pEnemy.getTileCount() - 1
                            && !pEnemy.isSliding) {
                        if (pPlayer.getX() < pEnemy.getX())
                            pEnemy.slideDirection = -1;
                        else
                            pEnemy.slideDirection = 1;

                        pEnemy.ManageCollision();
                        return COLLISION_STATE.ENEMY_DIE;
                    }

                    // is player protected ?
                    if (!pEnemy.isSuspended() && !pPlayer.isProtected()) {
                        if (pEnemy.enemyName.equals("fblock") && pPlayer.playerState > 0) {
                            pPlayer.setX(pPlayer.getX() - pEnemy.getWidth() / 2);
                            // Moves the body to match the shifted sprite, dividing pixels by 32 to
                            // get physics units.
                            pPlayer.getBody()
                                    .setTransform(
                                            new Vector2(player.getX() / 32.0f, player.getY()
                                                    / 32.0f), 0);
                        }

                        // A result of 0 ends the level. Any other result only updates the life
                        // display and grants temporary protection.
                        if (pPlayer.decreaseLife() == 0) {
                            // level over
                            if (music != null) music.pause();
                            if (pEnemy.enemyName.equals("fblock")) {
                                WorldSize worldSize = new WorldSize(pEnemy.getWidth(), pEnemy.getHeight());
                                // Records the size of the trap that caused the final death under
                                // the "fblock" key.
                                posPassedTrapMap.put("fblock", worldSize);
                            }
                            playerDie(true, false);// ! Level Over
                        } else {
                            changeLifes();
                            // make player become protected
                            pPlayer.setProtected(8);
                        }
                        return COLLISION_STATE.PLAYER_DIE;

                    }
                }
            } else {
                pPlayer.enemyBounce();
            }
            return COLLISION_STATE.DEFAULT;
        }
        return COLLISION_STATE.NO_COLLISION;
    }

    /**
     * Converts the ground body position to pixels at 32 per Box2D unit. Only a repeat of the last
     * entry is skipped, so the same ground can appear more than once when not consecutive.
     */
    private void addToPosSizeMap(Body groundBody) {
        // The player's underground state is recorded on each ground contact for use in respawn.
        oldUnderground = player.isUnderground();

        Vector2 groundVector = groundBody.getPosition();
        WorldPosition pos = WorldPosition.create(groundVector.x * 32, groundVector.y * 32);
        if (!pos.equals(passedGrounds.peekLast())) {
            passedGrounds.addLast(pos);
        }

    }

    public WorldSize getPosSize(WorldPosition worldPosition) {
        if (mapGroundPosToSize.containsKey(worldPosition)) {
            return mapGroundPosToSize.get(worldPosition);
        } else {
            // Returns null when no size is recorded for this position. Callers treat that as "not
            // standable".
            return null;
        }
    }

    private void playerDie(final boolean bounce, boolean timeIsOver) {
        // Repeated calls while already dead, or after the level is finished, do nothing.
        if ((!player.dead) && !levelFinished) {
            if (resourcesManager.bossFightSound != null)
                resourcesManager.bossFightSound.pause();

            oldSwimming = player.isSwimming;
            player.isSwimming = false;
            player.setDead();
            resourcesManager.camera.setChaseEntity(null);// stop cam movements

            if (music != null)
                music.pause();

            if (resourcesManager.gameover_sound != null) {
                resourcesManager.gameover_sound.play();
            }

            gameHUD.setY(-1000);

            // Stored bullets and playerState reset to 0, so the next attempt starts without them.
            levelPrefUtil.edit()
                    .putInt("bullets", 0)
                    .putInt("playerState", 0)
                    .apply();
            player.getBody().setLinearVelocity(0, 0);
            final int direction = player.isFlippedHorizontal() ? -1 : 1;

            player.setProtectedInfinite(true);

            // Turning every fixture into a sensor lets the dying player fall through the level.
            // The body stays inactive until the 0.8s timer reactivates it.
            for (int i = 0; i < player.getBody().getFixtureList().size; i++) {
                player.getBody().getFixtureList().get(i).setSensor(true);// removes collisions
            }
            player.getBody().setActive(false);

            if (player.playerState == 2) {
                player.stopAnimation(23);
            } else
                player.stopAnimation(22);

            // Captured now, before the delayed callbacks run.
            stablePlayerPosition = player.getStablePositionX();
            int respawnLimit;
            int extraRespawns;
            int playCount = SharedPrefsManager.getInstance().getInt("play_count_stage_" + currentLevel);
            int winCount = SharedPrefsManager.getInstance().getInt("win_count_stage_" + currentLevel);

            // Example: level 5 with no win yet and 7 plays gives extraRespawns = 3 + 3 = 6, so
            // respawnLimit = 7. A won level 45 gives 0 + 1, limit 2. From level 60 on, a won level
            // gets a limit of 1.
            if (winCount == 0) {
                extraRespawns = playCount > 3 ? 3 : playCount;
            } else {
                extraRespawns = 0;
            }

            if (currentLevel < 10) {
                extraRespawns += 3;
            } else if (currentLevel < 40) {
                extraRespawns += 2;
            } else if (currentLevel < 60) {
                extraRespawns += 1;
            }
            respawnLimit = 1 + extraRespawns;

            if (bounce) {
                registerUpdateHandler(new TimerHandler(0.8f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        player.getBody().setActive(true);
                        // Pushes the body up and opposite to the direction it faced.
                        player.getBody().applyLinearImpulse(new Vector2(direction * -30, 40),
                                player.getBody().getWorldCenter(), true);
                    }
                }));

                registerUpdateHandler(new TimerHandler(2.5f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        String gameOverStr = resourcesManager.activity.getString(R.string.gameover);

                        String text = timeIsOver ? resourcesManager.activity.getString(R.string.timeout) : gameOverStr;
                        playGamesPrefUtil
                                .edit()
                                .putInt("coinsCollectedGP", coinsCollected)
                                .apply();
                        resourcesManager.loadScoreBoardScreen();

                        // Respawn is offered only while respawnedCount is below respawnLimit. A
                        // timeout always leads to game over.
                        if (respawnedCount < respawnLimit && !timeIsOver) {
                            gameHUD.setY(-1000);
                            setChildScene(new RespawnScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                        } else {
                            // Without a respawn, the ground and trap tracking is discarded before
                            // game over.
                            posSizeMap.clear();
                            passedGrounds.clear();
                            mapGroundPosToSize.clear();
                            listGroundPosKeys.clear();
                            mapGroundPosXToWorldPos.clear();
                            posPassedTrapMap.clear();
                            showGameOverScene(text, true);
                        }
                    }
                }));
            } else {
                registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        String gameOverStr = resourcesManager.activity.getString(R.string.gameover);
                        String text = timeIsOver ? resourcesManager.activity.getString(R.string.timeout) : gameOverStr;
                        playGamesPrefUtil
                                .edit()
                                .putInt("coinsCollectedGP", coinsCollected)
                                .apply();
                        resourcesManager.loadScoreBoardScreen();
                        // This path clears only posSizeMap and passedGrounds before game over.
                        if (respawnedCount < respawnLimit && !timeIsOver) {
                            gameHUD.setY(-1000);
                            setChildScene(new RespawnScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                        } else {
                            posSizeMap.clear();
                            passedGrounds.clear();
                            showGameOverScene(text, true);
                        }
                    }
                }));
            }
        }
    }

    public void levelFinishPlayer() {
        player.cancelRun();

        CharacterItem ci = RemoteConfigManager.characterList.get(player.currentCharacterIndex);
        // track consecutive plays with the same character
        int previousCharacter = SharedPrefsManager.getInstance().getInt("previous_character");
        // A run with a different character resets the streak to 0.
        if (resourcesManager.currentCharacterIndex == previousCharacter) {
            int consecutiveCount = SharedPrefsManager.getInstance().getInt("consecutive_play_count");
            consecutiveCount += 1;
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", consecutiveCount);
        } else {
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", 0);
        }
        SharedPrefsManager.getInstance().putInt("previous_character", resourcesManager.currentCharacterIndex);
        //tracking nhan vat vua cap nhat
        if (ci.status == 4) {
            ci.status = 5;
            SharedPrefsManager.getInstance().putInt("status_" + ci.sku, 5);
        }
        FirebaseAnalytics.getInstance(resourcesManager.activity).setUserProperty("score", String.valueOf(resourcesManager.score));
        FirebaseAnalytics.getInstance(resourcesManager.activity).setUserProperty("coin", String.valueOf(coinsCollected));

        resourcesManager.loadScoreBoardScreen();
        //tracking
        if (!SharedPrefsManager.getInstance().getBoolean("level " + currentLevel)) {
            SharedPrefsManager.getInstance().putBoolean("level " + currentLevel, true);
            SharedPrefsManager.getInstance().putInt("countPlay " + currentLevel, 0);
            // first pass
            TrackingManager.logFirebaseStageFirstPass(currentLevel);
        }
        // time starts at 400, so 400 - time is the time used; time 325 gives 75.
        TrackingManager.logFirebaseStageEnd(currentLevel, score, coinShoot, collectedCoinsInLevel,
                coinsCollected, bulletCount, enemiesKilled, 1.0, "win",
                (byte) respawnedCount, 400 - time, ci.indexSkin, ci.name, ci.status);
        levelCompleteWindow = new LevelCompleteWindow(vbom);

        levelCompleteWindow.display(this, camera, currentLevel, score, maximum_score, coinsCollected, collectedCoinsInLevel, enemiesKilled, blockDestroyed, hiddenBlocksFound);
        // This stores the state together with the level it was saved in, which createPlayer reads
        // to decide whether it carries over.
        levelPrefUtil.edit()
                .putInt("playerState", player.playerState)
                .putInt("playerStateInLevel", currentLevel)
                .putInt("bullets", bulletCount)
                .apply();
    }

    /**
     * Clears the stored ground and trap data and shows the game over screen without respawning.
     */
    public void skipRespawn() {
        mapGroundPosXToWorldPos.clear();
        posPassedTrapMap.clear();
        listGroundPosKeys.clear();
        posSizeMap.clear();
        passedGrounds.clear();
        birdVerticals.clear();

        showGameOverScene("GAME OVER!", true);
    }

    public void showGameOverScene(String text, boolean isShowInterstitialAds) {
        CharacterItem currentCharacter = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
        int previousCharacterIndex = SharedPrefsManager.getInstance().getInt("previous_character");
        // The count increases only when the same character as previous_character is used again.
        // Otherwise it resets to 0.
        if (resourcesManager.currentCharacterIndex == previousCharacterIndex) {
            int count = SharedPrefsManager.getInstance().getInt("consecutive_play_count");
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", ++count);
        } else {
            SharedPrefsManager.getInstance().putInt("consecutive_play_count", 0);
        }
        SharedPrefsManager.getInstance().putInt("previous_character", resourcesManager.currentCharacterIndex);
        // Status 4 becomes 5, persisted under "status_" plus the sku.
        if (currentCharacter.status == 4) {
            currentCharacter.status = 5;
            SharedPrefsManager.getInstance().putInt("status_" + currentCharacter.sku, 5);
        }

        //FIREBASE
        TrackingManager.logFirebaseStageEnd(currentLevel, score, coinShoot, collectedCoinsInLevel, coinsCollected, bulletCount,
                enemiesKilled, percentLevelComplete, "lose", (byte) respawnedCount,
                400 - time, currentCharacter.indexSkin, currentCharacter.name, currentCharacter.status);

        if (isShowInterstitialAds) {
            // Clearing the child scene also hides the banner, through the override below.
            clearChildScene();
            // Both callbacks open the same game over scene, so it appears whether the ad shows or
            // fails.
            resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                @Override
                public void onGameInterstitialClosed() {
                    setChildScene(new GameOverScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                }

                @Override
                public void onGameInterstitialShowFailed() {
                    setChildScene(new GameOverScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                }

            }, AdsManager.InterstitialPosition.I_Gameplay_Timeout.name());
        } else {
            // Without an ad, the game over scene opens after a 0.3s delay.
            registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    setChildScene(new GameOverScene(camera, resourcesManager, vbom, GameScene.this, engine, currentLevel, text), false, true, true);
                }
            }));
        }
    }

    /**
     * Resets level objects, then picks a revive point and rebuilds the player there. When not
     * swimming, the point comes from the last usable passed ground. When swimming, it comes from
     * the ground recorded at maxPassedPosX.
     */
    public void respawn() {

        try {
            {
                restoreStandDestroyableBlocks();
                restoreBirdVerticals();
                restoreZigZagPlatform();
                restoreMovingPlatforms();
                detachChildren(new IEntityMatcher() {
                    @Override
                    public boolean matches(IEntity iEntity) {
                        return iEntity instanceof BossBone;
                    }
                });

                WorldPosition lastWorldPos = null;
                WorldSize lastSize = null;
                float revivePositionX = 0;
                float reviveY;
                if (!oldSwimming) {

                    // Walk back through the passed grounds until a usable one is found
                    while (!passedGrounds.isEmpty()) {
                        // Grounds taken off the end that fail the checks below are dropped for
                        // good, so later respawns go further back.
                        lastWorldPos = passedGrounds.pollLast();
                        // A ground that is a destroyable block is only usable while the block is
                        // still visible.
                        if (!destroyableBlockMap.containsKey(lastWorldPos) || (destroyableBlockMap.containsKey(lastWorldPos) && destroyableBlockMap.get(lastWorldPos).isVisible())) {
                            if (lastWorldPos == null || (lastWorldPos.getY() <= 700 - halfPlayerHeight - 50)) {
                                lastSize = getPosSize(lastWorldPos);
                                if ((lastSize != null) && (lastWorldPos != null)) {
                                    // Puts the chosen ground back so the next respawn can use it
                                    // again.
                                    passedGrounds.addLast(lastWorldPos);
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    oldUnderground = true;
                    Log.d("SBG.GameScene", "respawn in water mapGroundPosXToWorldPos: " + gsonHelper.toJson(mapGroundPosXToWorldPos)+" & maxPassedPosX:"+maxPassedPosX);
                    Log.d("SBG.GameScene", "respawn in water maxXBounds: " + maxXBounds);
                    // In water, only a ground past maxXBounds is used, so the player is not
                    // revived behind the current camera limit.
                    lastWorldPos = mapGroundPosXToWorldPos.get(maxPassedPosX);
                    if (lastWorldPos != null && mapGroundPosToSize.containsKey(lastWorldPos)) {
                        if(lastWorldPos.getX()>maxXBounds){
                            lastSize = mapGroundPosToSize.get(lastWorldPos);
                        }
                    }
                }
                if (lastSize != null) {
                    Log.d("SBG.GameScene", "respawn 1 size: " + lastSize.getWidth() + " & " + lastSize.getHeight());
                    // start and end are inset by half the player width so the player fits on the
                    // ground. With ground centre 1000, width 200 and half width 16, the range is
                    // 916 to 1084, and a stable position of 1200 becomes 1084.
                    float start = lastWorldPos.getX() - lastSize.getWidth() / 2 + halfPlayerWidth;
                    float end = lastWorldPos.getX() + lastSize.getWidth() / 2 - halfPlayerWidth;
                    float middle = stablePlayerPosition > 0 ? stablePlayerPosition : lastWorldPos.getX();


                    if (middle <= start) {
                        revivePositionX = start;
                    } else if (middle <= end) {
                        revivePositionX = middle;
                    } else {
                        revivePositionX = end;
                    }
                    Log.d("SBG.GameScene", "respawn size & stablePlayerPosition: " + lastSize.getWidth() + " & " + stablePlayerPosition);
                    reviveY = 700 + 4 - lastWorldPos.getY() - lastSize.getHeight() / 2 - halfPlayerHeight - 50;
                    if (posPassedTrapMap != null && posPassedTrapMap.containsKey("fblock")) {
                        WorldSize size = posPassedTrapMap.get("fblock");
                        // An "fblock" entry lifts the revive point by that trap's full height plus
                        // another 50. The map is cleared, so this applies to one respawn only.
                        reviveY = 700 + 4 - lastWorldPos.getY() - size.getHeight() - halfPlayerHeight - 50 - 50;
                        posPassedTrapMap.clear();
                        Log.d("SBG.GameScene", "respawn 3 reviveY & Height: " + reviveY + " & " + size.getHeight());
                    }
                } else {
                    if (oldUnderground) {
                        float middle =this.stablePlayerPosition > 0 ?this.stablePlayerPosition : lastWorldPos != null ? lastWorldPos.getX() : player.getX();
                        revivePositionX=middle;
                        // The current Y is kept only while the player lies fully inside the 0 to
                        // 704 height. Otherwise the fixed height 352 is used.
                        if(player.getY()>halfPlayerHeight && player.getY()<(700+4-halfPlayerHeight)){
                            reviveY = player.getY();
                        }else{
                            reviveY = 352;
                        }
                        Log.d("SBG.GameScene", "respawn  stablePlayerPosition: " + stablePlayerPosition);

                    } else {
                        if (lastWorldPos != null && lastWorldPos.getX() > 600) {
                            revivePositionX = lastWorldPos.getX() + 50;
                            reviveY = 704 - lastWorldPos.getY() - halfPlayerHeight - 50;
                        } else {
                            // This fallback is used when no passed ground lies past x 600.
                            revivePositionX = 620;
                            reviveY = 234;
                        }

                        Log.d("SBG.GameScene", "WorldSize stablePlayerPosition: " + stablePlayerPosition);
                    }
                }
                // Bounds stay off while the player is rebuilt, and the range below is set again
                // before they are turned back on.
                camera.setBoundsEnabled(false);
                camera.setBounds(0, 0, camera.getBoundsXMax(),
                        mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
                respawnedCount++;
                if (music != null) {

                    music.resume();
                }
                if (resourcesManager.isBossFight) {
                    if (resourcesManager.bossFightSound != null) {
                        resourcesManager.bossFightSound.resume();
                    }
                }
                // The line body is removed before the old player is detached and is updated again
                // only after the new one is attached.
                player.removeLineBody();
                detachChild(player);
                // Make a new player
                createPlayer(revivePositionX, reviveY);
                if (camera != null && camera.getHUD() != null) {
                    camera.getHUD().setY(0);
                }
                if (oldUnderground) {
                    Log.d("SBG.GameScene", "setBounds oldUnderground: maxXBounds & maxXBounds2 & x: " + maxXBounds + " & " + maxXBounds2 + " & " + Math.max(maxXBounds + 64, player.getX() - 600));
                    player.isSwimming=oldSwimming;
                    // The left bound never goes below maxXBounds + 64, which keeps the camera from
                    // scrolling back past it.
                    camera.setBounds(Math.max(maxXBounds + 64, player.getX() - 600),
                            0,
                            maxXBounds2,
                            camera.getBoundsYMax());
                } else {
                    float x = player.getX() - 600;
                    if (player.getX() > camera.getBoundsXMax() - 600) {
                        Log.d("SBG.GameScene", "respawn X & camera.getBoundsXMax() " + player.getX() + " & " + camera.getBoundsXMax());
                        // Near the right bound, the left bound is taken from maxXBounds less 1200
                        // instead of from the player. Either value is clamped to 0 below.
                        x = maxXBounds - 2400 / 2;
                    }

                    Log.e("SBG.GameScene", "2. Set Camera Bound: " + camera);

                    camera.setBounds(x > 0 ? x : 0,
                            0,
                            camera.getBoundsXMax(),
                            mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
                    Log.d("SBG.GameScene", "respawn setBounds X & getBoundsXMax: " + player.getX() + " & " + camera.getBoundsXMax());

                }

                camera.setBoundsEnabled(true);
                player.setZIndex(3);
                attachChild(player);
                beginBeforeEnd = 0;
                // This gives the new player protection right after it appears.
                player.setProtected(24);
                player.updateLineBody();
                areaLeftRight = 0;
                areaActionControls = 0;
                resourcesManager.gameFinishedInApp = false;
                updateShootButton();
                SharedPrefsManager.getInstance().putInt("timeRevive", SharedPrefsManager.getInstance().getInt("timeRevive") + 1);
            }
        } catch (Exception e) {
            Log.e("SBG.GameScene", "Exception Respawn: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            System.exit(0);
        }
    }

    public void respawnOld() {
        try {
            TrackingManager.logFirebaseEvent("info_event", "GameScene.respawn - Begin");
            // Boss projectiles are removed so they cannot hit the newly placed player.
            this.detachChildren(new IEntityMatcher() {
                @Override
                public boolean matches(IEntity pEntity) {
                    if (pEntity instanceof BossBone) {
                        return true;
                    }
                    return false;
                }

            });
            float playerRespawnX;
            float playerRespawnY;
            WorldSize worldSize = null;
            WorldPosition worldPositionResult = null;
            // Walk the passed grounds from the newest entry backwards. Entries that are skipped,
            // or whose size is unknown, are removed for good. The first usable entry is pushed
            // back so a later respawn can find it again.
            if (!oldSwimming) {
                while (!passedGrounds.isEmpty()) {
                    worldPositionResult = passedGrounds.pollLast();
                    // Skip destroyed blocks and grounds too low to stand on
                    if ((destroyableBlockMap.containsKey(worldPositionResult) && !destroyableBlockMap.get(worldPositionResult).isVisible()) || (worldPositionResult != null && worldPositionResult.getY() > 700.0F - halfPlayerHeight - 50)) {
                        continue;
                    }
                    worldSize = getPosSize(worldPositionResult);
                    if (worldSize != null && worldPositionResult != null) {
                        this.passedGrounds.addLast(worldPositionResult);
                        break;
                    }
                }
            } else {
                oldUnderground = true;
                Log.d("SBG.GameScene", "respawn in water mapGroundPosXToWorldPos: " + this.gsonHelper.toJson(mapGroundPosXToWorldPos) + " & maxPassedPosX:" + maxPassedPosX);
                Log.d("SBG.GameScene", "respawn in water maxXBounds: " + maxXBounds);

                // In water, only the ground recorded at exactly the furthest X reached is tried.
                // It is used only if it lies past maxXBounds.
                worldPositionResult = mapGroundPosXToWorldPos.get(maxPassedPosX);
                if (worldPositionResult != null && mapGroundPosToSize.containsKey(worldPositionResult) && worldPositionResult.getX() > maxXBounds) {
                    worldSize = mapGroundPosToSize.get(worldPositionResult);
                }
            }
            if (worldSize != null) {
                // Keep the respawn X within the ground's top, from its left edge plus half the
                // player to its right edge minus half the player. For example, ground at x=500
                // with width 200 and halfPlayerWidth 16 gives the range 416..584. A stable
                // position of 700 is clamped to 584. A stable position of 0 or below counts as
                // unset, so the ground's centre, 500, is used instead.
                playerRespawnX = worldPositionResult.getX() - worldSize.getWidth() / 2 + halfPlayerWidth;
                float maxX = worldPositionResult.getX() + worldSize.getWidth() / 2 - halfPlayerWidth;
                float tempX = stablePlayerPosition > 0 ? stablePlayerPosition : worldPositionResult.getX();
                if (tempX > playerRespawnX) {
                    if (tempX > maxX) {
                        tempX = maxX;
                    }
                    playerRespawnX = tempX;
                }
                Log.d("SBG.GameScene", "respawn size & stablePlayerPosition: " + worldSize.getWidth() + " & " + stablePlayerPosition);
                // Ground Y grows downward from the top, so it is flipped against 704. For example,
                // y=400, height 64 and halfPlayerHeight 16 give 704-400-32-16-50=206.
                playerRespawnY = 704.0F - worldPositionResult.getY() - worldSize.getHeight() / 2 - halfPlayerHeight - 50;
                // A recorded "fblock" trap lifts the spawn point by the trap's full height plus
                // 100. The record is cleared, so it affects only one respawn.
                if (this.posPassedTrapMap != null && this.posPassedTrapMap.containsKey("fblock")) {
                    WorldSize fBlockSize = this.posPassedTrapMap.get("fblock");
                    playerRespawnY = 704.0F - worldPositionResult.getY() - fBlockSize.getHeight() - halfPlayerHeight - 100;
                    this.posPassedTrapMap.clear();
                    Log.d("SBG.GameScene", "respawn 3 reviveY & Height: " + playerRespawnY + " & " + fBlockSize.getHeight());
                }
            } else {
                if (oldUnderground) {
                    float tempX = stablePlayerPosition > 0 ? stablePlayerPosition : worldPositionResult != null ? worldPositionResult.getX() : player.getX();
                    playerRespawnX = tempX;
                    // Keep the current height if the player is fully inside the 704-high view.
                    // Otherwise use 352, half of that height.
                    if (player.getY() > halfPlayerHeight && player.getY() < 704.0F - halfPlayerHeight) {
                        playerRespawnY = player.getY();
                    } else {
                        playerRespawnY = 352;
                    }

                    Log.d("SBG.GameScene", "respawn  stablePlayerPosition: " + stablePlayerPosition);
                } else {
                    if (worldPositionResult != null && worldPositionResult.getX() > 600) {
                        playerRespawnX = worldPositionResult.getX() + 50;
                        playerRespawnY = 704.0F - worldPositionResult.getY() - halfPlayerHeight - 50;
                    } else {
                        // This fixed spot is used when no suitable ground is known.
                        playerRespawnX = 620;
                        playerRespawnY = 234;
                    }
                    Log.d("SBG.GameScene", "WorldSize stablePlayerPosition: " + stablePlayerPosition);
                }
            }
            // Bounds stay disabled while the player is detached. The posted task enables them
            // again.
            camera.setBoundsEnabled(false);
            camera.setBounds(0, 0, camera.getBoundsXMax(), mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
            player.updateLineBody();
            player.detachSelf();
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                Log.e("SBG.GameScene", "Thread Sleep Exception");
            }
            // Final copies are needed so the delayed task can capture the computed position.
            final float finalReviveX = playerRespawnX;
            final float finalReviveY = playerRespawnY;

            Log.d("SBG.GameScene", "Respawn createPlayer X&Y: " + playerRespawnX + "&" + playerRespawnY);
            TrackingManager.logFirebaseEvent("info_event", "GameScene.respawn - Start Create Player");
            respawnedCount++;
            // The player is recreated 400 ms later on the main looper, after the 200 ms sleep
            // above. Everything inside works on the newly created player.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createPlayer(finalReviveX, finalReviveY);
                    player.setZIndex(3);
                    player.setProtected(24);
                    restoreStandDestroyableBlocks();
                    restoreBirdVerticals();
                    restoreMovingPlatforms();
                    restoreZigZagPlatform();
                    if (camera != null && camera.getHUD() != null) {
                        camera.getHUD().setY(0);
                    }
                    if (oldUnderground) {
                        Log.d("SBG.GameScene", "setBounds oldUnderground: maxXBounds & maxXBounds2 & x: " + maxXBounds + " & " + maxXBounds2 + " & " + Math.max(maxXBounds + 64, player.getX() - 600));
                        player.isSwimming = oldSwimming;
                        // The left bound never goes below maxXBounds+64, so the camera cannot
                        // scroll back behind the underwater section.
                        camera.setBounds(Math.max(maxXBounds + 64, player.getX() - 600), 0, maxXBounds2, camera.getBoundsYMax());
                    } else {
                        float restoreCameraX = 0;
                        float playerX = player.getX() - 600;
                        // Near the right end of the level, the left bound is tied to maxXBounds
                        // minus 1200. Negative results fall back to 0.
                        if (player.getX() > camera.getBoundsXMax() - 600) {
                            Log.d("SBG.GameScene", "respawn X & camera.getBoundsXMax() " + player.getX() + " & " + camera.getBoundsXMax());
                            playerX = maxXBounds - 1200;
                        }

                        Log.e("SBG.GameScene", "2. Set Camera Bound: " + camera);
                        camera.setBounds(playerX > 0 ? playerX : restoreCameraX, 0, camera.getBoundsXMax(), mTMXTiledMap.getTileRows() * mTMXTiledMap.getTileHeight());
                        Log.d("SBG.GameScene", "respawn setBounds X & getBoundsXMax: " + player.getX() + " & " + camera.getBoundsXMax());
                    }
                    camera.setBoundsEnabled(true);
                    beginBeforeEnd = 0;
                    synchronized (player) {
                        if (music != null) {
                            music.resume();
                        }
                        if (resourcesManager.isBossFight && resourcesManager.bossFightSound != null) {
                            resourcesManager.bossFightSound.resume();
                        }
                        Log.d("SBG.GameScene", "Respawn updateLineBody");
                        player.updateLineBody();
                        Log.d("SBG.GameScene", "Respawn attachChild");
                        attachChild(player);
                        Log.d("SBG.GameScene", String.format("3. Camera Bounds XMin: %.2f, XMax: %.2f, Width: %.2f", camera.getBoundsXMin(), camera.getBoundsXMax(), camera.getBoundsWidth()));
                    }
                    resourcesManager.gameFinishedInApp = false;
                    updateShootButton();
                    TrackingManager.logFirebaseEvent("info_event", "GameScene.respawn - End Create Player in Thread");
                }
            }, 400);
            // The revive counter is increased when the respawn is scheduled, before the player
            // exists again.
            SharedPrefsManager.getInstance().putInt("timeRevive", SharedPrefsManager.getInstance().getInt("timeRevive") + 1);
            Log.d("SBG.GameScene", "Respawn End");
        } catch (Exception e) {
            Log.e("SBG.GameScene", "Exception Respawn: " + e.getMessage());
FirebaseCrashlytics.getInstance().recordException(e);
            // After the exception is recorded, any failure during respawn ends the process.
            System.exit(0);
        }
    }

    private void restoreStandDestroyableBlocks() {
        if (standDestroyableBlocks != null) {
            for (int i = 0; i < standDestroyableBlocks.length; i++) {
                standDestroyableBlocks[i].restore();
            }
        }
    }

    /**
     * Dead or hidden birds are rebuilt at their original position in the same list slot.
     */
    private void restoreBirdVerticals() {
        for (int i = 0; i < birdVerticals.size(); i++) {
            BirdVertical b = birdVerticals.get(i);
            if (b.isDead() || !b.isVisible()) {
                Vector2 pos = b.getOriginalPosition();
                detachChild(b);
                BirdVertical newBird = createBirdVertical(pos.x, pos.y);
                birdVerticals.set(i, newBird);
            }
        }

    }

    private void restoreMovingPlatforms() {
        if (movingPlatforms != null) {
            for (int i = 0; i < movingPlatforms.length; i++) {
                MovingPlatform platform = movingPlatforms[i];
                if (platform.isStarted()) {
                    detachChild(platform);
                    movingPlatforms[i] = createMovingPlatform(platform.getXInit(), platform.getYInit());
                }
            }
        }

    }

    /**
     * Only platforms that have started moving are rebuilt. Each one keeps its slot in the array.
     */
    private void restoreZigZagPlatform() {
        if (zigzagPlatforms != null) {
            for (int i = 0; i < zigzagPlatforms.length; i++) {
                Platform_ZigZag platform = zigzagPlatforms[i];
                if (platform.started) {
                    detachChild(platform);
                    zigzagPlatforms[i] = createZigZagPlatform(platform.getXInit() + 65, platform.getYInit());

                }

            }
        }
    }
}
