package com.priveno.scene;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.priveno.base.BaseScene;
import com.priveno.extras.LevelCompleteWindow;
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
import com.priveno.object.Platform_ZigZag;
import com.priveno.object.Player;
import com.priveno.object.StandDestroyableBlock;
import com.priveno.object.enemies.BirdVertical;
import com.priveno.object.enemies.IceFallingBlock;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;
import util.WorldPosition;
import util.WorldSize;

public class GameScene extends BaseScene implements Player.OnLifeChangeListener {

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
    private static final FixtureDef PHYSICS_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0,	// Density
            0, 						// Friction
            0, 						// Elasticity
            false, 					// Is Sensor
            CATEGORYBIT_PHYSICS, 	// CATEGORYBITS
            MASKBITS_PHYSICS, 		// MASKBITS
            (short) 0							// Group Index
    );

    private static final FixtureDef PHYSICS_PLATFORM_FIXTURE_DEF = PhysicsFactory.createFixtureDef(
            0,	// Density
            0, 	// Friction
            0, 	// Elasticity
            false, 					// Is Sensor
            CATEGORYBIT_PHYSICS, 		// CATEGORYBITS
            MASKBITS_PHYSICS_PLATFORM, 		// MASKBITS
            (short) 0							// Group Index
    );

    /**
     * This is the only fixture here with a non-zero density, so a body built from it gets its mass
     * from its shape instead of the zero-density default.
     */
    private static final FixtureDef PHYSICS_PLATFORM_JOINT_FIXTURE_DEF = PhysicsFactory.createFixtureDef(
            0.1f,	// Density
            0, 	// Friction
            0, 	// Elasticity
            false, 					// Is Sensor
            CATEGORYBIT_PHYSICS, 		// CATEGORYBITS
            MASKBITS_PHYSICS_PLATFORM, 		// MASKBITS
            (short) 0							// Group Index
    );

    private static final FixtureDef PHYSICS_SLOPINGFIXTURE_DEF = PhysicsFactory.createFixtureDef(0,
            0,
            0, false, CATEGORYBIT_PHYSICS, MASKBITS_PHYSICS, (short) 0);

    /**
     * Elasticity 1 gives full restitution, so the player bounces back at its incoming speed on
     * contact.
     */
    private static final FixtureDef PLAYER_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 	// Density
            0, 				// Friction
            1, 			// Elasticity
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
     * The category is ENEMY, not ENEMY_SLIDING; only the mask differs from ENEMY_FIXTURE_DEF.
     * Sliding enemies also hit birds, and other enemies hit obstacles.
     */
    private static final FixtureDef ENEMY_SLIDING_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY,
            MASKBITS_ENEMY_SLIDING, (short) 0);

    public static final FixtureDef ENEMY_FLYING_DIE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY,
            MASKBITS_ENEMY_SLIDING, (short) 0);

    private static final FixtureDef ENEMY_BULLET_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY_BULLET,
            MASKBITS_ENEMY_BULLET, (short) 0);

    private static final FixtureDef ENEMY_OBSTACLE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 1, 0, false, CATEGORYBIT_ENEMY_OBSTACLE,
            MASKBITS_ENEMY_OBSTACLE, (short) 0);

    private static final FixtureDef BULLET_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 1, 0, false, CATEGORYBIT_BULLET,
            MASKBITS_BULLET, (short) 0);


    private static final FixtureDef ENEMY_BIRD_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY_BIRD,
            MASKBITS_ENEMY_BIRD, (short) 0);


    private static final FixtureDef ENEMY_EGG_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, CATEGORYBIT_ENEMY_EGG,
            MASKBITS_ENEMY_EGG, (short) 0);

    /**
     * This is a sensor: it reports contacts but never pushes bodies apart.
     */
    private static final FixtureDef FOOT_SENSOR_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, true, CATEGORYBIT_FOOT_SENSOR,
            MASKBITS_FOOT_SENSOR, (short) 0);

    public Player player;
    WorldPosition playerPos;

    private float originalPlayerPosition = 0;
    private float stablePlayerPosition;
    private float positionPlayerEnter = 0;
    private float scaleProgressEnter = 0;
    private float spawnPlayerX = 0;
    private float originalPositionXHead = 0;

    private MovingPlatform[] movingPlatforms;
    private Platform_ZigZag[] zigzagPlatforms;
    private StandDestroyableBlock[] standDestroyableBlocks;
    private BlockBase[][] blocksArray;
    private HashMap<WorldPosition, DestroyableBlock> destroyableBlockMap;
    private List<BirdVertical> birdVerticals;
    private ArrayList<IceFallingBlock> iceFallingBlocks = new ArrayList<>();
    private Fog fog;

    public TMXTiledMap mTMXTiledMap;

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

    private boolean canDestroyBlock = true;

    private boolean canEnterPipe = false;

    private boolean isWaterBonus = false;

    public boolean gameStarted = false;

    public boolean levelFinished = false;

    private boolean hold = false;

    private boolean oldSwimming, oldUnderground;

    private boolean collidedWithTrap = false;

    private boolean collidedWithEnemy = false;

    private int bulletCount = 0;

    private boolean collidedWithVertical = false;

    public int score = 0;
    private boolean first = true;
    private int maximum_score = 1000;
    private int time = 400;

    private ArrayList<Body[]> destroyElements = new ArrayList<>();

    private boolean pipeTypeDownArrowEnter;
    private float pipeEndX;
    private float pipeEndY;
    private float pipeEnterX;
    private float pipeExitX;
    private float pipeStartX;

    private boolean touchingPipeRect1 = false, touchingPipeRect2 = false;

    private float finsihX;

    private PhysicsWorld physicsWorld;

    private HUD gameHUD;
    private Text coinText;

    private Text scoreText;

    public boolean pauseTime = false;
    private Text timeText;

    public boolean underground_level;
    private float enterPositionXPlayer = 0;

    private TiledSprite progress_bar;
    private TiledSprite progress_bar_controller;
    private TiledSprite jumpArrow;
    private TiledSprite shotArrow;
    private TiledSprite leftArrow;
    private TiledSprite rightArrow;
    private TiledSprite bino1_head;

    private Entity behindTMXMap;
    public Entity bonusBackEntity;
    private Rectangle actionControls;

    private ArrayList<FlameBullet> activeBullets;
    private LevelCompleteWindow levelCompleteWindow;

    public int bonusType = -1;
    private int currentGroundIndex = 0;
    private int maxPassedPosX = -1;
    long startTime = 0L;
    boolean a = true;
    Handler mHandler = new Handler(Looper.getMainLooper());
    int areaLeftRight = 0;
    int areaActionControls = 0;
    int margin = 30;
    float textScale = 0.75f;
    float buttonScale = 0.8f;
    public int beginBeforeEnd = 0;
    private int destroyableCounter = 0;
    SharedPreferences inAppBillingPreferences = resourcesManager.activity.getSharedPreferences("in_app_billing_prefs", 0);
    Gson gsonHelper = new Gson();
    public int currentLevel;
    public int currentMapLevel;
    private PlayGamesPrefUtil playGamesPrefUtil;
    private LevelPrefUtil levelPrefUtil;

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


    @Override
    public void onLifeChange(int lives, int maxLife) {
        // The shoot button is refreshed only when lives or the life cap equals 2.
        if (lives == 2 || maxLife == 2) {
            updateShootButton();
        }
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


    private ArrayList<BlockBonus> hiddenBlocksArray = new ArrayList<>();
    private ArrayList<Integer> hiddenBlocksRows = new ArrayList<>();
    private ArrayList<Integer> hiddenBlocksCols = new ArrayList<>();

    ButtonSprite pauseButton, storeButton;

    /**
     * At most one respawn per level, counted by respawnedCount.
     */
    private static final int RESPAWN_LIMIT = 1;

    private int respawnedCount = 0;
    private Rectangle transitionRectangle;

    public Music music;

    private Text bulletPriceAmount;

    private boolean shootByFreeCoinEnable;

    private boolean shootByCoinEnabled;

    private int bulletPrice;
    private Deque<WorldPosition> passedGrounds;
    private HashMap<WorldPosition, WorldSize> posSizeMap;
    private HashMap<Integer, WorldPosition> mapGroundPosXToWorldPos;
    private ArrayList<WorldPosition> listGroundPosKeys;
    private HashMap<WorldPosition, WorldSize> mapGroundPosToSize;
    private HashMap<String, WorldSize> posPassedTrapMap;

    private float halfPlayerWidth;
    private float halfPlayerHeight;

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
            shootByFreeCoinEnable = true;
        } else if (freeBomb == 0) {
            shootByFreeCoinEnable = false;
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


    private int gameBarType = GAME_BAR_FOR_BANNER;

}
