package com.priveno.scene;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.priveno.base.BaseScene;
import com.priveno.extras.ParallaxLayer;
import com.priveno.extras.UserDataCustom;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.object.Player;
import com.priveno.object.enemies.EnemyBase;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.util.modifier.IModifier;
import util.PlayGamesPrefUtil;

/**
 * Level scene. It owns the physics world, the HUD counters, the countdown and the contact rules
 * between player, ground, traps, stars, bullets and enemies.
 */
public class GameScene extends BaseScene implements Player.OnLifeChangeListener {
    public TMXTiledMap mTMXTiledMap;
    public Player player;
    public int coinsCollected = 0;
    public int freeBomb = 0;
    public Entity bonusBackEntity;
    private Rectangle actionControls;
    private PhysicsWorld physicsWorld;
    private HUD gameHUD;
    private Text coinText;
    private Text scoreText;
    private Text timeText;
    private Text bulletPriceAmount;
    private TiledSprite shotArrow;
    private boolean canDestroyBlock = true;
    /**
     * Set by beginContact and cleared by endContact for the player and trap pair.
     */
    private boolean collidedWithTrap = false;
    private boolean collidedWithEnemy = false;
    public int score = 0;
    public boolean pauseTime = false;
    /**
     * Counted in 0.5 s timer ticks, not seconds.
     */
    private int time = 400;
    /**
     * The base scale of the HUD texts. Every pulse and pop returns to it.
     */
    float textScale = 0.75f;
    /**
     * Number of foot-to-ground contacts currently open. It is kept at 0 or above.
     */
    public int beginBeforeEnd = 0;
    private PlayGamesPrefUtil playGamesPrefUtil;
    private int bulletPrice;
    private boolean shootByCoinEnabled;
    private boolean shootByFreeCoinEnable;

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
                if (shootByFreeCoinEnable) {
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
    public void currentCoinChange(int coins, String achiemenetId, String eventId) {
        int coindifferent = playGamesPrefUtil.getInt("coinsCollectedGP", 0) - coinsCollected;
        coindifferent = Math.abs(coindifferent);
        // The saved value is the running total after this change. A negative amount lowers it.
        coinsCollected += coins;
        playGamesPrefUtil.edit().putInt("coinsCollectedGP", coinsCollected).apply();
    }

    public void addToCoinNoAnimation() {
        coinText.setText(resourcesManager.activity.getString(R.string.coins) + "\n" + coinsCollected);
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
                        if (x2.getBody().getPosition().y < x1.getBody().getPosition().y - x1.getBody().getFixtureList().get(0)
                                .getShape().getRadius() - x2.getBody().getFixtureList().get(0).getShape().getRadius()) {
                            x2.getBody().getFixtureList().get(0).setSensor(true);
                        } else {
                            x2.getBody().getFixtureList().get(0).setSensor(false);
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
                        final EnemyBase enemyType1 = (EnemyBase) ((UserDataCustom) x1.getBody()
                                .getUserData()).getObject();
                        final EnemyBase enemyType2 = (EnemyBase) ((UserDataCustom) x2.getBody()
                                .getUserData()).getObject();

                        // When a sliding enemy hits another, the other one is finished if still
                        // alive. When both slide, both are finished. When neither slides and both
                        // live, each reverses its horizontal speed and keeps its vertical speed.
                        if (enemyType1.isSliding && enemyType2.isSliding) {
                            if (!enemyType1.isDead()) {
                                enemyType1.FinishCollidedFromDestroyableBlock(-1);
                            }
                            if (!enemyType2.isDead()) {
                                enemyType2.FinishCollidedFromDestroyableBlock(-1);
                            }
                        } else if (enemyType1.isSliding) {
                            if (!enemyType2.isDead()) {
                                enemyType2.FinishCollidedFromDestroyableBlock(-1);
                            }
                        } else if (enemyType2.isSliding) {
                            if (!enemyType1.isDead()) {
                                enemyType1.FinishCollidedFromDestroyableBlock(-1);
                            }
                        } else {
                            if (!enemyType1.isDead() && !enemyType2.isDead()) {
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
}
