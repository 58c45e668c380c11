/*
 * Boss enemy. startMovement() loads the boss sounds for the level's band, picks the fight sound,
 * sets isBossFight and starts walking left; a 3 s repeating timer then plays the fight sound and
 * fires the next attack. ManageCollision() counts hits, and on reaching finalHitCount it clears
 * the flag, pauses the sound, drains life, hides itself, deactivates its body and calls onDie().
 * On each update it walks and flips its sprite to the walking direction, and subclasses supply the
 * three attacks and onDie().
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.object.Player;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The boss. Once on screen it starts the boss fight (boss sounds for the level's boss), walks to
 * and fro and every three seconds attacks in turn with throwBone, throwIce and dropIces (written
 * by GameScene; only throwBone when it may not use ice). Every stomp or bullet is a hit; at
 * finalHitCount hits it ends the fight, goes away and calls onDie().
 */
public abstract class Skeleton extends EnemyBase {
    /** Throw animation: tiles 0-7, the bone leaves on tile 6. */
    protected final long[] COMMON_THROW_DURATIONS = new long[]{100, 100, 100, 100, 100, 100, 100, 100};
    /** Ice throw animation: tiles 0-3, the shard leaves on tile 3. */
    protected final long[] SKELETON_ICE_THROW_DURATIONS = new long[]{120, 120, 120, 120};
    /** Throw direction: -1 left, 1 right. */
    protected int dir = -1;

    /**
     * Hits needed to beat the boss; each ManageCollision() call counts as one.
     */
    private final int finalHitCount;
    private final GameScene scene;
    private final boolean usesIce;
    private int hits = 0;
    /**
     * Attack counter, read only when usesIce is set, to cycle through the three attacks.
     */
    private int attacks = 0;

    public Skeleton(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int finalHitCount, Player player, GameScene scene, boolean usesIce) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        this.finalHitCount = finalHitCount;
        this.scene = scene;
        this.usesIce = usesIce;
        setVelocity(1.5f);
    }

    public abstract void throwBone();

    public abstract void throwIce();

    public abstract void dropIces();

    public abstract void onDie();

    @Override
    public void startMovement() {
        BinoResourcesManager resources = BinoResourcesManager.getInstance();
        // The boss sheets change every 20 levels (see the boss region loading); so do the sounds.
        resources.loadBoss78Sounds();
        int level = scene.currentLevel;
        // Level 50 fails <= 40 and passes <= 80, so it calls loadBoss34Sounds and uses
        // boss2_walk_music. Level 130 falls through to boss7_catch_music with no extra load.
        if (level <= 40) {
            resources.loadBoss12Sounds();
            resources.bossFightSound = resources.boss1_walk_music;
        } else if (level <= 80) {
            resources.loadBoss34Sounds();
            resources.bossFightSound = resources.boss2_walk_music;
        } else if (level <= 100) {
            resources.loadBoss5Sounds();
            resources.bossFightSound = resources.boss5_sound_music;
        } else if (level <= 120) {
            resources.loadBoss6Sounds();
            resources.bossFightSound = resources.boss6_sound_music;
        } else {
            resources.bossFightSound = resources.boss7_catch_music;
        }
        resources.isBossFight = true;
        body.setLinearVelocity(-velocity, 0);
        // Two 160 ms frames looping as the walk animation.
        animate(new long[]{160, 160});
        registerUpdateHandler(new TimerHandler(3f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Ticks while the player is dead or missing do nothing and do not advance the
                // attack counter.
                if (isDead() || scene.player == null || scene.player.dead) return;
                if (BinoResourcesManager.getInstance().bossFightSound != null)
                    BinoResourcesManager.getInstance().bossFightSound.play();
                // attacks++ % 3 gives 0, 1, 2, 0..., so ticks go bone, ice, dropIces in turn;
                // without ice the switch always gets 0, so only bones are thrown.
                switch (usesIce ? attacks++ % 3 : 0) {
                    case 0:
                        throwBone();
                        break;
                    case 1:
                        throwIce();
                        break;
                    default:
                        dropIces();
                        break;
                }
            }
        }));
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        // With finalHitCount 3, the first two calls return here and the third ends the fight; a
        // finalHitCount of 0 or 1 ends it on the first hit.
        if (++hits < finalHitCount) return;
        BinoResourcesManager resources = BinoResourcesManager.getInstance();
        resources.isBossFight = false;
        if (resources.bossFightSound != null) resources.bossFightSound.pause();
        // Passes its whole remaining life to decreaseLife at once rather than one point per hit.
        decreaseLife(life);
        FinishCollided();
        // onDie stops this boss's updates, so it goes away at once.
        setVisible(false);
        body.setActive(false);
        onDie();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (isDead() || !isStarted()) return;
        walk();
        // The boss sheets face left
        setFlippedHorizontal(direction > 0);
    }
}
