/*
 * Abstract animated sprite for the player character, tied to a Box2D body through a physics
 * connector whose per-frame update handles running speed, extra fall speed, the moving left camera
 * bound and death by falling off screen. Size and power changes (playerState 0, 1, 2) rebuild the
 * body fixture or swap between two tile sets, freezing movement until the scale or flicker
 * animation ends. Scripted transitions for pipes, balloon, clouds and level finish make the body
 * kinematic, run entity modifiers, teleport the body and swap the scene's music through the shared
 * BinoResourcesManager. Contact handling elsewhere feeds increaseFootContacts and
 * decreaseFootContacts, which gate jumping, running animations and swimming speeds. Invincibility
 * is kept in isProtected and isProtectedStar, set by blinking, star and timed helpers.
 */
package com.priveno.object;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.GameScene;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * Player object
 */
abstract public class Player extends AnimatedSprite {
	
	private static final String LOG_TAG = "SBG.Player";
	/**
	 * Notified by increasePlayerState and decreasePlayerState with the playerState values before
	 * and after the change.
	 */
	public interface OnLifeChangeListener {
		void onLifeChange(int oldPlayerState, int newPlayerState);
	}

	///////// Constants /////////

	public static long aDur = 60; // speed for normal animation

	public static long	bDur	= 30;						// speed for fast animation

	public static long	cDur	= 100;						// speed for swimming animation

	/**
	 * One entry per animation frame; frame 0 gets zero time, so the loop shows tiles 1 to 8 at
	 * aDur each.
	 */
	public static long[] runDurations = new long[] {
		0, aDur, aDur, aDur, aDur,
		aDur, aDur, aDur, aDur
	};

	/**
	 * Twelve zero entries skip tiles 0 to 11, so the powered run loop shows tiles 12 to 19 at aDur
	 * each.
	 */
	public static long[] poweredRunDurations = new long[] {
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		aDur,
		aDur,
		aDur,
		aDur,
		aDur,
		aDur,
		aDur,
		aDur
	};

	/**
	 * Fast-run variant of runDurations. startAnimation picks it whenever moveSpeed is not 11.
	 */
	public static long[] fastRunDurations = new long[] {
		0, bDur, bDur, bDur, bDur, bDur,
		bDur, bDur, bDur
	};

	/**
	 * Same layout as poweredRunDurations at bDur, used by startAnimation when playerState is 2 and
	 * moveSpeed is not 11.
	 */
	public static long[] poweredFastRunDurations = new long[] {
		0, 
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		bDur, 
		bDur, 
		bDur, 
		bDur, 
		bDur, 
		bDur, 
		bDur, 
		bDur
	};

	/**
	 * Swimming variants: swimDurations for the normal set, and poweredSwimDurations (same layout as
	 * poweredRunDurations) for the powered-up set.
	 */
	public static long[] swimDurations = new long[] {
		0, cDur, cDur, cDur, cDur, cDur,
		cDur, cDur, cDur
	};

	public static long[] poweredSwimDurations = new long[] {
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		cDur,
		cDur,
		cDur,
		cDur,
		cDur,
		cDur,
		cDur,
		cDur
	};

	///////// Stats /////////

	private Body						body;

	/**
	 * Set to true on the global scene player once the pipe exit animation has fully finished.
	 */
	public boolean						bonusExit				= false;

	private boolean						canRun					= false;	// if the player is running and can move

	/**
	 * true runs right and unflips the sprite; false runs left and flips it.
	 */
	private boolean						direction				= true;		// direction
	/**
	 * While true the connector adds 4 to every horizontal speed; setRunFaster clears it after 15
	 * seconds.
	 */
	private boolean						fastRun					= false;
	/**
	 * While true enemyBounce raises jumpSpeed to highJumpSpeed; setJumpHigh clears it and restores
	 * jumpSpeed after 15 seconds.
	 */
	private boolean						highJump				= false;

	public boolean						resizing				= false;	// if player is morphing big/small mode
	/**
	 * Holds only 0 or 1: increaseFootContacts sets 1 and decreaseFootContacts sets 0, and several
	 * scripted transitions force 1.
	 */
	public int							footContacts			= 0;		// number of contacts which the player foot has; used to
																			// determine if the player is touching something
	private long						jumpedCount				= 0;		// number of jumps after it is touching anything
	/**
	 * Overwritten with 2 at the end of the constructor; running, jumping and animations all
	 * require lifes > 0.
	 */
	private int							lifes					= 0;
	private boolean						isProtected				= false;	// if the player is invincible

	private boolean						isProtectedStar			= false;	// if the player is protected by star

	public boolean						jumped					= false;	// if the player jumps
	public boolean						onGround				= false;	// if the player stands on ground
	public boolean						dead					= false;	// if the player is dead

	/**
	 * true from entering a pipe until animateExitPipe starts.
	 */
	private boolean						underground				= false;
	
	/**
	 * Horizontal swim speeds: swimBottomSpeed when the foot touches something, swimFloatSpeed when
	 * floating.
	 */
	private int							swimBottomSpeed			= 5;
	private int							swimFloatSpeed			= 8;

	/**
	 * 11 is normal speed, 18 fast speed, and 0 while a state animation runs; startAnimation and
	 * getMoveSpeed compare against 11.
	 */
	private int							moveSpeed				= 11;		// speed for running

	/**
	 * Tiles 0 to 10 belong to states 0 and 1 and tiles 11 to 21 to state 2, so each pose sits 11
	 * tiles apart (idle 0/11, jump 9/20, shot 10/21).
	 */
	public int							playerState				= 0;		// player state: 0 - small mode, 1 - big mode, 2 - powered up

	public boolean						wasBodyInactive			= false;

	/**
	 * Small mode scales the sprite unevenly (0.75 wide, 0.55 tall); big and powered modes use 0.9
	 * on both axes.
	 */
	private float itemScaleSmallX = 0.75f;
	private float itemScaleSmallY = 0.55f;
	private float itemScaleBig = 0.9f;
	
	public boolean						isSwimming				= false;

	/**
	 * true during pipe and balloon transitions; cleared only when the player is back on the level.
	 */
	private boolean						isInPipe				= false;
	/**
	 * Guards pipe animations against restarting and stops the connector from calling onDie while
	 * the player is moved below the screen.
	 */
	public boolean						isInPipe2				= false;
	
	/**
	 * Set when shrinking while floating so the next startAnimation restarts the swim frames even
	 * if an animation is running.
	 */
	private boolean lowered = false;

	/**
	 * Start at -1; stablePositionX is updated on each connector update while running,
	 * stablePositionY is not assigned in this class.
	 */
	private float stablePositionX = -1;
	private float stablePositionY = -1;
	
	public int currentCharacterIndex = 0;	

	/**
	 * Character entry from the remote config list; its indexSkin picks the foot sensor height.
	 */
	CharacterItem characterItem = null;
	
	///////// Components /////////

	Music gameMusic;

	private BoundCamera					camera;										// main camera
	/**
	 * Reassigned by createPhysicsBody and resizePlayerBody so resizing can destroy the current
	 * main fixture.
	 */
	Fixture								bodyFixture;								// body fixture - needed for resizing
	PhysicsConnector					connector;									// physics connector
	/**
	 * Track playing before a bonus area was entered, restored when the player leaves it.
	 */
	private Music				gameMusicBack;		
	
	/**
	 * Vertical line body kept at the camera's left bound.
	 */
	private Body line;
	
	private OnLifeChangeListener		onLifeChangeListener;

	public void setOnLifeChangeListener(OnLifeChangeListener listener) {
		this.onLifeChangeListener = listener;
	}

	/**
	 * Must be called after construction, because the constructor sets lifes to 2 as its last step.
	 */
	public void setLifeStart(int lifesStart) {
		this.lifes = lifesStart;
	}
	
	Handler mHandler = new Handler(Looper.getMainLooper());

	public Player(float pX,
			float pY,
			int currentCharacterIndex,
			ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager vbo,
			BoundCamera pCamera,
			PhysicsWorld physicsWorld,
			final FixtureDef bodyFixtureDef,
			final FixtureDef lineFixtureDef,
			final FixtureDef footSensorFixtureDef,
			short maskBits,
			short categoryBits,
			int pPlayerState) {

		super(pX, pY, pTextureRegion, vbo);
		
		Log.d(LOG_TAG, "Player: init player");
		
		this.currentCharacterIndex = currentCharacterIndex;
		// Must run before createPhysics, which reads characterItem.indexSkin.
		characterItem = RemoteConfigManager.characterList.get(this.currentCharacterIndex);
		
		// Created up front so resumeBody always has a vector even before stopBody.
		velocityOnStop = new Vector2();
		pausedBody = false;

		this.physicsWorld = physicsWorld;
		this.maskBits = maskBits;
		this.categoryBits = categoryBits;
		playerState = pPlayerState;
		// Scaling around y 0 keeps the sprite's bottom edge fixed when switching sizes.
		this.setScaleCenterY(0);

		if (playerState > 0) {
			setScale(itemScaleBig);
		} else {
			setScaleX(itemScaleSmallX);
			setScaleY(itemScaleSmallY);
		}
		
		Log.d(LOG_TAG, "Player: playerRect");
		
		// Invisible child rectangle covering the middle half of the width and 70 percent of the
		// height, 10 px below centre.
		playerRect = new Rectangle(getWidth() / 2, getHeight() / 2 - 10, getWidth() * 0.5f, getHeight() * 0.7f, vbo);
		playerRect.setAlpha(0f);
		this.attachChild(playerRect);

		// Needs physicsWorld, maskBits and categoryBits set above, since resizePlayerBody reuses
		// them.
		createPhysics(pCamera, physicsWorld, bodyFixtureDef, lineFixtureDef, footSensorFixtureDef);
		
		Log.d(LOG_TAG, "Player: createPhysics finish");

		// The camera follows this sprite; the connector also calls the camera's update on every
		// step.
		pCamera.setChaseEntity(this);
		
		lifes = 2;
		
	}

	public boolean isUnderground() {
		return underground;
	}
	
	/**
	 * 
	 * Create physics for player
	 * 
	 * @param pCamera
	 * @param physicsWorld
	 * @param fixtureDef
	 */
	private void createPhysics(final BoundCamera pCamera, PhysicsWorld physicsWorld, FixtureDef fixtureDef, final FixtureDef lineBodyDef, final FixtureDef footFixtureDef) {
		// Kept for later bound changes in the transition methods and updateLineBody.
		this.camera = pCamera;

		// playerState 0 builds the short body with its top at centre height; 1 and 2 build the
		// tall one.
		body = createPhysicsBody(physicsWorld, fixtureDef, playerState <= 0);
		// The "player" tag on the body and the tags on its fixtures let contact code tell the
		// player parts apart.
		body.setUserData("player");

		// keep the player upright
		body.setFixedRotation(true);

		final Fixture bodyFixture = body.getFixtureList().get(0);

		// Same tag resizePlayerBody gives to each replacement fixture.
		bodyFixture.setUserData("playerBody");

		// reduce the risk of missing body contacts
		body.setBullet(true);
		
		// foot sensor init
		PolygonShape footShape = new PolygonShape();

		// Foot sensor centre 1.36 units below the body origin, or 1.48 for skins 4 and 5.
		float footCenterY = -1.36f;
		if (characterItem.indexSkin == 4 || characterItem.indexSkin == 5) {
			footCenterY = -1.48f;
		}
		
		// Box 1.212 by 0.625 physics units, centred on the x axis at footCenterY.
		footShape.setAsBox(0.606f, 0.3125f, new Vector2(0.0f, footCenterY), 0.0f);
		
		footFixtureDef.shape = footShape;
		// Created from the caller's definition, so whether it is a sensor depends on
		// footFixtureDef.
		final Fixture footFixture = body.createFixture(footFixtureDef);
		footFixture.setUserData("foot");
		footShape.dispose();

		// Line from (0, 0) to (0, 2000) in pixels; the connector and updateLineBody later slide it
		// to the camera's left bound.
		line = PhysicsFactory.createLineBody(physicsWorld, 0, 0, 0, 2000, lineBodyDef);
		line.setUserData("line");

		// Updates the sprite position from the body but not its rotation; the override adds the
		// per-step game logic.
		physicsWorld.registerPhysicsConnector(connector = new PhysicsConnector(this, body, true, false) {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);

				pCamera.onUpdate(0.1f);

				// if falls below the screen while not in pipe and alive
				if (!isInPipe2 && !dead && getY() <= 0 - getHeight() / 2) {
					// onDie is called on each update while the condition holds, since dead is set
					// only by the subclass or setDead.
					onDie();
				}

				// on jump the vertical speed decreases to 0. When it's less than 0 it's falling so speed up
				if (body.getLinearVelocity().y < 0 && body.isActive() && body.getType() == BodyDef.BodyType.DynamicBody) {
					// no damping while falling
					body.setLinearDamping(0f);

					if (!isSwimming) {
						// Adds 1.5 downward each step while falling, so a fall gets faster than
						// gravity alone; skipped when swimming.
						body.setLinearVelocity(body.getLinearVelocity().x, body.getLinearVelocity().y - 1.5f);
					}

				} else {
					if (!resizing) {
						// Rising or resting uses damping 3; resizing keeps whatever damping was
						// last set.
						body.setLinearDamping(
								3f);
					}
				}

				// can only run if not dead
				if (canRun && lifes > 0) {
						
					// Recorded before the active check below, so it updates even while the body is
					// paused or kinematic.
					stablePositionX = getX();
	
					// handle the character faster state
					int speedBonus = 0;
					if (fastRun) {
						speedBonus = 4;
					}

					// Kinematic or inactive bodies are moved by scripts, so horizontal speed and
					// facing are left alone.
					if (!body.isActive() || body.getType() != BodyDef.BodyType.DynamicBody) {
						return;
					}
					
					if (!direction) {

						// move with new velocity
						if (isSwimming) {
							if (footContacts > 0) {
								// Speed tracing: swimming left on the bottom with fastRun gives
								// -(5 + 4) = -9; floating gives -(8 + 4) = -12.
								body.setLinearVelocity(new Vector2(-(swimBottomSpeed + speedBonus), body.getLinearVelocity().y));	
							} else {
								body.setLinearVelocity(new Vector2(-(swimFloatSpeed + speedBonus), body.getLinearVelocity().y));
							}
						} else {
							// Running left gives -11, -15 with fastRun, -18 after setRunFast and
							// -22 with both; 0 during a state animation plus the bonus.
							body.setLinearVelocity(new Vector2(-(moveSpeed + speedBonus), body.getLinearVelocity().y));
						}

						setFlippedHorizontal(true);

					} else {

						// move with new velocity
						if (isSwimming) {
							if (footContacts > 0) {
								body.setLinearVelocity(new Vector2(swimBottomSpeed + speedBonus, body.getLinearVelocity().y));	
							} else {
								body.setLinearVelocity(new Vector2(swimFloatSpeed + speedBonus, body.getLinearVelocity().y));
							}							
						} else {
							body.setLinearVelocity(new Vector2(moveSpeed + speedBonus, body.getLinearVelocity().y));
						}
						
						// move the camera's left bound and the contact line along with the player
						if (getX() > 600 && (pCamera.getBoundsXMin() < getX() - 600)
								&& (getX() < pCamera.getBoundsXMax() - 600)) {
							// Example: player at x 1000 with bounds 300..5000 moves the left bound
							// to 400; the camera never moves it back.
							pCamera.setBounds(getX() - 600, 0, pCamera.getBoundsXMax(), pCamera.getBoundsYMax());
	
							// Line x becomes the new left bound in physics units, here 400 / 32 =
							// 12.5, keeping its current y.
							line.setTransform(
									new Vector2(pCamera.getBoundsXMin() / 32f, line.getWorldCenter().y),
									0);
						}
						
						setFlippedHorizontal(false);
					}
				}
			}
		});
	}
	
	/**
	 * Moves the line body to the camera's current left bound, used after teleports change the
	 * bounds.
	 */
	public void updateLineBody() {
		
		// Body transforms cannot be set while the world is stepping, so the call polls every 10 ms
		// until it is unlocked.
		while (physicsWorld.isLocked()) {
			try {
				Thread.sleep(10);
			} catch (Exception ex) {
				
			};
		}
	             
        // Lock is checked again under the monitor shared with addJump and removeLineBody; a null
        // line is skipped.
        synchronized (physicsWorld) {		
	        if (line != null && !physicsWorld.isLocked()) {
				line.setTransform(
						new Vector2(camera.getBoundsXMin() / 32f, line.getWorldCenter().y),
						0);
			}
	    }			     
	
	}
	
	/**
	 * 
	 * Delete contact line
	 * 
	 */
	public void removeLineBody() {
		
		// Destroys the line body using the same wait-then-lock pattern as updateLineBody.
		final Body lineToRemove = line;
		
		while (physicsWorld.isLocked()) {
			try {
				Thread.sleep(10);
			} catch (Exception ex) {
				
			};
		}
        
        synchronized (physicsWorld) {		
			if (physicsWorld != null && !physicsWorld.isLocked()) {
				physicsWorld.destroyBody(lineToRemove);
			}
		}	        
        
		
	}

	/**
	 * 
	 * @param pPhysicsWorld
	 * @param fixtureDef
	 * @param smallBody
	 * @return player body
	 */
	private Body createPhysicsBody(PhysicsWorld pPhysicsWorld, final FixtureDef fixtureDef, boolean smallBody) {

		// Short body top at 0, tall body top at 0.56 of the scaled height. Example: width 100 and
		// height 128 px give width 1.875 and height 1.8, so x is ±0.6375, bottom -1.764 and tall
		// top 1.008 units.
		float yModif = smallBody ? 0 : 0.56f;
		
		float width = getWidth() * 0.6f / 32f;

		float height = getHeight() * 0.45f / 32f;

		float topY = (height * yModif);
		float bottomY = -1f * (height * 4.9f / 5f);
		float leftX = -1f * (width * 1.7f / 5f);
		float rightX = (width * 1.7f / 5f);
		Vector2[] playerShape = new Vector2[] { new Vector2(rightX, bottomY), new Vector2(rightX, topY),
				new Vector2(leftX, topY), new Vector2(leftX, bottomY) };

        // Dynamic polygon body placed at the sprite, using the caller's fixture definition for
        // friction and filter.
        Body physicsBody = PhysicsFactory.createPolygonBody(pPhysicsWorld, this, playerShape, BodyDef.BodyType.DynamicBody, fixtureDef);

        // Stores the main fixture so resizePlayerBody can destroy it.
        bodyFixture = physicsBody.getFixtureList().get(0);
		    
		return physicsBody;
	}

	/**
	 * Sets the character faster
	 */
	public void setRunFast() {
		// A zero moveSpeed means a state animation is running; it is left at 0 and the animation
		// later restores the speed saved at its start.
		if (moveSpeed != 0) {
			moveSpeed = 18;
		}
		// Restarting picks the duration set matching the new speed.
		if (this.isAnimationRunning()) {
			startAnimation();
		}
	}
	
	/**
	 * Maps speed to a level: 1 for normal speed 11, 2 for anything else including 18 and the
	 * paused 0.
	 */
	public int getMoveSpeed() {
		if(moveSpeed == 11) {
			return 1;
		}	
		return 2;
	}

	/**
	 * 
	 * Sets the character normal speed
	 * 
	 */
	public void setRunSlow() {
		if (moveSpeed != 0) {
			moveSpeed = 11;
		}
		if (this.isAnimationRunning()) {
			startAnimation();
		}
	}

	/**
	 * 
	 * Increases the player state after catching a bonus, resizing the player body
	 * 
	 * @param level
	 */
	public void increasePlayerState(int level) {
		// Captured before the change so the listener sees both values; any level other than 1 or 2
		// reports the same value twice.
		final int oldState = playerState;
		
		if (BinoResourcesManager.getInstance().mushroom_catch_sound != null)
			BinoResourcesManager.getInstance().mushroom_catch_sound.play();

		if (level == 1) {
			// if not big
			resizePlayerBody(false);
			playerState = 1;
		} else if (level == 2) {
			// Runs before playerState is set, so the flicker's repeat count is based on the
			// previous state.
			startStateUpAnimation(2);
			playerState = 2;
		}
		
		// Called after playerState is updated for levels 1 and 2.
		if(onLifeChangeListener != null) {
			onLifeChangeListener.onLifeChange(oldState, playerState);
		}
	}

	/**
	 * 
	 * make player smaller / by taking non-big mode
	 * 
	 * @param state
	 */
	public void decreasePlayerState(int state) {

		// if was big but isnt default state and turns to default
		if (state == 1) {
			// Only state 1 shrinks; any other argument leaves the player unchanged and calls no
			// listener.
			final int oldState = playerState;
			
			if (BinoResourcesManager.getInstance().player_decrease_size != null)
				BinoResourcesManager.getInstance().player_decrease_size.play();
			playerState = 0;
			resizePlayerBody(true);		
			
			if(onLifeChangeListener != null) {
				onLifeChangeListener.onLifeChange(oldState, playerState);
			}
		}
	}

	/**
	 * 
	 * Animates player entering pipe
	 * 
	 * @param startX     x where the player appears in the bonus area
	 * @param leftBound  left camera bound of the bonus area (minus 64)
	 * @param rightBound right camera bound of the bonus area
	 */
	public void animateEnterPipe(final float startX,
			final float leftBound,
			final GameScene gameSceneInstance,
			final float rightBound) {

		// isInPipe2 stays true until the transition ends, so repeated calls during it are ignored.
		if (!isInPipe2) {
			
			finishProtectByStarNow();
			
			if (BinoResourcesManager.getInstance().pipe_enter_sound != null)
				BinoResourcesManager.getInstance().pipe_enter_sound.play();
			
			// Kinematic so gravity and the connector's run logic leave the scripted sink alone.
			body.setType(BodyDef.BodyType.KinematicBody);
			setProtectedInfinite(true);
			this.isInPipe2 = true;
			this.isInPipe = true;
			this.underground = true;

			// Sinks 150 px over 1.5 seconds showing the squat tile.
			final MoveYModifier moveInPipe = new MoveYModifier(1.5f, getY(), getY() - 150,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							setSquatTileIndex();
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// Moves the body to where the modifier left the sprite, so the
							// connector does not pull it back.
							body.setTransform(getX() / 32f, getY() / 32f, 0);
							BinoResourcesManager.getInstance().gameScene.makeTransition();
							
							// The 0.3 second delay lets the scene transition cover the teleport
							// and music switch.
							registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									
									BinoResourcesManager.getInstance().gameScene.bonusBackEntity.setVisible(true);
									
									// Saved here and restored by animateExitPipe or
									// animateExitClouds.
									gameMusicBack = BinoResourcesManager.getInstance().gameScene.music;
									if (BinoResourcesManager.getInstance().gameScene.music != null)
										BinoResourcesManager.getInstance().gameScene.music.pause();
									
									// bonusType 0 plays underground music and 2 water music; any
									// other type restarts the previous track.
									if(gameSceneInstance.bonusType == 0) {
										BinoResourcesManager.getInstance().gameScene.music = BinoResourcesManager.getInstance().underground_music;
									} else if (gameSceneInstance.bonusType == 2) {
										BinoResourcesManager.getInstance().gameScene.music = BinoResourcesManager.getInstance().water_music;
									}
									
									if (BinoResourcesManager.getInstance().gameScene.music != null)
										BinoResourcesManager.getInstance().gameScene.music.seekTo(0);
									if (!dead && BinoResourcesManager.getInstance().gameScene.music != null)
										BinoResourcesManager.getInstance().gameScene.music.play();
									
									// Back to dynamic before the teleport so the player falls into
									// the bonus area.
									body.setType(BodyDef.BodyType.DynamicBody);
									camera.setBounds(leftBound + 64, 0, rightBound, camera.getBoundsYMax());
									// Drops in at startX from y 768 px, which is 24 physics units.
									body.setTransform(startX / 32f, 768 / 32f,
											0);
	
									gameSceneInstance.sortLayersBack();
									Player.this.isInPipe2 = false;
	
									if (!isSwimming) {
										// Set by hand because the player starts in the air;
										// swimming players keep their contact value.
										footContacts = 1;
										setJumpTileIndex();
									} else {
										setJumpTileIndex();
									}
									setProtectedInfinite(false);
									
								}
							}));
						}
					});
			registerEntityModifier(moveInPipe);
		}
	}

	/**
	 * 
	 * Used to animate player exiting pipe
	 * 
	 * @param startX  x where the player comes out of the pipe
	 * @param startY  y of the pipe end
	 * @param finishX right camera bound in level
	 */
	public void animateExitPipe(final float startX,
			final float startY,
			final float finishX,
			final GameScene gameSceneInstance) {

		// Same isInPipe2 guard as animateEnterPipe.
		if (!isInPipe2) {
			
			// Ends star protection first so that its expiry does not bring back the bonus track.
			finishProtectByStarNow();
			
			if (BinoResourcesManager.getInstance().pipe_enter_sound != null)
				BinoResourcesManager.getInstance().pipe_enter_sound.play();
			
			// Kinematic, then cancelRun stops horizontal motion before the sink starts.
			body.setType(BodyDef.BodyType.KinematicBody);
			cancelRun();
			setSquatTileIndex();

			isInPipe2 = true;
			setProtectedInfinite(true);
			
			underground = false;
			
			// Layer order is switched here and returned by sortLayersBack when the player has
			// risen out.
			gameSceneInstance.sortLayers();
			
			final MoveYModifier moveInPipe = new MoveYModifier(1.5f, getY(), getY() - 150,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							setSquatTileIndex();
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							
							if (BinoResourcesManager.getInstance().gameScene.music != null)
								BinoResourcesManager.getInstance().gameScene.music.pause();
							BinoResourcesManager.getInstance().gameScene.music = gameMusicBack;
							if (BinoResourcesManager.getInstance().gameScene.music != null)
								BinoResourcesManager.getInstance().gameScene.music.seekTo(0);
							if (!dead && BinoResourcesManager.getInstance().gameScene.music != null)
								BinoResourcesManager.getInstance().gameScene.music.play();
							
							// Syncs the body to the sprite before the transition, as in
							// animateEnterPipe.
							body.setTransform(getX() / 32f, getY() / 32f, 0);
							
							BinoResourcesManager.getInstance().gameScene.makeTransition();
							
							registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									
									// Teleports to the pipe end; the camera's left bound goes 600
									// px behind it and the right bound to finishX.
									body.setTransform(startX / 32f, startY / 32f, 0);
									camera.setBounds(startX - 600, 0, finishX, camera.getBoundsYMax());

									// Moves the line body to the new left bound.
									updateLineBody();
									
									// Example: startY 200 moves y from 372 to 564 over 1.5
									// seconds.
									MoveYModifier moveOutOfPipe = new MoveYModifier(1.5f, 572 - startY,
											704 - startY + 60, new IEntityModifier.IEntityModifierListener() {
	
												@Override
												public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
													setIdleTileIndex();
												}
	
												@Override
												public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
													BinoResourcesManager.getInstance().gameScene.bonusBackEntity.setVisible(false);
													
													body.setTransform(startX / 32f,
															getY() / 32f, 0);
	
													// Dynamic again only after the rise ends; protection
													// ends at the same point.
													body.setType(BodyDef.BodyType.DynamicBody);
													gameSceneInstance.sortLayersBack();
													setProtectedInfinite(false);
													isInPipe = false;
													Player.this.isInPipe2 = false;
													footContacts = 1;
													setIdleTileIndex();
	
													setProtectedInfinite(false);
	
													// Flags the scene's player object rather than this
													// reference.
													BinoResourcesManager.getInstance().gameScene.player.bonusExit = true;
												}
											});
									registerEntityModifier(moveOutOfPipe);
								}
							}));
						}
					});
			registerEntityModifier(moveInPipe);
		}
	}

	/**
	 * 
	 * Make player exit clouds entity
	 * 
	 * @param startX
	 * @param startY
	 * @param finishX
	 */
	public void animateExitClouds(final float startX,
			final float startY,
			final float finishX) {

		// Ends star protection first so that its expiry does not bring back the bonus track.
		finishProtectByStarNow();
		
		// Suppresses fall death while the player is teleported; unlike the pipe methods the body
		// type is not changed.
		this.isInPipe2 = true;

		body.setTransform(getX() / 32f, getY() / 32f, 0);
		BinoResourcesManager.getInstance().gameScene.makeTransition();		
		
		// After 0.3 seconds the player is placed at startX, startY with zero velocity and the
		// level music is restored.
		registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {

				BinoResourcesManager.getInstance().gameScene.bonusBackEntity.setVisible(false);
				
				body.setTransform(startX / 32f, startY / 32f, 0);
				cancelRun();
				body.setLinearVelocity(0, 0);			
				
				if (BinoResourcesManager.getInstance().gameScene.music != null)
					BinoResourcesManager.getInstance().gameScene.music.pause();
				BinoResourcesManager.getInstance().gameScene.music = gameMusicBack;
				if (BinoResourcesManager.getInstance().gameScene.music != null)
					BinoResourcesManager.getInstance().gameScene.music.seekTo(0);
				if (!dead && BinoResourcesManager.getInstance().gameScene.music != null)
					BinoResourcesManager.getInstance().gameScene.music.play();
				
				// Same bound rule as animateExitPipe: left bound 600 px behind startX, right bound
				// finishX.
				camera.setBounds(startX - 600, 0, finishX, camera.getBoundsYMax());

				updateLineBody();

				Player.this.isInPipe2 = false;
				footContacts = 1;
			}
		}));
	}	

	/**
	 * 
	 * Unregister physics connector
	 * 
	 */
	public void unregisterPhysicsConnector() {
		// Stops the connector's per-step logic as well as sprite syncing.
		physicsWorld.unregisterPhysicsConnector(connector);
	}	

	/**
	 * 
	 * Animates the player at level finish
	 * 
	 * @param gameSceneInstance
	 */
	public void animateLevelFinish(final float y,
			final GameScene gameSceneInstance) {

		finishProtectByStarNow();
		
		// Removes the HUD so on-screen controls cannot act during the finish.
		camera.setHUD(null);
		levelFinished = true;
		cancelRun();

		// An inactive body makes the connector skip its speed and fall logic while modifiers move
		// the sprite.
		body.setActive(false);

		// Descends at 300 px per second; from y 500 to 200 takes 1 second.
		float duration = (this.getY() - y) / 300;

		MoveYModifier moveDown = new MoveYModifier(duration, this.getY(), y, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

				footContacts = 1;
				startAnimation();
				MoveXModifier moveSide = null;
				// Walks 423 px for the small player or 431 px otherwise over 1 second.
				float moveValue = 423;
				
				if(playerState < 1) {
					moveValue = 423;
				} else {
					moveValue = 431;
				}
				
				if (BinoResourcesManager.getInstance().levelcomplete_sound != null)
					BinoResourcesManager.getInstance().levelcomplete_sound.play();
				moveSide = new MoveXModifier(1, Player.this.getX(), Player.this.getX() + moveValue,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

								// Fades out over 1.5 seconds, the same delay before
								// levelFinishPlayer is called.
								AlphaModifier alphaModifier = new AlphaModifier(1.5f, 1, 0);
								registerEntityModifier(alphaModifier);

								stopAnimation();
								setIdleTileIndex();
								
								// Interstitial shown at the level end; closing it upgrades the
								// current character's status.
								BinoResourcesManager.getInstance().activity.showInterstitial(new GameActivity.OnInterstitialListener() {

									@Override
									public void onGameInterstitialShowFailed() {
										
									}

									@Override
									public void onGameInterstitialClosed() {
										// Status 4 becomes 5 and is stored under "status_" plus
										// the sku; other statuses are unchanged.
										CharacterItem customChar = RemoteConfigManager.characterList.get(currentCharacterIndex);
										if(customChar.status == 4) {
											customChar.status = 5;
											SharedPrefsManager.getInstance().putInt("status_" + customChar.sku, 5);	
										}										
									}
									
								}, AdsManager.InterstitialPosition.I_Gameplay_LevelCompleted.name());	
								
								// Runs after 1.5 seconds whether or not the ad closed.
								registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
									@Override
									public void onTimePassed(TimerHandler pTimerHandler) {
										gameSceneInstance.levelFinishPlayer();										
									}
								}));
							}
						});
				registerEntityModifier(moveSide);
			}
		});

		registerEntityModifier(moveDown);

	}

	/**
	 * Animates the player flying up with a balloon into the clouds bonus
	 * 
	 * @param balloon       balloon sprite
	 * @param pDuration     duration of the flight
	 */
	public void animateBalloon(Sprite balloon, float pDuration, final float newX, final float newY,
			final float leftBound, final float rightBound) {
		
		finishProtectByStarNow();
		
		setProtectedInfinite(true);

		if (BinoResourcesManager.getInstance().balloon_sound != null)
			BinoResourcesManager.getInstance().balloon_sound.play();

		isInPipe = true;
		this.isInPipe2 = true;

		body.setType(BodyDef.BodyType.KinematicBody);
		cancelRun();

		// Offsets from the balloon position: 31, 16 for big and powered, 29, 37 for small.
		float shiftX = 31;
		float shiftY = 16;

		if (playerState < 1) {
			shiftX = 29;
			shiftY = 37;
		}

		float yFinal = balloon.getY() - getHeight() / 2 + shiftY;
		body.setTransform((balloon.getX() - shiftX) / 32f,
				(yFinal) / 32f, 0);
		setY((balloon.getY() - getHeight() / 2) + shiftY);
		setX(balloon.getX() - shiftX);
		setFlippedHorizontal(false);

		// Equals 900 - height / 2 + shiftY since getY was just set; with height 128 and shiftY 16
		// the flight ends at 852.
		final float flightEndY = 900 - (balloon.getY() - getY());
		
		MoveYModifier moveUp = new MoveYModifier(pDuration, this.getY(), flightEndY,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						setJumpTileIndex();
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						body.setTransform(getX() / 32f, getY() / 32f, 0);
						BinoResourcesManager.getInstance().gameScene.makeTransition();
						
						registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {

							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {

								gameMusicBack = BinoResourcesManager.getInstance().gameScene.music;
								if (BinoResourcesManager.getInstance().gameScene.music != null)
									BinoResourcesManager.getInstance().gameScene.music.pause();
								BinoResourcesManager.getInstance().gameScene.music = BinoResourcesManager.getInstance().clouds_music;
								if (BinoResourcesManager.getInstance().gameScene.music != null)
									BinoResourcesManager.getInstance().gameScene.music.seekTo(0);
								if (!dead && BinoResourcesManager.getInstance().gameScene.music != null)
									BinoResourcesManager.getInstance().gameScene.music.play();
								
								BinoResourcesManager.getInstance().gameScene.bonusBackEntity.setVisible(true);
								
								// Lands at newX, newY in the clouds area; bounds run from
								// leftBound + 64 to rightBound.
								body.setTransform(newX / 32f, newY / 32f, 0);
								body.setType(BodyDef.BodyType.DynamicBody);
								// leftBound + 64 becomes the left camera bound and rightBound
								// the right one.
								camera.setBounds(leftBound + 64, 0, rightBound, camera.getBoundsYMax());
								isInPipe = false;
								Player.this.isInPipe2 = false;
								
								setProtectedInfinite(false);
								
							}
						}));
					}
				});

		registerEntityModifier(moveUp);

	}

	/**
	 * 
	 * Resize body to fit size
	 * 
	 * @param makeSmall true - small body / false - big body
	 */
	public void resizePlayerBody(boolean makeSmall) {
		

		// Removing the old fixture first keeps one main fixture on the body; an Error here ends
		// the process.
		try {		
			body.destroyFixture(bodyFixture);
		} catch (Error e) {
			System.exit(0);
		}
		// Small bodies keep their top at 0, big ones extend to 0.56 of the scaled height, matching
		// createPhysicsBody.
		float yModif = 0;

		if (makeSmall) {
			startStateUpAnimation(1);
		} else {
			startStateUpAnimation(0);
			yModif = 0.56f;
		}

		// Same outline formula as createPhysicsBody, so both sizes match what the constructor
		// would build.
		float width = getWidth() * 0.6f / 32f;

		float height = getHeight() * 0.45f / 32f;

		float topY = (height * yModif);
		float bottomY = -1f * (height * 4.9f / 5f);
		float leftX = -1f * (width * 1.7f / 5f);
		float rightX = (width * 1.7f / 5f);
		Vector2[] playerShape = new Vector2[] { new Vector2(rightX, bottomY), new Vector2(rightX, topY),
				new Vector2(leftX, topY), new Vector2(leftX, bottomY) };

		PolygonShape bodyShape = new PolygonShape();
		bodyShape.set(playerShape);
		FixtureDef fs = new FixtureDef();
		fs.shape = bodyShape;
		// Filter bits come from the constructor so the new fixture collides with the same
		// categories.
		fs.filter.categoryBits = categoryBits;
		fs.filter.maskBits = maskBits;
		fs.isSensor = false;
		fs.friction = 1f;
		fs.restitution = 0f;
		// Tagged like the original so contact code keeps recognising it.
		bodyFixture = body.createFixture(fs);
		bodyFixture.setUserData("playerBody");
		bodyShape.dispose();
	}

	private PhysicsWorld physicsWorld;

	private short maskBits;

	private short categoryBits;

	public Rectangle playerRect;

	float velTest = 1;

	/**
	 * Set by animateLevelFinish; makes startAnimation use the normal-speed duration sets.
	 */
	boolean levelFinished = false;
	// used to pause/resume body while state animation runs
	private Vector2 velocityOnStop;
	/**
	 * true only between stopBody and resumeBody; blocks addJump while set.
	 */
	private boolean pausedBody;

	/**
	 * Freezes an airborne player by storing the velocity and switching to a kinematic, motionless
	 * body.
	 */
	private void stopBody() {
		pausedBody = true;
		velocityOnStop = new Vector2(body.getLinearVelocity());

		body.setType(BodyDef.BodyType.KinematicBody);
		body.setLinearVelocity(0, 0);

	}

	/**
	 * Only the stored vertical speed is restored; horizontal speed restarts at 0.
	 */
	private void resumeBody() {
		body.setLinearVelocity(0, velocityOnStop.y);
		body.setType(BodyDef.BodyType.DynamicBody);

		pausedBody = false;
	}

	/**
	 * 
	 * starts animation for state changing
	 * 
	 * @param level 0 - bigger, 1 - smaller, 2 - powered up
	 * 
	 */
	public void startStateUpAnimation(int level) {

		// Blocks startAnimation and the connector's damping change until the animation finishes.
		resizing = true;

		// Protection lasts 1 second through the timer at the end, independent of the animation
		// length.
		setProtectedInfinite(true);

		// resizing to bigger
		if (level == 0) {

			final SequenceEntityModifier sequence = new SequenceEntityModifier(

					new ScaleModifier(0.06f,
							itemScaleBig, itemScaleSmallX, itemScaleBig, itemScaleSmallY),

					new ScaleModifier(0.06f,
							itemScaleSmallX, itemScaleBig, itemScaleSmallY, itemScaleBig)

			);

			// Three loops of two 0.06 second scale steps take 0.36 seconds and end at full size.
			final LoopEntityModifier handle = new LoopEntityModifier(sequence, 3, new IEntityModifier.IEntityModifierListener() {

				// Read when the listener object is created, before moveSpeed is zeroed in
				// onModifierStarted.
				int lastMove = moveSpeed;

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

					moveSpeed = 0;

					// Tiles 9 and 20 are the jump poses: an airborne player is frozen in place; a
					// grounded one stops animating on the current tile.
					if (getCurrentTileIndex() == 9 || getCurrentTileIndex() == 20) {
						stopBody();
					} else {
						stopAnimation(getCurrentTileIndex());
					}
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

					if (pausedBody) {
						resumeBody();
					}

					moveSpeed = lastMove;

					resizing = false;

					// The run animation restarts only on the ground and while canRun is set.
					if (getCurrentTileIndex() != 9 && getCurrentTileIndex() != 20) {
						if (canRun) {
							startAnimation();
						}
					}

				}

			});

			registerEntityModifier(handle);

			// animate to smaller size
		} else if (level == 1) {

			// Floating while swimming shrinks at once and restarts the swim frames instead of
			// running the pulse.
			if (isSwimming && footContacts <= 0) {
				setScaleX(itemScaleSmallX);
				setScaleY(itemScaleSmallY);
				lowered = true;
				startAnimation();
				resizing = false;
			} else {
			
				final SequenceEntityModifier sequence = new SequenceEntityModifier(
	
						new ScaleModifier(0.06f, itemScaleSmallX, itemScaleBig, itemScaleSmallY, itemScaleBig),
	
						new ScaleModifier(0.06f, itemScaleBig, itemScaleSmallX, itemScaleBig, itemScaleSmallY));
	
				final LoopEntityModifier handle = new LoopEntityModifier(sequence, 3, new IEntityModifier.IEntityModifierListener() {
	
					int lastMove = moveSpeed;
	
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						moveSpeed = 0;
	
						// Maps a powered tile to its normal pose, e.g. 20 becomes 9 and 11 becomes
						// 0; normal tiles are unchanged.
						int makeNormalTile = getCurrentTileIndex() % (11);
						setCurrentTileIndex(makeNormalTile);
	
						if (getCurrentTileIndex() == 9 || getCurrentTileIndex() == 20) {
							stopBody();
						} else {
							stopAnimation(getCurrentTileIndex());
						}
						
					}
	
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
	
						if (pausedBody) {
							resumeBody();
						}
	
						moveSpeed = lastMove;
	
						resizing = false;
	
						if (getCurrentTileIndex() != 9 && getCurrentTileIndex() != 20) {
							if (canRun) {
								startAnimation();
							}
						}
	
					}
				});
	
				registerEntityModifier(handle);
			}
			
		} else if (level == 2) {

			// Each repeat toggles tile sets once: 5 toggles from a normal state end on the powered
			// set; 4 from state 2 end back where they began.
			int repeats = 5;
			if(playerState == 2) {
				repeats = 4;
			}
			
			// Each 0.1 second delay swaps the current tile 11 places, e.g. 0 to 11 and 20 to 9.
			final LoopEntityModifier handle = new LoopEntityModifier(
					new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							// switch between the normal and the powered-up tile set
							int makePowerState2Tile = (getCurrentTileIndex() + 11) % (22);
							setCurrentTileIndex(makePowerState2Tile);
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

						}
					}),

					repeats, new IEntityModifier.IEntityModifierListener() {

						int lastMove = moveSpeed;

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

							moveSpeed = 0;

							if (getCurrentTileIndex() == 9 || getCurrentTileIndex() == 20) {
								stopBody();
							} else {
								stopAnimation(getCurrentTileIndex());
							}

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

							if (pausedBody) {
								resumeBody();
							}

							moveSpeed = lastMove;

							resizing = false;

							if (getCurrentTileIndex() != 9 && getCurrentTileIndex() != 20) {
								if (canRun) {
									startAnimation();
								}
							}
						}
					});

			registerEntityModifier(handle);

		}
		
		// Clears any protection after 1 second, including protection set by other callers.
		registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				setProtectedInfinite(false);				
			}
		}));
	}

	/**
	 * 
	 * Plays land sound if the player is falling
	 * 
	 */
	public void playLandSound() {
		// if is falling so land and make sound
		if (body.getLinearVelocity().y < 0) {
			if (BinoResourcesManager.getInstance().hit_sound != null)
				BinoResourcesManager.getInstance().hit_sound.play();
		}
	}

	/**
	 * Sets the player movement
	 * 
	 * @param direction right - true, left - false
	 */
	public void setRun(boolean direction) {
		// Only sets the flags; the connector applies the speed on its next update.
		this.direction = direction;
		canRun = true;
	}

	public boolean runEnabled() {
		return canRun;
	}

	/**
	 * Ignored when lifes is 0; the idle tile is set only when onGround, and vertical speed is
	 * kept.
	 */
	public void cancelRun() {

		if (lifes > 0) {

			canRun = false;
			// State 2 stops on powered idle tile 11, other states on tile 0.
			if (onGround)
				if (playerState == 2) {
					stopAnimation(11);
				} else {
					stopAnimation(0);
				}
			
			body.setLinearVelocity(new Vector2(0, body.getLinearVelocity().y));
		}
	}

	public void setRunning() {
		canRun = true;
	}

	/**
	 * 
	 * starts animation of shooting (pose changes)
	 * 
	 */
	public void startShotAnimation() {

		// not while swimming in the water
		if (!isSwimming || footContacts == 1) {

			// Saved so the pose can be restored after the 0.16 second shot tile.
			final int	tileIndex	= this.getCurrentTileIndex();

			this.stopAnimation();

			if (playerState == 2) {
				setCurrentTileIndex(21);
			} else {
				setCurrentTileIndex(10);
			}

			registerUpdateHandler(new TimerHandler(0.16f, new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {

					// Moving players get the run animation on flat ground or the jump tile when
					// moving vertically.
					if (body.getLinearVelocity().x != 0) {
						if (body.getLinearVelocity().y == 0) {
							startAnimation();
						} else {
							setJumpTileIndex();
						}
					} else {
						// A still player returns to idle unless it was in mid-air on another pose,
						// which is restored.
						if (tileIndex == 21 || tileIndex == 10) {
							if (playerState == 2) {
								setCurrentTileIndex(11);
							} else {
								setCurrentTileIndex(0);
							}
						} else if (body.getLinearVelocity().y == 0) {
							if (playerState == 2) {
								setCurrentTileIndex(11);
							} else {
								setCurrentTileIndex(0);
							}
						} else {
							setCurrentTileIndex(tileIndex);
						}
					}
				}
			}));
		}
	}

	/**
	 * Starts character animation of running when given state
	 */
	public void startAnimation() {

		// Running frames need a foot contact, a life and no state animation; otherwise only the
		// swim branch below can animate.
		if (footContacts >= 1 && lifes > 0 && !resizing) {
			// new animations can come only after some actions only

			if (playerState == 2) {
				if (isSwimming) {
					animate(poweredSwimDurations);
				} else {	
					// Any moveSpeed other than 11 uses the fast set, except after level finish.
					if (moveSpeed != 11 && !levelFinished) {
						animate(poweredFastRunDurations);
					} else {
						animate(poweredRunDurations);
					}
				}

			} else {
				if (isSwimming) {
					animate(swimDurations);
				} else {
					if (moveSpeed != 11 && !levelFinished) {
						animate(fastRunDurations);
					} else {
						animate(runDurations);
					}
				}			
			}

		} else if (isSwimming) {
			// Floating swim stroke: four frames of 120 ms played once, tiles 24 to 27 or 28 to 31
			// when powered.
			final long swimBreak[] = new long[] { 120, 120, 120, 120 };

			if (playerState == 2) {
				if (!isAnimationRunning() || lowered) {
					animate(swimBreak, 28, 31, false);
					lowered = false;
				}
			} else {
				if (!isAnimationRunning() || lowered) {
					animate(swimBreak, 24, 27, false);	
					lowered = false;
				}
			}

		}

	}

	/**
	 * Swimming plays the stroke frames looped if nothing is animating; otherwise a dynamic body
	 * gets the jump tile.
	 */
	public void animateJump() {

		if (isSwimming) {
			final long swimBreak[] = new long[] { 120, 120, 120, 120 };

			if (playerState == 2) {
				if (!isAnimationRunning()) {
					animate(swimBreak, 28, 31, true);
				}
			} else {
				if (!isAnimationRunning()) {
					animate(swimBreak, 24, 27, true);
				}
			}

		} else if (body.getType() == BodyDef.BodyType.DynamicBody) {
			if (playerState == 2) {
				setCurrentTileIndex(20);
			} else {
				setCurrentTileIndex(9);
			}

		}

	}

	/**
	 * Upward speeds: 20 per jump, 17 per swim stroke, 40 while highJump is active.
	 */
	int jumpSpeed = 20;
	int swimJumpSpeed = 17;
	int highJumpSpeed = 40;
	float jumpStart = 0;
	boolean canJumpHigh = false;

	/**
	 * Swimming strokes are unlimited and return false; on land one jump is allowed per landing.
	 */
	public boolean jump(int soundType) {

		boolean rtn = false;

		if (isSwimming) {
			// The bubble starts a third of the width ahead of the facing direction at the top of
			// the sprite.
			float posX = getX() + getWidth() / 3;
			if (isFlippedHorizontal()) {
				posX = getX() - getWidth() / 3;
			}

			final Sprite bubble = new Sprite(posX, getY() + getHeight(),
					BinoResourcesManager.getInstance().swim_bubble_region, BinoResourcesManager.getInstance().vbom);
			bubble.setCullingEnabled(true);

			// Rises 600 px over 2 seconds, then is hidden and detached on the update thread.
			final MoveYModifier moveUp = new MoveYModifier(2, getY(), getY() + 600, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// The bubble is hidden, then detached on the update thread.
					bubble.setVisible(false);
					BinoResourcesManager.getInstance().engine.runOnUpdateThread(bubble::detachSelf);
				}
			});
			bubble.registerEntityModifier(moveUp);
			bubble.setScale(0.9f);

			BinoResourcesManager.getInstance().gameScene.attachChild(bubble);

			// Replaces vertical speed with 17 and keeps horizontal speed.
			body.setLinearVelocity(new Vector2(body.getLinearVelocity().x, swimJumpSpeed));
			animateJump();
			// jumped in water
			if (BinoResourcesManager.getInstance().jump_water_sound != null)
				BinoResourcesManager.getInstance().jump_water_sound.play();
		} else {
			// no double jumps
			if (footContacts < 1 && jumpedCount > 0) {
				canJumpHigh = false;
				return false;
			} else {

				// Returns true when called with a foot contact but a jump already counted since
				// the last landing.
				if (jumpedCount > 0) {
					rtn = true;
				}

				// A jump needs jumpedCount 0, a foot contact and a life; jumpStart records the
				// height addJump measures from.
				if (jumpedCount == 0 && footContacts > 0 && lifes > 0) {
					jumpStart = this.getY();
					jumped = true;
					body.setLinearVelocity(new Vector2(body.getLinearVelocity().x, jumpSpeed));
					jumpedCount++;

					canJumpHigh = true;

					if (soundType == 1) {
						if (BinoResourcesManager.getInstance().jump_sound != null)
							BinoResourcesManager.getInstance().jump_sound.play();
					}

				}
			}
		}

		return rtn;
	}

	/**
	 * Set by addJump: true when jump input ends with the player airborne.
	 */
	public boolean jumpReleased = false;

	public void addJump() {
	
		try {
		
		synchronized (physicsWorld) {
		
			// Holding jump keeps the vertical speed at jumpSpeed while the player rises faster than
			// 3 and stays less than 163 px above the start. E.g. a jump from y 200 is boosted
			// until y 363.
			if (!isSwimming && !resizing  && !pausedBody && canJumpHigh && getY() - jumpStart < 163 && body.getLinearVelocity().y > 3) {
				body.setLinearVelocity(new Vector2(body.getLinearVelocity().x, jumpSpeed));
			}
		}

		} catch (Exception ex) {
			
			TrackingManager.logFirebaseEvent("info_event", "addJump Exception: " + ex.getMessage());
			
			Log.e(LOG_TAG, "addJump Exception: " + ex.getMessage());
			
		}	

		// Evaluated even if the boost threw an exception.
		jumpReleased = footContacts <= 0;
	}

	/**
	 * 
	 * method to handle situation after jumping on enemy
	 * 
	 */
	public void enemyBounce() {

		// if the player is protected by star or dead don't repulse it
		if (lifes > 0 && !isProtectedStar) {
			// Counts as a jump so a following jump() in the air is refused until landing, and
			// disables the hold boost.
			jumpedCount++;
			canJumpHigh = false;
			if (highJump) {
				// jumpSpeed becomes 40 for this and all later bounces and jumps until the effect ends.
				jumpSpeed = highJumpSpeed;
			}

			// repulse in the air
			body.setLinearVelocity(new Vector2(body.getLinearVelocity().x, jumpSpeed));
			// change animation
			if (playerState == 2) {
				stopAnimation(20);
			} else {
				stopAnimation(9);
			}
		}

	}

	public void setSquatTileIndex() {

		// Squat tiles are shown only when the foot touches something.
		if (footContacts > 0) {
			// squat animation
			if (playerState == 2) {
				setCurrentTileIndex(33);
			} else {
				setCurrentTileIndex(32);
			}
		}

	}

	/**
	 * 
	 * Increase number of foot contacts
	 * 
	 */
	public void increaseFootContacts() {
		// Landing resets jumpedCount, the only place that allows jump() to fire again.
		footContacts = 1;
		jumpedCount = 0;
	}

	/**
	 * 
	 * Decrease number of foot contacts
	 * 
	 */
	public void decreaseFootContacts() {
		// Clears the flag on the first ended contact, even if another surface is still touched.
		footContacts = 0;
	}

	public boolean isRunning() {
		return canRun;
	}

	/**
	 * 
	 * sets the player animation idle tile
	 * 
	 */
	public void setIdleTileIndex() {

		if (playerState == 2) {
			setCurrentTileIndex(11);
		} else {
			setCurrentTileIndex(0);
		}

	}

	/**
	 * 
	 * Sets the player jump tile, or the swim animation when swimming
	 * 
	 */
	public void setJumpTileIndex() {
		if (!isSwimming) {

			if (body.getType() == BodyDef.BodyType.DynamicBody) {

				if (playerState == 2) {
					setCurrentTileIndex(20);
				} else {
					setCurrentTileIndex(9);
				}

			}
		} else {
			if (body.getType() == BodyDef.BodyType.DynamicBody) {
				animateJump();
			}

		}
	}

	/**
	 * 
	 * Enables player being faster for a 15 sec
	 * 
	 */
	public void setRunFaster() {
		// Each call registers its own 15 second timer that clears fastRun.
		fastRun = true;

		registerUpdateHandler(new TimerHandler(15f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				fastRun = false;
			}
		}));
	}

	/**
	 * 
	 * enables player being able to jump higher
	 * 
	 */
	public void setJumpHigh() {

		highJump = true;

		registerUpdateHandler(new TimerHandler(15f, new ITimerCallback() {

			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				highJump = false;
				// Restores the base jump speed that enemyBounce may have raised.
				jumpSpeed = 20;
			}
		}));

	}

	/**
	 * 
	 * Set body dynamic when finished changing body positions
	 * 
	 */
	public void setDynamicBody() {
		body.setType(BodyDef.BodyType.DynamicBody);
	}

	/**
	 * 
	 * Returns body of the Player
	 * 
	 * @return player body
	 */
	public Body getBody() {
		return body;
	}

	abstract public void onDie();

	/**
	 * 
	 * Kills player
	 * 
	 */
	public void setDead() {
		lifes = 0;
		dead = true;
	}

	/**
	 * 
	 * Decrease life after taking damage
	 * 
	 */
	public int decreaseLife() {

		// big to small
		if (playerState > 0) {
			// A big or powered player shrinks and the hit is absorbed, returning 1; small players
			// return 0 and lifes is unchanged.
			decreasePlayerState(1);
			return 1;
		}

		// if player is small or health = 0
		return 0;
	}

	/**
	 * Returns the count after adding one.
	 */
	public int increaseLife() {
		lifes++;
		return lifes;
	}

	public int getLifes() {
		return lifes;
	}

	public boolean isProtected() {
		return isProtected;
	}

	/**
	 * Blinks for pLoops loops of 0.2 seconds, e.g. 10 loops is 2 seconds, then clears isProtected.
	 */
	public void setProtected(int pLoops) {

		isProtected = true;

		final SequenceEntityModifier sequence = new SequenceEntityModifier(
				new AlphaModifier(0.1f, 1, 0),
				new AlphaModifier(0.1f, 0, 1)

		);

		final LoopEntityModifier handle = new LoopEntityModifier(sequence, pLoops, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				isProtected = false;
			}

		});

		registerEntityModifier(handle);
	}

	/**
	 * Switches to star music and flashes pink for pLoops loops of 0.3 seconds; star music plays
	 * when the loop starts.
	 */
	public void setProtectedByStar(int pLoops) {

		// The current track is saved here so it can be restored when the star ends. A star taken
		// while another is active keeps the track saved by the first.
		if (!isProtectedStar)
			gameMusic = BinoResourcesManager.getInstance().gameScene.music;
		if (BinoResourcesManager.getInstance().gameScene.music != null)
			BinoResourcesManager.getInstance().gameScene.music.pause();
		
		BinoResourcesManager.getInstance().gameScene.music = BinoResourcesManager.getInstance().star_music;
		if (BinoResourcesManager.getInstance().gameScene.music != null)
			BinoResourcesManager.getInstance().star_music.seekTo(0);

		isProtected = true;
		isProtectedStar = true;

		// The start colour is read now, so the flash returns to the colour the sprite had at this
		// call.
		final SequenceEntityModifier sequence = new SequenceEntityModifier(

				new ColorModifier(0.15f, getColor(), Color.PINK),
				new ColorModifier(0.15f, Color.PINK, getColor())

		);

		final LoopEntityModifier handle = new LoopEntityModifier(sequence, pLoops, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				if (BinoResourcesManager.getInstance().star_music != null)
					BinoResourcesManager.getInstance().star_music.play();
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				
				// The booster shield flag is cleared when the loop ends, even if the star was
				// already ended early.
				BinoResourcesManager.getInstance().isBoosterShield = false;
				
				if(isProtectedStar) {
					
					isProtectedStar = false;
					isProtected = false;
					
					BinoResourcesManager.getInstance().gameScene.music = gameMusic;
					
					// A 0.6 second delay before rewinding and resuming the restored track, skipped
					// if the level finished or the player died.
					registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback() {
						
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							if (BinoResourcesManager.getInstance().gameScene.music != null)
								BinoResourcesManager.getInstance().gameScene.music.seekTo(0);
							if (!BinoResourcesManager.getInstance().gameScene.levelFinished && !dead && BinoResourcesManager.getInstance().gameScene.music != null)
								BinoResourcesManager.getInstance().gameScene.music.resume();							
						}
					}));
				}
			}

		});

		registerEntityModifier(handle);
	}

	/**
	 * Ends the star at once: pauses star music and rewinds the saved track without playing it,
	 * leaving playback to the caller.
	 */
	public void finishProtectByStarNow() {
		
		if(isProtectedStar) {
			if (BinoResourcesManager.getInstance().star_music != null)
				BinoResourcesManager.getInstance().star_music.pause();
			
			isProtectedStar = false;
			isProtected = false;
			
			// Because isProtectedStar is now false, the pending loop's end skips its own music
			// restore.
			BinoResourcesManager.getInstance().gameScene.music = gameMusic;
			if (BinoResourcesManager.getInstance().gameScene.music != null)
				BinoResourcesManager.getInstance().gameScene.music.seekTo(0);		
		}
		
	}
	
	public boolean isProtectedByStar() {
		return isProtectedStar;
	}

	/**
	 * Clears both flags without stopping the pink flash or touching music.
	 */
	public void setProtectedNone() {
		isProtected = false;
		isProtectedStar = false;
		
		BinoResourcesManager.getInstance().isBoosterShield = false;
	}

	/**
	 * No timer: protection stays until another call changes it.
	 */
	public void setProtectedInfinite(boolean pIsProtected) {
		isProtected = pIsProtected;
	}

	/**
	 * Last x recorded by the connector while running, or -1 if the player has not run yet.
	 */
	public float getStablePositionX() {
		return stablePositionX;
	}
	
	public float getStablePositionY() {
		return stablePositionY;
	}	
	

}
