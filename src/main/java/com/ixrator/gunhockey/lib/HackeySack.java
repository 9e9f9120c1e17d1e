/*
 * Runs a one-player mode in which the player keeps a puck from falling off the bottom of the
 * screen by shooting it with one of four guns fired from a reticle at the bottom centre.
 * onCreateEngineOptions sizes the camera, onCreateResources loads textures, fonts, sounds and the
 * two round pools, and onCreateScene builds a Box2D world with walls on the left, right and top
 * but no floor. That scene also registers three handlers: a 20 ms firing timer on the reticle, a
 * per-frame handler for the clock, the reticle image and misses, and a 2 s timer that raises
 * gravity and frees rounds that left the screen. They share the per-gun clip counters, the firing
 * flags p1Fired, p1ChamberCount and p1FingerDown, and a clock split into mStartTime and
 * mHoldoverTime that pauses and the menu stop and restart. The score is how long the current puck
 * survives, and the best score and the mute flag persist in the GunHockeyPrefs preferences.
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
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;
import org.andengine.util.math.MathUtils;

/**
 * Activity that is also the click listener of its own mute menu, so onMenuItemClicked below
 * receives the menu's item presses.
 */
public class HackeySack extends BaseGameActivity implements MenuScene.IOnMenuItemClickListener {
	
	/**
	 * Fixed world width; horizontal positions such as the muzzle at CAMERA_WIDTH / 2 are measured
	 * against it.
	 */
	private static int CAMERA_WIDTH = 600;
	/**
	 * Starting value only; onCreateEngineOptions replaces it with a height that matches the
	 * device's aspect ratio before the scene is built.
	 */
	private static int CAMERA_HEIGHT = 1024;
	/**
	 * PhysicsFactory.createFixtureDef takes density, elasticity and friction in that order, so the
	 * puck is light (0.2), half-bouncy (0.5) and fully frictional (1).
	 */
	private static final FixtureDef FIXTURE_PUCK_DEF = PhysicsFactory.createFixtureDef(0.2f, 0.5f, 1f);
	/**
	 * The gun fixtures differ mainly in density: pistol and shotgun 1.2, uzi 0.5, sniper 3.0. At
	 * the same speed a denser round pushes the puck harder.
	 */
	private static final FixtureDef PISTOL_DEF = PhysicsFactory.createFixtureDef(1.2f, 0.1f, 0.05f);
	private static final FixtureDef UZI_DEF = PhysicsFactory.createFixtureDef(0.5f, 0.1f, 0.05f);
	private static final FixtureDef SHOTGUN_DEF = PhysicsFactory.createFixtureDef(1.2f, 0.1f, 0.05f);
	private static final FixtureDef SNIPER_DEF = PhysicsFactory.createFixtureDef(3.0f, 0.1f, 0.05f);

	/* Pistol values */
	private static final int PISTOL_CLIP_SIZE = 15;
	/**
	 * Reload values count one-second ticks of the reload timer; the clip refills on the tick after
	 * the count reaches zero, so 20 means about 21 seconds.
	 */
	private static final int PISTOL_RELOAD = 20;
	/**
	 * Delay values count ticks of the 20 ms firing timer, so 30 means a held pistol fires at most
	 * once every 0.6 seconds.
	 */
	private static final int PISTOL_DELAY = 30;

	/* Uzi values */
	private static final int UZI_CLIP_SIZE = 32;
	/**
	 * Uzi reload counts 20 one-second ticks, then refills on the next.
	 */
	private static final int UZI_RELOAD = 20;
	/**
	 * 10 ticks is 0.2 seconds between held uzi shots.
	 */
	private static final int UZI_DELAY = 10;
	
	/* Shotgun values */
	private static final int SHOTGUN_CLIP_SIZE = 6;
	/**
	 * Shotgun reload counts 30 ticks before the refill tick.
	 */
	private static final int SHOTGUN_RELOAD = 30;
	/**
	 * 75 ticks is 1.5 seconds between held shotgun blasts, each of which fires six pellets.
	 */
	private static final int SHOTGUN_DELAY = 75;
	
	/* Sniper values */
	private static final int SNIPER_CLIP_SIZE = 3;
	/**
	 * Sniper reload counts 25 ticks before the refill tick.
	 */
	private static final int SNIPER_RELOAD = 25;
	/**
	 * 100 ticks is 2 seconds between held sniper shots.
	 */
	private static final int SNIPER_DELAY = 100;

	// ===========================================================
	// Fields
	// ===========================================================
	long mStartTime;
	private Camera mCamera;

	/**
	 * One 512x1024 atlas holds the puck, rounds, reticles, buttons and shades at the fixed offsets
	 * set in onCreateResources.
	 */
	private BitmapTextureAtlas mTexture;
	private TextureRegion mCirclePuck;
	private TextureRegion mPistolRoundBottom;
	private TextureRegion mShotgunRound;
	/**
	 * Image laid over a gun button while that gun reloads; its height shrinks as the reload counts
	 * down.
	 */
	private TextureRegion mEmptyShade;
	private TextureRegion mBottomAimingReticle;
	/**
	 * Bottom-centre reticle: the touch area for aiming and firing, and the owner of the 20 ms
	 * firing timer.
	 */
	private Sprite mBottomAim;
	private TextureRegion mBottomAimingReticleEmpty;
	/**
	 * Drawn in place of mBottomAim whenever the selected gun's clip is empty.
	 */
	private Sprite mBottomAimEmpty;
	private TextureRegion mGunShade;
	/**
	 * Highlight that moves onto whichever gun button was pressed last.
	 */
	private Sprite mBottomShade;

	private BitmapTextureAtlas mFontTexture;
	private BitmapTextureAtlas mFontTexture2;
	private BitmapTextureAtlas mFontTexture3;
	/**
	 * mFont draws the two time texts and mFont3 the ammo counters.
	 */
	private Font mFont;
	private Font mFont2;
	private Font mFont3;

	/* Round tracking */
	private BulletPool mBulletPool;
	private BulletPool mShotPool;
	/**
	 * Every round fired and not yet freed; the cleanup timer removes entries and newPuck reads its
	 * size.
	 */
	private LinkedList<Sprite> mBulletList;

	/* Player one's calculation data */
	private boolean p1Fired = false;
	/**
	 * Firing-timer ticks since the last shot or clear.
	 */
	private int p1ChamberCount = 0;
	private FireMode p1FireMode = FireMode.PISTOL;
	/**
	 * True while a finger rests on the reticle; the firing timer keeps shooting only while it
	 * holds.
	 */
	private boolean p1FingerDown = false;
	/**
	 * Last touch point on the reticle, which the firing timer uses to aim held shots.
	 */
	private float p1X = 0;
	private float p1Y = 0;

	/* Bullet count trackers */
	private int p1PistolAmmo = PISTOL_CLIP_SIZE;
	private int p1UziAmmo = UZI_CLIP_SIZE;
	private int p1ShotgunAmmo = SHOTGUN_CLIP_SIZE;
	private int p1SniperAmmo = SNIPER_CLIP_SIZE;

	/* Bullet count viewers */
	private Text p1PistolAmmoView;
	private Text p1UziAmmoView;
	private Text p1ShotgunAmmoView;
	private Text p1SniperAmmoView;

	private Sprite p1PistolShade;
	private Sprite p1ShotgunShade;
	private Sprite p1UziShade;
	private Sprite p1SniperShade;

	/* Reload timer objects */
	TimerHandler p1PistolTimer;
	TimerHandler p1UziTimer;
	TimerHandler p1ShotgunTimer;
	TimerHandler p1SniperTimer;
	TimerHandler mPointTimer;
	
	/* Bullet spread generator */
	Random rand = new Random(10);
	
	/* Time tracking */
	long mHoldoverTime = 0;
	private Text p1HighScore;
	private Text p1ScoreView;
	/**
	 * Longest time any puck has survived, loaded from and saved to GunHockeyPrefs under bestTime.
	 */
	long mBestTime = 0;
	
	/* Menu stuff */
	MenuScene mMenuScene;
	private BitmapTextureAtlas mMenuTexture;
	protected TextureRegion mMenuMuteTextureRegion;
	protected TextureRegion mMenuUnmuteTextureRegion;
	/**
	 * When true no gun sound plays; persisted under the key muted.
	 */
	boolean muted = false;
	
	/* Sounds */
	Sound mPistolSound;
	Sound mUziSound;
	Sound mShotgunSound;
	Sound mSniperSound;
	
	/* Texture Buttons */
	private TextureRegion mPistolButton;
	private TextureRegion mShotgunButton;
	private TextureRegion mUziButton;
	private TextureRegion mSniperButton;
	
	/* Customizations */
	float aimMod = 1.0f;
	float buttonMod = 1.0f;
	float buttonAdjustment = 0;
	/**
	 * Downward pull, with positive y pointing down the screen. It rises in small steps early in
	 * each puck's life and returns to 1.6 for every new puck.
	 */
	float vertGravity = 1.6f;
	
	/* Physics */
	private PhysicsWorld mPhysicsWorld;
	/**
	 * puck is null only between removePuck and newPuck within the miss handling.
	 */
	Sprite puck;
	Body puckbody;

	@Override
	public void onPause () {
		super.onPause();
		// Folds the time run so far into the holdover so a pause does not count toward the score.
		// With the menu open it is folded already and mStartTime is 0. onResume restarts the
		// current stretch.
		if (mStartTime != 0) {
			mHoldoverTime = (System.currentTimeMillis() - mStartTime) + mHoldoverTime;
		}
		mStartTime = 0;
	}
	
	@Override
	public void onResume () {
		super.onResume();
		mStartTime = System.currentTimeMillis();
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {

		/* Get dimension data for screen size */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Reads the real screen size so the camera can keep the device's aspect ratio.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		/* Compute Ratio for screen */
		float desiredRatio = (float) displayMetrics.widthPixels
				/ displayMetrics.heightPixels;

		/* Update camera height */
		CAMERA_HEIGHT = (int) (CAMERA_WIDTH / desiredRatio);

		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// First argument requests full screen; the ratio policy fits the 600-wide view to the
		// display in fixed portrait.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		/* Set to have sound */
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}

	public void onCreateResources(final OnCreateResourcesCallback pOnCreateResourcesCallback) {
		
		// Font atlases: 28 px white for the time texts, 128 px white, and 16 px black for the ammo
		// counters.
		this.mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		this.mFontTexture2 = new BitmapTextureAtlas(this.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.mFontTexture3 = new BitmapTextureAtlas(this.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		this.mFont = new Font(this.getFontManager(), this.mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 28, true, Color.WHITE);
		this.mFont2 = new Font(this.getFontManager(), this.mFontTexture2, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 128, true, Color.WHITE);
		this.mFont3 = new Font(this.getFontManager(), this.mFontTexture3, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16, true, Color.BLACK);
		
		// Each region occupies a fixed pixel offset in this atlas, so a new image needs a free
		// area that does not overlap an existing region.
		this.mTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 1024, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mCirclePuck = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "circle_puck.png", 0, 0);
		this.mPistolRoundBottom = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "pistol_round_bottom.png", 450, 0);
		this.mShotgunRound = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "shotgun_round.png", 461, 0);
		this.mEmptyShade = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "empty_gun_shade.png", 0, 120);
		this.mBottomAimingReticle = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "aiming_reticle_bottom.png", 128, 0);
		this.mPistolButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "pistol_button.png", 0, 408);
		this.mShotgunButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "shotgun_button.png", 100, 408);
		this.mUziButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "uzi_button.png", 200, 408);
		this.mSniperButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "sniper_button.png", 300, 408);
		this.mGunShade = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "selected_gun_shade.png", 400, 408);
		this.mBottomAimingReticleEmpty = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "aiming_reticle_bottom_empty.png", 0, 680);

		// Textures and fonts are loaded here, before any sprite or text that uses them is drawn.
		this.mEngine.getTextureManager().loadTexture(this.mTexture);
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture2);
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture3);
		this.mEngine.getFontManager().loadFont(this.mFont);
		this.mEngine.getFontManager().loadFont(this.mFont2);
		this.mEngine.getFontManager().loadFont(this.mFont3);
		
		/* Menu resources */
		this.mMenuTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
		// Mute and unmute images share one atlas, stacked at y 0 and 101.
		this.mMenuMuteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuTexture, this, "mute_button.png", 0, 0);
		this.mMenuUnmuteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuTexture, this, "unmute_button.png", 0, 101);
		this.mEngine.getTextureManager().loadTexture(this.mMenuTexture);
		
		/* Sound stuff */
		SoundFactory.setAssetBasePath("sfx/");
		// If one file fails to load, the remaining files in the block are skipped and the
		// exception is only logged, so the later Sound fields stay null.
		try {
			mPistolSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "pistol.ogg");
			mUziSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "uzi.ogg");
			mShotgunSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "shotgun.ogg");
			mSniperSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sniper.ogg");
		} catch (final IOException e) {
			Debug.e(e);
		}
		
		// Pools are built after the regions exist, since each one is given a round region.
		mBulletPool = new BulletPool(mPistolRoundBottom, getVertexBufferObjectManager());
		mShotPool = new BulletPool(mShotgunRound, getVertexBufferObjectManager());
		mBulletList = new LinkedList<Sprite>();
		
		// Tells the engine that resources are ready, which lets it move on to onCreateScene.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// The scene is built completely in onCreateScene, so this only signals completion.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	public void onCreateScene(final OnCreateSceneCallback pOnCreateSceneCallback) {
	
		// Mute flag and best time come from the same preferences file that onMenuItemClicked and
		// the miss handler write.
		final SharedPreferences settings = getSharedPreferences("GunHockeyPrefs", Context.MODE_PRIVATE);
		muted = settings.getBoolean("muted", false);
		this.mBestTime = settings.getLong("bestTime", 0);
		// Menu opened by the menu key; the item IDs 0 and 1 are what onMenuItemClicked switches
		// on.
		this.mMenuScene = new MenuScene(this.mCamera);

		final SpriteMenuItem muteMenuItem = new SpriteMenuItem(0, this.mMenuMuteTextureRegion, this.getVertexBufferObjectManager());
		this.mMenuScene.addMenuItem(muteMenuItem);

		final SpriteMenuItem unmuteMenuItem = new SpriteMenuItem(1, this.mMenuUnmuteTextureRegion, this.getVertexBufferObjectManager());
		this.mMenuScene.addMenuItem(unmuteMenuItem);

		this.mMenuScene.buildAnimations();

		// With no background of its own, the menu shows the game behind it.
		this.mMenuScene.setBackgroundEnabled(false);

		this.mMenuScene.setOnMenuItemClickListener(this);
		
		// Two layers: walls go on the first, and everything else, including rounds attached later,
		// goes on the last, which draws on top.
		final Scene mScene = new Scene(2);
		mScene.setBackground(new Background(0, 0, 0));
		
		String scoreText = "";
		// Formats milliseconds as seconds with two decimals. Example: 12,345 ms gives 12 seconds
		// and 34 centiseconds, shown as 12.34; 12,050 ms gives 5 centiseconds, which the else
		// branch pads to 12.05.
		long centis = ((mBestTime % 1000) / 10);
		long seconds = (mBestTime / 1000);
		if (centis > 9)
			scoreText = "Best Time:    " + seconds + "." + centis + " seconds";
		else
			scoreText = "Best Time:    " + seconds + ".0" + centis + " seconds";
		// Capacity is the starting text plus five characters, leaving room for a longer best time
		// later.
		p1HighScore = new Text(4, 4, this.mFont, scoreText, scoreText.length()+ 5, this.getVertexBufferObjectManager());
		// Capacity is the 30 characters of the pattern string, enough for times up to 99999.99
		// seconds.
		p1ScoreView = new Text(4, 4 + p1HighScore.getHeight() + 6, this.mFont, "Elapsed Time: 0.00 seconds", "Elapsed Time: 00000.00 seconds".length(), this.getVertexBufferObjectManager());
		// Restarts the clock as the scene is built, so time before this point is not counted.
		mStartTime = System.currentTimeMillis();
		mScene.getLastChild().attachChild(p1HighScore);
		mScene.getLastChild().attachChild(p1ScoreView);

		/* Create borders of puck board */

		/* set up physics world using gravity as given by x and y */
		mPhysicsWorld = new PhysicsWorld(new Vector2(0, vertGravity), true, 2, 2);

		// Walls 2 px thick on the left, right and top only; with no floor the puck can drop out of
		// the bottom, and that is how a miss happens.
		Rectangle left = new Rectangle(0, 0, 2, CAMERA_HEIGHT, getVertexBufferObjectManager());
		Rectangle right = new Rectangle(CAMERA_WIDTH - 2, 0, 2, CAMERA_HEIGHT, getVertexBufferObjectManager());
		Rectangle top = new Rectangle(2, 0, CAMERA_WIDTH - 4, 2, getVertexBufferObjectManager());
		// Walls have no density or friction and return half of each impact (elasticity 0.5).
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0.0f, 0.5f, 0.f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, top, BodyType.StaticBody, wallFixtureDef);

		/* Put in the puck */
		puck = new Sprite((CAMERA_WIDTH-this.mCirclePuck.getWidth())/2, (CAMERA_HEIGHT-this.mCirclePuck.getHeight())/2, this.mCirclePuck, getVertexBufferObjectManager());
		puck.setScale(aimMod);
		puckbody = PhysicsFactory.createCircleBody(mPhysicsWorld, puck, BodyType.DynamicBody, FIXTURE_PUCK_DEF);

		/* Create the gun aims */
		mBottomAim = new Sprite((CAMERA_WIDTH-this.mBottomAimingReticle.getWidth())/2, CAMERA_HEIGHT - this.mBottomAimingReticle.getHeight(), this.mBottomAimingReticle, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched (final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// The shot direction runs from the muzzle, at screen centre just above the
						// bottom edge, to the touch. Example: a touch 100 px right of centre and
						// 100 px above the muzzle gives x 100, y -100 and a length of about 141.4.
						p1FingerDown = true;
						p1X = pSceneTouchEvent.getX();
						p1Y = pSceneTouchEvent.getY();
						
						/* Handle first shot action */
						if(!p1Fired) {
							/* Compute "x" component */
							float tempx = (pSceneTouchEvent.getX() - CAMERA_WIDTH / 2);
							/* Compute "y" component */
							float tempy = (pSceneTouchEvent.getY() - CAMERA_HEIGHT) - (2 + (mPistolRoundBottom.getHeight() / 2f));
							/* Get vector length */
							float tempv = (float) Math.sqrt((tempx * tempx) + (tempy * tempy));
							/* Determine appropriate gun action */
							switch (p1FireMode) {
								// Each branch fires only with rounds left, plays its sound unless
								// muted, enlarges the reticle by 5% as a recoil cue, spends one
								// round, shows the new count and starts that gun's reload when the
								// clip hits zero.
								case SHOTGUN:
									if(p1ShotgunAmmo > 0) {
										if(!muted) mShotgunSound.play();
										setScale(aimMod * 1.05f);
										// Base speed 25; shotgunShot adds random drift per pellet.
										shotgunShot(tempx, tempy, tempv, 25, true);
										p1ShotgunAmmo--;
										String ammo = "" + p1ShotgunAmmo;
										p1ShotgunAmmoView.setText(ammo);
										if(p1ShotgunAmmo == 0) p1ShotgunReload();
									}
									break;
								case UZI:
									if(p1UziAmmo > 0) {
										if(!muted) mUziSound.play();
										setScale(aimMod * 1.05f);
										pistolShot (tempx, tempy, tempv, 25, UZI_DEF, true);
										p1UziAmmo--;
										String ammo = "" + p1UziAmmo;
										p1UziAmmoView.setText(ammo);
										if(p1UziAmmo == 0) p1UziReload();
									}
									break;
								case SNIPER:
									if(p1SniperAmmo > 0) {
										if(!muted) mSniperSound.play();
										setScale(aimMod * 1.05f);
										// The sniper is the only gun fired at speed 40 instead of
										// 25.
										pistolShot (tempx, tempy, tempv, 40, SNIPER_DEF, true);
										p1SniperAmmo--;
										String ammo = "" + p1SniperAmmo;
										p1SniperAmmoView.setText(ammo);
										if(p1SniperAmmo == 0) p1SniperReload();
									}
									break;
								case PISTOL:
								default:
									if(p1PistolAmmo > 0) {
										if(!muted) mPistolSound.play();
										setScale(aimMod * 1.05f);
										pistolShot (tempx, tempy, tempv, 25, PISTOL_DEF, true);
										p1PistolAmmo--;
										String ammo = "" + p1PistolAmmo;
										p1PistolAmmoView.setText(ammo);
										if(p1PistolAmmo == 0) p1PistolReload();
									}
									break;
							}
							// Reached even when the clip was empty, so an empty press still starts
							// a chamber wait.
							p1ChamberCount = 0;
							p1Fired = true;
						}
						break;
					// Touch binding on ACTION_DOWN keeps sending moves here after the finger
					// leaves the reticle, so this checks that the finger is still within the
					// reticle's scaled height above the bottom edge.
					case TouchEvent.ACTION_MOVE:
						if (pSceneTouchEvent.getY() > CAMERA_HEIGHT - (mBottomAim.getHeight() * aimMod)) {
							p1X = pSceneTouchEvent.getX();
							p1Y = pSceneTouchEvent.getY();
						}
						else {
							// Dragging above the reticle counts as a lift: held fire stops and the
							// recoil scale resets.
							p1FingerDown = false;
							setScale(aimMod * 1.00f);
						}
						break;
					case TouchEvent.ACTION_UP:
						p1FingerDown = false;
						setScale(aimMod * 1.00f);
						break;
				}
				// Consuming every event keeps reticle touches from reaching other areas.
				return true;
			}
		};
		// Same place as mBottomAim but with the empty image and no touch handler; hidden until a
		// clip runs dry.
		mBottomAimEmpty = new Sprite((CAMERA_WIDTH-this.mBottomAimingReticle.getWidth())/2, CAMERA_HEIGHT - this.mBottomAimingReticle.getHeight(), this.mBottomAimingReticleEmpty, getVertexBufferObjectManager());
		mBottomAimEmpty.setVisible(false);
		// Every 20 ms the firing timer advances the chamber count, ends the chamber wait once the
		// delay has passed with the finger up, and while the finger is held fires again each time
		// the delay is met.
		mBottomAim.registerUpdateHandler(new TimerHandler (0.020f, true, new ITimerCallback() {
	        @Override
	        public void onTimePassed(final TimerHandler pTimerHandler) {
	        		int chamber_limit;
	        		p1ChamberCount++;
	        		switch (p1FireMode) {
	    				case SHOTGUN:
	    					chamber_limit = SHOTGUN_DELAY;
	    					break;
	    				case UZI:
	    					chamber_limit = UZI_DELAY;
	    					break;
	    				case SNIPER:
	    					chamber_limit = SNIPER_DELAY;
	    					break;
	    				case PISTOL:
	    				default:
	    					chamber_limit = PISTOL_DELAY;
	    					break;
	        		}
	        		// Clearing p1Fired needs both the delay and a lifted finger. Example: after a
	        		// pistol shot, a second press within 30 ticks (0.6 s) does not fire at once;
	        		// if held, it fires when the count reaches 30.
	        		if(p1ChamberCount >= chamber_limit && p1Fired && !p1FingerDown) {
						p1ChamberCount = 0;
						p1Fired = false;
					}
	        		else if(p1FingerDown) {
	        			// Same muzzle-to-touch vector as the press handler, built from the last
	        			// recorded touch.
	        			float tempx = (p1X - CAMERA_WIDTH / 2);
						float tempy = (p1Y - CAMERA_HEIGHT) - ((mPistolRoundBottom.getHeight() / 2f) + 2);
						float tempv = (float) Math.sqrt((tempx * tempx) + (tempy * tempy));
						switch (p1FireMode) {
							case SHOTGUN:
								// Held fire repeats only once the count reaches the gun's delay;
								// each shot resets the count and keeps p1Fired set.
								if(p1ChamberCount >= SHOTGUN_DELAY && p1ShotgunAmmo > 0) {
									if(!muted) mShotgunSound.play();
									shotgunShot (tempx, tempy, tempv, 25, true);
									// The enlarged reticle stays until the finger lifts or leaves
									// it.
									mBottomAim.setScale(aimMod * 1.05f);
									p1ChamberCount = 0;
									p1Fired = true;
									p1ShotgunAmmo--;
									String ammo = "" + p1ShotgunAmmo;
									p1ShotgunAmmoView.setText(ammo);
									if(p1ShotgunAmmo == 0) p1ShotgunReload();
								}
								break;
							case UZI:
								if(p1ChamberCount >= UZI_DELAY && p1UziAmmo > 0) {
									if(!muted) mUziSound.play();
									pistolShot (tempx, tempy, tempv, 25, UZI_DEF, true);
									mBottomAim.setScale(aimMod * 1.05f);
									p1ChamberCount = 0;
									p1Fired = true;
									p1UziAmmo--;
									String ammo = "" + p1UziAmmo;
									p1UziAmmoView.setText(ammo);
									if(p1UziAmmo == 0) p1UziReload();
								}
								break;
							case SNIPER:
								if(p1ChamberCount >= SNIPER_DELAY && p1SniperAmmo > 0) {
									if(!muted) mSniperSound.play();
									pistolShot (tempx, tempy, tempv, 40, SNIPER_DEF, true);
									mBottomAim.setScale(aimMod * 1.05f);
									p1ChamberCount = 0;
									p1Fired = true;
									p1SniperAmmo--;
									String ammo = "" + p1SniperAmmo;
									p1SniperAmmoView.setText(ammo);
									if(p1SniperAmmo == 0) p1SniperReload();
								}
								break;
							case PISTOL:
							default:
								if(p1ChamberCount >= PISTOL_DELAY && p1PistolAmmo > 0) {
									if(!muted) mPistolSound.play();
									pistolShot (tempx, tempy, tempv, 25, PISTOL_DEF, true);
									mBottomAim.setScale(aimMod * 1.05f);
									p1ChamberCount = 0;
									p1Fired = true;
									p1PistolAmmo--;
									String ammo = "" + p1PistolAmmo;
									p1PistolAmmoView.setText(ammo);
									if(p1PistolAmmo == 0) p1PistolReload();
								}
								break;
						}
	        		}
	        	
	        }
	    }));
		
		/* Button shades */
		mBottomShade = new Sprite(2 + buttonAdjustment, CAMERA_HEIGHT - mGunShade.getHeight() - buttonAdjustment, mGunShade, getVertexBufferObjectManager());
		// Shades and counters sit on their gun's button; the counter is inset 10 px right and 6 px
		// down and holds two characters, enough for the largest clip of 32.
		p1PistolShade = new Sprite(2 + buttonAdjustment, CAMERA_HEIGHT - mPistolButton.getHeight() - buttonAdjustment, mEmptyShade, getVertexBufferObjectManager());
		p1PistolAmmoView = new Text(10 + buttonAdjustment, CAMERA_HEIGHT - mPistolButton.getHeight() + 6 - buttonAdjustment, mFont3, "" + PISTOL_CLIP_SIZE, "XX".length(), getVertexBufferObjectManager());
		
		/* Create pistol bottom selector button */
		Sprite pistolBottom = new Sprite(2 + buttonAdjustment, CAMERA_HEIGHT - mPistolButton.getHeight() - buttonAdjustment, mPistolButton, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched (final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.PISTOL;
					break;
				}
				return true;
			}
		};
		
		/* Button shades */
		p1ShotgunShade = new Sprite(2 + buttonAdjustment, CAMERA_HEIGHT - (mPistolButton.getHeight() + mShotgunButton.getHeight()) - (3*buttonAdjustment), mEmptyShade, getVertexBufferObjectManager());
		p1ShotgunAmmoView = new Text(10 + buttonAdjustment, CAMERA_HEIGHT - (mPistolButton.getHeight() + mShotgunButton.getHeight()) + 6 - (3*buttonAdjustment), mFont3, "" + SHOTGUN_CLIP_SIZE, "XX".length(), getVertexBufferObjectManager());

		/* Create shotgun bottom selector button */
		Sprite shotgunBottom = new Sprite(2 + buttonAdjustment, CAMERA_HEIGHT - (mPistolButton.getHeight() + mShotgunButton.getHeight()) - (3*buttonAdjustment), mShotgunButton, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched (final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.SHOTGUN;
					break;
				}
				return true;
			}
		};
		
		/* Button shades */
		p1UziShade = new Sprite(CAMERA_WIDTH - (2 + mUziButton.getWidth()) - buttonAdjustment, CAMERA_HEIGHT - mUziButton.getHeight() - buttonAdjustment, mEmptyShade, getVertexBufferObjectManager());
		p1UziAmmoView = new Text(CAMERA_WIDTH - (2 + mUziButton.getWidth()) + 10 - buttonAdjustment, CAMERA_HEIGHT - mPistolButton.getHeight() + 6 - buttonAdjustment, mFont3, "" + UZI_CLIP_SIZE, "XX".length(), getVertexBufferObjectManager());

		/* Create uzi bottom selector button */
		Sprite uziBottom = new Sprite(CAMERA_WIDTH - (2 + mUziButton.getWidth()) - buttonAdjustment, CAMERA_HEIGHT - mUziButton.getHeight() - buttonAdjustment, mUziButton, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched (final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.UZI;
					break;
				}
				return true;
			}
		};
		
		/* Button shades */
		p1SniperShade = new Sprite(CAMERA_WIDTH - (2 + mSniperButton.getWidth()) - buttonAdjustment, CAMERA_HEIGHT - (mUziButton.getHeight() + mSniperButton.getHeight()) - (3*buttonAdjustment), mEmptyShade, getVertexBufferObjectManager());
		p1SniperAmmoView = new Text(CAMERA_WIDTH - (2 + mUziButton.getWidth()) + 10 - buttonAdjustment, CAMERA_HEIGHT - (mPistolButton.getHeight() + mShotgunButton.getHeight()) + 6 - (3*buttonAdjustment), mFont3, "" + SNIPER_CLIP_SIZE, "XX".length(), getVertexBufferObjectManager());
		
		/* Create sniper bottom selector button */
		Sprite sniperBottom = new Sprite(CAMERA_WIDTH - (2 + mSniperButton.getWidth()) - buttonAdjustment, CAMERA_HEIGHT - (mUziButton.getHeight() + mSniperButton.getHeight()) - (3*buttonAdjustment), mSniperButton, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched (final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mBottomShade.setPosition(this);
					p1FireMode = FireMode.SNIPER;
					break;
				}
				return true;
			}
		};
		
		// Counters get 1.5 times the button scale; the rest use buttonMod directly.
		mBottomShade.setScale(buttonMod);
		pistolBottom.setScale(buttonMod);
		p1PistolShade.setScale(buttonMod);
		p1PistolAmmoView.setScale(buttonMod*1.5f);
		shotgunBottom.setScale(buttonMod);
		p1ShotgunShade.setScale(buttonMod);
		p1ShotgunAmmoView.setScale(buttonMod*1.5f);
		uziBottom.setScale(buttonMod);
		p1UziShade.setScale(buttonMod);
		p1UziAmmoView.setScale(buttonMod*1.5f);
		sniperBottom.setScale(buttonMod);
		p1SniperShade.setScale(buttonMod);
		p1SniperAmmoView.setScale(buttonMod*1.5f);
		
		// Reload shades stay hidden until a clip empties.
		p1PistolShade.setVisible(false);
		p1ShotgunShade.setVisible(false);
		p1UziShade.setVisible(false);
		p1SniperShade.setVisible(false);
		
		mBottomAim.setScale(aimMod);
		mBottomAimEmpty.setScale(aimMod);
		
		/* Register Scene Touch area */
		mScene.registerTouchArea(mBottomAim);
		mScene.registerTouchArea(pistolBottom);
		mScene.registerTouchArea(shotgunBottom);
		mScene.registerTouchArea(uziBottom);
		mScene.registerTouchArea(sniperBottom);
		
		/* Put walls on field */
		mScene.getFirstChild().attachChild(left);
		mScene.getFirstChild().attachChild(right);
		mScene.getFirstChild().attachChild(top);

		/* Add scene elements for rendering */
		mScene.getLastChild().attachChild(mBottomAim);
		mScene.getLastChild().attachChild(mBottomAimEmpty);
		mScene.getLastChild().attachChild(pistolBottom);
		mScene.getLastChild().attachChild(shotgunBottom);
		mScene.getLastChild().attachChild(uziBottom);
		mScene.getLastChild().attachChild(sniperBottom);
		mScene.getLastChild().attachChild(p1PistolAmmoView);
		mScene.getLastChild().attachChild(p1ShotgunAmmoView);
		mScene.getLastChild().attachChild(p1UziAmmoView);
		mScene.getLastChild().attachChild(p1SniperAmmoView);
		mScene.getLastChild().attachChild(mBottomShade);
		mScene.getLastChild().attachChild(p1PistolShade);
		mScene.getLastChild().attachChild(p1UziShade);
		mScene.getLastChild().attachChild(p1ShotgunShade);
		mScene.getLastChild().attachChild(p1SniperShade);
		mScene.getLastChild().attachChild(puck);
		
		/* Add the physics */
		mScene.registerUpdateHandler(mPhysicsWorld);
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(puck, puckbody, true, true));
		
		/* Update handler to run game updates */
		mScene.registerUpdateHandler(new IUpdateHandler() {
			public void reset() {};
			public void onUpdate(float pSecondsElapsed) {
				/* Update the Score */
				String scoreText = "";
				long centis = (((System.currentTimeMillis() - mStartTime + mHoldoverTime) % 1000) / 10);
				long seconds = ((System.currentTimeMillis() - mStartTime + mHoldoverTime) / 1000);
				if (centis > 9)
					scoreText = "Elapsed Time: " + seconds + "." + centis + " seconds";
				else
					scoreText = "Elapsed Time: " + seconds + ".0" + centis + " seconds";
				p1ScoreView.setText(scoreText);
				
				/* Update the Aim Image */
				int currentAmmo = 0;
				switch (p1FireMode) {
					case SHOTGUN:
						currentAmmo = p1ShotgunAmmo;
						break;
					case UZI:
						currentAmmo = p1UziAmmo;
						break;
					case SNIPER:
						currentAmmo = p1SniperAmmo;
						break;
					case PISTOL:
					default:
						currentAmmo = p1PistolAmmo;
						break;
				}
				if(currentAmmo == 0) {
					mBottomAim.setVisible(false);
					mBottomAimEmpty.setVisible(true);
				}
				else {
					mBottomAim.setVisible(true);
					mBottomAimEmpty.setVisible(false);
				}
				
				/* Adjust the Score */
				if (puck != null) {
					// A sprite's y is its top edge, so this is the puck's centre; a miss is when
					// the centre passes below the screen.
					float puckYLoc = puck.getY() + (puck.getHeight() / 2f);
					if( puckYLoc > CAMERA_HEIGHT) {
						/* We have a miss! */
						removePuck(puck);
						puck = null;
						long elapsed = System.currentTimeMillis() - mStartTime + mHoldoverTime;
						// Strictly greater, so matching the best time does not rewrite the
						// preferences.
						if (elapsed > mBestTime) {
							mBestTime = System.currentTimeMillis() - mStartTime + mHoldoverTime;
							final SharedPreferences settings = getSharedPreferences("GunHockeyPrefs", Context.MODE_PRIVATE);
							final SharedPreferences.Editor editor = settings.edit();
							editor.putLong("bestTime", mBestTime);
							// commit writes synchronously, so the new best time is stored before
							// this handler continues.
							editor.commit();
						}
						mStartTime = System.currentTimeMillis();
						mHoldoverTime = 0;
						// newPuck also resets gravity to its starting value.
						newPuck();
						// Every clip refills and its shade hides at once, whatever reload was in
						// progress.
						p1PistolAmmo = PISTOL_CLIP_SIZE;
						p1PistolShade.setVisible(false);
						p1PistolShade.setScaleY(1f*buttonMod);
						p1PistolAmmoView.setText("" + PISTOL_CLIP_SIZE);
						p1ShotgunAmmo = SHOTGUN_CLIP_SIZE;
						p1ShotgunShade.setVisible(false);
						p1ShotgunShade.setScaleY(1f*buttonMod);
						p1ShotgunAmmoView.setText("" + SHOTGUN_CLIP_SIZE);
						p1SniperAmmo = SNIPER_CLIP_SIZE;
						p1SniperShade.setVisible(false);
						p1SniperShade.setScaleY(1f*buttonMod);
						p1SniperAmmoView.setText("" + SNIPER_CLIP_SIZE);
						p1UziAmmo = UZI_CLIP_SIZE;
						p1UziShade.setVisible(false);
						p1UziShade.setScaleY(1f*buttonMod);
						p1UziAmmoView.setText("" + UZI_CLIP_SIZE);
						String highscoreText = "";
						// Same two-decimal formatting as the best-time text built in
						// onCreateScene.
						centis = ((mBestTime % 1000) / 10);
						seconds = (mBestTime / 1000);
						if (centis > 9)
							highscoreText = "Best Time:    " + seconds + "." + centis + " seconds";
						else
							highscoreText = "Best Time:    " + seconds + ".0" + centis + " seconds";
						p1HighScore.setText(highscoreText);
					}
				}
			}
		});
		
		/* Update bullets for off screen removal */
		mScene.registerUpdateHandler(new TimerHandler(2, true, new ITimerCallback() {							
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// Whole seconds of the current puck; seconds / 20 is 0 only below 20 s, so gravity
				// rises by 0.1 about ten times, from 1.6 to about 2.6.
				int seconds = (int) (System.currentTimeMillis() - mStartTime + mHoldoverTime) / 1000;
				if(seconds/20 == 0) {
					vertGravity += 0.1f;
					mPhysicsWorld.setGravity(new Vector2(0, vertGravity)); 
				}
				// An iterator allows entries to be removed inside the loop.
				Iterator<Sprite> iter = mBulletList.iterator();
				while (iter.hasNext()) {
					Sprite bullet = iter.next();
					if (bullet.getY() > CAMERA_HEIGHT || bullet.getY() < 0)
					{
						// The connector is unregistered before the body is destroyed, so the world
						// stops syncing the sprite to a body that no longer exists.
						final PhysicsConnector bulletPhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(bullet);
						mPhysicsWorld.unregisterPhysicsConnector(bulletPhysicsConnector);
						mPhysicsWorld.destroyBody(bulletPhysicsConnector.getBody());
						bullet.detachSelf();
						// The pool is chosen by texture height, which relies on the pistol round
						// and shotgun pellet images having different heights.
						if(bullet.getTextureRegion().getHeight() == mPistolRoundBottom.getHeight())
							mBulletPool.recyclePoolItem(bullet);
						else
							mShotPool.recyclePoolItem(bullet);
						iter.remove();
					}
				}
			}
		}));
		
		// With binding on ACTION_DOWN, the area first pressed receives all later moves and the
		// lift, even outside its bounds; the reticle's move handler depends on this.
		mScene.setTouchAreaBindingOnActionDownEnabled(true);

		pOnCreateSceneCallback.onCreateSceneFinished(mScene);
	}

	/**
	 * Starts the pistol reload unless one is already running. The shade appears and a one-second
	 * timer counts 20 down, setting the shade's height to count / 20 of full, then refills the
	 * clip, removes itself and hides the shade. Example: after 5 ticks the count is 15 and the
	 * shade is 75% high.
	 */
	private void p1PistolReload() {
		if (p1PistolTimer == null) {
			p1PistolShade.setVisible(true);
			p1PistolTimer = new TimerHandler (1f, true, new ITimerCallback() {
				private int count = PISTOL_RELOAD;
		        @Override
		        public void onTimePassed(final TimerHandler pTimerHandler) {
		        	// The refill happens on the tick after the count reaches zero, so a reload
		        	// takes one tick longer than PISTOL_RELOAD.
		        	if(count == 0) {
		        		p1PistolAmmo = PISTOL_CLIP_SIZE;
		        		mEngine.getScene().unregisterUpdateHandler(p1PistolTimer);
		        		// Clearing the field lets a later empty clip start a new reload.
		        		p1PistolTimer = null;
		        		p1PistolShade.setVisible(false);
		        		p1PistolShade.setScaleY(1f*buttonMod);
		        		p1PistolAmmoView.setText("" + PISTOL_CLIP_SIZE);
		        	}
		        	else {
		        		count--;
		        		p1PistolShade.setScaleY((float) count / PISTOL_RELOAD * buttonMod);
		        	}
		        }
			});
			mEngine.getScene().registerUpdateHandler(p1PistolTimer);
		}
	}
	/**
	 * Same countdown as p1PistolReload, with the shotgun's 30 ticks and clip of 6.
	 */
	private void p1ShotgunReload() {
		if (p1ShotgunTimer == null) {
			p1ShotgunShade.setVisible(true);
			p1ShotgunTimer = new TimerHandler (1f, true, new ITimerCallback() {
				private int count = SHOTGUN_RELOAD;
		        @Override
		        public void onTimePassed(final TimerHandler pTimerHandler) {
		        	if(count == 0) {
		        		p1ShotgunAmmo = SHOTGUN_CLIP_SIZE;
		        		mEngine.getScene().unregisterUpdateHandler(p1ShotgunTimer);
		        		p1ShotgunTimer = null;
		        		p1ShotgunShade.setVisible(false);
		        		p1ShotgunShade.setScaleY(1f*buttonMod);
		        		p1ShotgunAmmoView.setText("" + SHOTGUN_CLIP_SIZE);
		        	}
		        	else {
		        		count--;
		        		// Example: 10 ticks in, the count is 20 and the shade is two thirds high.
		        		p1ShotgunShade.setScaleY((float) count / SHOTGUN_RELOAD * buttonMod);
		        	}
		        }
			});
			mEngine.getScene().registerUpdateHandler(p1ShotgunTimer);
		}
	}
	/**
	 * Same countdown with the sniper's 25 ticks and clip of 3.
	 */
	private void p1SniperReload() {
		if (p1SniperTimer == null) {
			p1SniperShade.setVisible(true);
			p1SniperTimer = new TimerHandler (1f, true, new ITimerCallback() {
				private int count = SNIPER_RELOAD;
		        @Override
		        public void onTimePassed(final TimerHandler pTimerHandler) {
		        	if(count == 0) {
		        		p1SniperAmmo = SNIPER_CLIP_SIZE;
		        		mEngine.getScene().unregisterUpdateHandler(p1SniperTimer);
		        		p1SniperTimer = null;
		        		p1SniperShade.setVisible(false);
		        		p1SniperShade.setScaleY(1f*buttonMod);
		        		p1SniperAmmoView.setText("" + SNIPER_CLIP_SIZE);
		        	}
		        	else {
		        		count--;
		        		// Example: after 5 ticks, 20 / 25 leaves the shade 80% high.
		        		p1SniperShade.setScaleY((float) count / SNIPER_RELOAD * buttonMod);
		        	}
		        }
			});
			mEngine.getScene().registerUpdateHandler(p1SniperTimer);
		}
	}
	/**
	 * Same countdown with the uzi's 20 ticks and clip of 32.
	 */
	private void p1UziReload() {
		if (p1UziTimer == null) {
			p1UziShade.setVisible(true);
			p1UziTimer = new TimerHandler (1f, true, new ITimerCallback() {
				private int count = UZI_RELOAD;
		        @Override
		        public void onTimePassed(final TimerHandler pTimerHandler) {
		        	if(count == 0) {
		        		p1UziAmmo = UZI_CLIP_SIZE;
		        		mEngine.getScene().unregisterUpdateHandler(p1UziTimer);
		        		p1UziTimer = null;
		        		p1UziShade.setVisible(false);
		        		p1UziShade.setScaleY(1f*buttonMod);
		        		p1UziAmmoView.setText("" + UZI_CLIP_SIZE);
		        	}
		        	else {
		        		count--;
		        		// Scaled by buttonMod so a full-height shade matches a scaled button.
		        		p1UziShade.setScaleY((float) count / UZI_RELOAD * buttonMod);
		        	}
		        }
			});
			mEngine.getScene().registerUpdateHandler(p1UziTimer);
		}
	}

	/**
	 * Fires one round from mBulletPool: places it at the muzzle, turns it to face the shot, gives
	 * it a box body from the given fixture and sets its velocity to speed along (rX, rY), whose
	 * length rV the caller supplies. Example: rX 100, rY -100, rV 141.4 and speed 25 give a
	 * velocity of about (17.7, -17.7) and a rotation of 45 degrees.
	 */
	private void pistolShot (float rX, float rY, float rV, float speed, FixtureDef fixture, boolean p1) {
		Sprite round;
		/* Let's put our bullet on the screen */
		if(p1) {
			// With p1 true the round starts at the bottom muzzle; with p1 false it starts at the
			// top edge, with the angle mirrored and turned 180 degrees.
			round = mBulletPool.obtainPoolItem((CAMERA_WIDTH - this.mPistolRoundBottom.getWidth()/2f) / 2f, CAMERA_HEIGHT - (2 + (this.mPistolRoundBottom.getHeight() / 2f)));
			// asin of rX / rV is the angle from straight up, positive to the right.
			round.setRotation(MathUtils.radToDeg((float) Math.asin(rX / rV)));
		}
		else {
			round = mBulletPool.obtainPoolItem((CAMERA_WIDTH - this.mPistolRoundBottom.getWidth()/2f) / 2f, 0);
			round.setRotation(MathUtils.radToDeg((float) -Math.asin(rX / rV)) + 180f);
		}
		round.setScale(aimMod);
		/* Set the physics properties of the round */
		Body body = PhysicsFactory.createBoxBody(mPhysicsWorld, round, BodyType.DynamicBody, fixture);
		// Angular damping slows the spin that collisions give the round.
		body.setAngularDamping(0.5f);
		/* Let's put our bullet flying */
		Vector2 velocity = Vector2Pool.obtain(speed * rX / rV, speed * rY / rV);
		// setLinearVelocity takes only the vector's components, so the vector can go back to the
		// pool right after.
		body.setLinearVelocity(velocity);
		Vector2Pool.recycle(velocity);
		/* Let's put our bullet on the screen */
		mEngine.getScene().getLastChild().attachChild(round);
		/* Let's put physics in motion */
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round, body, true, true));
		// Listing the round lets the cleanup timer free it once it leaves the screen.
		mBulletList.add(round);
	}
	
	/**
	 * Fires six pellets from mShotPool in a small cluster around the muzzle, each with a circle
	 * body. Each pellet adds one Gaussian draw to a running speed, so the pellets vary in speed,
	 * and pellets 2 to 6 also get a random sideways push.
	 */
	private void shotgunShot (float rX, float rY, float rV, float basespeed, boolean p1) {
		float speed = basespeed;
		Sprite round1, round2, round3, round4, round5, round6;
		
		if(p1) {
			// Offsets place pellets up to 14 px either side of and up to 20 px above the first;
			// the left ones (-7, -14) get the leftward pushes below and the right ones (+7, +14)
			// the rightward ones.
			round1 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f, CAMERA_HEIGHT - (2 + (this.mShotgunRound.getHeight() / 2f)));
			round2 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f - 7, CAMERA_HEIGHT - (2 + (this.mShotgunRound.getHeight() / 2f)) - 10);
			round3 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f + 7, CAMERA_HEIGHT - (2 + (this.mShotgunRound.getHeight() / 2f)) - 11);
			round4 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f - 14, CAMERA_HEIGHT - (2 + (this.mShotgunRound.getHeight() / 2f)) - 6);
			round5 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f + 14, CAMERA_HEIGHT - (2 + (this.mShotgunRound.getHeight() / 2f)) - 4);
			round6 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f, CAMERA_HEIGHT - (2 + (this.mShotgunRound.getHeight() / 2f)) - 20);
		}
		else {
			round1 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f, 0);
			round2 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f - 7, 10);
			round3 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f + 7, 11);
			round4 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f - 14, 6);
			round5 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f + 14, 4);
			round6 = mShotPool.obtainPoolItem((CAMERA_WIDTH - this.mShotgunRound.getWidth()/2f) / 2f, 20);
		}
		round1.setScale(aimMod);
		round2.setScale(aimMod);
		round3.setScale(aimMod);
		round4.setScale(aimMod);
		round5.setScale(aimMod);
		round6.setScale(aimMod);
		
		/* Calculate physics paramenters */
		speed += rand.nextGaussian();
		Body body1 = PhysicsFactory.createCircleBody(mPhysicsWorld, round1, BodyType.DynamicBody, SHOTGUN_DEF);
		Vector2 velocity1 = Vector2Pool.obtain(speed * rX / rV, speed * rY / rV);
		body1.setLinearVelocity(velocity1);
		
		speed += rand.nextGaussian();
		Body body2 = PhysicsFactory.createCircleBody(mPhysicsWorld, round2, BodyType.DynamicBody, SHOTGUN_DEF);
		// 2 * (g - 1) averages -2, pushing this pellet left; pellets 3 and 5 use g + 1 and average
		// +2 to the right, and pellet 6 averages 0.
		Vector2 velocity2 = Vector2Pool.obtain((speed * rX / rV) + (2f * ((float) rand.nextGaussian() - 1f)), speed * rY / rV);
		body2.setLinearVelocity(velocity2);
		
		speed += rand.nextGaussian();
		Body body3 = PhysicsFactory.createCircleBody(mPhysicsWorld, round3, BodyType.DynamicBody, SHOTGUN_DEF);
		Vector2 velocity3 = Vector2Pool.obtain((speed * rX / rV) + (2f * ((float) rand.nextGaussian() + 1f)), speed * rY / rV);
		body3.setLinearVelocity(velocity3);
		
		speed += rand.nextGaussian();
		Body body4 = PhysicsFactory.createCircleBody(mPhysicsWorld, round4, BodyType.DynamicBody, SHOTGUN_DEF);
		Vector2 velocity4 = Vector2Pool.obtain((speed * rX / rV) + (2f * ((float) rand.nextGaussian() - 1f)), speed * rY / rV);
		body4.setLinearVelocity(velocity4);
		
		speed += rand.nextGaussian();
		Body body5 = PhysicsFactory.createCircleBody(mPhysicsWorld, round5, BodyType.DynamicBody, SHOTGUN_DEF);
		Vector2 velocity5 = Vector2Pool.obtain((speed * rX / rV) + (2f * ((float) rand.nextGaussian() + 1f)), speed * rY / rV);
		body5.setLinearVelocity(velocity5);
		
		speed += rand.nextGaussian();
		Body body6 = PhysicsFactory.createCircleBody(mPhysicsWorld, round6, BodyType.DynamicBody, SHOTGUN_DEF);
		Vector2 velocity6 = Vector2Pool.obtain((speed * rX / rV) + (2f * (float) rand.nextGaussian()), speed * rY / rV);
		body6.setLinearVelocity(velocity6);
		
		Scene mScene = mEngine.getScene();
		Vector2Pool.recycle(velocity1);
		Vector2Pool.recycle(velocity2);
		Vector2Pool.recycle(velocity3);
		Vector2Pool.recycle(velocity4);
		Vector2Pool.recycle(velocity5);
		Vector2Pool.recycle(velocity6);
		// Pellets join the top layer, then get their connectors and list entries, as in
		// pistolShot.
		mScene.getLastChild().attachChild(round1);
		mScene.getLastChild().attachChild(round2);
		mScene.getLastChild().attachChild(round3);
		mScene.getLastChild().attachChild(round4);
		mScene.getLastChild().attachChild(round5);
		mScene.getLastChild().attachChild(round6);
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round1, body1, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round2, body2, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round3, body3, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round4, body4, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round5, body5, true, true));
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round6, body6, true, true));
		mBulletList.add(round1);
		mBulletList.add(round2);
		mBulletList.add(round3);
		mBulletList.add(round4);
		mBulletList.add(round5);
		mBulletList.add(round6);	
	}
	
	/**
	 * Takes a puck out of the world: unregisters its connector, destroys its body, drops it from
	 * the touch areas and detaches the sprite.
	 */
	private void removePuck(Sprite puck) {
		Scene mScene = mEngine.getScene();
		final PhysicsConnector puckPhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(puck);
		mPhysicsWorld.unregisterPhysicsConnector(puckPhysicsConnector);
		mPhysicsWorld.destroyBody(puckPhysicsConnector.getBody());
		mScene.unregisterTouchArea(puck);
		puck.detachSelf();
	}
	
	/**
	 * Adds a new puck after a miss, entering at half height from a side edge with a horizontal
	 * speed of 2 toward the middle, and resets gravity.
	 */
	private void newPuck() {
		vertGravity = 1.6f;
		mPhysicsWorld.setGravity(new Vector2(0, vertGravity));
		// The side depends on whether the number of listed rounds is even (left) or odd (right).
		// Example: 4 listed rounds start the puck at the left edge moving right.
		if(mBulletList.size() % 2 == 0) {
			puck = new Sprite(0, (CAMERA_HEIGHT-this.mCirclePuck.getHeight())/2, this.mCirclePuck, getVertexBufferObjectManager());
			puck.setScale(aimMod);
			puckbody = PhysicsFactory.createCircleBody(mPhysicsWorld, puck, BodyType.DynamicBody, FIXTURE_PUCK_DEF);
			puckbody.setLinearVelocity(new Vector2(2f, 0));
		}
		else {
			// Placed 2 px in from the right edge so the puck starts against the right wall rather
			// than inside it.
			puck = new Sprite(CAMERA_WIDTH - (this.mCirclePuck.getWidth() + 2), (CAMERA_HEIGHT-this.mCirclePuck.getHeight())/2, this.mCirclePuck, getVertexBufferObjectManager());
			puck.setScale(aimMod);
			puckbody = PhysicsFactory.createCircleBody(mPhysicsWorld, puck, BodyType.DynamicBody, FIXTURE_PUCK_DEF);
			puckbody.setLinearVelocity(new Vector2(-2f, 0));
		}
		Scene mScene = mEngine.getScene();
		mScene.getLastChild().attachChild(puck);
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(puck, puckbody, true, true));
	}
	
	/**
	 * Selected gun; each switch on it treats PISTOL as the default.
	 */
	private enum FireMode {
		PISTOL, SHOTGUN, UZI, SNIPER
	}
	
	/**
	 * Item 0 mutes and item 1 unmutes, each closing and resetting the menu. The mute flag is saved
	 * for any item, and the clock restarts because opening the menu stopped it.
	 */
	@Override
	public boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY) {
		// True only for one of the two known items.
		boolean retval = false;
		switch(pMenuItem.getID()) {
			case 0:
				muted = true;
				getEngine().getScene().clearChildScene();
				this.mMenuScene.reset();
				retval = true;
				break;
			case 1:
				muted = false;
				getEngine().getScene().clearChildScene();
				this.mMenuScene.reset();
				retval = true;
				break;
			default: break;
		}
		final SharedPreferences settings = getSharedPreferences("GunHockeyPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("muted", muted);
		editor.commit();
		// The time before the menu opened is already in mHoldoverTime, so restarting here resumes
		// counting.
		mStartTime = System.currentTimeMillis();
		return retval;
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// Only the menu key is handled here; other keys go to the default handling.
		if (pKeyCode == KeyEvent.KEYCODE_MENU && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// An attached child scene means the menu is open. When opening, the setChildScene
			// flags keep the game drawn under the menu while the menu takes updates and touches,
			// so the physics and the game's handlers stop while it is open.
			if (this.getEngine().getScene().hasChildScene()) {
				/* Remove the menu and reset it. */
				this.mMenuScene.back();
				// Closing the menu restarts the current stretch, as a menu choice does.
				mStartTime = System.currentTimeMillis();
			} else {
				/* Attach the menu. */
				this.getEngine().getScene().setChildScene(this.mMenuScene, false, true, true);
				// Opening the menu folds the running time into the holdover the same way a pause
				// does.
				mHoldoverTime = (System.currentTimeMillis() - mStartTime) + mHoldoverTime;
				// A zero start marks the clock as stopped; onPause then skips folding, so the same
				// time is not counted twice.
				mStartTime = 0;
			}
			return true;
		} else {
			return super.onKeyDown(pKeyCode, pEvent);
		}
	}
	
	/**
	 * Analytics sessions start only when GunHockeyMenu.isRelease() returns true; onStop ends them
	 * under the same check.
	 */
	@Override protected void onStart() {
		super.onStart();
		if (GunHockeyMenu.isRelease()) {
			FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
			FlurryAgent.onEvent("Hackey Sack Mode");
			EasyTracker.getInstance().activityStart(this);
		}
	}

	/**
	 * Mirrors onStart, so each session started there is ended here.
	 */
	@Override protected void onStop() {
		super.onStop();
		if (GunHockeyMenu.isRelease()) {
			FlurryAgent.onEndSession(this);
			EasyTracker.getInstance().activityStop(this);
		}
	}
}
