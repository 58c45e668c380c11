package com.priveno.manager;

import android.graphics.Color;
import android.util.Log;

import com.badlogic.gdx.physics.box2d.Body;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.scene.CountDownScene;
import com.priveno.scene.GameScene;
import com.priveno.scene.LevelSelectScene;
import com.priveno.scene.MainMenuScene;
import com.priveno.scene.StoreScene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import network.model.ModelAdsConfig;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTileSet;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

import util.UtilMethod;

/**
 * Used as a singleton: the static INSTANCE is created when the class loads, and the private
 * helpers read ramTotal through getInstance rather than through this.
 */
public class BinoResourcesManager {

	/**
	 * Tag passed to Log.e and Log.d in the catch blocks below, so failed atlas builds and asset
	 * reads can be filtered in logcat.
	 */
	public static final String LOG_TAG = "SBG.BinoResources";

	// ---------------------------------------------
	// Load Splash region
	// ---------------------------------------------
	public ITextureRegion splash_region;

	/**
	 * Kept as a field so that unloadSplashScreenGraphics can free the same atlas that
	 * initSplashScreenGraphics created; it stays null until that init runs.
	 */
	private BitmapTextureAtlas splashTextureAtlas;

	/**
	 * Uses a plain BitmapTextureAtlas with a fixed position instead of a buildable one. splash.png
	 * is placed at pixel (0, 0) of a 600x90 atlas, so no build step is needed, but the image must
	 * fit inside 600x90. The asset base path is set first because the factory prefixes every later
	 * asset name with it.
	 */
	public void initSplashScreenGraphics() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		splashTextureAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 600, 90, getPixelFormatJPG(),
				getTextureOptions());
		splash_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(splashTextureAtlas, activity,
				"splash.png", 0, 0);
		splashTextureAtlas.load();
	}

	/**
	 * Safe to call before the splash was ever loaded, because the helper skips a null atlas.
	 */
	public void unloadSplashScreenGraphics() {
		unloadBitmapGraphicsTexture(splashTextureAtlas);
	}

	// ---------------------------------------------
	/**
	 * Menu Game
	 */
	// ---------------------------------------------
	public ITextureRegion logo_region;
	public ITiledTextureRegion menu_effects_region;
	public ITiledTextureRegion menu_big_effects_region;
	public TiledTextureRegion static_plus_coins_button_region;
	public ITextureRegion rate_region;
	public ITextureRegion setting_region;
	public ITextureRegion profile_button_region;
	public ITextureRegion star_region;
	public ITextureRegion play_region;
	public ITiledTextureRegion adSequence;
	public ITextureRegion adIcon;
	public ITextureRegion adFrame;
	public ITextureRegion coin_icon_region;
	public ITextureRegion button_fb_menu;
	public ITextureRegion icon_like;
	public ITextureRegion remove_ads;
	public ITextureRegion coins_200;
	public ITextureRegion video_reward_main;
	public ITextureRegion bar_rank;
	public ITextureRegion bino_cart_main;
	public ITiledTextureRegion arrow_button;
	public ITextureRegion main_background;
	public ITextureRegion main_stand;
	public ITextureRegion rewarded_icon;
	public ITiledTextureRegion video_action_button;
	public ITextureRegion load_screen_region;
	public ITiledTextureRegion player_region;
	public ITiledTextureRegion player_region1;
	public ITiledTextureRegion glow_effect_1;
	public ITiledTextureRegion glow_effect_2;
	public ITextureRegion congratulation_region;
	public ITextureRegion starRankLevel;
	public ITextureRegion starRankProfile;
	public ITextureRegion name_bar_region;

	public ITiledTextureRegion main_action_button;

	/**
	 * Main menu buttons and icons are packed here by the build call in initMainMenuGraphics, which
	 * leaves 1 pixel of spacing and padding around each source.
	 */
	private BuildableBitmapTextureAtlas mainMenuTextureAtlas;
	/**
	 * Holds the menu background, stand and reward icon, plus the seasonal ghost sheet when one is
	 * used. It is packed with zero spacing and uses the JPG pixel format, so under the default
	 * ramTotal it has no alpha channel (RGB_565).
	 */
	private BuildableBitmapTextureAtlas backgroundMainMenuTextureAtlas;

	/**
	 * Assigned only when UtilMethod.isEvent() is true during initMainMenuGraphics. Otherwise it
	 * keeps its previous value, which is null if that branch never ran.
	 */
	public ITiledTextureRegion ghost_region;

	/**
	 * Steps run in a fixed order: create the atlases, add every region while switching the asset
	 * base path between folders, create and load the fonts, then build and load the atlases. Build
	 * packs only the sources added before it, so any new region must be created above the try
	 * block. Because the base path is static state on the factory, each createFromAsset reads
	 * whichever folder was set most recently, including one set by another method.
	 */
	public void initMainMenuGraphics() {
		// Replaces the shared list with a fresh one holding characterSkinCount (8) atlases of
		// 1152x530. Atlases held by the previous list are no longer reachable through this field,
		// so later unloads that walk the list only reach these new ones.
		playerTextureAtlases = new ArrayList<BuildableBitmapTextureAtlas>();
		for (int i = 0; i < characterSkinCount; i++) {
			playerTextureAtlases.add(new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1152, 530,
					getPixelFormatPNG(), getTextureOptions()));
		}
		backgroundMainMenuTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 2024, 1200,
				getPixelFormatJPG(), getTextureOptions());

		mainMenuTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1152, 1152,
				getPixelFormatPNG(), getTextureOptions());

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The two branches load different background files into the same loadingRegion field. Only
		// the true branch adds the 8-frame ghost sheet (4 columns by 2 rows) to the background
		// atlas.
		if(UtilMethod.isEvent()){
			// loadingRegion is declared with the game regions but is filled here, so it points
			// into backgroundMainMenuTextureAtlas and becomes invalid once unLoadMainMenuGraphics
			// unloads that atlas.
			loadingRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundMainMenuTextureAtlas, activity,
					"background_halloween.jpg");
			ghost_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(backgroundMainMenuTextureAtlas, activity,"ghost_all.png", 4, 2);
		}else{
			loadingRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundMainMenuTextureAtlas, activity,
					"background.jpg");
		}
		// Uses a second copy of splash.png, this time inside the menu atlas, so the logo stays
		// usable after the splash atlas has been unloaded.
		logo_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"splash.png");
		// From here on, asset names resolve under gfx/main/ until the next setAssetBasePath call.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/main/");
		menu_effects_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas,
				activity, "menu_effects.png",1, 1);
		menu_big_effects_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas,
				activity, "menu_big_effects.png", 1, 1);
		static_plus_coins_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas,
				activity, "store_bar_button.png", 1, 1);
		glow_effect_1 = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas, activity,
				"glow.png",1 , 1);
		// Tiled regions cut the image into columns by rows of equal frames. Here 5 columns and 1
		// row give five frames side by side, indexed 0 to 4.
		adSequence = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas, activity,
				"Sequence.png",5 , 1);
		rate_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"menu_rate.png");
		setting_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"menu_setting.png");
		profile_button_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"menu_profile.png");
		play_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"play_big.png");
		adIcon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"Ad.png");
		adFrame = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"Frame.png");
		video_reward_main = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"video_reward.png");
		coin_icon_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"coin.png");
		button_fb_menu = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"fb_buton.png");
		icon_like = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"fb_like_icon.png");
		remove_ads = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"remove_ads.png");
		coins_200 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"200_coins.png");
		bar_rank = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"bar_rank.png");
		bino_cart_main = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainMenuTextureAtlas, activity,
				"bino_cart_main.png");
		arrow_button = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas, activity,
				"arrow_button.png", 2, 1);
		// These three go into the background atlas rather than the menu atlas, so they are packed
		// with zero spacing and use the JPG pixel format.
		main_background = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundMainMenuTextureAtlas, activity,
				"background_main.png");
		main_stand = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundMainMenuTextureAtlas, activity,
				"stand.png");
		rewarded_icon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundMainMenuTextureAtlas, activity,
				"rewarded_ads.png");
		// One column and two rows: the two frames are stacked vertically, unlike the side-by-side
		// 2x1 sheets used for most buttons.
		video_action_button = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas, activity,
				"advideo_btn.png", 1, 2);

		// Switching to gfx/game/ makes the loop resolve player_max_0.png through player_max_7.png.
		// Each sheet goes into its own atlas and is cut into 9 by 4 = 36 frames, so index i of
		// player_regions always pairs with atlas i of playerTextureAtlases.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");
		player_regions = new ArrayList<ITiledTextureRegion>();
		for (int i = 0; i < characterSkinCount; i++) {
			player_regions.add(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(playerTextureAtlases.get(i),
					activity, "player_max_" + i + ".png", 9, 4));
		}

		// The sale buy button sheet comes from the store folder but is packed into the main menu
		// atlas, so it is freed together with the menu graphics.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/store/");
		main_action_button = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mainMenuTextureAtlas, activity,
				"sale_buy_button.png", 2, 1);

		// FontFactory has its own base path, separate from the texture region factory, so it has
		// to be set before fonts are created from font.ttf.
		FontFactory.setAssetBasePath("font/");

		// Overwrites the shared fontSmallTexture and fontRegularTexture fields. Any screen that
		// created fonts earlier loses its reference to its own font textures through these fields.
		fontSmallTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1124, 512, getPixelFormatPNG(),
				getTextureOptions());

		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1124, 512, getPixelFormatPNG(),
				getTextureOptions());
		// Arguments after the file name are size 40, anti-aliasing on, white fill, a stroke width
		// from getStroke (2 under the default ramTotal, 1.2 otherwise) and a black outline.
		fontRegularMain = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,activity.getAssets(),
                "font.ttf", 40f, true, Color.WHITE,getStroke(), Color.BLACK);

		// This font uses a fixed stroke width of 2 and a brown outline, rgb(128, 77, 0), so unlike
		// the other fonts it does not change with ramTotal.
		fontTimeSaleMain = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontSmallTexture,
				activity.getAssets(), "font.ttf", 35, true, Color.WHITE, 2, Color.rgb(128, 77, 0));

		fontTimeSaleMain.load();

		fontRegularMain.load();

		// The builder arguments are border spacing 0, source spacing 1 and source padding 1. If
		// this first build throws because the sources do not fit, the background and player builds
		// after it in the same try are skipped, and those atlases are never loaded.
		try {
			mainMenuTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0,
					1, 1));
			mainMenuTextureAtlas.load();

			backgroundMainMenuTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			backgroundMainMenuTextureAtlas.load();

			// Every skin atlas is built and loaded separately, in list order; its one region was
			// added in the earlier loop.
			for (int i = 0; i < characterSkinCount; i++) {
				playerTextureAtlases.get(i).build(
						new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
				playerTextureAtlases.get(i).load();
			}

		} catch (final TextureAtlasBuilderException e) {
			// The exception is only logged, so the method returns normally and callers cannot tell
			// from a return value that some atlases were not loaded.
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}
	}

	/**
	 * A thin wrapper: each call runs the full init again and creates new atlases and fonts, rather
	 * than reloading ones created before.
	 */
	public void loadMainMenuGraphics() {
		initMainMenuGraphics();

	}

	/**
	 * Frees the two menu atlases and the font textures currently held in fontSmallTexture and
	 * fontRegularTexture, each paired with the main menu font built on it. If another screen's
	 * init has reassigned those texture fields since, this call unloads that screen's textures
	 * instead. The skin atlases listed in playerTextureAtlases are not touched here.
	 */
	public void unLoadMainMenuGraphics() {
		unloadBuildableGraphicsTexture(backgroundMainMenuTextureAtlas);
		unloadBuildableGraphicsTexture(mainMenuTextureAtlas);
		unloadFontTexture(fontSmallTexture, fontTimeSaleMain);
		unloadFontTexture(fontRegularTexture, fontRegularMain);
	}

	/**
	 * Store icons and buttons are packed here with 1 pixel of spacing and padding, and the atlas
	 * is freed by unLoadStoreGraphics.
	 */
	private BuildableBitmapTextureAtlas storeTextureAtlas;

	// ---------------------------------------------
	// Load store region
	// ---------------------------------------------
	public ITextureRegion store_coin_icon;
	public ITiledTextureRegion storeItemIcon;
	public ITextureRegion glowItemIcon , Subbutton;
	public ITextureRegion bino_cart_main_icon;
	public ITextureRegion no_ads_icon,no_ads_sub_icon;
	public ITextureRegion icon_30_days;
	public ITiledTextureRegion buy_btn_region;
	public ITiledTextureRegion green_button_region;
	public ITiledTextureRegion buy_btn_glow_region;
    public ITiledTextureRegion watchAdsStoreButton;
    public ITextureRegion sale_tag_region;
	public ITextureRegion clock_sale_region;
	public ITextureRegion best_tag_region;
	public ITextureRegion strike_through_region;
	public TiledTextureRegion x2_coin_button_region;
	public ITextureRegion coin_bar;
	public ITextureRegion ok_icon;
    public ITiledTextureRegion cancel_button_store_region;
    public ITiledTextureRegion sale_buy_region;

	/**
	 * Follows the same order as the main menu init: create the atlases, add regions from
	 * gfx/store/, then gfx/main/ and gfx/game/, create the fonts, then build and load. It also
	 * rebuilds the shared skin atlas list and player_regions, so the store and the other screens
	 * read player frames from whichever list was built most recently.
	 */
	public void initStoreGraphics() {
		playerTextureAtlases = new ArrayList<BuildableBitmapTextureAtlas>();
		for (int i = 0; i < characterSkinCount; i++) {
			playerTextureAtlases.add(new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1152, 530,
					getPixelFormatPNG(), getTextureOptions()));
		}
		storeTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,
				getPixelFormatPNG(), getTextureOptions());
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/store/");
		// The item icon sheet is cut into 5 columns by 2 rows, which gives 10 frames indexed 0 to
		// 9, row by row.
		storeItemIcon = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity,
				"store_items_icon.png",5,2);
		glowItemIcon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"glow.png");
		bino_cart_main_icon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"bino_cart_main.png");
		no_ads_icon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"NoAds.png");
		no_ads_sub_icon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"no_ads_sub.png");
		icon_30_days = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"icon_30_days.png");
		// Several region fields are declared on one line; Subbutton is the second of the pair
		// declared with glowItemIcon.
		Subbutton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity, "Subbutton.png");
		buy_btn_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity, "buy_button.png",1, 2);
		green_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity, "green_button.png",1, 2);
		buy_btn_glow_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity,
				"buy_button_glow.png", 1, 5);
		watchAdsStoreButton = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity,
				"watch_ads_store_button.png", 1, 2);
		cancel_button_store_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity,
				"button_cancel.png", 2, 1);
        // Assigns the same field that initPopupSaleGraphics later overwrites with a different
        // image, so the field holds whichever of the two screens was initialised last.
        sale_buy_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity,
                "sale_buy_button.png", 2, 1);
		sale_tag_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"sale_tag.png");
		clock_sale_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"clock_store.png");
		best_tag_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"bestvalue_tag.png");
		strike_through_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"strike_through.png");
		coin_bar = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"coin_bar.png");
		ok_icon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"ok_icon.png");
		// A copy of coin.png from the menu folder is packed into the store atlas, so the store
		// does not depend on the menu atlas being loaded.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/main/");
		store_coin_icon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(storeTextureAtlas, activity,
				"coin.png");
		// The double-coin button and the player sheets below resolve under gfx/game/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");
		x2_coin_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(storeTextureAtlas, activity,
				"x2coin_button.png", 2, 1);

		player_regions = new ArrayList<ITiledTextureRegion>();
		for (int i = 0; i < characterSkinCount; i++) {
			player_regions.add(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(playerTextureAtlases.get(i),
					activity, "player_max_" + i + ".png", 9, 4));
		}
		FontFactory.setAssetBasePath("font/");
		// All three font textures here are 1024x256, smaller than the 1124x512 ones used by the
		// main menu. fontBigStore is built on fontRegularTexture and fontRegularStore on
		// fontSmallTexture, so the size of each font follows the texture it was given, not the
		// texture's name.
		fontSmallTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());

		fontBigTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		// Size 35 for the bigger store font and size 30 for the regular one; both use the
		// ramTotal-dependent stroke width and a black outline.
		fontBigStore = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,
				activity.getAssets(), "font.ttf", 35f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontRegularStore = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontSmallTexture,
				activity.getAssets(), "font.ttf", 30f, true, Color.WHITE,getStroke(), Color.BLACK);

		fontRegularStore.load();
		fontBigStore.load();
		// A build failure here is only passed to Debug.e, with no Log.e entry, so it does not show
		// under LOG_TAG.
		try {
			storeTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0,
					1, 1));
			storeTextureAtlas.load();

			for (int i = 0; i < characterSkinCount; i++) {
				playerTextureAtlases.get(i).build(
						new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
				playerTextureAtlases.get(i).load();
			}

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
		}
	}

	public void loadStoreGraphics() {
		initStoreGraphics();
	}

	/**
	 * Frees the store atlas and the textures currently in fontRegularTexture and fontBigTexture,
	 * each paired with the store font named in the call. The skin atlases and fontSmallTexture are
	 * left as they are.
	 */
	public void unLoadStoreGraphics() {
		unloadBuildableGraphicsTexture(storeTextureAtlas);
		unloadFontTexture(fontRegularTexture, fontRegularStore);
		unloadFontTexture(fontBigTexture, fontBigStore);

	}

	private BuildableBitmapTextureAtlas levelSelectTextureAtlas;

	// ---------------------------------------------
	// Load levelSelect region
	// ---------------------------------------------
	public ITiledTextureRegion blank_button_region;
	public ITiledTextureRegion back_button_region;
	public ITiledTextureRegion change_button_region;
	public ITiledTextureRegion store_button_level_select_region;
	public ITiledTextureRegion stars_level_select_region;
	public ITextureRegion castle_lvl_select_region;

	public ITextureRegion video_reward_select;

	/**
	 * Packs the level select buttons and the skin sheets, then creates a single 40-size font. As
	 * with the other screens, the skin atlas list and player_regions are replaced before the
	 * player sheets are added.
	 */
	public void initLevelSelectGraphics() {
		levelSelectTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,
				getPixelFormatPNG(), getTextureOptions());

		playerTextureAtlases = new ArrayList<BuildableBitmapTextureAtlas>();
		for (int i = 0; i < characterSkinCount; i++) {
			playerTextureAtlases.add(new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1152, 530,
					getPixelFormatPNG(), getTextureOptions()));
		}

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/level_select/");
		// Three frames side by side (3 columns by 1 row), while most buttons here have two.
		blank_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelSelectTextureAtlas,
				activity, "blank_button.png", 3, 1);
		back_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelSelectTextureAtlas,
				activity, "back_button.png", 2, 1);
		change_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelSelectTextureAtlas,
				activity, "change_button.png", 2, 1);
		store_button_level_select_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				levelSelectTextureAtlas, activity, "store_button.png", 2, 1);
		// Three frames stacked vertically (1 column by 3 rows).
		stars_level_select_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelSelectTextureAtlas,
				activity, "stars.png", 1, 3);
		castle_lvl_select_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(levelSelectTextureAtlas,
				activity, "castle.png");
		video_reward_select = BitmapTextureAtlasTextureRegionFactory.createFromAsset(levelSelectTextureAtlas, activity,
				"video_reward.png");

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");
		player_regions = new ArrayList<ITiledTextureRegion>();
		for (int i = 0; i < characterSkinCount; i++) {
			player_regions.add(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(playerTextureAtlases.get(i),
					activity, "player_max_" + i + ".png", 9, 4));
		}

		FontFactory.setAssetBasePath("font/");
		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularSelectLevel = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,
				activity.getAssets(), "font.ttf", 40f, true, Color.WHITE, getStroke(), Color.BLACK);

		fontRegularSelectLevel.load();

		try {
			levelSelectTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			levelSelectTextureAtlas.load();

			for (int i = 0; i < characterSkinCount; i++) {
				playerTextureAtlases.get(i).build(
						new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
				playerTextureAtlases.get(i).load();
			}

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}
	}

	public void loadLevelSelectGraphics() {
		initLevelSelectGraphics();

	}

	/**
	 * Frees the level select atlas and the fontRegularTexture field together with
	 * fontRegularSelectLevel. If another init has replaced fontRegularTexture since, that newer
	 * texture is the one unloaded.
	 */
	public void unLoadLevelSelectGraphics() {
		unloadBuildableGraphicsTexture(levelSelectTextureAtlas);
		unloadFontTexture(fontRegularTexture, fontRegularSelectLevel);
	}

	private BuildableBitmapTextureAtlas gameObjectTextureAtlas;
	private BuildableBitmapTextureAtlas gameObject2TextureAtlas;
	private BuildableBitmapTextureAtlas backgroundTextureAtlas;
	/**
	 * A plain, non-buildable atlas for the repeating sea strip; it is loaded without a build step
	 * in initGameGraphics.
	 */
	private BitmapTextureAtlas seaTextureAtlas;
	private BuildableBitmapTextureAtlas enemiesTextureAtlas;
	/**
	 * Holds only the one boss sheet picked by level in initGameGraphics, at 1920x1700.
	 */
	private BuildableBitmapTextureAtlas bossTextureAtlas;
	private BuildableBitmapTextureAtlas backgroundBonusTextureAtlas;
	// ---------------------------------------------
	// Load game object region
	// ---------------------------------------------

	public ITextureRegion sea_back_region;

	public ITiledTextureRegion bonus_block_region;
	public ITiledTextureRegion destroy_block_region;
	public ITiledTextureRegion stand_destroy_block_region;
	public ITextureRegion power_up_region;
	public ITextureRegion balloon_region;
	public ITiledTextureRegion infinity_shoot_region;
	public ITiledTextureRegion shield_region;
	public ITiledTextureRegion coin_region;
	public ITiledTextureRegion diamond_region;
	public ITiledTextureRegion flame_bullet_region;

	// Background Region
	public ITextureRegion background_under_bonus;
	public ITiledTextureRegion clouds_bonus_region;
	public TiledTextureRegion moving_tree_region;
	public ITextureRegion shaw_region;
	public ITextureRegion swim_bubble_region;

	// Game Control Button
	public ITiledTextureRegion jump_arrow_button_region;
	public ITiledTextureRegion down_button_region;
	public ITiledTextureRegion shot_button_region;
	public ITiledTextureRegion shot_by_coin_button_region;
	public ITiledTextureRegion a_button_region;
	public ITiledTextureRegion progress_bar_container_region;
	public ITiledTextureRegion progress_bar_region;
	public ITextureRegion dpad;
	public ITiledTextureRegion dpad_button;

	// Second game object atlas
	public ITextureRegion chain_region;
	public ITextureRegion chain2_region;
	public ITiledTextureRegion boss_bone_region;
	public ITiledTextureRegion saw_region;
	public ITextureRegion flag1_region;
	public ITiledTextureRegion flag2_region;
	public ITiledTextureRegion pause_button_region;
	public ITiledTextureRegion arrow150_button_region;
	public ITiledTextureRegion store_in_game_button_region;
	public ITiledTextureRegion trampoline_region;

	// Enemy Region
	public ITiledTextureRegion beetle_region;
	public ITiledTextureRegion snowball_region;
	public ITiledTextureRegion spider_region;
	public ITiledTextureRegion cannon_region;
	public ITiledTextureRegion falling_block_enemy_region;
	public TiledTextureRegion ice_falling_block_enemy_region;
	public ITiledTextureRegion flying_fish_enemy_region;
	public ITiledTextureRegion egg_region;
	public ITiledTextureRegion frog_region;
	public ITiledTextureRegion snail_region;
	public ITiledTextureRegion vbird_region;
	public ITiledTextureRegion sea_fish_region;
	public ITiledTextureRegion sea_bomb_region;
	public ITiledTextureRegion crab_region;
	public ITiledTextureRegion octopus_region;
	public ITiledTextureRegion bee_region;
	public ITiledTextureRegion cactus_region;
	public ITiledTextureRegion hedgehog_region;
	public ITiledTextureRegion turtle_region;
	public ITiledTextureRegion bird_region;
	public ITiledTextureRegion fireball_enemy_region;
	public TiledTextureRegion iceball_enemy_region;
	public TiledTextureRegion boss_iceshard_region;
	public ITiledTextureRegion skeleton_region;

	/**
	 * Filled by initMainMenuGraphics inside the menu background atlas, even though it is declared
	 * here among the game regions.
	 */
	public ITextureRegion loadingRegion;
	public ITextureRegion loadingDarkRegion;
	
	public ITextureRegion house_region;
	// Player Region
	public ITiledTextureRegion player_head_region;
	public ArrayList<ITiledTextureRegion> player_head_regions;
	private BuildableBitmapTextureAtlas boosterTextureAtlas;

	private BuildableBitmapTextureAtlas pauseTextureAtlas;

	private BuildableBitmapTextureAtlas gameScoreBoardAtlas;

	public ITiledTextureRegion tab_button_region;
	public ITiledTextureRegion skip_button_region;

	public ITiledTextureRegion restart_button_region;
	public ITiledTextureRegion resume_button_region;
	public ITiledTextureRegion achievements_main_button_region;
	public ITiledTextureRegion achievements_end_button_region;
	public ITiledTextureRegion leader_boards_button_region;
	public ITiledTextureRegion store_button_region;
	public ITiledTextureRegion select_level_button_region;
	public ITiledTextureRegion revive_button_region;

	public ITiledTextureRegion complete_stars_region;

	private BuildableBitmapTextureAtlas suggestTextureAtlas;

	public ITiledTextureRegion cancel_button_option_region;

	public ITiledTextureRegion cancel_button_suggest_region;
	public ITextureRegion claim_video_button_region;

	private BuildableBitmapTextureAtlas optionsTextureAtlas;

	public ITextureRegion start_1_region;
	public ITextureRegion start_2_region;
	public ITiledTextureRegion slider_button_region;
	public ITextureRegion box_rate_region;
	public ITextureRegion gift_code_box_region;
	public ITextureRegion anchor_text_region;
	public ITextureRegion sound_adjust_region;
	public ITextureRegion mario_with_gift;
	public ITextureRegion button_like_fb;
	public ITiledTextureRegion cancel_button;

	private BuildableBitmapTextureAtlas giftCodeTextureAtlas;
	private BuildableBitmapTextureAtlas loadingScreenAtlas;

	public ITextureRegion bomb_booster;
	public ITextureRegion power_booster;
	public ITextureRegion shield_booster;

	public ITextureRegion coins_fifty;
	public ITextureRegion coins_txt_region;
	public ITextureRegion bomb_txt_region;
	public ITextureRegion close_button;
	public ITextureRegion claim_button;
	public ITextureRegion line_break;
	public ITextureRegion plus_icon_region;
	public ITextureRegion popup_background;
	public ITiledTextureRegion popup_action_button;
	public ITextureRegion tag_info;
	public ITextureRegion bino_gold_region;
	public ITextureRegion bubble_region;
	public ITextureRegion sale_content_region;
	public ITextureRegion shop_now_button_region;
	public ITextureRegion tag_time_region;
	public ITextureRegion glow_sale_region;
	public ITextureRegion light_sale_region;
	public ITiledTextureRegion sale_effect_region;
	public ITiledTextureRegion sale_buy_2_region;
	public ITiledTextureRegion cancel_sale_button;
	public ITextureRegion sale_bg;
	public ITextureRegion webLayoutBooster1;
	public ITextureRegion webLayoutBooster2;
	public ITextureRegion webLayoutPause1;
	public ITextureRegion webLayoutPause2;
	public ITextureRegion webLayoutSale1;
	public ITextureRegion webLayoutSale2;
	public ITextureRegion webLayoutOption1;
	public ITextureRegion webLayoutOption2;
	public ITextureRegion webLayoutScore1;
	public ITextureRegion webLayoutScore2;
	public ITextureRegion webLayoutSuggest1;
	public ITextureRegion webLayoutSuggest2;
	public ITextureRegion bino_excited_region;
	public ITextureRegion bomb_count_region;
	public ITextureRegion coins_count_region;
	public ITiledTextureRegion gift_code_effects_region;
	public ITextureRegion glow_player;

	public ITextureRegion background_leaderboard;
	public ITextureRegion bar1;
	public ITextureRegion bar2;
	public ITextureRegion boder_background;
	public ITextureRegion coin_icon_texture;
	public ITextureRegion flag_icon_region;
	public ITiledTextureRegion flag_region;
	public ITextureRegion rankTag1;
	public ITextureRegion rankTag2;
	public ITextureRegion rankTag3;
	public ITiledTextureRegion reload_button_region;
	public ITextureRegion rename_button_region;
	public ITextureRegion star_bar;
	public ITiledTextureRegion up_arrow_region;
	public ITextureRegion up_rank_bar_region;

	private BuildableBitmapTextureAtlas moregamesAtlas;
	private BuildableBitmapTextureAtlas flagTextureAtlas;
	private BuildableBitmapTextureAtlas saleTextureAtlas;
	private BuildableBitmapTextureAtlas popupTextureAtlas;

	public boolean isAdColonyAdAvailable = false;
	public boolean isThirdPartyStoreVersion = false;

	/**
	 * Besides its own regions, this init overwrites menu_big_effects_region, which the main menu
	 * also uses. After it runs, that field points into suggestTextureAtlas and becomes invalid
	 * when unLoadSuggestGraphics frees that atlas.
	 */
	public void initSuggestGraphics() {
		suggestTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,
				getPixelFormatPNG(), getTextureOptions());
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/menu/");
		menu_big_effects_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(suggestTextureAtlas,
				activity, "menu_big_effects.png", 1, 1);
		// A two-frame sheet (1 column by 2 rows) kept in a field declared as ITextureRegion, so
		// code that wants individual frames has to treat it as a tiled region.
		claim_video_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(suggestTextureAtlas,
				activity, "claim_btn.png", 1, 2);
		coins_fifty = BitmapTextureAtlasTextureRegionFactory.createFromAsset(suggestTextureAtlas, activity,
				"50_coins.png");
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		cancel_button_suggest_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(suggestTextureAtlas,
				activity, "button_cancel.png", 2, 1);
		// The web layout regions are only created when UtilMethod.isEvent() is true. Otherwise
		// both fields keep their previous value, which is null if nothing ever assigned them.
		if(UtilMethod.isEvent()){
			webLayoutSuggest1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(suggestTextureAtlas,
					activity, "web1.png");
			webLayoutSuggest2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(suggestTextureAtlas,
					activity, "web2.png");
		}
		try {
			suggestTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			suggestTextureAtlas.load();
		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}
	}

	public void loadSuggestGraphics() {
		initSuggestGraphics();
	}

	/**
	 * Only the atlas is freed, because this screen creates no fonts of its own.
	 */
	public void unLoadSuggestGraphics() {
		unloadBuildableGraphicsTexture(suggestTextureAtlas);
	}

	/**
	 * Font fields are grouped by screen. Each is assigned by that screen's init and unloaded
	 * together with whichever shared texture field it was built on.
	 */
	public Font fontRegularOption;
	public Font fontSmallOption;
	public Font fontBigOption;
	public Font fontRegularInGame;
	public Font fontSmallInGame;
	public Font fontSmallMain;
	public Font fontRegularMain;
	public Font fontTimeSaleMain;
	public Font fontSmallStore;
	public Font fontRegularStore;
	public Font fontBigStore;
	public Font fontBigInGame;
	public Font fontBigMain;
	public Font fontRegularCountDown;

	public Font fontMicroMain;
	public Font fontMicroOption;
	public Font fontMicroInGame;

	public Font fontBigSelectLevel;
	public Font fontRegularSelectLevel;
	public Font fontSmallSelectLevel;
	public Font fontLoad;
	public Font fontBigSaleMain;
	public Font fontRegularSaleMain;
	public Font fontSmallSaleMain;

    /**
     * These texture fields are reassigned by every init that creates fonts, so at any moment they
     * hold the textures of the most recent such call. The unLoad methods read them at call time.
     */
    public ITexture fontSmallTexture;
	public ITexture fontRegularTexture;
	public ITexture fontBigTexture;
	public ITexture fontMicroTexture;
	public ITexture fontCountDownTexture;
	public ITexture blackFontTexture;

	/**
	 * The pause buttons come from gfx/game/, and the seasonal web images from gfx/. The atlas is
	 * 1204x1204 and is built with 1 pixel of spacing and padding.
	 */
	public void initPauseGraphics() {
		pauseTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1204, 1204,
				getPixelFormatPNG(), getTextureOptions());

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");

		// The same file names are loaded again by loadScoreBoardScreen into its own atlas.
		// Whichever of the two runs later decides which atlas resume_button_region and the other
		// shared button fields point into.
		resume_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pauseTextureAtlas, activity,
				"resume_button.png", 2, 1);
		restart_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pauseTextureAtlas, activity,
				"restart_button.png", 2, 1);
		select_level_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pauseTextureAtlas,
				activity, "select_level_button.png", 2, 1);
		achievements_end_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pauseTextureAtlas,
				activity, "achievements_in_game_button.png", 2, 1);
		leader_boards_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pauseTextureAtlas,
				activity, "leaderboards_button.png", 2, 1);
		store_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pauseTextureAtlas, activity,
				"store_button.png", 2, 1);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		if(UtilMethod.isEvent()){
			webLayoutPause1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(pauseTextureAtlas,
					activity, "web1.png");
			webLayoutPause2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(pauseTextureAtlas,
					activity, "web2.png");
		}
		try {
			pauseTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			pauseTextureAtlas.load();
		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}
	}

	public void loadPauseGraphics() {
		initPauseGraphics();
	}

	/**
	 * Only the pause atlas is freed; this screen creates no fonts.
	 */
	public void unLoadPauseGraphics() {
		unloadBuildableGraphicsTexture(pauseTextureAtlas);
	}

	/**
	 * Packs the booster popup art into a 2448x1100 atlas. Along the way it overwrites
	 * rewarded_icon and coin_icon_region, which the main menu also sets, and calls loadFont, which
	 * replaces the shared font textures and the in-game fonts. Regions from gfx/game/, gfx/store/,
	 * gfx/main/ and, for the seasonal case, gfx/ all end up in this one atlas.
	 */
	public void initBoosterGraphics() {
		boosterTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 2448, 1100,
				getPixelFormatPNG(), getTextureOptions());

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");
		bomb_booster = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas, activity,
				"bombBooster.png");
		power_booster = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas, activity,
				"powerBooster.png");
		shield_booster = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas, activity,
				"shieldBooster.png");
		close_button = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas, activity,
				"close_yellow_icon_1.png");

		// claim_button is declared as ITextureRegion but receives a two-frame tiled region (1
		// column by 2 rows).
		claim_button = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(boosterTextureAtlas, activity,
				"claim_btn.png", 1, 2);

		popup_background = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas, activity,
				"background_pyramid.png");

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/store/");
		popup_action_button = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(boosterTextureAtlas, activity,
				"sale_buy_button.png", 2, 1);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/main/");
		rewarded_icon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas, activity,
				"rewarded_ads.png");
		coin_icon_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas, activity,
				"coin.png");

		// Called before the atlas build, so the fonts are already loaded even if the build below
		// fails.
		loadFont();
		if (UtilMethod.isEvent()){
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			webLayoutBooster1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas,
					activity, "web1.png");
			webLayoutBooster2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boosterTextureAtlas,
					activity, "web2.png");
		}

		try {
			boosterTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			boosterTextureAtlas.load();
		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}
	}

	public void loadBoosterGraphics() {
		initBoosterGraphics();
	}

	/**
	 * Loads the booster art first, then rebuilds the skin atlases and player_regions. Each skin
	 * atlas is built inside its own try, so one failing sheet is logged and the remaining skins
	 * still load.
	 */
	public void loadCharacterGraphics() {
		initBoosterGraphics();
		playerTextureAtlases = new ArrayList<BuildableBitmapTextureAtlas>();
		for (int i = 0; i < characterSkinCount; i++) {
			playerTextureAtlases.add(new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1152, 530,
					getPixelFormatPNG(), getTextureOptions()));
		}

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");

		player_regions = new ArrayList<ITiledTextureRegion>();
		for (int i = 0; i < characterSkinCount; i++) {
			player_regions.add(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(playerTextureAtlases.get(i),
					activity, "player_max_" + i + ".png", 9, 4));
		}

		for (int i = 0; i < characterSkinCount; i++) {
			try {
				playerTextureAtlases.get(i).build(
						new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
				playerTextureAtlases.get(i).load();
			} catch (Exception e) {
				Log.e(LOG_TAG, "loadCharacterRegions Exception: " + e);
			}

		}
	}

	/**
	 * Frees the booster atlas only. The fonts created through loadFont stay loaded until something
	 * unloads them through the font texture fields.
	 */
	public void unLoadBoosterGraphics() {
		unloadBuildableGraphicsTexture(boosterTextureAtlas);
	}

	/**
	 * Each unload is wrapped on its own because the loop always runs characterSkinCount times. For
	 * example, if no init has filled the list yet, it is still empty, get(0) throws
	 * IndexOutOfBoundsException, and that is logged once for each of the 8 iterations.
	 */
	public void unloadCharacterGraphics() {
		unLoadBoosterGraphics();
		for (int i = 0; i < characterSkinCount; i++) {
			try {
				unloadBuildableGraphicsTexture(playerTextureAtlases.get(i));
			} catch (Exception e) {
				Log.e(LOG_TAG, "loadCharacterRegions Exception: " + e);
			}

		}
	}

	/**
	 * Packs the options screen art and creates a 35-size regular font and a 20-size micro font.
	 * start_1_region and start_2_region receive 1x1 tiled regions, each of which has a single
	 * frame.
	 */
	public void initOptionGraphics() {
		optionsTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1252, 1252,
				getPixelFormatPNG(), getTextureOptions());
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/menu/");
		start_1_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(optionsTextureAtlas, activity,
				"star_1.png", 1, 1);
		start_2_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(optionsTextureAtlas, activity,
				"star_2.png", 1, 1);
		slider_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(optionsTextureAtlas,
				activity, "slider_button.png", 2, 1);
		cancel_button_option_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(optionsTextureAtlas,
				activity, "button_cancel.png", 2, 1);
		box_rate_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas, activity,
				"box_rate.png");
		// The same button_like_us.png is added twice, here and for button_like_fb below, so the
		// atlas holds two packed copies and the two fields point at different places in it.
		gift_code_box_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas, activity,
				"button_like_us.png");

		anchor_text_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas, activity,
				"anchor_text.png");
		sound_adjust_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas, activity,
				"sound_adjust_screen.png");
		mario_with_gift = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas, activity,
				"mario_with_presents.png");
		button_like_fb = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas, activity,
				"button_like_us.png");
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// cancel_button is loaded from button_confirm.png, a two-frame sheet taken from gfx/.
		cancel_button = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(optionsTextureAtlas, activity,
				"button_confirm.png", 2, 1);
		if(UtilMethod.isEvent()){
			webLayoutOption1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas,
					activity, "web1.png");
			webLayoutOption2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(optionsTextureAtlas,
					activity, "web2.png");
		}
		FontFactory.setAssetBasePath("font/");
		fontMicroTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());

		fontRegularOption = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,
				activity.getAssets(), "font.ttf", 35f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontMicroOption = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontMicroTexture,
				activity.getAssets(), "font.ttf", 20f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontMicroOption.load();
		fontRegularOption.load();
		try {
			optionsTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			optionsTextureAtlas.load();
		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}
	}

	public void loadOptionGraphics() {
		initOptionGraphics();
	}

	/**
	 * Frees the options atlas and the font textures currently held in fontMicroTexture and
	 * fontRegularTexture, each paired with its options font.
	 */
	public void unLoadOptionGraphics() {
		unloadBuildableGraphicsTexture(optionsTextureAtlas);
		unloadFontTexture(fontMicroTexture, fontMicroOption);
		unloadFontTexture(fontRegularTexture, fontRegularOption);
	}

	/**
	 * The coin amount only decides which pair of bomb and coin images is loaded; the rest of the
	 * gift art is the same for every amount.
	 */
	public void initGiftCodeGraphics(int coins_receive) {
		giftCodeTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,
				getPixelFormatPNG(), getTextureOptions());
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/gift/");

		// Amounts 500, 5000, 10000 and 15000 each have their own images. 500 and 15000 share
		// 15_bomb.png, and 5000 uses 5_bomb.png.
		if (coins_receive == 500) {
			bomb_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"15_bomb.png");
			coins_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"500_coins.png");
		} else if (coins_receive == 5000) {
			bomb_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"5_bomb.png");
			coins_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"5000_coins.png");
		} else if (coins_receive == 10000) {
			bomb_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"10_bomb.png");
			coins_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"10000_coins.png");
		} else if (coins_receive == 15000) {
			bomb_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"15_bomb.png");
			coins_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"15000_coins.png");
		} else {
			bomb_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"5_bomb.png");
			coins_count_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
					"5000_coins.png");
		}

		gift_code_effects_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(giftCodeTextureAtlas,
				activity, "menu_big_effects.png", 1, 1);

		glow_player = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
				"glow.png");
		coins_txt_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
				"coin_text.png");
		bomb_txt_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
				"bomb_text.png");

		congratulation_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
				"congra_text.png");

		plus_icon_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
				"plus_icon.png");
		bino_excited_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas, activity,
				"bino_thumbsup.png");

		// In the seasonal case this writes webLayoutOption1 and webLayoutOption2, the same fields
		// the options screen uses, so afterwards they point into the gift atlas.
		if(UtilMethod.isEvent()){
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			webLayoutOption1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas,
					activity, "web1.png");
			webLayoutOption2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftCodeTextureAtlas,
					activity, "web2.png");
		}
		try {
			giftCodeTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			giftCodeTextureAtlas.load();
		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}

	}

	public void loadGiftCodeGraphics(int coins_receive) {
		initGiftCodeGraphics(coins_receive);
	}

	/**
	 * Frees the gift atlas only; the regions stored in fields, including any web layout regions,
	 * must not be drawn after this call.
	 */
	public void unLoadGiftCodeGraphics() {
		unloadBuildableGraphicsTexture(giftCodeTextureAtlas);
	}

	/**
	 * Designed to be called again after unLoadLoadingScreen: the font and the atlas are created on
	 * the first call only, and later calls just load them again. Any exception anywhere in the
	 * method ends the process through System.exit(0).
	 */
	public void initLoadingScreen() {
		try {
			FontFactory.setAssetBasePath("font/");
			// fontLoad is created on the first call only. Its 512x256 texture is held only by the
			// font, not by any field, and the font is large at size 70.
			if (fontLoad == null) {
				BitmapTextureAtlas tempAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 512, 256,
						getPixelFormatPNG(), getTextureOptions());
				fontLoad = FontFactory.createStrokeFromAsset(activity.getFontManager(), tempAtlas, activity.getAssets(),
						"font.ttf", 70f, true, Color.WHITE, getStroke(), Color.BLACK);
			}
			// Runs on every call, so the font is uploaded again after an earlier unload.
			fontLoad.load();
		
			 
			// The atlas and its region are created once. The UtilMethod.isEvent() check therefore
			// happens only on that first call, and later calls keep whichever background was
			// chosen then.
			if (loadingScreenAtlas == null){
				// 4610x256 with the JPG pixel format, packed with zero spacing below.
				loadingScreenAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 4610, 256,
						getPixelFormatJPG(), getTextureOptions());

				BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
				if(UtilMethod.isEvent()){
					load_screen_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(loadingScreenAtlas, activity,
							"loading_background_halloween.jpg");
				}else
					load_screen_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(loadingScreenAtlas, activity,
							"loading_background.jpg");


				try {
					loadingScreenAtlas
							.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
					loadingScreenAtlas.load();
				} catch (final TextureAtlasBuilderException e) {
					// The stack trace is printed and the method returns normally. The atlas field
					// is already set, so later calls skip creation and go straight to load.
					e.printStackTrace();
				}
			}else {
				// Taken on every call after the first; it reloads the atlas that
				// unLoadLoadingScreen unloaded.
				loadingScreenAtlas.load();
			}
		} catch (Exception e) {
			// Catches any exception raised above, including asset read failures, and ends the
			// process at that point.
			System.exit(0);
		}
	}

	public void loadLoadingScreen() {
		initLoadingScreen();
	}

	public void unLoadLoadingScreen() {
		unloadBuildableGraphicsTexture(loadingScreenAtlas);
	}

	/**
	 * The sale atlas always uses TextureOptions.DEFAULT instead of getTextureOptions, so its
	 * filtering does not change with ramTotal; its pixel format still does.
	 */
	public void initPopupSaleGraphics() {
		saleTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 2024, 2024,
				getPixelFormatPNG(), TextureOptions.DEFAULT);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/sale/");
		shop_now_button_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity,
				"shop_now_button.png");
		// Overwrites sale_buy_region, which initStoreGraphics also assigns, this time with
		// button_empty.png.
		sale_buy_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(saleTextureAtlas, activity,
				"button_empty.png", 2, 1);
		bino_gold_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity,
				"item_sale.png");
		tag_time_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity,
				"tag_time.png");
		tag_info = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity, "info_tag.png");
		sale_content_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity,
				"sale_content.png");
		bubble_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity, "bubble.png");
		glow_sale_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity, "glow.png");
		light_sale_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas, activity,
				"light.png");
		sale_effect_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(saleTextureAtlas, activity,
				"menu_big_effects.png",  1, 1);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		if(UtilMethod.isEvent()){
			webLayoutSale1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas,
					activity, "web1.png");
			webLayoutSale2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saleTextureAtlas,
					activity, "web2.png");
		}


		FontFactory.setAssetBasePath("font/");
		fontSmallTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());

		// Stroke width 0 means these two sale fonts have no visible outline, although an outline
		// color is still passed.
		fontRegularSaleMain = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,
				activity.getAssets(), "font.ttf", 33f, true, Color.WHITE, 0,  Color.BLACK);

		fontSmallSaleMain = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontSmallTexture,
				activity.getAssets(), "font.ttf",20f, true, Color.WHITE, 0, Color.BLACK);

		fontRegularSaleMain.load();
		fontSmallSaleMain.load();

		try {
			// Packed with zero spacing and padding. A build failure logs the error and then exits
			// the process.
			saleTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            saleTextureAtlas.load();

        } catch (final TextureAtlasBuilderException e) {

            Debug.e(e);
            Log.e(LOG_TAG, "Exception: " + e);
			System.exit(0);
        }

    }

    public void loadPopupSaleGraphics() {
        initPopupSaleGraphics();
    }

    /**
     * Besides the sale atlas, it frees the font textures currently held in fontSmallTexture,
     * fontRegularTexture and fontBigTexture. When fontBigSaleMain is null, the helper only unloads
     * fontBigTexture.
     */
    public void unLoadPopupSaleGraphics() {
        unloadBuildableGraphicsTexture(saleTextureAtlas);

		unloadFontTexture(fontSmallTexture, fontSmallSaleMain);
        unloadFontTexture(fontRegularTexture, fontRegularSaleMain);
        unloadFontTexture(fontBigTexture, fontBigSaleMain);

    }

	/**
	 * Unlike the other screens this has no init wrapper; the load method does the work itself. It
	 * reassigns many button fields that the pause and game screens also set, so afterwards they
	 * point into gameScoreBoardAtlas. It also recreates the in-game fonts on new font textures.
	 */
	public void loadScoreBoardScreen() {

		gameScoreBoardAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,
				getPixelFormatPNG(), TextureOptions.DEFAULT);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");
		resume_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "resume_button.png", 2, 1);
		restart_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "restart_button.png", 2, 1);
		revive_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "revive_button.png", 2, 1);
		skip_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas, activity,
				"skip_button.png", 2, 1);
		x2_coin_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "x2coin_button.png", 2, 1);
		select_level_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "select_level_button.png", 2, 1);
		// The star sheet has two frames side by side.
		complete_stars_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "star.png", 2, 1);
		store_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "store_button.png", 2, 1);
		achievements_end_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "achievements_in_game_button.png", 2, 1);
		leader_boards_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "leaderboards_button.png", 2, 1);
		arrow150_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameScoreBoardAtlas,
				activity, "arrow_150.png", 2, 1);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		if(UtilMethod.isEvent()){
			webLayoutScore1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameScoreBoardAtlas,
					activity, "web1.png");
			webLayoutScore2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameScoreBoardAtlas,
					activity, "web2.png");
		}
		FontFactory.setAssetBasePath("font/");
		fontSmallTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularInGame = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,
				activity.getAssets(), "font.ttf", 40f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontSmallInGame = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontSmallTexture,
				activity.getAssets(), "font.ttf", 25f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontRegularInGame.load();
		fontSmallInGame.load();

		try {
			// Packed with zero spacing and padding under TextureOptions.DEFAULT. A build failure
			// logs the error and then ends the process.
			gameScoreBoardAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			gameScoreBoardAtlas.load();

		} catch (final TextureAtlasBuilderException e) {

			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);
			System.exit(0);
		}
	}

	/**
	 * Frees the score board atlas only. The in-game fonts created by loadScoreBoardScreen stay in
	 * their fields until another unload frees them.
	 */
	public void unLoadScoreBoardScreen() {
		unloadBuildableGraphicsTexture(gameScoreBoardAtlas);
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null. Its engine,
	 * activity, camera and vbom fields stay null until prepareManager runs.
	 */
	private static final BinoResourcesManager INSTANCE = new BinoResourcesManager();

	// ---------------------------------------------
	// VARIABLES
	// ---------------------------------------------

	public Engine engine;
	/**
	 * Every init and sound loader calls activity for its texture manager, font manager or assets,
	 * so all of them throw NullPointerException if prepareManager has not run yet.
	 */
	public GameActivity activity;
	public BoundCamera camera;
	public GameScene gameScene;
	public CountDownScene countDownScene;
	public VertexBufferObjectManager vbom;
	public LevelSelectScene lvlSelectScene;
	public StoreScene storeScene;
	public MainMenuScene mainMenuScene;
	public float dialogRectWidth = 620f;
	public float dialogRectHeight = 1000f;
	// Sound
	public Music castle_music;
	public Music boss_music;
	public Music underground_music;
	public Music water_music;
	public Music clouds_music;
	public Music menu_music;
	public Music world1_music;
	public Music star_music;

	public Sound bubble_sound;
	public Sound killed_by_bullet_sound;

	public Sound coin_sound;

	public Sound jump_sound;
	public Sound jump_water_sound;

	public Sound mushroom_appear_sound;
	public Sound mushroom_catch_sound;
	public Sound player_decrease_size;

	public Sound trampoline_sound;

	public Sound shot_sound;

	public Sound gameover_sound;
	public Sound hitblock_sound;
	public Sound block_destroyed_sound;
	public Sound pipe_enter_sound;
	public Sound levelcomplete_sound;
	public Sound flag_down_sound;
	public Sound trampoline_jump_sound;
	public Sound bonus_sound;
	public Sound iceblock3_sound;
	public Sound sliding_bounce_sound;
	public Sound falling_block_sound;
	public Sound balloon_sound;
	public Sound bird_stone_sound;
	public Sound expolosion_sound;
	public Sound ghost_sound;
	public Sound flying_fish_sound;
	public Sound highScore_sound, runningtime_sound;
	public Sound snowman_sound;
	/**
	 * Boss sounds start as null so the loadBoss methods can tell whether they have already created
	 * them.
	 */
	public Sound bossFightSound = null;

	public Sound boss1_walk_music = null;
	public Sound boss2_walk_music = null;
	public Sound boss2_plant_music = null;
	public Sound boss2_jump_music = null;
	public Sound boss2_start_attack_music = null;
	public Sound boss5_sound_music = null;
	public Sound boss6_sound_music = null;
	public Sound boss7_catch_music = null;
	public Sound boss7_shot_music = null;
	public Sound hit_sound = null;

	public float maxXBounds;
	public int timeCheckpoint;
	/**
	 * Defaults to -1 until some caller sets a world.
	 */
	public int setLevelSelectWorld = -1;
	public int currentLevelForLoading = 0;
	public boolean showAppGratisInfo = false;
	public String reward_message = "";
	public boolean isEvent = false;
	public boolean checkpointReached = false;
	public int score = 0;
	public float checkpointPositionX = 0;
	public float checkpointPositionY = 0;
	/**
	 * Read by the four private helpers. With the default "b1024" they give stroke 2, RGBA_4444,
	 * RGB_565 and NEAREST filtering. With "a1024" they give stroke 1.2, RGBA_8888 for both formats
	 * and BILINEAR filtering. Any other value gives stroke 1.2, RGBA_4444, RGB_565 and NEAREST.
	 */
	public String ramTotal = "b1024";
	public boolean isBoosterShield = false;
	public boolean rateLater = false;
	/**
	 * One Random shared by everything that reads it from the manager.
	 */
	public Random random = new Random();
	public boolean storeOpened = false;
	public byte currentCharacterIndex = 0;

	public boolean isBossFight = false;

    /**
     * Replaced with a new list of characterSkinCount atlases by every init that loads skins. The
     * unload loops index it from 0 to characterSkinCount - 1, so its size has to match that count.
     */
    private ArrayList<BuildableBitmapTextureAtlas> playerTextureAtlases = new ArrayList<>();
    /**
     * Entry i is the 36-frame sheet player_max_i.png, cut as 9 by 4, held in atlas i of
     * playerTextureAtlases.
     */
    public ArrayList<ITiledTextureRegion> player_regions = new ArrayList<>();
    /**
     * Cleared and refilled on every initGameGraphics call, so it holds one region (castle, pyramid
     * or second ice) or two regions (the first and second image of a themed pair).
     */
    public ArrayList<ITextureRegion> backgroundRegions = new ArrayList<ITextureRegion>();

    /**
     * Set to a different number for each background branch in initGameGraphics, for example 7 for
     * the castle and 1 for desert levels.
     */
    private int loadedBackground = 0;
    /**
     * Drives every per-skin loop, which runs 8 times by default and loads player_max_0.png through
     * player_max_7.png.
     */
    public byte characterSkinCount = 8;

	/**
	 * The font is unloaded only when its texture is non-null, so a null texture skips both. A null
	 * font with a non-null texture unloads just the texture.
	 */
	private void unloadFontTexture(ITexture fontTexture, Font font) {
		if (fontTexture != null) {
			fontTexture.unload();
            if (font != null)
				font.unload();
        }
    }

	/**
	 * Null-safe, so unLoad methods can be called before the matching init has ever run.
	 */
	private void unloadBitmapGraphicsTexture(BitmapTextureAtlas gameTexture) {
        if (gameTexture != null) {
            gameTexture.unload();
		}
	}

	/**
	 * Same null check for buildable atlases; an atlas that was created but never built or loaded
	 * is still passed to unload.
	 */
	private void unloadBuildableGraphicsTexture(BuildableBitmapTextureAtlas gameTexture) {
		if (gameTexture != null) {
			gameTexture.unload();
		}
	}

	/**
	 * Builds every texture the game level needs. It creates seven buildable atlases, the skin
	 * atlases and a repeating sea atlas, then adds regions from gfx/game/. Boss and background
	 * images depend on level. The boss atlas is built first, in its own try. The game object,
	 * enemy, bonus and skin atlases are built together in a second try. Background regions are
	 * added only after that, and the background atlas is built last, once the in-game fonts exist.
	 */
	public void initGameGraphics(int level) {
		gameObjectTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 2048, 1024,
				getPixelFormatPNG(), getTextureOptions());

		gameObject2TextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1536, 1024,
				getPixelFormatPNG(), getTextureOptions());
		playerTextureAtlases = new ArrayList<BuildableBitmapTextureAtlas>();
		for (int i = 0; i < characterSkinCount; i++) {
			playerTextureAtlases.add(new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1152, 530,
					getPixelFormatPNG(), getTextureOptions()));
		}

		enemiesTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1408, 1024,
				getPixelFormatPNG(), getTextureOptions());

		backgroundTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1152, 1024,
				getPixelFormatPNG(), getTextureOptions());

		bossTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1920, 1700,
				getPixelFormatPNG(), getTextureOptions());

		backgroundBonusTextureAtlas = new BuildableBitmapTextureAtlas(activity.getTextureManager(), 1024, 512,
				getPixelFormatJPG(), getTextureOptions());

		// A 16x512 strip with REPEATING_BILINEAR is fixed and ignores ramTotal's filtering. Repeat
		// wrapping lets a region be drawn wider than 16 pixels by tiling the texture horizontally.
		seaTextureAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 16, 512, getPixelFormatPNG(),
				TextureOptions.REPEATING_BILINEAR);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/game/");

		// Placed by hand at (0, 0), which is why seaTextureAtlas is loaded directly without a
		// build.
		sea_back_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(seaTextureAtlas, activity,
				"sea_back.png", 0, 0);
		bonus_block_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "bonus_block.png", 6, 1);
		destroy_block_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "destroy_block.png", 3, 3);
		stand_destroy_block_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "stand_dest_block.png", 3, 1);
		power_up_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObjectTextureAtlas, activity,
				"power_up.png");
		balloon_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObjectTextureAtlas, activity,
				"balloon.png");
		infinity_shoot_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "infinity_shoot.png", 4, 1);
		shield_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas, activity,
				"shield.png", 4, 1);
		// Both branches below assign coin_region again. The copy of coin.png added here stays
		// packed in the atlas, but the field ends up pointing at the later region.
		coin_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas, activity,
				"coin.png", 4, 1);
		diamond_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas, activity,
				"diamond.png", 2, 1);
		flame_bullet_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "flame_bullet.png", 4, 1);
		clouds_bonus_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "clouds_bonus.png", 2, 1);

		moving_tree_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "moving_tree.png", 1, 1);
		shaw_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObjectTextureAtlas, activity,
				"shaw.png");
		swim_bubble_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObjectTextureAtlas, activity,
				"swim_bubble.png");
		jump_arrow_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "jump_arrow.png", 2, 1);
		down_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "down_button.png", 2, 1);
		shot_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "shot_button.png", 2, 1);
		shot_by_coin_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "shot_by_coin_button.png", 4, 1);
		a_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas, activity,
				"a_button.png", 2, 1);
		progress_bar_container_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				gameObjectTextureAtlas, activity, "progress_bar_container.png", 1, 1);
		progress_bar_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
				activity, "progress_bar.png", 1, 1);
		dpad = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObjectTextureAtlas, activity, "d_pad.png");
		dpad_button = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas, activity,
				"dpad_button.png", 2, 1);
		chain_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObject2TextureAtlas, activity,
				"chain.png");
		chain2_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObject2TextureAtlas, activity,
				"chain2.png");
		boss_bone_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObject2TextureAtlas,
				activity, "boss_bone.png", 1, 1);
		saw_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObject2TextureAtlas, activity,
				"saw.png", 1, 1);
		flag1_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameObject2TextureAtlas, activity,
				"flag_stand.png");
		flag2_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObject2TextureAtlas, activity,
				"flag_waving2.png", 2, 1); 
		pause_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObject2TextureAtlas,
				activity, "pause_button.png", 2, 1);
		arrow150_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObject2TextureAtlas,
				activity, "arrow_150.png", 2, 1);
		store_in_game_button_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				gameObject2TextureAtlas, activity, "store_button.png", 2, 1);
		trampoline_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObject2TextureAtlas,
				activity, "trampoline.png", 1, 3);

		// When UtilMethod.isEvent() is true, the seasonal head and coin sheets are used, and the
		// single player_region is cut from player_max_14.png into the first skin atlas.
		// player_regions keeps whatever list an earlier init built, and the other seven skin
		// atlases receive no sources.
		if(UtilMethod.isEvent()){
			player_head_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
					activity, "player_head_halloween.png", 1, 1);
			coin_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas, activity,
					"coin_halloween.png", 4, 1);
			player_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(playerTextureAtlases.get(0),
					activity, "player_max_" + 14 + ".png", 9, 4);

		}else {
			// Any exception while adding these regions is logged at debug level, and the method
			// goes on with whatever was assigned before the failure.
			try{
				player_regions = new ArrayList<ITiledTextureRegion>();
				for (int i = 0; i < characterSkinCount; i++) {
					player_regions.add(BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(playerTextureAtlases.get(i),
							activity, "player_max_" + i + ".png", 9, 4));
				}

				coin_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas, activity,
						"coin.png", 4, 1);
				player_head_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameObjectTextureAtlas,
						activity, "player_head.png", 1, 1);
			}catch (Exception e){
				Log.d(LOG_TAG,"Exception Load: "  +e.getMessage());
			}
		}


		background_under_bonus = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundBonusTextureAtlas,
				activity, "background_under_bonus.png");

		beetle_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"beetle.png", 9, 1);
		snowball_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"snowball.png", 1, 1);
		egg_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"egg.png", 2, 1);
		frog_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"frog.png", 5, 1);
		spider_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"spider.png", 3, 1);
		cannon_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"cannon.png", 5, 1);
		falling_block_enemy_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas,
				activity, "fall_block_enemy.png", 3, 2);
		ice_falling_block_enemy_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas,
				activity, "ice_falling_block.png", 3, 1);
		flying_fish_enemy_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas,
				activity, "flying_fish.png", 2, 1);
		snail_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"snail.png", 5, 1);
		vbird_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"vbird.png", 5, 1);
		sea_bomb_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"sea_bomb.png", 5, 1);
		sea_fish_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"sea_fish.png", 5, 1);
		crab_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"crab.png", 5, 1);
		octopus_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"octopus.png", 3, 1);

		bee_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"bee.png", 7, 1);
		cactus_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"cactus.png", 4, 1);

		fireball_enemy_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas,
				activity, "castle_fireball.png", 5, 1);
		iceball_enemy_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas,
				activity, "castle_ice_ball.png", 5, 1);
		boss_iceshard_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas,
				activity, "ice_shard.png", 1, 1);
		house_region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(enemiesTextureAtlas,
				activity, "castle_finish.png");

		hedgehog_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"hedgehog.png", 3, 1);
		turtle_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"turtle.png", 4, 1);
		bird_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemiesTextureAtlas, activity,
				"bird.png", 2, 5);

		// The boss sheet is chosen by ranges of 20 levels, each with its own frame grid. For
		// example, level 20 gives boss1.png (5x2), 21 gives boss2.png (4x2) and 121 gives
		// boss7.png (4x5). A level of 0 or below falls into the first range.
		if (level <= 20) {
			skeleton_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bossTextureAtlas, activity,
					"boss1.png", 5, 2);
		} else if (level > 20 && level <= 40) {
			skeleton_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bossTextureAtlas, activity,
					"boss2.png", 4, 2);
		} else if (level > 40 && level <= 60) {
			skeleton_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bossTextureAtlas, activity,
					"boss3.png", 4, 2);
		} else if (level > 60 && level <= 80) {
			skeleton_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bossTextureAtlas, activity,
					"boss4.png", 4, 4);
		} else if (level > 80 && level <= 100) {
			skeleton_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bossTextureAtlas, activity,
					"boss5.png", 4, 4);
		} else if (level > 100 && level <= 120) {
			skeleton_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bossTextureAtlas, activity,
					"boss6.png", 4, 4);
		} else if (level > 120) {
			skeleton_region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bossTextureAtlas, activity,
					"boss7.png", 4, 5);
		}

		// Built on its own with source spacing 1 and padding 0, so a boss sheet that does not fit
		// does not stop the other atlases from loading.
		try {
			bossTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			bossTextureAtlas.load();
		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}

		try {
			// The sea atlas is loaded first in this try. If any build after it throws, the builds
			// and loads after that point in the same block are skipped.
			seaTextureAtlas.load();
			gameObjectTextureAtlas.build(
					new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			gameObjectTextureAtlas.load();
			gameObject2TextureAtlas.build(
					new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			gameObject2TextureAtlas.load();
			enemiesTextureAtlas.build(
					new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
			enemiesTextureAtlas.load();

			backgroundBonusTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			backgroundBonusTextureAtlas.load();

			for (int i = 0; i < characterSkinCount; i++) {
				playerTextureAtlases.get(i).build(
						new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
				playerTextureAtlases.get(i).load();
			}
		} catch (final TextureAtlasBuilderException e) {
			Log.e(LOG_TAG, "Exception: " + e);
		}

		// Load backgrounds according to the level; every tenth level uses the castle background
		if (level % 10 == 0) {
			// The multiple-of-ten test comes first, so level 20 gets the castle and not the desert
			// pair, while level 15 gets desert1 and desert2. Level 0 also counts as a multiple of
			// ten.
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_castle.png"));
			loadedBackground = 7;

		} else if (level <= 20) {
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_desert1.png"));
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_desert2.png"));
			loadedBackground = 1;

		} else if (level <= 40) {

			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_rainforest1.png"));
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_rainforest2.png"));
			loadedBackground = 2;
		} else if (level <= 60) {
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_wildwest1.png"));
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_wildwest2.png"));
			loadedBackground = 4;
		} else if (level <= 80) {
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_lavacave1.png"));
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_lavacave2.png"));
			loadedBackground = 5;
		} else if (level <= 100) {
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_beach1.png"));
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_beach2.png"));
			loadedBackground = 6;
		} else if (level <= 120) {
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_ice1.png"));
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_ice2.png"));
			loadedBackground = 8;
		} else if (level > 140 && level <= 160) {
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_pyramid.png"));
			loadedBackground = 10;
		} else {
			backgroundRegions.clear();
			backgroundRegions.add(BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTextureAtlas,
					activity, "background_second_ice.png"));
			loadedBackground = 9;
		}

		// The fonts are created between the region setup and the background build, on new 1024x256
		// textures that replace the shared font texture fields.
		FontFactory.setAssetBasePath("font/");
		fontSmallTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());

		fontRegularInGame = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,
				activity.getAssets(), "font.ttf", 40f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontSmallInGame = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontSmallTexture,
				activity.getAssets(), "font.ttf", 25f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontRegularInGame.load();
		fontSmallInGame.load();

		// This build runs after all background regions have been added. Moving it above the level
		// branches would leave the backgrounds unpacked.
		try {
			backgroundTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			backgroundTextureAtlas.load();

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
			Log.e(LOG_TAG, "Exception: " + e);

		}

	}

	/**
	 * Creates the countdown font on its own texture field, fontCountDownTexture, so none of the
	 * shared small or regular textures are replaced here.
	 */
	public void loadFontGame() {
		FontFactory.setAssetBasePath("font/");
		fontCountDownTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1124, 256, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularCountDown = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontCountDownTexture,
				activity.getAssets(), "font.ttf", 40f, true, Color.WHITE, getStroke(), Color.BLACK);

		fontRegularCountDown.load();

	}

	/**
	 * Called by initBoosterGraphics. It replaces fontSmallTexture with a new 1224x356 texture and
	 * fontRegularTexture with a 1024x256 one, and recreates and loads the two in-game fonts on
	 * them.
	 */
	public void loadFont() {
		FontFactory.setAssetBasePath("font/");
		fontSmallTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1224, 356, getPixelFormatPNG(),
				getTextureOptions());
		fontRegularTexture = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 256, getPixelFormatPNG(),
				getTextureOptions());

		fontRegularInGame = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontRegularTexture,
				activity.getAssets(), "font.ttf", 40f, true, Color.WHITE, getStroke(), Color.BLACK);
		fontSmallInGame = FontFactory.createStrokeFromAsset(activity.getFontManager(), fontSmallTexture,
				activity.getAssets(), "font.ttf", 25f, true, Color.WHITE, getStroke(), Color.BLACK);

		fontRegularInGame.load();
		fontSmallInGame.load();
	}

	public void loadGameGraphics(int level) {
		initGameGraphics(level);
	}

	/**
	 * Frees the textures currently held in the font texture fields, the sea atlas, every skin
	 * atlas in the current list and the six buildable game atlases.
	 */
	public void unLoadGameGraphics() {

		// Fonts
		unloadFontTexture(fontSmallTexture, fontSmallInGame);
		unloadFontTexture(fontRegularTexture, fontRegularInGame);
		// Texture Atlas
		unloadBitmapGraphicsTexture(seaTextureAtlas);

		// The isEmpty check prevents an IndexOutOfBoundsException when the list was never filled.
		// A list that is not empty is still assumed to hold characterSkinCount atlases.
		if (playerTextureAtlases != null && !playerTextureAtlases.isEmpty()) {
			for (int i = 0; i < characterSkinCount; i++) {
				unloadBuildableGraphicsTexture(playerTextureAtlases.get(i));
			}
		}
		unloadBuildableGraphicsTexture(gameObjectTextureAtlas);
		unloadBuildableGraphicsTexture(enemiesTextureAtlas);
		unloadBuildableGraphicsTexture(backgroundTextureAtlas);
		unloadBuildableGraphicsTexture(gameObject2TextureAtlas);
		unloadBuildableGraphicsTexture(bossTextureAtlas);
		unloadBuildableGraphicsTexture(backgroundBonusTextureAtlas);
	}

	/**
	 * Loads every sound effect and music track from mfx/ through the engine's managers, so
	 * prepareManager has to have run first. An IOException from any file prints a stack trace and
	 * exits the process, so a single missing file stops the whole game.
	 */
	public void loadSounds() {
		SoundFactory.setAssetBasePath("mfx/");
		try {
			MusicFactory.setAssetBasePath("mfx/");
			menu_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity, "menu_music.mp3");
			// Music tracks that should repeat are set to loop as soon as they are created.
			// star_music is the only track here that is left at its default.
			menu_music.setLooping(true);

			bubble_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "click.mp3");

			coin_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "coin.mp3");

			jump_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "jump.mp3");
			jump_water_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "jump_water.mp3");

			mushroom_appear_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"mushroom_appear.mp3");
			mushroom_catch_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"mushroom_catch.mp3");

			player_decrease_size = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"pipe_enter.mp3");
			trampoline_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "trampoline.mp3");
			trampoline_jump_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"trampoline_jump.mp3");
			gameover_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "gameover.mp3");
			hitblock_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "hit_block.mp3");
			block_destroyed_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"block_destroyed.mp3");
			pipe_enter_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"player_decrease.mp3");
			shot_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "shot.mp3");
			killed_by_bullet_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"killed_by_bullet.mp3");

			levelcomplete_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"levelclear.mp3");
			flag_down_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "flag_down.mp3");
			bonus_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "diamond.mp3");

			iceblock3_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "ice_block3.mp3");
			sliding_bounce_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"sliding_bounce.mp3");
			falling_block_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"falling_block.mp3");

			balloon_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "baloon.mp3");
			bird_stone_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "bird_stone.mp3");
			expolosion_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "explosion.mp3");
			ghost_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "ghost.mp3");
			flying_fish_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "flying_fish.mp3");
			highScore_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "high_score.mp3");
			runningtime_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
					"running_time.mp3");
			snowman_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "snowman.mp3");
			// hit_sound reads the same file that loadBoss34Sounds later loads into
			// boss2_plant_music, so the two fields hold separate Sound objects for one asset.
			hit_sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity, "boss2_ground.mp3");

			world1_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity, "world1_music.mp3");
			world1_music.setLooping(true);
			castle_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity, "castle_music.mp3");
			castle_music.setLooping(true);
			boss_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity, "boss_music.mp3");
			boss_music.setLooping(true);
			clouds_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity, "clouds_bonus.mp3");
			clouds_music.setLooping(true);
			water_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity, "water_bonus.mp3");
			water_music.setLooping(true);
			underground_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity,
					"underground_bonus.mp3");
			underground_music.setLooping(true);
			star_music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), activity, "star_bonus.mp3");

		} catch (final IOException e) {

			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Each boss sound loader sets the sound base path itself and creates its sounds only while the
	 * checked field is still null, so repeated calls reuse the sounds that already exist. An
	 * IOException is printed and the method returns normally.
	 */
	public void loadBoss12Sounds() {
		SoundFactory.setAssetBasePath("mfx/");
		try {
			if (boss1_walk_music == null) {
				boss1_walk_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss1_walk.mp3");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void loadBoss34Sounds() {
		SoundFactory.setAssetBasePath("mfx/");
		try {
			// Only boss2_walk_music is checked. If an IOException hits a later file, the walk
			// sound is already set, so later calls skip the remaining three and leave them null.
			if (boss2_walk_music == null) {
				boss2_walk_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss2_walk.mp3");
				boss2_plant_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss2_ground.mp3");
				boss2_jump_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss2_jump.mp3");
				boss2_start_attack_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss2_start_fight.mp3");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void loadBoss5Sounds() {
		SoundFactory.setAssetBasePath("mfx/");
		try {
			if (boss5_sound_music == null) {
				boss5_sound_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss5_sound.mp3");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void loadBoss6Sounds() {
		SoundFactory.setAssetBasePath("mfx/");
		try {
			if (boss6_sound_music == null) {
				boss6_sound_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss6_attack.mp3");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void loadBoss78Sounds() {
		SoundFactory.setAssetBasePath("mfx/");
		try {
			// As in the other boss loaders, only the first field is checked. A failure while
			// loading the shot sound leaves it null for good.
			if (boss7_catch_music == null) {
				boss7_catch_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss7_catch.mp3");
				boss7_shot_music = SoundFactory.createSoundFromAsset(engine.getSoundManager(), activity,
						"boss7_shot.mp3");
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The teardown runs inside runOnUiThread. Called from another thread, it is queued and this
	 * method returns before the world is cleared. Bodies are destroyed one by one, and each
	 * failure is swallowed so the loop continues. After that, forces, connectors and world state
	 * are cleared and the world is disposed, so code still holding physicsWorld afterwards works
	 * with a disposed world.
	 */
	public void unloadPhysics(final PhysicsWorld physicsWorld) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Body> bodies = physicsWorld.getBodies();
				while (bodies.hasNext()) {
					Body body = bodies.next();
					try {
						physicsWorld.destroyBody(body);
					} catch (Exception e) {
					}
				}
				physicsWorld.clearForces();
				physicsWorld.clearPhysicsConnectors();
				physicsWorld.reset();
				physicsWorld.dispose();
				System.gc();
			}
		});
	}

	/**
	 * Any exception while detaching or disposing a child, including IndexOutOfBoundsException,
	 * ends the process with System.exit(0). The outer empty catch only covers a failing
	 * getChildCount, so a null scene passes this block and the next one.
	 */
	public void unloadScene(Scene scene) {
		int childCount = 0;
		try {
			// childCount stays 0 if getChildCount throws, and that also makes the scene-level
			// block below skip its clearing.
			childCount = scene.getChildCount();
			if (childCount > 0) {
				// From the last child down, so a detach shifts none of the children still to come.
				for (int i = childCount - 1; i >= 0; i--) {
					try {
						// Each child first drops its own children, then detaches from the scene
						// and is disposed. The detach is what shrinks the scene's child list.
						IEntity child = scene.getChildByIndex(i);
						child.detachChildren();
						child.detachSelf();
						child.dispose();
					} catch (IndexOutOfBoundsException e) {
						System.exit(0);
					} catch (Exception e) {
						System.exit(0);
					}
				}
			}
		} catch (Exception e) {
		}

		// The scene-level clear and dispose run only for a scene that had children. A scene that
		// was already empty is left as is, apart from the gc request.
		try {
			if (childCount > 0) {
				scene.clearTouchAreas();
				scene.clearChildScene();

				scene.clearEntityModifiers();
				scene.clearUpdateHandlers();
				scene.detachChildren();
				scene.detachSelf();
				// back() runs after the scene has already been detached and cleared; dispose comes
				// last so the earlier calls still act on a live scene.
				scene.back();

				scene.dispose();
			}
			// Only requests a collection; the VM may ignore it.
			System.gc();
		} catch (IndexOutOfBoundsException e) {
			System.exit(0);
		} catch (Exception e) {
			System.exit(0);
		}
	}

	/**
	 * Unloads the texture of every tileset in the map. _map must not be null, and the map's tile
	 * layers must not be drawn afterwards.
	 */
	public void unloadTMXMap(final TMXTiledMap _map) {
		for (TMXTileSet tmxTileSet : _map.getTMXTileSets()) {
			tmxTileSet.getTexture().unload();
		}
	}

	/**
	 * Must run before any init, load or sound method, because all of them reach the engine or the
	 * activity through the fields set here.
	 */
	public static void prepareManager(Engine engine, GameActivity activity, BoundCamera camera,
			VertexBufferObjectManager vbom) {
		getInstance().engine = engine;
		getInstance().activity = activity;
		getInstance().camera = camera;
		getInstance().vbom = vbom;
	}

	public static BinoResourcesManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns 2 only when ramTotal equals "b1024". Every other value, including "a1024", gives
	 * 1.2.
	 */
	private float getStroke() {
		if (getInstance().ramTotal.equals("b1024")) {
			return 2f;
		} else if (getInstance().ramTotal.equals("a1024")) {
			return 1.2f;
		}
		return 1.2f;
	}

	/**
	 * Only "a1024" gives the 32-bit RGBA_8888 format. "b1024" and any other string give the 16-bit
	 * RGBA_4444, which keeps alpha at lower precision.
	 */
	private BitmapTextureFormat getPixelFormatPNG() {

		if (getInstance().ramTotal.equals("b1024")) {
			return BitmapTextureFormat.RGBA_4444;
		} else if (getInstance().ramTotal.equals("a1024")) {
			return BitmapTextureFormat.RGBA_8888;
		}
		return BitmapTextureFormat.RGBA_4444;
	}

	/**
	 * Used for the atlases without transparency. RGB_565 is the result for every ramTotal except
	 * "a1024", which gets RGBA_8888.
	 */
	private BitmapTextureFormat getPixelFormatJPG() {

		if (getInstance().ramTotal.equals("b1024")) {
			return BitmapTextureFormat.RGB_565;
		} else if (getInstance().ramTotal.equals("a1024")) {
			return BitmapTextureFormat.RGBA_8888;
		}
		return BitmapTextureFormat.RGB_565;
	}

	/**
	 * Only "a1024" gets BILINEAR filtering; every other value gets NEAREST.
	 */
	private TextureOptions getTextureOptions() {
		if (getInstance().ramTotal.equals("b1024")) {
			return TextureOptions.NEAREST;
		} else if (getInstance().ramTotal.equals("a1024")) {
			return TextureOptions.BILINEAR;
		}
		return TextureOptions.NEAREST;

	}

	/**
	 * Removes the HUD and the chase target, and bounds the camera to 1200 by 704. It then centres
	 * the camera at (600, 352), which is half of each bound, so the view starts in the middle of
	 * that area. The checkpoint is cleared, so the next level starts without one.
	 */
	public void resetGameParam() {
		camera.setHUD(null);
		camera.setBounds(0, 0, 1200, 704);
		camera.setChaseEntity(null);
		camera.setCenter(600, 352);
		checkpointReached = false;
		gameFinishedInApp = true;
	}

	/**
	 * Starts as true, and resetGameParam sets it back to true on every call.
	 */
	public boolean gameFinishedInApp = true;
	public ModelAdsConfig adsConfigModel = new ModelAdsConfig();

	/**
	 * Writes through getInstance, so it updates the shared instance even when called on another
	 * instance.
	 */
	public void setGameScene(GameScene gamescene) {
		getInstance().gameScene = gamescene;
	}
}
