package com.priveno.scene;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.base.BaseScene;
import com.priveno.extras.GameCompleteWindow;
import com.priveno.extras.LevelCompleteWindow;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.FlameBullet;
import com.priveno.object.Player;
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
import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXObject;

import util.LevelPrefUtil;

/**
 * Builds the level's enemies from map objects, keeps score totals for the complete windows, and
 * receives the player's life changes.
 */
public class GameScene extends BaseScene implements Player.OnLifeChangeListener {
    // ---------------------------------------------
    // VARIABLES
    // ---------------------------------------------
    private static final FixtureDef PHYSICS_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 1, (short) 1006, (short) 0);
    private static final FixtureDef ENEMY_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 8, (short) 411, (short) 0);
    private static final FixtureDef ENEMY_SLIDING_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 8, (short) 459, (short) 0);
    private static final FixtureDef ENEMY_BULLET_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 1024, (short) 131, (short) 0);
    private static final FixtureDef ENEMY_BIRD_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 64, (short) 395, (short) 0);
    private static final FixtureDef ENEMY_EGG_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short) 512, (short) 139, (short) 0);

    private LevelCompleteWindow levelCompleteWindow;
    public Player player;
    private PhysicsWorld physicsWorld;
    public int coinShoot = 0;
    public int coinsCollected = 0;
    public int collectedCoinsInLevel = 0;
    public int enemiesKilled = 0;
    private int blockDestroyed = 0;
    private int hiddenBlocksFound = 0;
    public boolean gameStarted = false;
    public boolean levelFinished = false;
    private int bulletCount = 0;

    /**
     * Player bullets. Each enemy scans this list in its collision callback and deactivates any
     * bullet it hits.
     */
    private ArrayList<FlameBullet> activeBullets;
    private List<BirdVertical> birdVerticals;
    private Entity behindTMXMap;

    public int score = 0;
    /**
     * Starts at 1000 and is changed as each enemy is created. It is passed to the complete windows
     * together with score.
     */
    private int maximum_score = 1000;

    public boolean pauseTime = false;

    /**
     * Starts at 400; the stage-end event reports 400 - time.
     */
    private int time = 400;
    /**
     * Reported as a byte at stage end, so it wraps above 127.
     */
    private int respawnedCount;

    /**
     * Filled by "iblock" objects; the skeleton's dropIces releases them all.
     */
    private ArrayList<IceFallingBlock> iceFallingBlocks = new ArrayList<>();
    public int currentLevel;
    public Music music;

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
                        enemyObject.getX() - getWidth() / 2.0f,
                        704 - enemyObject.getY() - getHeight() / 2.0f,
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
                        ENEMY_FIXTURE_DEF, (short) 459, (short) 256, camera, true) {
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
                        ENEMY_FIXTURE_DEF, (short) 459, (short) 256, camera, false) {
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
                        ENEMY_FIXTURE_DEF, (short) 459, (short) 256, camera) {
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
                        ENEMY_FIXTURE_DEF, (short) 459, (short) 256, camera) {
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
                                SharedPrefsManager.getInstance().putInt("countPlay" +currentLevel, 0);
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
                                BodyDef.BodyType.KinematicBody, ENEMY_BIRD_FIXTURE_DEF, camera, (short) 1006, (short) 1) {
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
                                            BossBone fireBone = new BossBone(getX() - getWidth()/2.0f - resourcesManager.snowball_region.getWidth() / 4.0f, getY(), resourcesManager.snowball_region, vbom,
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
                                            fireBone.setDir(-1);
                                            fireBone.setScale(0.7f);
                                            fireBone.enemyName = "BossBone";
                                            GameScene.this.attachChild(fireBone);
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
                                BodyDef.BodyType.DynamicBody, ENEMY_FIXTURE_DEF, camera, (short) 1006, (short) 1) {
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
                                BodyDef.BodyType.DynamicBody, ENEMY_FIXTURE_DEF, camera, (short) 1006, (short) 1) {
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


}
