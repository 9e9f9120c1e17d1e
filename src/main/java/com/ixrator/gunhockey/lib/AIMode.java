/*
 * Runs a one-player gun hockey match on AndEngine with Box2D physics. The human at the bottom
 * fires rounds at a puck by touching an aiming reticle, and an Autopilot plays the top side. The
 * lifecycle callbacks run in order: onCreate scales the timing constants, onCreateEngineOptions
 * sizes the camera, onCreateResources loads textures, fonts, sounds and bullet pools, and
 * onCreateScene builds the walls, HUD, puck and update handlers. During play, touch callbacks and
 * timer handlers share the ammo counts, chamber counters, fire mode, puck and scores. pistolShot
 * and shotgunShot spawn pooled rounds into mBulletList, and a sweeper recycles the rounds that
 * leave the screen. The mute choice and the autopilot's aim are saved in shared preferences.
 */
package com.ixrator.gunhockey.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.entity.scene.menu.item.SpriteMenuItem;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;
import org.andengine.util.math.MathUtils;

/**
 * Game activity that also receives clicks from the mute/unmute MenuScene, which the menu key opens
 * over the game scene.
 */
public class AIMode extends BaseGameActivity implements
		MenuScene.IOnMenuItemClickListener {
	/**
	 * Peak gravity used in the save zones near each goal. It scales linearly over a 160-unit band,
	 * so a puck centre at y = 80 gets 1.5 * (160 - 80) / 160 = 0.75.
	 */
	private static final float SAVE_GRAVITY = 1.5f;

	/**
	 * Gun chosen by player 1. It selects the delay, ammo counter, fixture, sound and reload helper
	 * in the touch and timer callbacks. Player 2 uses Autopilot.Gun instead.
	 */
	private enum FireMode {
		PISTOL, SHOTGUN, UZI, SNIPER
	}

	/**
	 * The width stays fixed. The height is replaced in onCreateEngineOptions from the screen
	 * ratio, and every later position is computed from the replaced value.
	 */
	private static int CAMERA_WIDTH = 600;
	private static int CAMERA_HEIGHT = 1024;

	/**
	 * Arguments are density, elasticity and friction. A denser round, such as the sniper's 3f
	 * against the uzi's 0.5f, carries more momentum into the puck. The puck definition is rebuilt
	 * in onCreate with a density scaled by speedMod.
	 */
	private static FixtureDef FIXTURE_PUCK_DEF = PhysicsFactory
			.createFixtureDef(0.5f, 0.5f, 1f);
	private static FixtureDef PISTOL_DEF = PhysicsFactory.createFixtureDef(
			1.2f, 0.1f, 0.05f);
	private static FixtureDef UZI_DEF = PhysicsFactory.createFixtureDef(0.5f,
			0.1f, 0.05f);
	private static FixtureDef SHOTGUN_DEF = PhysicsFactory.createFixtureDef(
			1.2f, 0.1f, 0.05f);
	private static FixtureDef SNIPER_DEF = PhysicsFactory.createFixtureDef(3f,
			0.1f, 0.05f);

	/**
	 * Delays are counted in ticks of the 0.02-second timers, so PISTOL_DELAY 30 is 0.6 s and
	 * UZI_DELAY 10 is 0.2 s at speedMod 1.
	 */
	private static int UZI_DELAY = 10;
	private static int PISTOL_DELAY = 30;
	private static int SHOTGUN_DELAY = 75;
	private static int SNIPER_DELAY = 100;
	private static int PISTOL_CLIP_SIZE = 15;
	private static int UZI_CLIP_SIZE = 32;
	private static int SHOTGUN_CLIP_SIZE = 6;
	private static int SNIPER_CLIP_SIZE = 3;
	/**
	 * Reload values count one-second ticks. The reload callback refills on the tick after the
	 * count reaches zero, so PISTOL_RELOAD 5 takes about 6 seconds.
	 */
	private static int PISTOL_RELOAD = 5;
	private static int UZI_RELOAD = 20;
	private static int SHOTGUN_RELOAD = 20;
	private static int SNIPER_RELOAD = 25;

	/**
	 * These stay null if SoundFactory throws an IOException in onCreateResources, because that
	 * exception is only logged.
	 */
	Sound mPistolSound;
	Sound mUziSound;
	Sound mShotgunSound;
	Sound mSniperSound;

	/**
	 * Each side has a normal and an "empty" reticle at the same spot. The per-frame handler shows
	 * exactly one of the two, depending on whether the current gun has ammo.
	 */
	private Sprite mTopAim;
	private Sprite mBottomAim;
	private Sprite mTopAimEmpty;
	private Sprite mBottomAimEmpty;
	private TextureRegion mCirclePuck;
	private TextureRegion mPistolRoundBottom;
	private TextureRegion mShotgunRound;
	private TextureRegion mTopAimingReticle;
	private TextureRegion mBottomAimingReticle;
	private TextureRegion mTopAimingReticleEmpty;
	private TextureRegion mBottomAimingReticleEmpty;
	private TextureRegion mTopLeftCorner;
	private TextureRegion mTopRightCorner;
	private TextureRegion mBottomLeftCorner;
	private TextureRegion mBottomRightCorner;
	private TextureRegion mEmptyShade;
	private TextureRegion mPistolButton;
	private TextureRegion mShotgunButton;
	private TextureRegion mUziButton;
	private TextureRegion mSniperButton;
	private TextureRegion mGunShade;
	private PhysicsWorld mPhysicsWorld;
	/**
	 * A null puck marks the pause between points. It is nulled after a goal, and newPuck creates a
	 * new one once the countdown ends.
	 */
	Sprite puck;
	Body puckbody;
	private Text countDown;
	private Text p1ScoreView;
	private Text p2ScoreView;
	private Text p1PistolAmmoView;
	private Text p2PistolAmmoView;
	private Text p1UziAmmoView;
	private Text p2UziAmmoView;
	private Text p1ShotgunAmmoView;
	private Text p2ShotgunAmmoView;
	private Text p1SniperAmmoView;
	private Text p2SniperAmmoView;
	/**
	 * scorep1 rises when the puck centre passes the top edge, and scorep2 when it passes the
	 * bottom edge.
	 */
	private int scorep1 = 0;
	private int scorep2 = 0;
	private Sprite mBottomShade;
	private Sprite mTopShade;
	private Sprite p1PistolShade;
	private Sprite p2PistolShade;
	private Sprite p1ShotgunShade;
	private Sprite p2ShotgunShade;
	private Sprite p1UziShade;
	private Sprite p2UziShade;
	private Sprite p1SniperShade;
	private Sprite p2SniperShade;
	/**
	 * p1Fired blocks the touch-down shot until the 0.02 s timer clears it, which needs the gun's
	 * delay to have passed with the finger lifted. p1ChamberCount counts up from the last shot;
	 * p2ChamberCount instead counts down to zero.
	 */
	private boolean p1Fired = false;
	private int p1ChamberCount = 0;
	private int p2ChamberCount = 0;
	/**
	 * mBulletPool serves pistol, uzi and sniper rounds because pistolShot uses it for all three.
	 * mShotPool serves shotgun pellets. mBulletList holds every live round so the sweeper can find
	 * and recycle it.
	 */
	private BulletPool mBulletPool;
	private BulletPool mShotPool;
	private LinkedList<Sprite> mBulletList;
	private FireMode p1FireMode = FireMode.PISTOL;
	/**
	 * Last touch point inside the bottom reticle, kept so the hold-to-fire timer can aim without a
	 * touch event.
	 */
	private boolean p1FingerDown = false;
	private float p1X = 0f;
	private float p1Y = 0f;
	/**
	 * These read the clip sizes at field initialisation, before onCreate reassigns the statics.
	 */
	private int p1PistolAmmo = PISTOL_CLIP_SIZE;
	private int p2PistolAmmo = PISTOL_CLIP_SIZE;
	private int p1UziAmmo = UZI_CLIP_SIZE;
	private int p2UziAmmo = UZI_CLIP_SIZE;
	private int p1ShotgunAmmo = SHOTGUN_CLIP_SIZE;
	private int p2ShotgunAmmo = SHOTGUN_CLIP_SIZE;
	private int p1SniperAmmo = SNIPER_CLIP_SIZE;
	private int p2SniperAmmo = SNIPER_CLIP_SIZE;
	private Font mFont;
	private Font mFont2;
	private Font mFont3;
	private Camera mCamera;
	private BitmapTextureAtlas mTexture;
	private BitmapTextureAtlas mFontTexture;
	private BitmapTextureAtlas mFontTexture2;
	private BitmapTextureAtlas mFontTexture3;
	private BitmapTextureAtlas mMenuTexture;
	protected TextureRegion mMenuMuteTextureRegion;
	protected TextureRegion mMenuUnmuteTextureRegion;
	/**
	 * Points needed to end the match. onCreate replaces the default with the intent's "GAME_COUNT"
	 * extra.
	 */
	private int mGameLimit = 10;
	/**
	 * Each reload timer is non-null only while that gun is reloading. The helpers check it, so a
	 * second call during a reload is ignored.
	 */
	TimerHandler p1PistolTimer;
	TimerHandler p1UziTimer;
	TimerHandler p1ShotgunTimer;
	TimerHandler p1SniperTimer;
	TimerHandler p2PistolTimer;
	TimerHandler p2UziTimer;
	TimerHandler p2ShotgunTimer;
	TimerHandler p2SniperTimer;
	/**
	 * Non-null while the between-points countdown runs, which stops the per-frame handler from
	 * registering another one.
	 */
	TimerHandler mPointTimer;
	MenuScene mMenuScene;
	// Random object for shotgun spread
	Random rand = new Random(10);
	boolean muted = false;
	/**
	 * Created only when laserSights is true.
	 */
	Line p1Laser;
	Line p2Laser;
	/**
	 * Stays false until player 1 first presses the bottom reticle. The autopilot does not fire
	 * while it is false, and newPuck clears it before each serve.
	 */
	boolean gameStart;
	/**
	 * aimAI is read from preferences (default 150), handed to the Autopilot, and written back
	 * every frame while a puck is in play.
	 */
	Autopilot autopilot;
	float aimAI;

	/************************************************************************************
	 * Game settings. aimMod - Size modifier for basic play space elements,
	 * alter this to change reticles and puck size. buttonMod - Size modifier
	 * for buttons. laserSights - Set to true to enable lasers. extraWalls - Set
	 * to true to enable the extra corner walls. extraWallDim - Fraction of the
	 * screen that the corner walls take up on each side. speedMod - Change this
	 * to speed up or slow down game play.
	 * ************************************************************************************
	 */

	float aimMod = 1.0f;
	float buttonMod = 1.0f;
	/**
	 * Extra inset added to every button, shade and ammo text position. The second row of buttons
	 * gets it three times, so the rows separate as it grows.
	 */
	float buttonAdjustment = 0.0f;
	boolean laserSights = false;
	boolean extraWalls = false;
	float extraWallDim = 0.2f;
	float speedMod = 1.0f;

	/**
	 * Reads the game limit from the intent and scales the puck density, the
	 * delays between shots and the reload times by speedMod. Fields marked
	 * delay are the minimum time between shots for the gun, fields marked clip
	 * size are the size of the gun's clip, and fields marked reload are the
	 * reload time of that gun.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Bundle.getInt returns 0 when "GAME_COUNT" is absent; a present value sets the match
		// length.
		super.onCreate(savedInstanceState);
		mGameLimit = getIntent().getExtras().getInt("GAME_COUNT");
		// Puck density scales with speedMod, so speedMod 2 gives density 1.0 while elasticity and
		// friction stay put.
		FIXTURE_PUCK_DEF = PhysicsFactory.createFixtureDef(speedMod * 0.5f,
				0.5f, 1f);
		// Integer truncation applies: speedMod 1.5 turns 10 / 1.5 = 6.67 into 6 ticks and
		// PISTOL_RELOAD 5 / 1.5 into 3. Each value is computed from a literal, not from its
		// previous value, so creating the activity again does not compound the scaling even though
		// the statics persist within the process.
		UZI_DELAY = (int) (10 / speedMod);
		PISTOL_DELAY = (int) (30 / speedMod);
		SHOTGUN_DELAY = (int) (75 / speedMod);
		SNIPER_DELAY = (int) (100 / speedMod);
		PISTOL_RELOAD = (int) (5 / speedMod);
		UZI_RELOAD = (int) (20 / speedMod);
		SHOTGUN_RELOAD = (int) (20 / speedMod);
		SNIPER_RELOAD = (int) (25 / speedMod);
		// Static fields outlive one activity instance in the same process, so the clip sizes are
		// reset here to known values for every new match.
		PISTOL_CLIP_SIZE = 15;
		UZI_CLIP_SIZE = 32;
		SHOTGUN_CLIP_SIZE = 6;
		SNIPER_CLIP_SIZE = 3;
	}

	/**
	 * The options for the game are set up in the method. This includes locking
	 * the game in portrait, enabling sound, and deriving the camera height from
	 * the screen's aspect ratio. Width is locked to 600.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Width over height in portrait. A 720 x 1280 screen gives 0.5625, so CAMERA_HEIGHT
		// becomes (int)(600 / 0.5625) = 1066.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float desiredRatio = (float) dm.widthPixels
				/ dm.heightPixels;
		CAMERA_HEIGHT = (int) (CAMERA_WIDTH / desiredRatio);
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// RatioResolutionPolicy keeps the 600-wide camera's aspect ratio on the device. Sound must
		// be enabled here or the SoundFactory calls below have no sound manager to use.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}

	/**
	 * This method creates the resources required for the game: three fonts,
	 * the textures for all reticles, buttons, etc., the menu textures, the
	 * sounds and the bullet pools.
	 */
	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		// Each font gets its own atlas sized to its glyph size: 64, 128 and 16 pixels, with the
		// 128-pixel font in the largest atlas.
		mFontTexture = new BitmapTextureAtlas(getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		mFontTexture2 = new BitmapTextureAtlas(getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mFontTexture3 = new BitmapTextureAtlas(getTextureManager(), 128, 128,
				TextureOptions.BILINEAR);

		// This creates the independent fonts.

		mFont = new Font(this.getFontManager(), mFontTexture,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 64, true,
				Color.WHITE);
		mFont2 = new Font(this.getFontManager(), mFontTexture2,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 128, true,
				Color.WHITE);
		mFont3 = new Font(this.getFontManager(), mFontTexture3,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16, true,
				Color.BLACK);

		// All game images share one 1024 x 1024 atlas at hand-picked offsets. A new or resized
		// image must be given a free region, or it will overwrite its neighbours.
		mTexture = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024,
				TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		this.mCirclePuck = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "circle_puck.png", 0, 0);
		this.mPistolRoundBottom = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this,
						"pistol_round_bottom.png", 450, 0);
		this.mShotgunRound = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "shotgun_round.png", 461,
						0);
		this.mEmptyShade = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "empty_gun_shade.png", 0,
						120);
		this.mTopAimingReticle = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this,
						"aiming_reticle_top.png", 0, 248);
		this.mBottomAimingReticle = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this,
						"aiming_reticle_bottom.png", 128, 0);
		this.mPistolButton = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "pistol_button.png", 0,
						408);
		this.mShotgunButton = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "shotgun_button.png",
						100, 408);
		this.mUziButton = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "uzi_button.png", 200,
						408);
		this.mSniperButton = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "sniper_button.png", 300,
						408);
		this.mGunShade = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mTexture, this, "selected_gun_shade.png", 400, 408);
		this.mTopAimingReticleEmpty = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this,
						"aiming_reticle_top_empty.png", 0, 512);
		this.mBottomAimingReticleEmpty = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this,
						"aiming_reticle_bottom_empty.png", 0, 680);
		this.mTopLeftCorner = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "topleft_corner.png",
						512, 0);
		this.mTopRightCorner = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "topright_corner.png",
						512, 216);
		this.mBottomLeftCorner = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "bottomleft_corner.png",
						512, 432);
		this.mBottomRightCorner = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTexture, this, "bottomright_corner.png",
						512, 648);

		// Textures and fonts must be loaded before any sprite or text using them is drawn in
		// onCreateScene.
		mEngine.getTextureManager().loadTexture(this.mTexture);
		mEngine.getTextureManager().loadTexture(this.mFontTexture);
		mEngine.getTextureManager().loadTexture(this.mFontTexture2);
		mEngine.getTextureManager().loadTexture(this.mFontTexture3);

		mEngine.getFontManager().loadFont(this.mFont);
		mEngine.getFontManager().loadFont(this.mFont2);
		mEngine.getFontManager().loadFont(this.mFont3);

		this.mMenuTexture = new BitmapTextureAtlas(getTextureManager(), 512,
				256, TextureOptions.BILINEAR);
		this.mMenuMuteTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuTexture, this, "mute_button.png", 0,
						0);
		this.mMenuUnmuteTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mMenuTexture, this, "unmute_button.png",
						0, 101);
		mEngine.getTextureManager().loadTexture(this.mMenuTexture);

		SoundFactory.setAssetBasePath("sfx/");
		try {
			this.mPistolSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "pistol.ogg");
			this.mUziSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "uzi.ogg");
			this.mShotgunSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "shotgun.ogg");
			this.mSniperSound = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "sniper.ogg");
		} catch (final IOException e) {
			Debug.e(e);
		}

		// The pools are built after the textures they hand to each pooled sprite.
		mBulletPool = new BulletPool(mPistolRoundBottom,
				getVertexBufferObjectManager());
		mShotPool = new BulletPool(mShotgunRound,
				getVertexBufferObjectManager());
		mBulletList = new LinkedList<Sprite>();
		// Tells the engine the resources are ready, so it moves on to onCreateScene.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Nothing is populated here; the whole scene is built in onCreateScene, and this only reports
	 * completion.
	 */
	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	/**
	 * Builds the game scene, which has two layers.
	 * 
	 * The .getFirstChild() layer contains the side walls and, if enabled, the
	 * extra corner walls.
	 * 
	 * The .getLastChild() layer contains the elements that are dynamic through
	 * the game: the score and countdown texts, the reticles, the buttons, the
	 * ammo views and shades, the puck and the bullets.
	 */
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) {
		// Also resets the match gate when the scene is rebuilt.
		this.gameStart = false;
		final SharedPreferences settings = getSharedPreferences("GunHockeyPrefs",
				Context.MODE_PRIVATE);
		this.muted = settings.getBoolean("muted", false);
		this.aimAI = settings.getFloat("aimAI", 150f);
		this.autopilot = new Autopilot(Autopilot.Mode.Basic,PISTOL_CLIP_SIZE, SHOTGUN_CLIP_SIZE, UZI_CLIP_SIZE, SNIPER_CLIP_SIZE, aimAI);
		// The menu holds two items and is only attached as a child scene by onKeyDown.
		mMenuScene = new MenuScene(mCamera);

		// Item ID 0 mutes and ID 1 unmutes (see onMenuItemClicked). The choice is saved under
		// "muted" and read back above.
		final SpriteMenuItem muteMenuItem = new SpriteMenuItem(0,
				this.mMenuMuteTextureRegion, this.getVertexBufferObjectManager());
		this.mMenuScene.addMenuItem(muteMenuItem);
		final SpriteMenuItem unmuteMenuItem = new SpriteMenuItem(1,
				this.mMenuUnmuteTextureRegion,
				this.getVertexBufferObjectManager());
		this.mMenuScene.addMenuItem(unmuteMenuItem);

		this.mMenuScene.buildAnimations();

		this.mMenuScene.setBackgroundEnabled(false);

		this.mMenuScene.setOnMenuItemClickListener(this);

		// Two layers: the first holds the static walls, and the last holds everything that moves
		// or changes during play.
		final Scene scene = new Scene(2);
		scene.setBackground(new Background(0, 0, 0));

		// p1 and p2 score displays
		p1ScoreView = new Text(CAMERA_WIDTH / 2, CAMERA_HEIGHT * 3 / 4, mFont,
				"0-0", "Winner".length(), getVertexBufferObjectManager());
		p1ScoreView.setPosition((CAMERA_WIDTH - p1ScoreView.getWidth()) / 2,
				CAMERA_HEIGHT * 3 / 4 - p1ScoreView.getHeight() / 2);
		p2ScoreView = new Text(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 4, mFont,
				"0-0", "Winner".length(), getVertexBufferObjectManager());
		p2ScoreView.setPosition((CAMERA_WIDTH - p2ScoreView.getWidth()) / 2,
				CAMERA_HEIGHT / 4 - p2ScoreView.getHeight() / 2);
		// Reserves two characters for the countdown digits. The view stays hidden until the point
		// timer shows it.
		countDown = new Text(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2, mFont2, "XX",
				"XX".length(), getVertexBufferObjectManager());
		scene.getLastChild().attachChild(p1ScoreView);
		scene.getLastChild().attachChild(p2ScoreView);
		scene.getLastChild().attachChild(countDown);
		p2ScoreView.setRotation(180);
		p1ScoreView.setVisible(false);
		p2ScoreView.setVisible(false);
		countDown.setVisible(false);
		
		if(laserSights){
			// Starts straight up from the bottom centre to two-thirds of the screen height.
			// Touches on the reticle then reposition it along the aim.
			p1Laser = new Line(CAMERA_WIDTH/2, CAMERA_HEIGHT, CAMERA_WIDTH/2, CAMERA_HEIGHT*2/3, 5, getVertexBufferObjectManager());
			p1Laser.setColor(1, 0, 0, 0.59f);
		}
		// Standard box2d physics setup for the left and right walls.
		mPhysicsWorld = new PhysicsWorld(new Vector2(0, 0), true, 2, 2);
		// Only the sides get 2-unit walls. The top and bottom stay open so the puck can cross them
		// and score.
		final Rectangle left = new Rectangle(0, 0, 2, CAMERA_HEIGHT,
				this.getVertexBufferObjectManager());
		final Rectangle right = new Rectangle(CAMERA_WIDTH - 2, 0, 2,
				CAMERA_HEIGHT, this.getVertexBufferObjectManager());
		// Zero density with static bodies, and elasticity 0.5, so the puck and rounds lose half
		// their speed on each bounce.
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, left,
				BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, right,
				BodyType.StaticBody, wallFixtureDef);
		
		Line topleft = null;
		Line topright = null;
		Line bottomleft = null;
		Line bottomright = null;
		Sprite topLeftCorner = null;
		Sprite bottomLeftCorner = null;
		Sprite topRightCorner = null;
		Sprite bottomRightCorner = null;
		
		//reinforcement walls, only runs if extraWalls are set to true
		if(extraWalls){
			// Diagonal walls cut each corner. With extraWallDim 0.2 and a height of 1066, the
			// top-left one runs from (0, 213) to (120, 0).
			topleft = new Line(0, CAMERA_HEIGHT*extraWallDim, CAMERA_WIDTH*extraWallDim, 0,2, this.getVertexBufferObjectManager());
			topright = new Line(CAMERA_WIDTH, CAMERA_HEIGHT*extraWallDim, CAMERA_WIDTH*(1-extraWallDim), 0,2, this.getVertexBufferObjectManager());
			bottomleft = new Line(0, CAMERA_HEIGHT*(1-extraWallDim), CAMERA_WIDTH*extraWallDim,  CAMERA_HEIGHT,2, this.getVertexBufferObjectManager());
			bottomright = new Line(CAMERA_WIDTH, (1-extraWallDim)*CAMERA_HEIGHT, (1-extraWallDim)*CAMERA_WIDTH, CAMERA_HEIGHT,2, this.getVertexBufferObjectManager());
			
			PhysicsFactory.createLineBody(mPhysicsWorld, topleft, wallFixtureDef);
			PhysicsFactory.createLineBody(mPhysicsWorld, topright, wallFixtureDef);
			PhysicsFactory.createLineBody(mPhysicsWorld, bottomleft, wallFixtureDef);
			PhysicsFactory.createLineBody(mPhysicsWorld, bottomright, wallFixtureDef);
			
			topLeftCorner = new Sprite(0,0,mTopLeftCorner,getVertexBufferObjectManager());
			topRightCorner = new Sprite(CAMERA_WIDTH-mTopRightCorner.getWidth(),0,mTopRightCorner,getVertexBufferObjectManager());
			bottomLeftCorner = new Sprite(0,CAMERA_HEIGHT-mBottomLeftCorner.getWidth()*1.5f,mBottomLeftCorner,getVertexBufferObjectManager());
			bottomRightCorner = new Sprite(CAMERA_WIDTH-mBottomRightCorner.getWidth(),CAMERA_HEIGHT-mBottomRightCorner.getWidth()*1.5f,mBottomRightCorner,getVertexBufferObjectManager());
		}

		// Contains the basic information for the puck. Largely uses standard
		// libraries.
		puck = new Sprite((CAMERA_WIDTH - this.mCirclePuck.getWidth()) / 2,
				(CAMERA_HEIGHT - this.mCirclePuck.getHeight()) / 2,
				this.mCirclePuck, this.getVertexBufferObjectManager());
		puck.setScale(aimMod);
		puckbody = PhysicsFactory.createCircleBody(mPhysicsWorld, puck,
				BodyType.DynamicBody, FIXTURE_PUCK_DEF);
		// The top reticle sits at the top centre for player 2, and the bottom one at the bottom
		// centre for player 1.
		mTopAim = new Sprite((CAMERA_WIDTH - this.mTopAimingReticle.getWidth()) / 2,
				0, this.mTopAimingReticle, this.getVertexBufferObjectManager());
		mTopAimEmpty = new Sprite(
				(CAMERA_WIDTH - this.mTopAimingReticle.getWidth()) / 2, 0,
				this.mTopAimingReticleEmpty, this.getVertexBufferObjectManager());
		mTopAimEmpty.setVisible(false);
		mBottomAim = new Sprite((CAMERA_WIDTH - this.mBottomAimingReticle.getWidth()) / 2,
				CAMERA_HEIGHT - this.mBottomAimingReticle.getHeight(),
				this.mBottomAimingReticle, this.getVertexBufferObjectManager()) {

			// The aim vector runs from a muzzle point just below the bottom centre, (300,
			// CAMERA_HEIGHT + h/2 + 2) with h the pistol-round height, to the touch. Example with
			// h = 10 and a touch at (400, CAMERA_HEIGHT - 100): tempx = 100, tempy = -107, tempv ≈
			// 146.5, so the shot goes up and to the right.
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					float pX, float pY) {
				final float tempx, tempy, tempv;
				tempx = pSceneTouchEvent.getX() - CAMERA_WIDTH / 2;
				tempy = pSceneTouchEvent.getY()
						- CAMERA_HEIGHT
						- (mPistolRoundBottom.getHeight() / 2 + 2);
				tempv = (float) Math.sqrt(tempx * tempx + tempy * tempy);

				switch (pSceneTouchEvent.getAction()) {
				// The first press also starts the match for the autopilot. It fires at once only
				// if the chamber was cleared by the timer below.
				case TouchEvent.ACTION_DOWN:
					gameStart = true;
					p1FingerDown = true;
					p1X = pSceneTouchEvent.getX();
					p1Y = pSceneTouchEvent.getY();
					if (p1Fired == false) {
						if(laserSights){
							// Rescales the aim vector to length CAMERA_HEIGHT/3, using integer
							// division, so the laser always has the same length whatever the touch
							// distance.
							float ratio = (CAMERA_HEIGHT/3)/tempv;
							float linex = ratio*tempx + CAMERA_WIDTH/2;
							float liney = ratio*tempy + CAMERA_HEIGHT-(mPistolRoundBottom.getHeight() / 2 + 2);
							p1Laser.setPosition(CAMERA_WIDTH/2, CAMERA_HEIGHT, linex, liney);
						}
						switch (p1FireMode) {
						case PISTOL:
							if (p1PistolAmmo > 0) {
								if (muted == false) {
									mPistolSound.play();
								}
								// Enlarges the reticle 5% while firing; ACTION_UP or dragging out
								// of the reticle band restores it.
								this.setScale(1.05f * aimMod);
								pistolShot(tempx, tempy, tempv, 25, PISTOL_DEF,
										true);

								p1PistolAmmo--;
								String ammo = "" + p1PistolAmmo;
								p1PistolAmmoView.setText(ammo);
								// Emptying the clip starts the gun's reload at once, and the
								// helper ignores the call if a reload is already running.
								if (p1PistolAmmo == 0) {
									p1PistolReload();
								}
							}
							break;
						case SHOTGUN:
							if (p1ShotgunAmmo > 0) {
								if (muted == false) {
									mShotgunSound.play();
								}
								this.setScale(1.05f * aimMod);
								shotgunShot(tempx, tempy, tempv, 25, true);

								p1ShotgunAmmo--;
								String ammo = "" + p1ShotgunAmmo;
								p1ShotgunAmmoView.setText(ammo);
								if (p1ShotgunAmmo == 0) {
									p1ShotgunReload();
								}
							}
							break;
						case UZI:
							if (p1UziAmmo > 0) {
								if (muted == false) {
									mUziSound.play();
								}
								this.setScale(1.05f * aimMod);

								pistolShot(tempx, tempy, tempv, 25, UZI_DEF,
										true);

								p1UziAmmo--;
								String ammo = "" + p1UziAmmo;
								p1UziAmmoView.setText(ammo);
								if (p1UziAmmo == 0) {
									p1UziReload();
								}
							}
							break;
						case SNIPER:
							if (p1SniperAmmo > 0) {
								if (muted == false) {
									mSniperSound.play();
								}
								this.setScale(1.05f * aimMod);
								pistolShot(tempx, tempy, tempv, 40,
										SNIPER_DEF, true);

								p1SniperAmmo--;
								String ammo = "" + p1SniperAmmo;
								p1SniperAmmoView.setText(ammo);
								if (p1SniperAmmo == 0) {
									p1SniperReload();
								}
							}
							break;
						}
						// Runs whether or not a round left the gun, so tapping with an empty clip
						// still restarts the delay count.
						p1ChamberCount = 0;
						p1Fired = true;
					}
					break;
				case TouchEvent.ACTION_MOVE:
					// Aiming continues only while the finger stays within one scaled reticle
					// height of the bottom edge. Dragging higher counts as a release, which stops
					// hold-to-fire.
					if (pSceneTouchEvent.getY() > CAMERA_HEIGHT
							- this.getHeight() * aimMod) {
						p1X = pSceneTouchEvent.getX();
						p1Y = pSceneTouchEvent.getY();
						if(laserSights){
							float ratio = (CAMERA_HEIGHT/3)/tempv;
							float linex = ratio*tempx + CAMERA_WIDTH/2;
							float liney = ratio*tempy + CAMERA_HEIGHT-(mPistolRoundBottom.getHeight() / 2 + 2);
							p1Laser.setPosition(CAMERA_WIDTH/2, CAMERA_HEIGHT, linex, liney);
						}
					} else {
						p1FingerDown = false;
						this.setScale(1.0f * aimMod);
					}
					break;
				// Lifting the finger lets the chamber timer clear p1Fired once the delay has
				// passed.
				case TouchEvent.ACTION_UP:
					p1FingerDown = false;
					this.setScale(1.0f * aimMod);
					break;
				}
				return true;
			}
		};

		// Same place and size as mBottomAim but not touchable; it is only shown when the current
		// gun is empty.
		mBottomAimEmpty = new Sprite((CAMERA_WIDTH - this.mBottomAimingReticle.getWidth()) / 2,
				CAMERA_HEIGHT - this.mBottomAimingReticle.getHeight(),
				this.mBottomAimingReticleEmpty, this.getVertexBufferObjectManager());
		mBottomAimEmpty.setVisible(false);

		// Re-arms player 1's gun and keeps firing while the finger is held down
		mBottomAim.registerUpdateHandler(new TimerHandler(.02f, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						p1ChamberCount++;
						int chamber_limit = PISTOL_DELAY;
						switch (p1FireMode) {
						case PISTOL:
							chamber_limit = PISTOL_DELAY;
							break;
						case SHOTGUN:
							chamber_limit = SHOTGUN_DELAY;
							break;
						case UZI:
							chamber_limit = UZI_DELAY;
							break;
						case SNIPER:
							chamber_limit = SNIPER_DELAY;
							break;
						}
						// Both branches need the count to reach the gun's delay. Switching guns
						// mid-count therefore measures the new gun's delay against the old count,
						// so a sniper-to-uzi switch can fire on the next tick.
						if ((p1ChamberCount >= chamber_limit) && (p1Fired)
								&& (p1FingerDown == false)) {
							p1ChamberCount = 0;
							p1Fired = false;
						} else if (p1FingerDown) {
							final float tempx, tempy, tempv;
							// Same aim vector as the touch handler, but rebuilt from the stored
							// p1X/p1Y because a timer has no touch event.
							tempx = p1X - CAMERA_WIDTH / 2;
							tempy = p1Y
									- CAMERA_HEIGHT
									- (mPistolRoundBottom.getHeight() / 2 + 2);
							tempv = (float) Math.sqrt(tempx * tempx + tempy
									* tempy);
							switch (p1FireMode) {
							case PISTOL:
								if ((p1ChamberCount >= PISTOL_DELAY)
										&& (p1PistolAmmo > 0)) {
									if (muted == false) {
										mPistolSound.play();
									}
									pistolShot(tempx, tempy, tempv, 25,
											PISTOL_DEF, true);
									mBottomAim.setScale(aimMod * 1.05f);

									p1ChamberCount = 0;
									p1Fired = true;
									p1PistolAmmo--;
									String ammo = "" + p1PistolAmmo;
									p1PistolAmmoView.setText(ammo);
									if (p1PistolAmmo == 0) {
										p1PistolReload();
									}
								}
								break;
							case SHOTGUN:
								if ((p1ChamberCount >= SHOTGUN_DELAY)
										&& (p1ShotgunAmmo > 0)) {
									if (muted == false) {
										mShotgunSound.play();
									}
									shotgunShot(tempx, tempy, tempv, 25, true);
									mBottomAim.setScale(aimMod * 1.05f);

									p1ChamberCount = 0;
									p1Fired = true;
									p1ShotgunAmmo--;
									String ammo = "" + p1ShotgunAmmo;
									p1ShotgunAmmoView.setText(ammo);
									if (p1ShotgunAmmo == 0) {
										p1ShotgunReload();
									}
								}
								break;
							case UZI:
								if ((p1ChamberCount >= UZI_DELAY)
										&& (p1UziAmmo > 0)) {
									if (muted == false) {
										mUziSound.play();
									}
									pistolShot(tempx, tempy, tempv, 25, UZI_DEF,
											true);
									mBottomAim.setScale(aimMod * 1.05f);

									p1ChamberCount = 0;
									p1Fired = true;
									p1UziAmmo--;
									String ammo = "" + p1UziAmmo;
									p1UziAmmoView.setText(ammo);
									if (p1UziAmmo == 0) {
										p1UziReload();
									}
								}
								break;
							case SNIPER:
								if ((p1ChamberCount >= SNIPER_DELAY)
										&& (p1SniperAmmo > 0)) {
									if (muted == false) {
										mSniperSound.play();
									}
									pistolShot(tempx, tempy, tempv, 40, SNIPER_DEF,
											true);
									mBottomAim.setScale(aimMod * 1.05f);

									p1ChamberCount = 0;
									p1Fired = true;
									p1SniperAmmo--;
									String ammo = "" + p1SniperAmmo;
									p1SniperAmmoView.setText(ammo);
									if (p1SniperAmmo == 0) {
										p1SniperReload();
									}
								}
								break;
							}
						}
					}
				}));

		// Selected-gun highlight for each player
		mBottomShade = new Sprite(2 + buttonAdjustment,
				CAMERA_HEIGHT - this.mGunShade.getHeight()-buttonAdjustment, this.mGunShade,
				this.getVertexBufferObjectManager());
		mTopShade = new Sprite(CAMERA_WIDTH - ((2 + this.mGunShade.getWidth())+buttonAdjustment),
				buttonAdjustment, this.mGunShade, this.getVertexBufferObjectManager());

		// Standard shade/gun info for the left side of the screen

		p1PistolShade = new Sprite(2 + buttonAdjustment,
				CAMERA_HEIGHT - this.mPistolButton.getHeight()-buttonAdjustment, this.mEmptyShade,
				this.getVertexBufferObjectManager());
		// Reserves two characters, enough for the largest clip of 32.
		p1PistolAmmoView = new Text(10 + buttonAdjustment,
				CAMERA_HEIGHT - this.mPistolButton.getHeight() + 6-buttonAdjustment, mFont3,
				"" + PISTOL_CLIP_SIZE, "XX".length(),
				this.getVertexBufferObjectManager());
		final Sprite pistolBottom = new Sprite(2 + buttonAdjustment,
				CAMERA_HEIGHT - this.mPistolButton.getHeight()-buttonAdjustment, this.mPistolButton,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					float pX, float pY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Only ACTION_DOWN selects the gun. Returning true consumes the rest of the
					// gesture on the button.
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.PISTOL;
					break;
				}
				return true;
			}
		};
		// Player 2's buttons sit in the mirrored corner and are turned 180 degrees. They are never
		// registered as touch areas, so only the autopilot picks player 2's gun.
		p2PistolShade = new Sprite(CAMERA_WIDTH - (2 + this.mPistolButton.getWidth())-buttonAdjustment,
				buttonAdjustment, this.mEmptyShade,
				this.getVertexBufferObjectManager());
		p2PistolAmmoView = new Text(CAMERA_WIDTH - 10-buttonAdjustment, this.mPistolButton.getHeight()
				- 6+buttonAdjustment, mFont3, "" + PISTOL_CLIP_SIZE, "XX".length(),
				this.getVertexBufferObjectManager());
		// Positioned again after creation because right-aligning the text needs its measured
		// width.
		p2PistolAmmoView.setPosition(CAMERA_WIDTH - (10 + p2PistolAmmoView.getWidth())-buttonAdjustment,
				this.mPistolButton.getHeight() - (6 + p2PistolAmmoView.getHeight())+buttonAdjustment);
		final Sprite pistolTop = new Sprite(CAMERA_WIDTH - (2 + this.mPistolButton.getWidth())-buttonAdjustment,
				buttonAdjustment, this.mPistolButton,
				this.getVertexBufferObjectManager());
		pistolTop.setRotation(180);
		p2PistolAmmoView.setRotation(180);

		// The second row sits one pistol height plus one shotgun height from the bottom, with
		// three insets, so shotgun and sniper buttons stack above pistol and uzi.
		p1ShotgunShade = new Sprite(2 + buttonAdjustment, CAMERA_HEIGHT
				- (this.mPistolButton.getHeight() + this.mShotgunButton.getHeight())-3*buttonAdjustment,
				this.mEmptyShade, this.getVertexBufferObjectManager());
		p1ShotgunAmmoView = new Text(10 + buttonAdjustment, CAMERA_HEIGHT
				- (this.mPistolButton.getHeight() + this.mShotgunButton.getHeight())
				+ 6-3*buttonAdjustment, mFont3, "" + SHOTGUN_CLIP_SIZE, "XX".length(),
				this.getVertexBufferObjectManager());
		final Sprite shotgunBottom = new Sprite(2 + buttonAdjustment, CAMERA_HEIGHT
				- (this.mPistolButton.getHeight() + this.mShotgunButton.getHeight())-3*buttonAdjustment,
				this.mShotgunButton, this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					float pX, float pY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.SHOTGUN;
					break;
				}
				return true;
			}
		};

		p2ShotgunShade = new Sprite(CAMERA_WIDTH - (2 + this.mPistolButton.getWidth())-buttonAdjustment,
				this.mPistolButton.getHeight()+3*buttonAdjustment, this.mEmptyShade,
				this.getVertexBufferObjectManager());
		p2ShotgunAmmoView = new Text(CAMERA_WIDTH - 10-buttonAdjustment, this.mPistolButton.getHeight()
				- 6+3*buttonAdjustment, mFont3, "" + SHOTGUN_CLIP_SIZE, "XX".length(), this
				.getVertexBufferObjectManager());
		p2ShotgunAmmoView
		.setPosition(CAMERA_WIDTH - (10 + p2ShotgunAmmoView.getWidth())-buttonAdjustment, this.mPistolButton
						.getHeight()
						+ this.mShotgunButton.getHeight()
						- (6 + p2ShotgunAmmoView.getHeight())+3*buttonAdjustment);
		final Sprite shotgunTop = new Sprite(CAMERA_WIDTH - (2 + this.mPistolButton.getWidth())-buttonAdjustment,
				this.mPistolButton.getHeight()+3*buttonAdjustment, this.mShotgunButton,
				this.getVertexBufferObjectManager());
		shotgunTop.setRotation(180);
		p2ShotgunAmmoView.setRotation(180);

		// Player 1's uzi and sniper buttons are on the right edge, and player 2's copies are on
		// the left edge at the top.
		p1UziShade = new Sprite(CAMERA_WIDTH - (2 + this.mUziButton.getWidth())-buttonAdjustment,
				CAMERA_HEIGHT - this.mUziButton.getHeight()-buttonAdjustment, this.mEmptyShade,
				this.getVertexBufferObjectManager());
		p1UziAmmoView = new Text(CAMERA_WIDTH - (2 + this.mUziButton.getWidth()) + 10-buttonAdjustment,
				CAMERA_HEIGHT - this.mPistolButton.getHeight() + 6-buttonAdjustment, mFont3,
				"" + UZI_CLIP_SIZE, "XX".length(), this
						.getVertexBufferObjectManager());
		final Sprite uziBottom = new Sprite(CAMERA_WIDTH - (2 + this.mUziButton.getWidth())-buttonAdjustment,
				CAMERA_HEIGHT - this.mUziButton.getHeight()-buttonAdjustment, this.mUziButton,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					float pX, float pY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.UZI;
					break;
				}
				return true;
			}
		};
		p2UziShade = new Sprite(2 + buttonAdjustment, buttonAdjustment,
				this.mEmptyShade, this.getVertexBufferObjectManager());
		p2UziAmmoView = new Text(CAMERA_WIDTH - 10+buttonAdjustment, this.mPistolButton.getHeight()
				- 6+buttonAdjustment, mFont3, "" + UZI_CLIP_SIZE, "XX".length(),
				this.getVertexBufferObjectManager());
		p2UziAmmoView.setPosition(this.mPistolButton.getWidth()
				- (10 + p2UziAmmoView.getWidth())+buttonAdjustment, this.mPistolButton.getHeight()
				- (6 + p2UziAmmoView.getHeight())+buttonAdjustment);
		final Sprite uziTop = new Sprite(2 + buttonAdjustment, buttonAdjustment,
				this.mUziButton, this.getVertexBufferObjectManager());
		uziTop.setRotation(180);
		p2UziAmmoView.setRotation(180);

		p1SniperShade = new Sprite(CAMERA_WIDTH - (2 + this.mSniperButton.getWidth())-buttonAdjustment,
				CAMERA_HEIGHT
						- (this.mUziButton.getHeight() + this.mSniperButton
								.getHeight())-3*buttonAdjustment, this.mEmptyShade,
				this.getVertexBufferObjectManager());
		p1SniperAmmoView = new Text(CAMERA_WIDTH - (2 + this.mUziButton.getWidth()) + 10-buttonAdjustment,
				CAMERA_HEIGHT
						- (this.mPistolButton.getHeight() + this.mShotgunButton
								.getHeight()) + 6-3*buttonAdjustment, mFont3, ""
						+ SNIPER_CLIP_SIZE, "XX".length(), this
						.getVertexBufferObjectManager());
		final Sprite sniperBottom = new Sprite(CAMERA_WIDTH
				- (2 + this.mSniperButton.getWidth())-buttonAdjustment, CAMERA_HEIGHT
				- (this.mUziButton.getHeight() + this.mSniperButton.getHeight())-3*buttonAdjustment,
				this.mSniperButton, this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					float pX, float pY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.SNIPER;
					break;
				}
				return true;
			}
		};
		p2SniperShade = new Sprite(2 + buttonAdjustment, this.mUziButton.getHeight()+3*buttonAdjustment,
				this.mEmptyShade, this.getVertexBufferObjectManager());
		p2SniperAmmoView = new Text(CAMERA_WIDTH - 10+buttonAdjustment, this.mPistolButton
						.getHeight() - 6+3*buttonAdjustment, mFont3, "" + SNIPER_CLIP_SIZE,
				"XX".length(), this.getVertexBufferObjectManager());
		p2SniperAmmoView.setPosition(this.mPistolButton.getWidth()
				- (10 + p2SniperAmmoView.getWidth())+buttonAdjustment, this.mPistolButton
						.getHeight()
						+ this.mShotgunButton.getHeight()
						- (6 + p2SniperAmmoView.getHeight())+3*buttonAdjustment);
		final Sprite sniperTop = new Sprite(2+buttonAdjustment, this.mUziButton.getHeight()+3*buttonAdjustment,
				this.mSniperButton, this.getVertexBufferObjectManager());
		sniperTop.setRotation(180);
		p2SniperAmmoView.setRotation(180);

		// Buttons and shades share one scale; ammo texts are drawn 1.5 times larger so they stay
		// readable over the button art.
		mBottomShade.setScale(buttonMod);
		pistolBottom.setScale(buttonMod);
		p1PistolShade.setScale(buttonMod);
		p1PistolAmmoView.setScale(1.5f * buttonMod);
		shotgunBottom.setScale(buttonMod);
		p1ShotgunShade.setScale(buttonMod);
		p1ShotgunAmmoView.setScale(1.5f * buttonMod);
		uziBottom.setScale(buttonMod);
		p1UziShade.setScale(buttonMod);
		p1UziAmmoView.setScale(1.5f * buttonMod);
		sniperBottom.setScale(buttonMod);
		p1SniperShade.setScale(buttonMod);
		p1SniperAmmoView.setScale(1.5f * buttonMod);
		mTopShade.setScale(buttonMod);
		pistolTop.setScale(buttonMod);
		p2PistolShade.setScale(buttonMod);
		p2PistolAmmoView.setScale(1.5f * buttonMod);
		shotgunTop.setScale(buttonMod);
		p2ShotgunShade.setScale(buttonMod);
		p2ShotgunAmmoView.setScale(1.5f * buttonMod);
		uziTop.setScale(buttonMod);
		p2UziShade.setScale(buttonMod);
		p2UziAmmoView.setScale(1.5f * buttonMod);
		sniperTop.setScale(buttonMod);
		p2SniperShade.setScale(buttonMod);
		p2SniperAmmoView.setScale(1.5f * buttonMod);

		p1PistolShade.setVisible(false);
		p1ShotgunShade.setVisible(false);
		p1UziShade.setVisible(false);
		p1SniperShade.setVisible(false);
		p2PistolShade.setVisible(false);
		p2ShotgunShade.setVisible(false);
		p2UziShade.setVisible(false);
		p2SniperShade.setVisible(false);
		// Only the bottom reticle and player 1's four gun buttons receive touches.
		scene.registerTouchArea(mBottomAim);
		scene.registerTouchArea(pistolBottom);
		scene.registerTouchArea(shotgunBottom);
		scene.registerTouchArea(uziBottom);
		scene.registerTouchArea(sniperBottom);

		mTopAim.setScale(aimMod);
		mBottomAim.setScale(aimMod);
		mTopAimEmpty.setScale(aimMod);
		mBottomAimEmpty.setScale(aimMod);
		
		// Side walls and the optional corner lines go in the first layer, beneath all the dynamic
		// entities.
		scene.getFirstChild().attachChild(left);
		scene.getFirstChild().attachChild(right);
		if(extraWalls){
			topleft.setColor(0.25f, 0.25f, 0.25f);
			topright.setColor(0.25f, 0.25f, 0.25f);
			bottomleft.setColor(0.25f, 0.25f, 0.25f);
			bottomright.setColor(0.25f, 0.25f, 0.25f);
			scene.getFirstChild().attachChild(topleft);
			scene.getFirstChild().attachChild(topright);
			scene.getFirstChild().attachChild(bottomleft);
			scene.getFirstChild().attachChild(bottomright);
			scene.getLastChild().attachChild(topLeftCorner);
			scene.getLastChild().attachChild(topRightCorner);
			scene.getLastChild().attachChild(bottomLeftCorner);
			scene.getLastChild().attachChild(bottomRightCorner);
		}
		scene.getLastChild().attachChild(mTopAim);
		scene.getLastChild().attachChild(mBottomAim);
		scene.getLastChild().attachChild(mTopAimEmpty);
		scene.getLastChild().attachChild(mBottomAimEmpty);
		scene.getLastChild().attachChild(pistolBottom);
		scene.getLastChild().attachChild(pistolTop);
		scene.getLastChild().attachChild(shotgunBottom);
		scene.getLastChild().attachChild(shotgunTop);
		scene.getLastChild().attachChild(uziBottom);
		scene.getLastChild().attachChild(uziTop);
		scene.getLastChild().attachChild(sniperBottom);
		scene.getLastChild().attachChild(sniperTop);
		scene.getLastChild().attachChild(p1PistolAmmoView);
		scene.getLastChild().attachChild(p2PistolAmmoView);
		scene.getLastChild().attachChild(p1ShotgunAmmoView);
		scene.getLastChild().attachChild(p2ShotgunAmmoView);
		scene.getLastChild().attachChild(p1UziAmmoView);
		scene.getLastChild().attachChild(p2UziAmmoView);
		scene.getLastChild().attachChild(p1SniperAmmoView);
		scene.getLastChild().attachChild(p2SniperAmmoView);
		scene.getLastChild().attachChild(mBottomShade);
		scene.getLastChild().attachChild(mTopShade);
		scene.getLastChild().attachChild(p1PistolShade);
		scene.getLastChild().attachChild(p2PistolShade);
		scene.getLastChild().attachChild(p1UziShade);
		scene.getLastChild().attachChild(p2UziShade);
		scene.getLastChild().attachChild(p1ShotgunShade);
		scene.getLastChild().attachChild(p2ShotgunShade);
		scene.getLastChild().attachChild(p1SniperShade);
		scene.getLastChild().attachChild(p2SniperShade);
		if(laserSights){
			scene.getLastChild().attachChild(p1Laser);
			scene.getLastChild().attachChild(p2Laser);
		}
		// The puck is attached after the HUD sprites, so it is drawn over them.
		scene.getLastChild().attachChild(puck);
		// Registering the world as an update handler steps the simulation each frame. The
		// connector then copies the body's position and rotation back onto the puck sprite.
		scene.registerUpdateHandler(mPhysicsWorld);
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(puck,
				puckbody, true, true));

		/** Player 2 is driven by the autopilot: it tracks the puck, then fires
		 * the gun it chooses along its aim whenever the chamber is ready. */
		scene.registerUpdateHandler(new TimerHandler(0.02f, true,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						if(p2ChamberCount>0){
							p2ChamberCount--;
						}
						else if(puck!=null&&gameStart){
							// Passes the puck centre, not its corner, to the autopilot.
							autopilot.update(puck.getX()+puck.getWidth()/2f, puck.getY()+puck.getHeight()/2f);
							
							// The autopilot's aim vector goes into the same shot helpers with p1 =
							// false, so rounds leave from the top centre.
							float tempx = autopilot.getX();
							float tempy = autopilot.getY();
							float tempv = (float) Math.sqrt(tempx*tempx + tempy*tempy);
							
							if(!autopilot.ammoEmpty()){
								switch(autopilot.getGun()){
								case Pistol:
									if (muted == false) {
										mPistolSound.play();
									}
									pistolShot(tempx,tempy,tempv,25,PISTOL_DEF,false);
									mTopAim.setScale(aimMod*1.05f);

									p2ChamberCount = PISTOL_DELAY;
									p2PistolAmmo--;
									String ammo = "" + p2PistolAmmo;
									p2PistolAmmoView.setText(ammo);
									// After setText the right-aligned, rotated text is placed
									// again, because its width changes, for example from "10" to
									// "9".
									p2PistolAmmoView.setPosition(CAMERA_WIDTH
											- (p2PistolAmmoView.getWidth() + 10)-buttonAdjustment,
											mPistolButton.getHeight()
											- (p2PistolAmmoView.getHeight() + 6)+buttonAdjustment);
									// Moves player 2's highlight onto the fired gun's shade
									// sprite, which lies over that gun's button.
									mTopShade.setPosition(p2PistolShade);
									if (p2PistolAmmo == 0) {
										p2PistolReload();
									}
									break;
								case Shotgun:
									if (muted == false) {
										mShotgunSound.play();
									}
									shotgunShot(tempx, tempy, tempv, 25, false);
									mTopAim.setScale(aimMod * 1.05f);
									p2ChamberCount = SHOTGUN_DELAY;
									p2ShotgunAmmo--;
									ammo = "" + p2ShotgunAmmo;
									p2ShotgunAmmoView.setText(ammo);
									p2ShotgunAmmoView
									.setPosition(CAMERA_WIDTH
											- (p2ShotgunAmmoView.getWidth() + 10)-buttonAdjustment,
											mPistolButton.getHeight()
											+ mShotgunButton.getHeight()
											- (p2ShotgunAmmoView.getHeight() + 6)+3*buttonAdjustment);
									mTopShade.setPosition(p2ShotgunShade);
									if (p2ShotgunAmmo == 0) {
										p2ShotgunReload();
									}
									break;
								case Uzi:
									if (muted == false) {
										mUziSound.play();
									}
									pistolShot(tempx, tempy, tempv, 25, UZI_DEF,
											false);
									mTopAim.setScale(aimMod * 1.05f);
									p2ChamberCount = UZI_DELAY;
									p2UziAmmo--;
									ammo = "" + p2UziAmmo;
									p2UziAmmoView.setText(ammo);
									p2UziAmmoView.setPosition(mPistolButton.getWidth()
											- (p2UziAmmoView.getWidth() + 10)+buttonAdjustment,
											mPistolButton.getHeight()
											- (p2UziAmmoView.getHeight() + 6)+buttonAdjustment);
									mTopShade.setPosition(p2UziShade);
									if (p2UziAmmo == 0) {
										p2UziReload();
									}
									break;
								case Sniper:
									if (muted == false) {
										mSniperSound.play();
									}
									pistolShot(tempx, tempy, tempv, 40, SNIPER_DEF,
											false);
									mTopAim.setScale(aimMod * 1.05f);
									p2ChamberCount = SNIPER_DELAY;
									p2SniperAmmo--;
									ammo = "" + p2SniperAmmo;
									p2SniperAmmoView.setText(ammo);
									p2SniperAmmoView
									.setPosition(mPistolButton.getWidth()
											- (p2SniperAmmoView.getWidth() + 10)+buttonAdjustment,
											mPistolButton.getHeight()
											+ mShotgunButton.getHeight()
											- (p2SniperAmmoView.getHeight() + 6)+3*buttonAdjustment);
									mTopShade.setPosition(p2SniperShade);
									if (p2SniperAmmo == 0) {
										p2SniperReload();
									}
									break;
								}
							}
						}
					}
				}));
		// Runs every frame: it swaps reticles by ammo, detects goals, sets the save-zone gravity,
		// and drives the pause between points.
		scene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(final float pSecondsElapsed) {
				// The bottom reticle follows player 1's selected gun; the top one follows whatever
				// gun the autopilot reports.
				int currentAmmo = 0;
				switch (p1FireMode) {
				case PISTOL:
					currentAmmo = p1PistolAmmo;
					break;
				case SHOTGUN:
					currentAmmo = p1ShotgunAmmo;
					break;
				case UZI:
					currentAmmo = p1UziAmmo;
					break;
				case SNIPER:
					currentAmmo = p1SniperAmmo;
					break;
				}
				if (currentAmmo == 0) {
					mBottomAim.setVisible(false);
					mBottomAimEmpty.setVisible(true);
				} else {
					mBottomAim.setVisible(true);
					mBottomAimEmpty.setVisible(false);
				}
				switch(autopilot.getGun()){
				case Pistol:
					currentAmmo = p2PistolAmmo;
					break;
				case Shotgun:
					currentAmmo = p2ShotgunAmmo;
					break;
				case Uzi:
					currentAmmo = p2UziAmmo;
					break;
				case Sniper:
					currentAmmo = p2SniperAmmo;
					break;
				}
				if (currentAmmo == 0) {
					mTopAim.setVisible(false);
					mTopAimEmpty.setVisible(true);
				} else {
					mTopAim.setVisible(true);
					mTopAimEmpty.setVisible(false);
				}

				// Scoring uses the puck's centre. Example: a centre at y = -3 gives player 1 the
				// point and an autopilot win, after which the puck is removed and nulled.
				if (puck != null) {
					float puckYLoc = puck.getY() + puck.getHeight()/2;
					
					if (puckYLoc < 0.0f) {
						scorep1++;
						autopilot.addWin();
						removePuck(puck);
						puck = null;
					} else if (puckYLoc > CAMERA_HEIGHT) {
						scorep2++;
						autopilot.addLoss();
						removePuck(puck);
						puck = null;
					} else {/* Save-zone gravity near each goal pulls the puck away from it */
						// setGravity acts on the whole world, so rounds in flight are pulled too.
						// Example: a centre at y = 40 gives +1.125 (downward, away from the top
						// goal), and at CAMERA_HEIGHT - 40 gives -1.125.
						if (puckYLoc < 160) {
							final Vector2 gravity = Vector2Pool.obtain(0,
									(SAVE_GRAVITY * (160 - puckYLoc)) / 160);
							mPhysicsWorld.setGravity(gravity);
							Vector2Pool.recycle(gravity);
						} else if (puckYLoc > (CAMERA_HEIGHT - 160)) {
							final Vector2 gravity = Vector2Pool
									.obtain(
											0,
											(-SAVE_GRAVITY * (puckYLoc - (CAMERA_HEIGHT - 160))) / 160);
							mPhysicsWorld.setGravity(gravity);
							Vector2Pool.recycle(gravity);
						} else {
							final Vector2 gravity = Vector2Pool.obtain(0, 0);
							mPhysicsWorld.setGravity(gravity);
							Vector2Pool.recycle(gravity);
						}
					}
					// Stores the autopilot's current aim on every frame while a puck is in play,
					// so the next match starts from it.
					final SharedPreferences settings = getSharedPreferences("GunHockeyPrefs",
							Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = settings.edit();
					editor.putFloat("aimAI", autopilot.getAim());
					editor.commit();
				} else {
					// Each player reads their own score first: scorep1 3 and scorep2 1 show "3-1"
					// at the bottom and "1-3" at the top. Once a limit is hit, the higher score
					// gets "Win", and player 2 also gets "Win" when the scores are equal.
					if (scorep1 < mGameLimit && scorep2 < mGameLimit) {
						String score = "" + scorep1 + "-" + scorep2;
						p1ScoreView.setText(score);
						score = "" + scorep2 + "-" + scorep1;
						p2ScoreView.setText(score);
					} else if(scorep1 > scorep2){
						p1ScoreView.setText("Win");
						p2ScoreView.setText("Loss");
					}
					else{
						p2ScoreView.setText("Win");
						p1ScoreView.setText("Loss");
					}
					p1ScoreView.setPosition((CAMERA_WIDTH - p1ScoreView.getWidth()) / 2,
							CAMERA_HEIGHT * 3 / 4 - p1ScoreView.getHeight() / 2);
					p2ScoreView.setPosition((CAMERA_WIDTH - p2ScoreView.getWidth()) / 2,
							CAMERA_HEIGHT / 4 - p2ScoreView.getHeight() / 2);
					
					p1ScoreView.setVisible(true);
					p2ScoreView.setVisible(true);
					if (mPointTimer == null) {
						mPointTimer = new TimerHandler(1,
								true, new ITimerCallback() {
							// The timer ticks once a second: ticks 1 to 4 show 4, 3, 2, 1, and
							// tick 5 reaches zero, hides the texts and serves, so each pause lasts
							// about 5 seconds. The digit flips 180 degrees whenever count +
							// scorep1 + scorep2 is odd, so it alternates between the two players.
							private int count = 5;

							@Override
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								count--;
								if (count == 0) {
									scene.unregisterUpdateHandler(mPointTimer);
									p1ScoreView.setVisible(false);
									p2ScoreView.setVisible(false);
									countDown.setVisible(false);
									// newPuck ends the activity instead of serving once either
									// score equals mGameLimit.
									newPuck();
									// A finger still held on the reticle restarts the match at
									// once, so the autopilot resumes without a fresh tap.
									if (p1FingerDown){
										gameStart = true;
									}
									
									mPointTimer = null;
								} else if (count <= 4) {
									countDown.setText(""+ count);
									countDown.setPosition(
											(CAMERA_WIDTH - countDown.getWidth()) / 2,
											(CAMERA_HEIGHT - countDown.getHeight()) / 2);
									countDown.setVisible(true);
									if((count+scorep1+scorep2)%2==0){
										countDown.setRotation(0);
									}
									else{
										countDown.setRotation(180);
									}
								}
							}
						});
						scene.registerUpdateHandler(mPointTimer);
					}
				}
			}
		});
		// Every 2 s, rounds whose y is past the top or bottom edge are unregistered, their bodies
		// destroyed, detached, and returned to a pool. A round whose texture height matches the
		// pistol round goes to mBulletPool; anything else goes to mShotPool. Iterator.remove keeps
		// the list consistent while it is walked.
		scene.registerUpdateHandler(new TimerHandler(2.0f, true,
				new ITimerCallback() {

					public void onTimePassed(final TimerHandler pTimerHandler) {
						final Iterator<Sprite> bulletIterator = mBulletList
								.iterator();
						while (bulletIterator.hasNext()) {
							final Sprite bullet = bulletIterator.next();
							if (bullet.getY() > CAMERA_HEIGHT
									|| bullet.getY() < 0f) {
								final PhysicsConnector bulletPhysicsConnector = mPhysicsWorld
										.getPhysicsConnectorManager()
										.findPhysicsConnectorByShape(bullet);
								mPhysicsWorld
										.unregisterPhysicsConnector(bulletPhysicsConnector);
								mPhysicsWorld.destroyBody(bulletPhysicsConnector
										.getBody());
								bullet.detachSelf();
								if (bullet.getTextureRegion().getHeight() == mPistolRoundBottom
										.getHeight()) {
									mBulletPool.recyclePoolItem(bullet);
								} else {
									mShotPool.recyclePoolItem(bullet);
								}
								bulletIterator.remove();
							}
						}
					}
				}));

		// Binding the touch area on ACTION_DOWN keeps MOVE and UP events going to the reticle that
		// was pressed, even after the finger leaves it. That is why the MOVE branch checks the Y
		// band itself.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}

	/**
	 * Reload helpers: each shows the gun's shade, shrinks it once per second
	 * and refills the clip when the countdown reaches zero. The player 2
	 * versions also tell the autopilot that the gun is loaded again.
	 */
	private void p1PistolReload() {
		// Example with PISTOL_RELOAD 5: the shade height goes 0.8, 0.6, 0.4, 0.2, 0 of buttonMod,
		// and on the sixth tick the clip refills and the timer removes itself from the current
		// scene.
		if (p1PistolTimer == null) {
			p1PistolShade.setVisible(true);
			p1PistolTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = PISTOL_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p1PistolAmmo = PISTOL_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p1PistolTimer);
						p1PistolTimer = null;
						p1PistolShade.setVisible(false);
						p1PistolShade.setScaleY(1.0f * buttonMod);
						p1PistolAmmoView.setText("" + PISTOL_CLIP_SIZE);
					} else {
						count--;
						p1PistolShade.setScaleY(((float) count / PISTOL_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p1PistolTimer);
		}
	}

	/**
	 * Same countdown as the pistol, with SHOTGUN_RELOAD (20 at speedMod 1) before the six shells
	 * refill.
	 */
	private void p1ShotgunReload() {
		if (p1ShotgunTimer == null) {
			p1ShotgunShade.setVisible(true);
			p1ShotgunTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = SHOTGUN_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p1ShotgunAmmo = SHOTGUN_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p1ShotgunTimer);
						p1ShotgunTimer = null;
						p1ShotgunShade.setVisible(false);
						p1ShotgunShade.setScaleY(1.0f * buttonMod);
						p1ShotgunAmmoView.setText("" + SHOTGUN_CLIP_SIZE);
					} else {
						count--;
						p1ShotgunShade
						.setScaleY(((float) count / SHOTGUN_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p1ShotgunTimer);
		}
	}

	/**
	 * Same countdown, with SNIPER_RELOAD ticks before the three rounds refill.
	 */
	private void p1SniperReload() {
		if (p1SniperTimer == null) {
			p1SniperShade.setVisible(true);
			p1SniperTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = SNIPER_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p1SniperAmmo = SNIPER_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p1SniperTimer);
						p1SniperTimer = null;
						p1SniperShade.setVisible(false);
						p1SniperShade.setScaleY(1.0f * buttonMod);
						p1SniperAmmoView.setText("" + SNIPER_CLIP_SIZE);
					} else {
						count--;
						p1SniperShade.setScaleY(((float) count / SNIPER_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p1SniperTimer);
		}
	}

	/**
	 * Same countdown, with UZI_RELOAD ticks before the 32 rounds refill.
	 */
	private void p1UziReload() {
		if (p1UziTimer == null) {
			p1UziShade.setVisible(true);
			p1UziTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = UZI_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p1UziAmmo = UZI_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p1UziTimer);
						p1UziTimer = null;
						p1UziShade.setVisible(false);
						p1UziShade.setScaleY(1.0f * buttonMod);
						p1UziAmmoView.setText("" + UZI_CLIP_SIZE);
					} else {
						count--;
						p1UziShade.setScaleY(((float) count / UZI_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p1UziTimer);
		}
	}

	/**
	 * Player 2's helpers also place the right-aligned ammo text again and call autopilot.reload,
	 * so the autopilot treats the gun as loaded only after the refill.
	 */
	private void p2PistolReload() {
		if (p2PistolTimer == null) {
			p2PistolShade.setVisible(true);
			p2PistolTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = PISTOL_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p2PistolAmmo = PISTOL_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p2PistolTimer);
						p2PistolTimer = null;
						p2PistolShade.setVisible(false);
						p2PistolShade.setScaleY(1.0f * buttonMod);
						p2PistolAmmoView.setText("" + PISTOL_CLIP_SIZE);
						p2PistolAmmoView.setPosition(CAMERA_WIDTH
								- (10 + p2PistolAmmoView.getWidth())-buttonAdjustment,
								mPistolButton.getHeight()
								- (6 + p2PistolAmmoView.getHeight())+buttonAdjustment);
						autopilot.reload(Autopilot.Gun.Pistol);
					} else {
						count--;
						p2PistolShade.setScaleY(((float) count / PISTOL_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p2PistolTimer);
		}
	}

	private void p2ShotgunReload() {
		if (p2ShotgunTimer == null) {
			p2ShotgunShade.setVisible(true);
			p2ShotgunTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = SHOTGUN_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p2ShotgunAmmo = SHOTGUN_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p2ShotgunTimer);
						p2ShotgunTimer = null;
						p2ShotgunShade.setVisible(false);
						p2ShotgunShade.setScaleY(1.0f * buttonMod);
						p2ShotgunAmmoView.setText("" + SHOTGUN_CLIP_SIZE);
						p2ShotgunAmmoView
						.setPosition(CAMERA_WIDTH
								- (10 + p2ShotgunAmmoView
										.getWidth())-buttonAdjustment,
										mPistolButton.getHeight()
										+ mShotgunButton.getHeight()
										- (6 + p2ShotgunAmmoView
												.getHeight())+3*buttonAdjustment);
						autopilot.reload(Autopilot.Gun.Shotgun);
					} else {
						count--;
						p2ShotgunShade
						.setScaleY(((float) count / SHOTGUN_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p2ShotgunTimer);
		}
	}

	private void p2SniperReload() {
		if (p2SniperTimer == null) {
			p2SniperShade.setVisible(true);
			p2SniperTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = SNIPER_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p2SniperAmmo = SNIPER_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p2SniperTimer);
						p2SniperTimer = null;
						p2SniperShade.setVisible(false);
						p2SniperShade.setScaleY(1.0f * buttonMod);
						p2SniperAmmoView.setText("" + SNIPER_CLIP_SIZE);
						p2SniperAmmoView
						.setPosition(mPistolButton
								.getWidth()
								- (10 + p2SniperAmmoView.getWidth())+buttonAdjustment,
								mPistolButton.getHeight()
								+ mShotgunButton.getHeight()
								- (6 + p2SniperAmmoView.getHeight())+3*buttonAdjustment);
						autopilot.reload(Autopilot.Gun.Sniper);
					} else {
						count--;
						p2SniperShade.setScaleY(((float) count / SNIPER_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p2SniperTimer);
		}
	}

	private void p2UziReload() {
		if (p2UziTimer == null) {
			p2UziShade.setVisible(true);
			p2UziTimer = new TimerHandler(1,
					true, new ITimerCallback() {
				private int count = UZI_RELOAD;

				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (count == 0) {
						p2UziAmmo = UZI_CLIP_SIZE;
						mEngine.getScene().unregisterUpdateHandler(p2UziTimer);
						p2UziTimer = null;
						p2UziShade.setVisible(false);
						p2UziShade.setScaleY(1.0f * buttonMod);
						p2UziAmmoView.setText("" + UZI_CLIP_SIZE);
						p2UziAmmoView
						.setPosition(mPistolButton
								.getWidth()
								- (10 + p2UziAmmoView.getWidth())+buttonAdjustment,
								mPistolButton.getHeight()
								- (6 + p2UziAmmoView.getHeight())+buttonAdjustment);
						autopilot.reload(Autopilot.Gun.Uzi);
					} else {
						count--;
						p2UziShade.setScaleY(((float) count / UZI_RELOAD)
								* buttonMod);
					}
				}
			});
			mEngine.getScene().registerUpdateHandler(p2UziTimer);
		}
	}

	/**
	 * rX, rY and rV are the aim vector and its length. The round starts at the bottom centre for
	 * player 1 or the top centre otherwise, and moves at speed * speedMod along the unit aim.
	 * Example: rX = 100, rY = -107, rV = 146.5 and speed 25 give a velocity of about (17.1, -18.3)
	 * and a rotation of asin(0.683) ≈ 43 degrees. Player 2's rotation is mirrored and offset by
	 * 180.
	 */
	private void pistolShot(final float rX, final float rY, final float rV,
			float speed, final FixtureDef fixture, final boolean p1) {
		final Sprite round;
		if (p1) {
			round = mBulletPool.obtainPoolItem(
					(CAMERA_WIDTH - mPistolRoundBottom.getWidth() / 2) / 2,
					CAMERA_HEIGHT
							- (mPistolRoundBottom.getHeight() / 2 + 2));

			round.setRotation(MathUtils.radToDeg((float) Math.asin(rX / rV)));
		} else {
			round = mBulletPool.obtainPoolItem(
					(CAMERA_WIDTH - mPistolRoundBottom.getWidth() / 2) / 2, 0);

			round.setRotation(MathUtils
					.radToDeg((float) (-Math.asin(rX / rV))) + 180);
		}
		round.setScale(aimMod);

		// A box body from the sprite's bounds. The fixture passed in sets how hard the gun hits,
		// and angular damping settles the spin from collisions.
		final Body body = PhysicsFactory.createBoxBody(mPhysicsWorld, round,
				BodyType.DynamicBody, fixture);
		body.setAngularDamping(.5f);

		final Vector2 velocity = Vector2Pool.obtain(speedMod * speed * rX / rV,
				speedMod * speed * rY / rV);
		body.setLinearVelocity(velocity);
		Vector2Pool.recycle(velocity);

		// A round must be attached, connected and listed, or it would not draw, move with its
		// body, or be swept and recycled.
		mEngine.getScene().getLastChild().attachChild(round);
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round, body,
				true, true));
		mBulletList.add(round);
	}

	/**
	 * Fires six pellets from a small cluster at the muzzle. Before each pellet, speed takes a
	 * cumulative Gaussian step from rand, which has a fixed seed, so the spread repeats from
	 * launch to launch. Pellets 2 and 4 get an x nudge of 2*(g - 1), about -2 on average; pellets
	 * 3 and 5 get 2*(g + 1), about +2; pellet 6 gets 2g. The nudge is on the world x axis whatever
	 * the aim direction.
	 */
	private void shotgunShot(final float rX, final float rY, final float rV,
			final float basespeed, boolean p1) {
		float speed = basespeed;
		final Sprite round1, round2, round3, round4, round5, round6;
		if (p1) {
			round1 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2,
					CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2));
			round2 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 - 7,
					CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2) - 10);
			round3 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 + 7,
					CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2) - 11);
			round4 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 - 14,
					CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2) - 6);
			round5 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 + 14,
					CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2) - 4);
			round6 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2,
					CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2) - 20);
		}

		else {
			// Player 2's cluster mirrors the same offsets downward from y = 0.
			round1 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2, 0);
			round2 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 - 7, 10);
			round3 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 + 7, 11);
			round4 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 - 14, 6);
			round5 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2 + 14, 4);
			round6 = mShotPool.obtainPoolItem(
					(CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2, 20);
		}
		round1.setScale(aimMod);
		round2.setScale(aimMod);
		round3.setScale(aimMod);
		round4.setScale(aimMod);
		round5.setScale(aimMod);
		round6.setScale(aimMod);

		speed += rand.nextGaussian();

		final Body body1 = PhysicsFactory.createCircleBody(mPhysicsWorld,
				round1, BodyType.DynamicBody, SHOTGUN_DEF);

		final Vector2 velocity1 = Vector2Pool.obtain(speedMod * speed * rX / rV,
				speedMod * speed * rY / rV);
		body1.setLinearVelocity(velocity1);

		speed += rand.nextGaussian();

		final Body body2 = PhysicsFactory.createCircleBody(mPhysicsWorld,
				round2, BodyType.DynamicBody, SHOTGUN_DEF);

		final Vector2 velocity2 = Vector2Pool
				.obtain(
						speedMod * speed * rX / rV + 2 * ((float) rand.nextGaussian() - 1),
						speedMod * speed * rY / rV);
		body2.setLinearVelocity(velocity2);

		speed += rand.nextGaussian();

		final Body body3 = PhysicsFactory.createCircleBody(mPhysicsWorld,
				round3, BodyType.DynamicBody, SHOTGUN_DEF);

		final Vector2 velocity3 = Vector2Pool
				.obtain(
						speedMod * speed * rX / rV + 2 * ((float) rand.nextGaussian() + 1),
						speedMod * speed * rY / rV);
		body3.setLinearVelocity(velocity3);

		speed += rand.nextGaussian();

		final Body body4 = PhysicsFactory.createCircleBody(mPhysicsWorld,
				round4, BodyType.DynamicBody, SHOTGUN_DEF);

		final Vector2 velocity4 = Vector2Pool
				.obtain(
						speedMod * speed * rX / rV + 2 * ((float) rand.nextGaussian() - 1),
						speedMod * speed * rY / rV);
		body4.setLinearVelocity(velocity4);

		speed += rand.nextGaussian();

		final Body body5 = PhysicsFactory.createCircleBody(mPhysicsWorld,
				round5, BodyType.DynamicBody, SHOTGUN_DEF);

		final Vector2 velocity5 = Vector2Pool
				.obtain(
						speedMod * speed * rX / rV + 2 * ((float) rand.nextGaussian() + 1),
						speedMod * speed * rY / rV);
		body5.setLinearVelocity(velocity5);

		speed += rand.nextGaussian();

		final Body body6 = PhysicsFactory.createCircleBody(mPhysicsWorld,
				round6, BodyType.DynamicBody, SHOTGUN_DEF);

		final Vector2 velocity6 = Vector2Pool
				.obtain(speedMod * speed * rX / rV + 2
						* (float) rand.nextGaussian(),
						speedMod * speed * rY / rV);
		body6.setLinearVelocity(velocity6);

		final Scene scene = this.mEngine.getScene();

		// Each vector is returned to the pool only after it has been passed to its body's
		// setLinearVelocity.
		Vector2Pool.recycle(velocity1);
		Vector2Pool.recycle(velocity2);
		Vector2Pool.recycle(velocity3);
		Vector2Pool.recycle(velocity4);
		Vector2Pool.recycle(velocity5);
		Vector2Pool.recycle(velocity6);

		scene.getLastChild().attachChild(round1);
		scene.getLastChild().attachChild(round2);
		scene.getLastChild().attachChild(round3);
		scene.getLastChild().attachChild(round4);
		scene.getLastChild().attachChild(round5);
		scene.getLastChild().attachChild(round6);
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round1,
				body1, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round2,
				body2, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round3,
				body3, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round4,
				body4, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round5,
				body5, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round6,
				body6, true, true));
		mBulletList.add(round1);
		mBulletList.add(round2);
		mBulletList.add(round3);
		mBulletList.add(round4);
		mBulletList.add(round5);
		mBulletList.add(round6);
	}

	/**
	 * Undoes what onCreateScene or newPuck set up: unregisters the puck's connector, destroys its
	 * body so it leaves the simulation, and detaches the sprite.
	 */
	private void removePuck(final Sprite puck) {
		final Scene scene = this.mEngine.getScene();
		final PhysicsConnector puckPhysicsConnector = mPhysicsWorld
				.getPhysicsConnectorManager().findPhysicsConnectorByShape(puck);
		mPhysicsWorld.unregisterPhysicsConnector(puckPhysicsConnector);
		mPhysicsWorld.destroyBody(puckPhysicsConnector.getBody());
		scene.unregisterTouchArea(puck);
		puck.detachSelf();
	}

	/**
	 * Ends the activity once either score reaches mGameLimit. Otherwise it serves from a side wall
	 * at half height, picking the side by the parity of live rounds: 6 rounds start it at the left
	 * moving right at 2, and 7 start it at the right moving left.
	 */
	private void newPuck() {
		gameStart = false;
		if(scorep1 == mGameLimit){
			finish();
		}
		else if(scorep2 == mGameLimit){
			finish();
		}
		else{
			if (mBulletList.size() % 2 == 0) {
				puck = new Sprite(
						0,
						(CAMERA_HEIGHT - this.mCirclePuck.getHeight()) / 2,
						this.mCirclePuck, this.getVertexBufferObjectManager());
				puck.setScale(aimMod);
				puckbody = PhysicsFactory.createCircleBody(mPhysicsWorld, puck,
						BodyType.DynamicBody, FIXTURE_PUCK_DEF);
				puckbody.setLinearVelocity(new Vector2(2, 0));
			} else {
				puck = new Sprite(
						CAMERA_WIDTH - (this.mCirclePuck.getWidth() + 2),
						(CAMERA_HEIGHT - this.mCirclePuck.getHeight()) / 2,
						this.mCirclePuck, this.getVertexBufferObjectManager());
				puck.setScale(aimMod);
				puckbody = PhysicsFactory.createCircleBody(mPhysicsWorld, puck,
						BodyType.DynamicBody, FIXTURE_PUCK_DEF);
				puckbody.setLinearVelocity(new Vector2(-2, 0));
			}
			final Scene scene = this.mEngine.getScene();
			scene.getLastChild().attachChild(puck);
			mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(puck,
					puckbody, true, true));
		}
	}

	/**
	 * ID 0 mutes and ID 1 unmutes, then the menu closes and resets. The "muted" preference is
	 * written for every click, unknown IDs included, which just store the current value again.
	 */
	public boolean onMenuItemClicked(final MenuScene pMenuScene,
			final IMenuItem pMenuItem, float pMenuItemLocalX,
			float pMenuItemLocalY) {
		boolean retval;
		switch (pMenuItem.getID()) {
		case 0:
			this.muted = true;
			this.getEngine().getScene().clearChildScene();
			this.mMenuScene.reset();
			retval = true;
			break;
		case 1:
			this.muted = false;
			this.getEngine().getScene().clearChildScene();
			this.mMenuScene.reset();
			retval = true;
			break;
		default:
			retval = false;
			break;
		}
		SharedPreferences settings = getSharedPreferences("GunHockeyPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("muted", this.muted);

		editor.commit();
		return retval;

	}

	/**
	 * The menu key toggles the mute menu: back() closes an open child scene, or the menu is
	 * attached as a modal child. Every other key goes to the default handling.
	 */
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		if ((pKeyCode == KeyEvent.KEYCODE_MENU)
				&& (pEvent.getAction() == KeyEvent.ACTION_DOWN)) {
			if (this.getEngine().getScene().hasChildScene()) {
				/* Remove the menu and reset it. */
				this.mMenuScene.back();
			} else {
				/* Attach the menu. */
				this.getEngine().getScene()
						.setChildScene(this.mMenuScene, false, true, true);
			}
			return true;
		} else {
			return super.onKeyDown(pKeyCode, pEvent);
		}
	}
	
	/**
	 * Only when GunHockeyMenu.isRelease() is true does this start an analytics session, log an
	 * event naming this mode, and start activity tracking; onStop ends them under the same check.
	 */
	@Override
	  protected void onStart() {
	    super.onStart();
	    if(GunHockeyMenu.isRelease()) {
	    	FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	    	FlurryAgent.onEvent("AI Mode");
	    	EasyTracker.getInstance().activityStart(this);
	    }
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();
	    if(GunHockeyMenu.isRelease()) {
	    	FlurryAgent.onEndSession(this);
	    	EasyTracker.getInstance().activityStop(this);
	    }
	  }
}
