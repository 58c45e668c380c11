/*
 * Base enemy sprite shared by every enemy type. The constructor builds the body through the
 * overridable createPhysicsBody() and tags it. onManagedUpdate() then runs the life cycle: it
 * applies any body change queued by a death, wakes the enemy on first sight, calls collided(), and
 * finishes the enemy if it falls below the level. A hit goes through ManageCollision(), then
 * takeHit(), which chooses between FinishCollided() and the knock-off
 * FinishCollidedFromDestroyableBlock(). Both of those are guarded by finished, so only the first
 * death counts.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.extras.UserDataCustom;
import com.priveno.manager.BinoResourcesManager;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Common part of every enemy. Its body (a box unless the subclass builds another) is tagged with a
 * UserDataCustom so the contact listener finds the enemy. The enemy stays dormant until it first
 * comes into the camera view; then its body gets the requested type and startMovement() runs.
 * collided() is called on every update while the enemy lives.
 * Members here must not share a name with a GameScene member: the enemies are anonymous classes
 * inside GameScene, and an inherited name would hide the scene's one.
 */
public abstract class EnemyBase extends AnimatedSprite {
    public boolean isProtected = false;
    public boolean canSlide = false;
    /** Side the player touched from: -1 left, 1 right. A kicked shell slides the other way. */
    public int slideDirection = -1;
    public boolean isKillable = true;
    public boolean isSliding = false;
    public String enemyName = "";
    /**
     * When false, ManageCollision() stays silent but still gives the bullet score.
     */
    public boolean playSound = true;

    protected Body body;
    /**
     * Hits left. takeHit() removes one per hit, and FinishCollided() counts a kill only when life
     * has reached 0 or below.
     */
    protected int life;
    /** 0, or the player's x minus the enemy's x when a bullet hit it. */
    protected int isKilledByBullet = 0;
    /** Walking speed in m/s, kept up by walk(). */
    protected float velocity = 0;
    /** Walking direction: -1 left, 1 right. */
    protected int direction = -1;
    /** False for enemies whose sprite drives the body (no PhysicsConnector). */
    protected boolean followsBody = true;

    private final BoundCamera boundCamera;
    /**
     * Type requested by the caller. The body is applied this type only on first view, so until
     * then a dormant enemy does not move or fall.
     */
    private final BodyDef.BodyType bodyType;
    private boolean started = false;
    /**
     * dead stops the per-frame logic, while finished makes each death path run only once.
     */
    private boolean dead = false;
    private boolean finished = false;
    // Body changes are put off to the next update: deaths can start inside the physics step
    // (contact listener), where Box2D refuses them. 1 = switch off, 2 = knocked off.
    private int pendingBodyChange = 0;
    /**
     * Side given to the knock-off death. It is read when the queued change 2 is applied.
     */
    private int knockSide;

    public EnemyBase(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        this.life = s;
        this.bodyType = bodyType;
        this.boundCamera = boundCamera;
        // This is called before any subclass field initializers run. An override can therefore
        // keep only subclass fields that have no initializer, as with Bee's world.
        createPhysicsBody(physicsWorld, fixtureDef);
        // Any override must leave body non-null by this point, or this line throws.
        body.setUserData(new UserDataCustom(this));
    }

    /** The usual body: a box of the sprite's size, kept upright, that the sprite follows. */
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        // Built static; onManagedUpdate() switches it to bodyType on first view.
        body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.StaticBody, fixtureDef);
        body.setFixedRotation(true);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
    }

    public abstract void startMovement();

    /** Per-frame player and bullet test, written by GameScene for each enemy. */
    public abstract void collided();

    protected BoundCamera getBoundCamera() {
        return boundCamera;
    }

    protected boolean isStarted() {
        return started;
    }

    public boolean isDead() {
        return dead;
    }

    /** Harmless while dormant. */
    public boolean isSuspended() {
        return !started;
    }

    public void setKilledByBullet(int killedByBullet) {
        this.isKilledByBullet = killedByBullet;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void decreaseLife(int amount) {
        life -= amount;
    }

    /** Side effects of any hit; the subclass then takes the life and finishes the enemy. */
    public void ManageCollision() {
        BinoResourcesManager resources = BinoResourcesManager.getInstance();
        // playSound only mutes the hit; the score below is still given.
        if (playSound && resources.killed_by_bullet_sound != null) resources.killed_by_bullet_sound.play();
        // A bullet kill earns 100 points. A stomp, where isKilledByBullet is 0, scores nothing
        // here.
        if (isKilledByBullet != 0) resources.gameScene.addToScore(100);
    }

    /** Stomped or removed: stops, switches the body off and hides shortly after. */
    public void FinishCollided() {
        // A second call, for example from another contact in the same step, is a no-op.
        if (finished) return;
        finished = true;
        dead = true;
        // Counted only when life is spent, so removals with life left, such as going off screen or
        // falling out, add nothing.
        if (life <= 0) BinoResourcesManager.getInstance().gameScene.enemiesKilled++;
        stopAnimation();
        clearEntityModifiers();
        // Queued rather than applied here. The next update deactivates the body.
        pendingBodyChange = 1;
        // Leaves the stopped sprite on screen for 0.3 s before it vanishes.
        registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                setVisible(false);
            }
        }));
    }

    /**
     * Knocked off (star, sliding shell, trap, bullet): pops up away from side (player x minus
     * enemy x; -1 when unknown) and falls through the level.
     */
    public void FinishCollidedFromDestroyableBlock(int side) {
        if (finished) return;
        finished = true;
        dead = true;
        // Counted whatever life remains, unlike FinishCollided().
        BinoResourcesManager.getInstance().gameScene.enemiesKilled++;
        stopAnimation();
        clearEntityModifiers();
        knockSide = side;
        pendingBodyChange = 2;
        // A sprite without a PhysicsConnector would not follow the falling body, so it gets its
        // own arc instead. It rises 60 pixels in 0.3 s, then drops in 1 s to 700 pixels below
        // where it started.
        if (!followsBody) {
            registerEntityModifier(new SequenceEntityModifier(
                    new MoveYModifier(0.3f, getY(), getY() + 60),
                    new MoveYModifier(1f, getY() + 60, getY() - 700)));
        }
        registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                setVisible(false);
                // By now the zeroed filter already stops collisions; deactivating also stops the
                // body falling forever.
                body.setActive(false);
            }
        }));
    }

    /** The usual end of ManageCollision: one life less, then the death that fits the hit. */
    protected void takeHit() {
        // Life is taken first so FinishCollided() sees the new value. With life 1, one hit brings
        // it to 0 and counts as a kill.
        decreaseLife(1);
        // A nonzero isKilledByBullet both picks the knock-off and serves as its side.
        if (isKilledByBullet != 0) FinishCollidedFromDestroyableBlock(isKilledByBullet);
        else FinishCollided();
    }

    /** Keeps a live walker going at velocity, turning round when it is stopped or bounced back. */
    protected void walk() {
        // Dormant and dead walkers keep whatever velocity they already have.
        if (dead || !started) return;
        // Moving the other way (bounced off an obstacle) or standing (blocked): turn round
        if (body.getLinearVelocity().x * direction < 0.1f) direction = -direction;
        // y is kept so that gravity and falling are not cancelled.
        body.setLinearVelocity(direction * velocity, body.getLinearVelocity().y);
        setFlippedHorizontal(direction < 0);
    }

    /** Applies a (maskBits, categoryBits) pair to every fixture of the body. */
    protected void setFilter(short maskBits, short categoryBits) {
        for (Fixture fixture : body.getFixtureList()) {
            // The edited filter takes effect only once setFilterData is called.
            Filter filter = fixture.getFilterData();
            filter.maskBits = maskBits;
            filter.categoryBits = categoryBits;
            fixture.setFilterData(filter);
        }
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // This runs before the dead check, so a queued change is still applied after death has set
        // dead.
        if (pendingBodyChange == 1) {
            body.setActive(false);
        } else if (pendingBodyChange == 2) {
            // Collides with nothing from now on
            setFilter((short) 0, (short) 0);
            body.setType(BodyDef.BodyType.DynamicBody);
            // Knock-off arc. A side of 5 (player to the right) gives -3 m/s left, 12 up and a +4
            // rad/s spin; a side of -1 gives 3 right and a -4 spin.
            body.setLinearVelocity(knockSide > 0 ? -3 : 3, 12);
            body.setAngularVelocity(knockSide > 0 ? 4 : -4);
        }
        // Cleared so each queued change is applied only once.
        pendingBodyChange = 0;
        if (dead) return;
        // Runs once, on the first update where the camera is not culling the enemy.
        if (!started && !isCulled(boundCamera)) {
            started = true;
            // The type changes before startMovement(), because a static body in Box2D ignores the
            // velocities the subclasses set.
            body.setType(bodyType);
            startMovement();
        }
        // collided() may kill the enemy, so dead is tested again below.
        collided();
        // Fell out of the level
        if (!dead && getY() < -getHeight()) {
            setVisible(false);
            FinishCollided();
        }
    }

    /** GameScene drops some enemies (boss bones, vertical birds) without touching their bodies. */
    @Override
    public void onDetached() {
        super.onDetached();
        // This runs on every detach, so any enemy removed from the scene stops colliding.
        body.setActive(false);
    }
}
