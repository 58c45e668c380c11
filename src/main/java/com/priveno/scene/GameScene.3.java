package com.priveno.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.base.BaseScene;
import com.priveno.extras.ParallaxLayer;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.object.BlockBase;
import com.priveno.object.BlockBonus;
import com.priveno.object.DestroyableBlock;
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
import com.priveno.object.enemies.BirdVertical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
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
import org.andengine.opengl.texture.TextureOptions;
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
 * and player state.
 */
public class GameScene extends BaseScene implements
        Player.OnLifeChangeListener {
    /**
     * Terrain fixture with density, elasticity and friction 0, not a sensor, category 1 and mask
     * 1006. Box2D lets two fixtures touch only when each one's mask holds the other's category.
     * Mask 1006 holds bit 0x0004, the category given below to stars, diamonds and mushrooms, and
     * their mask holds 0x0001, so those items rest on terrain and on blocks built with this def.
     */
    private static final FixtureDef PHYSICS_FIXTURE_DEF = PhysicsFactory
            .createFixtureDef(0f, 0f, 0f, false, (short) 1, (short) 1006, (short) 0);
    /**
     * Used for kinematic moving platforms. Mask 418 does not hold bit 0x0004, so items spawned
     * from blocks pass through these platforms.
     */
    private static final FixtureDef PHYSICS_PLATFORM_FIXTURE_DEF = PhysicsFactory
            .createFixtureDef(0f, 0f, 0f, false, (short) 1,
                    (short) 418, (short) 0);
    /**
     * Same filtering as the platform def but with density 0.1. Only the platform_motor platforms
     * get it, and they are the only platforms created as a DynamicBody.
     */
    private static final FixtureDef PHYSICS_PLATFORM_JOINT_FIXTURE_DEF = PhysicsFactory
            .createFixtureDef(0.1f, 0f, 0f, false, (short) 1,
                    (short) 418, (short) 0);
    /**
     * Holds the same values as PHYSICS_FIXTURE_DEF; Physics.createBody receives both.
     */
    private static final FixtureDef PHYSICS_SLOPINGFIXTURE_DEF = PhysicsFactory
            .createFixtureDef(0f, 0f, 0f, false, (short) 1, (short) 1006, (short) 0);
    /**
     * Static walls with elasticity 1 and category 16. Neither the terrain mask 1006 nor the item
     * mask 0x0081 holds bit 16, so ground and items never touch these bodies.
     */
    private static final FixtureDef ENEMY_OBSTACLE_FIXTURE_DEF = PhysicsFactory
            .createFixtureDef(0f, 1f, 0f, false, (short) 16,
                    (short) 172, (short) 0);
    /**
     * Loaded map. Its width seeds both currentWidthMap and the camera bounds.
     */
    public TMXTiledMap mTMXTiledMap;

    public Player player;

    private List<BirdVertical> birdVerticals;

    public int currentLevel;

    private Entity behindTMXMap;

    /**
     * Grid indexed [row][column] in 32 px cells, with row 0 at the map top because rows come from
     * the TMX y. Every block fills a 2 by 2 square of cells, and all four cells hold the same
     * object, so a lookup at any covered cell finds it.
     */
    private BlockBase[][] blocksArray;

    public Entity bonusBackEntity;

    public boolean underground_level;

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

    // Game World variables
    private PhysicsWorld physicsWorld;

    private float pipeEndX, pipeEndY, pipeStartX, pipeEnterX, pipeExitX;

    public boolean levelFinished = false;

    public int score = 0;

    /**
     * Starts at 1000 and grows during loading by the fixed amount each coin, content block and the
     * finish flag can award, so after loadLevel it holds the sum of those amounts.
     */
    private int maximum_score = 1000;

    public boolean pauseTime = false;

    /**
     * Starting time. It is copied to resourcesManager.timeCheckpoint when a checkpoint is reached.
     */
    private int time = 400;

    public int coinsCollected = 0;

    public int collectedCoinsInLevel = 0;

    private int blockDestroyed = 0;

    private int hiddenBlocksFound = 0;

    private boolean showHiddenBlocks = false;

    private int bulletCount = 0;

    /**
     * Stays -1 unless an isHiddenBonus marker is read. It then becomes 0 for "under", 1 for
     * "cloud" and 2 for "water".
     */
    public int bonusType = -1;

    private ArrayList<BlockBonus> hiddenBlocksArray = new ArrayList<>();
    /**
     * Rows and Cols each get one entry per hidden block in the same loop pass, so index i in both
     * refers to the same block. hiddenBlocksArray receives that block later in the same pass.
     */
    private ArrayList<Integer> hiddenBlocksRows = new ArrayList<>();
    private ArrayList<Integer> hiddenBlocksCols = new ArrayList<>();

    private boolean touchingPipeRect1 = false, touchingPipeRect2 = false;

    private boolean pipeTypeDownArrowEnter;

    private boolean isWaterBonus = false;

    /**
     * Both maps get the same centre-keyed entry for every terrain and destroyable object.
     * loadLevel writes into them without creating them, so they must already exist when it runs.
     */
    private HashMap<WorldPosition, WorldSize> posSizeMap;
    private HashMap<WorldPosition, WorldSize> mapGroundPosToSize;

    /**
     * Uses the same centre key as mapGroundPosToSize for each destroyable block.
     */
    private HashMap<WorldPosition, DestroyableBlock> destroyableBlockMap;
    private float maxXBounds, maxXBounds2, finsihX, cloudsFallX,
            cloudsFallFinishX;
    private StandDestroyableBlock[] standDestroyableBlocks;
    private Platform_ZigZag[] zigzagPlatforms;
    private MovingPlatform[] movingPlatforms;
    /**
     * originalPlayerPosition keeps its value of 0 unless the player group takes the checkpoint
     * branch.
     */
    private float originalPlayerPosition = 0, spawnPlayerX = 0;

    private PlayGamesPrefUtil playGamesPrefUtil;
    private LevelPrefUtil levelPrefUtil;

    public Music music;


    /**
     * Set on load to the map width minus 1000, then replaced when the player group is read.
     */
    public float currentWidthMap = 0;

    /**
     * Builds the whole level from "tmx/level<levelID>.tmx". Groups are handled in the map file's
     * order, and some branches depend on earlier ones. The player branch reads finsihX, and the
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
                                    (int) (704 - object.getY() - object
                                            .getHeight() / 2)),
                                    new WorldSize(object.getWidth(), object
                                            .getHeight()));
                    WorldPosition mapGroundPos = WorldPosition.create(
                            object.getX() + object.getWidth() / 2,
                            (int) (704 - object.getY() - object.getHeight() / 2));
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

                    final Coin coin = new Coin(object.getX() + 0, 704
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
                                ParallaxLayer l = new ParallaxLayer(camera,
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
                                l.attachParallaxEntity(new ParallaxLayer.ParallaxEntity(
                                        -2f, underground_back, true, 1));
                                bonusBackEntity.attachChild(l);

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
                                    resourcesManager.checkpointPositionX = (float) (flag1.getX()) / 32;
                                    resourcesManager.checkpointPositionY = (float) (704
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
                            object.getX() + 0, 704 - object.getY(),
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
                            (int) (704 - object.getY() - object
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
                            object.getX() + 0, 704 - object.getY(),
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
                                                    (float) 0.1,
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
                                                        (float) 0.1,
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
                                                                    (short) 0x0004,
                                                                    (short) (0x0001 | 0x0080),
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
                                                                    (short) 0x0004,
                                                                    (short) (0x0001 | 0x0080),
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
                                                                        (short) 0x0004,
                                                                        (short) (0x0001 | 0x0080),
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
                                                                    (float) 0.95,
                                                                    (float) 1.05),
                                                            new ScaleModifier(
                                                                    1,
                                                                    (float) 1.05,
                                                                    (float) 0.95))));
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
                            object.getX() + 0, 704 - object.getY(),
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
                                            (float) 0.1,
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
                                                                (short) 0x0004,
                                                                (short) (0x0001 | 0x0080), (short) 0)) {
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
                                                        (short) 0x0004,
                                                        (short) (0x0001 | 0x0080),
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
                                                                    (short) 0x0004,
                                                                    (short) (0x0001 | 0x0080),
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
                                                                (float) 0.95,
                                                                (float) 1.05),
                                                        new ScaleModifier(
                                                                1,
                                                                (float) 1.05,
                                                                (float) 0.95))));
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
                            object.getX() + 0, 704 - object.getY(),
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
                                                (float) 0.1,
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
                                                                    (short) 0x0004,
                                                                    (short) (0x0001 | 0x0080), (short) 0)) {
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
                                                            (short) 0x0004,
                                                            (short) (0x0001 | 0x0080),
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
                                                                        (short) 0x0004,
                                                                        (short) (0x0001 | 0x0080),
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
                                                                    (float) 0.95,
                                                                    (float) 1.05),
                                                            new ScaleModifier(
                                                                    1,
                                                                    (float) 1.05,
                                                                    (float) 0.95))));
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
                    finsihX = object.getX();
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
                                    float ratio = (float) player.getY()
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
                    PhysicsFactory.createBoxBody(physicsWorld, object.getX() + object.getWidth() / 2, (int) (704 - object.getY() - object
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
                // x and then stores that x. finsihX is above 0 only if the finish group came
                // earlier in the file; otherwise the map width minus 1000 is used. Example: finish
                // at 6400 and player at 320 give 6080.
                if (SharedPrefsManager.getInstance().getBoolean("isSpawn") || !SharedPrefsManager.getInstance().getBoolean("isCheckPoint")) {

                    if (finsihX > 0)
                        currentWidthMap = finsihX - originalPlayerPosition;
                    else
                        currentWidthMap = currentWidthMap - originalPlayerPosition;

                } else {
                    if (finsihX > 0)
                        currentWidthMap = finsihX - player.getX();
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

                    ((Fixture) body.getFixtureList().get(0)).setSensor(true);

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

                        // xx holds the x stored after the platform's last update. collided shifts
                        // the player by the platform's movement since then and writes the same
                        // position into the body in 32 px physics units. The body is updated too
                        // because the physics connector drives the sprite from the body.
                        float xx = getX();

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
                                GameScene.this.player.setX(GameScene.this.player.getX() + (getX() - xx));
                                GameScene.this.player.getBody().setTransform(new Vector2((GameScene.this.player.getX() / 32f), (GameScene.this.player.getY() / 32f)), 0);
                            }
                        }

                        @Override
                        protected void onManagedUpdate(float pSecondsElapsed) {
                            super.onManagedUpdate(pSecondsElapsed);
                            xx = getX();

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
                    // Carries the player the same way as platform_horizontal, using the xx delta
                    // and the body transform.
                    PlatformMotorBig platform = new PlatformMotorBig(object.getX() + object.getWidth() / 2, 704 - object.getY() - object
                            .getHeight() / 2, resourcesManager.moving_tree_region, vbom, 1, physicsWorld, BodyDef.BodyType.KinematicBody, PHYSICS_PLATFORM_FIXTURE_DEF, camera, 2, player, 0, this, currentLevel) {
                        boolean col = false;
                        float xx = getX();

                        @Override
                        public void Collided() {
                            if (GameScene.this.player.collidesWith(this)
                                    && !GameScene.this.player.runEnabled()
                                    && GameScene.this.player.getY() - GameScene.this.player.getHeight() / 2
                                    + this.getHeight() / 2 + 5 > getY()
                                    && !GameScene.this.player.dead) {
                                GameScene.this.player.setX(GameScene.this.player.getX() + (getX() - xx));
                                GameScene.this.player.getBody().setTransform(new Vector2((GameScene.this.player.getX() / 32f), (GameScene.this.player.getY() / 32f)), 0);
                            }
                        }

                        @Override
                        protected void onManagedUpdate(float pSecondsElapsed) {
                            super.onManagedUpdate(pSecondsElapsed);

                            xx = getX();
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



}
