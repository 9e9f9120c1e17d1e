/*
 * Runs a two-player, single-screen shooting game in portrait mode. Each player fires rounds from
 * their own end of the screen at a Box2D puck, and scores when the puck's center crosses the
 * opposite edge. AndEngine calls onCreateEngineOptions, onCreateResources and onCreateScene in
 * that order. The scene builds two tap-and-hold aiming reticles, four gun buttons per side, side
 * walls and the puck, all in one physics world. Touch handlers and per-player 0.02-second timers
 * share the chamber counters, fired flags and per-weapon ammo fields, and emptying a clip starts a
 * reload timer for that weapon. A per-frame handler swaps reticles, applies goal-side gravity and,
 * after a point, runs a countdown before newPuck, which finishes the activity once a score reaches
 * the intent's game count.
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
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;
import org.andengine.util.math.MathUtils;

/**
 * Player 1 (fields prefixed p1) plays from the bottom edge and player 2 (p2) from the top. The p2
 * buttons, ammo counts and score text are rotated 180 degrees so they read the right way up from
 * the far side of the device. The class also serves as the click listener for the mute/unmute menu
 * scene that onKeyDown opens with the menu key.
 */
public class Cannonade extends BaseGameActivity implements MenuScene.IOnMenuItemClickListener
{
    /**
     * Width is fixed at 600 world units; height is replaced in onCreateEngineOptions from the
     * display's aspect ratio. Both are static, so the last computed height is shared by everything
     * that reads it.
     */
    private static int CAMERA_WIDTH = 600;
    private static int CAMERA_HEIGHT = 1024;
    /**
     * Peak strength of the goal-side gravity that onUpdate applies. It is reached when the puck's
     * center sits on a goal line and falls linearly to zero 160 units in from that edge.
     */
    private static final float SAVE_GRAVITY = 1.5F;

    /**
     * createFixtureDef takes density, elasticity and friction in that order. The puck definition
     * is rebuilt in onCreate with a speedMod-scaled density. Sniper rounds are six times as dense
     * as uzi rounds, so at a similar speed they carry more momentum into the puck.
     */
    private static FixtureDef FIXTURE_PUCK_DEF = PhysicsFactory.createFixtureDef(0.5f, 0.5f, 1f);
    private static FixtureDef PISTOL_DEF = PhysicsFactory.createFixtureDef(1.2f, 0.1f, 0.05f);
    private static FixtureDef UZI_DEF = PhysicsFactory.createFixtureDef(0.5f, 0.1f, 0.05f);
    private static FixtureDef SHOTGUN_DEF = PhysicsFactory.createFixtureDef(1.2f, 0.1f, 0.05f);
    private static FixtureDef SNIPER_DEF = PhysicsFactory.createFixtureDef(3.0f, 0.1f, 0.05f);
    /**
     * Delays are counted in ticks of the 0.02-second auto-fire timers. 10 ticks is 0.2 s for the
     * uzi, 30 is 0.6 s for the pistol, 75 is 1.5 s for the shotgun and 100 is 2 s for the sniper.
     * onCreate recomputes them from speedMod.
     */
    private static int UZI_DELAY = 10;
    private static int PISTOL_DELAY = 30;
    private static int SHOTGUN_DELAY = 75;
    private static int SNIPER_DELAY = 100;
    /**
     * Rounds per clip. The per-player ammo fields start from these values, and every reload
     * refills to them.
     */
    private static int PISTOL_CLIP_SIZE = 15;
    private static int UZI_CLIP_SIZE = 32;
    private static int SHOTGUN_CLIP_SIZE = 6;
    private static int SNIPER_CLIP_SIZE = 3;
    /**
     * Reload lengths count 1-second ticks. A reload refills one tick after its counter reaches
     * zero, so the pistol's 5 refills on the sixth tick, about 6 seconds after the clip empties.
     */
    private static int PISTOL_RELOAD = 5;
    private static int UZI_RELOAD = 20;
    private static int SHOTGUN_RELOAD = 20;
    private static int SNIPER_RELOAD = 25;

    /**
     * scorep1 rises when the puck leaves through the top edge and scorep2 when it leaves through
     * the bottom. Each point adds exactly one, which newPuck relies on when it compares a score
     * with mGameLimit using ==.
     */
    private int scorep1 = 0;
    private int scorep2 = 0;
    /**
     * Each score view shows its own player's score first; p2ScoreView is rotated to face the top
     * player.
     */
    private Text p1ScoreView;
    private Text p2ScoreView;
    private Text countDown;
    /**
     * Set when a player fires. The auto-fire timer clears it only after the chamber limit passes
     * with the finger up. While it is set, a new ACTION_DOWN does not shoot at once; the
     * held-finger timer path has to wait for the delay instead.
     */
    private boolean p1Fired = false;
    private boolean p2Fired = false;
    private Camera mCamera;
    private BitmapTextureAtlas mFontTexture;
    private BitmapTextureAtlas mFontTexture2;
    private BitmapTextureAtlas mFontTexture3;
    private Font mFont;
    private Font mFont2;
    private Font mFont3;
    private BitmapTextureAtlas mTexture;
    private PhysicsWorld mPhysicsWorld;
    private TextureRegion mCirclePuck;
    private TextureRegion mPistolRoundBottom;
    private TextureRegion mShotgunRound;
    /**
     * Pistol, uzi and sniper rounds all come from mBulletPool with the pistol round texture;
     * shotgun pellets come from mShotPool.
     */
    private BulletPool mBulletPool;
    private BulletPool mShotPool;
    /**
     * Holds every live round from both pools. The 2-second sweep in onCreateScene walks it to
     * remove rounds that have left the screen, and newPuck uses its size parity to pick the side
     * the next puck starts from.
     */
    private LinkedList<Sprite> mBulletList;
    /**
     * Created and attached only when laserSights is true; every other use is also guarded by
     * laserSights.
     */
    Line p1Laser;
    Line p2Laser;
    /**
     * puck is null from the frame a point is scored until newPuck creates a replacement. onUpdate
     * treats null as the between-points state.
     */
    Sprite puck;
    Body puckbody;
    /**
     * Each "Empty" reticle sits at the same spot as its normal one, and onUpdate shows exactly one
     * of the pair per player depending on the ammo of the selected gun. Only the normal reticles
     * are touch areas.
     */
    private Sprite mTopAim;
    private Sprite mBottomAim;
    private Sprite mTopAimEmpty;
    private Sprite mBottomAimEmpty;
    private TextureRegion mTopAimingReticle;
    private TextureRegion mBottomAimingReticle;
    private TextureRegion mGunShade;
    private TextureRegion mTopAimingReticleEmpty;
    private TextureRegion mBottomAimingReticleEmpty;
    /**
     * Selection highlights. A button's ACTION_DOWN handler moves the highlight onto that button to
     * mark the chosen gun.
     */
    private Sprite mTopShade;
    private Sprite mBottomShade;
    /**
     * Reload indicators, one per gun per player, placed over their buttons. They are hidden until
     * a reload starts, then shrink vertically as the reload counter runs down.
     */
    private Sprite p2PistolShade;
    private Sprite p1PistolShade;
    private Sprite p2UziShade;
    private Sprite p1UziShade;
    private Sprite p2ShotgunShade;
    private Sprite p1ShotgunShade;
    private Sprite p2SniperShade;
    private Sprite p1SniperShade;
    private Text p2PistolAmmoView;
    private Text p1PistolAmmoView;
    private Text p2UziAmmoView;
    private Text p1UziAmmoView;
    private Text p2ShotgunAmmoView;
    private Text p1ShotgunAmmoView;
    private Text p2SniperAmmoView;
    private Text p1SniperAmmoView;
    private TextureRegion mTopLeftCorner;
    private TextureRegion mTopRightCorner;
    private TextureRegion mBottomLeftCorner;
    private TextureRegion mBottomRightCorner;
    /**
     * Timer ticks since the player's last shot, or since the last cooldown reset. The auto-fire
     * timers compare it with the selected gun's delay.
     */
    private int p1ChamberCount = 0;
    private int p2ChamberCount = 0;
    private TextureRegion mPistolButton;
    private TextureRegion mShotgunButton;
    private TextureRegion mUziButton;
    private TextureRegion mSniperButton;
    private TextureRegion mEmptyShade;
    /**
     * The selected gun per player. Changing it does not reset the chamber count, so the new gun's
     * delay applies from the next timer tick.
     */
    private FireMode p1FireMode = FireMode.PISTOL;
    private FireMode p2FireMode = FireMode.PISTOL;
    /**
     * True from an ACTION_DOWN on the player's reticle until ACTION_UP or a move out of the
     * reticle's band. While true, the auto-fire timer keeps shooting.
     */
    private boolean p1FingerDown = false;
    private boolean p2FingerDown = false;
    /**
     * Last touch position on each reticle in scene coordinates. The auto-fire timer aims its shots
     * from these values.
     */
    private float p1X = 0, p1Y = 0, p2X = 0, p2Y = 0;
    /**
     * Field initializers run when the instance is built, before onCreate reassigns the static clip
     * sizes. The initial ammo therefore comes from whatever the statics held at that moment.
     */
    private int p1PistolAmmo = PISTOL_CLIP_SIZE;
    private int p2PistolAmmo = PISTOL_CLIP_SIZE;
    private int p1UziAmmo = UZI_CLIP_SIZE;
    private int p2UziAmmo = UZI_CLIP_SIZE;
    private int p1ShotgunAmmo = SHOTGUN_CLIP_SIZE;
    private int p2ShotgunAmmo = SHOTGUN_CLIP_SIZE;
    private int p1SniperAmmo = SNIPER_CLIP_SIZE;
    private int p2SniperAmmo = SNIPER_CLIP_SIZE;
    /**
     * Replaced in onCreate by the intent's GAME_COUNT extra.
     */
    private int mGameLimit = 10;
    /**
     * Fixed seed, so each activity instance draws the same sequence of shotgun spread values.
     */
    Random rand = new Random(10);
    /**
     * Non-null while the post-point countdown is registered. onUpdate checks it so that only one
     * countdown runs per point.
     */
    TimerHandler mPointTimer;
    /**
     * Each reload timer is non-null only while that gun's reload runs. The reload methods use the
     * null check to ignore a second request.
     */
    TimerHandler p1UziTimer;
    TimerHandler p2UziTimer;
    TimerHandler p1PistolTimer;
    TimerHandler p2PistolTimer;
    TimerHandler p1ShotgunTimer;
    TimerHandler p2ShotgunTimer;
    TimerHandler p1SniperTimer;
    TimerHandler p2SniperTimer;
    protected TextureRegion mMenuMuteTextureRegion;
    protected TextureRegion mMenuUnmuteTextureRegion;
    private BitmapTextureAtlas mMenuTexture;
    MenuScene mMenuScene;
    Sound mPistolSound;
    Sound mSniperSound;
    Sound mUziSound;
    Sound mShotgunSound;
    /**
     * Loaded from preferences in onCreateScene and written in onMenuItemClicked. Every shot checks
     * it before playing its sound.
     */
    boolean muted = false;
    /**
     * aimMod scales the reticles, puck and rounds, and the reticle touch bands use it too.
     * buttonMod scales buttons and shades, with 1.5 times that for the ammo text. buttonAdjustment
     * insets the buttons from the screen edges.
     */
    float aimMod = 1f;
    float buttonMod = 1f;
    float buttonAdjustment = 0f;
    /**
     * Optional features read while the scene is built. extraWallDim is the fraction of width and
     * height cut off by each corner wall, and speedMod multiplies round speeds and puck density
     * while dividing the delays.
     */
    boolean laserSights = false;
    boolean extraWalls = false;
    float extraWallDim = .2f;
    float speedMod = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null. Bundle.getInt returns 0 when GAME_COUNT is absent.
        mGameLimit = this.getIntent().getExtras().getInt("GAME_COUNT");
        // Puck density scales with speedMod; with speedMod 2 it becomes 1.0.
        FIXTURE_PUCK_DEF = PhysicsFactory.createFixtureDef(speedMod*0.5f, 0.5f, 1f);
        // The casts truncate. With speedMod 2, SHOTGUN_DELAY becomes 37 rather than 37.5. These
        // are statics, so assigning them here also resets values left by an earlier instance,
        // including the clip sizes below.
        UZI_DELAY = (int)(10/speedMod);
        PISTOL_DELAY = (int)(30/speedMod);
        SHOTGUN_DELAY =(int)(75/speedMod);
        SNIPER_DELAY =(int)(100/speedMod);
        PISTOL_RELOAD = (int)(5/speedMod);
        UZI_RELOAD =(int)(20/speedMod);
        SHOTGUN_RELOAD = (int)(20/speedMod);
        SNIPER_RELOAD =(int)(25/speedMod);
        PISTOL_CLIP_SIZE = 15;
        UZI_CLIP_SIZE = 32;
        SHOTGUN_CLIP_SIZE = 6;
        SNIPER_CLIP_SIZE = 3;
    }
    @Override
    public EngineOptions onCreateEngineOptions()
    {
        // Width over height in pixels. A 480x800 portrait display gives 0.6, so CAMERA_HEIGHT
        // becomes 600/0.6 = 1000 and the world keeps the screen's shape.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float ratio = (float)dm.widthPixels/dm.heightPixels;
        CAMERA_HEIGHT = (int)(CAMERA_WIDTH/ratio);
        mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        // The resolution policy keeps the 600:height ratio, and the orientation is locked to
        // portrait because every layout below assumes one player at the top and one at the bottom.
        EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
        engineOptions.getAudioOptions().setNeedsSound(true);
        return engineOptions;
    }

    @Override
    public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback)
    {
        // One atlas per font, sized for its glyphs. mFont (64) draws the scores, mFont2 (128) the
        // countdown and mFont3 (16, black) the ammo counts.
        this.mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
        this.mFontTexture2 = new BitmapTextureAtlas(this.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        this.mFontTexture3 = new BitmapTextureAtlas(this.getTextureManager(), 128, 128, TextureOptions.BILINEAR);

        this.mFont = new Font(this.getFontManager(), this.mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 64, true, Color.WHITE);
        this.mFont2 = new Font(this.getFontManager(), this.mFontTexture2, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 128, true, Color.WHITE);
        this.mFont3 = new Font(this.getFontManager(), this.mFontTexture3, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16, true, Color.BLACK);

        // All game images share this 1024x1024 atlas at fixed pixel offsets. A new or resized
        // asset needs a free, non-overlapping rectangle inside it.
        this.mTexture = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        this.mCirclePuck = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "circle_puck.png", 0, 0);
        this.mPistolRoundBottom = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "pistol_round_bottom.png", 450, 0);
        this.mShotgunRound = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "shotgun_round.png", 461, 0);
        this.mEmptyShade = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "empty_gun_shade.png", 0, 120);
        this.mTopAimingReticle = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "aiming_reticle_top.png", 0, 248);
        this.mBottomAimingReticle = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "aiming_reticle_bottom.png", 128, 0);
        this.mPistolButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "pistol_button.png", 0, 408);
        this.mShotgunButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "shotgun_button.png", 100, 408);
        this.mUziButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "uzi_button.png", 200, 408);
        this.mSniperButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "sniper_button.png", 300, 408);
        this.mGunShade = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "selected_gun_shade.png", 400, 408);
        this.mTopAimingReticleEmpty = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "aiming_reticle_top_empty.png", 0, 512);
        this.mBottomAimingReticleEmpty = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "aiming_reticle_bottom_empty.png", 0, 680);
        this.mTopLeftCorner = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "topleft_corner.png", 512, 0);
        this.mTopRightCorner = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "topright_corner.png", 512, 216);
        this.mBottomLeftCorner = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "bottomleft_corner.png", 512, 432);
        this.mBottomRightCorner = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "bottomright_corner.png", 512, 648);

        // Textures and fonts must be loaded before any sprite or text that uses them is drawn.
        mEngine.getTextureManager().loadTexture(this.mTexture);
        mEngine.getTextureManager().loadTexture(this.mFontTexture);
        mEngine.getTextureManager().loadTexture(this.mFontTexture2);
        mEngine.getTextureManager().loadTexture(this.mFontTexture3);

        mEngine.getFontManager().loadFont(this.mFont);
        mEngine.getFontManager().loadFont(this.mFont2);
        mEngine.getFontManager().loadFont(this.mFont3);

        // The mute and unmute images for the menu scene come from their own atlas.
        mMenuTexture = new BitmapTextureAtlas(this.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
        this.mMenuMuteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuTexture, this, "mute_button.png", 0, 0);
        this.mMenuUnmuteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMenuTexture, this, "unmute_button.png", 0, 101);
        mEngine.getTextureManager().loadTexture(this.mMenuTexture);

        SoundFactory.setAssetBasePath("sfx/");
        // If any sound fails to load, the failure is only logged and the sounds after it in this
        // block are not created.
        try
        {
            this.mPistolSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "pistol.ogg");
            this.mUziSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "uzi.ogg");
            this.mShotgunSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "shotgun.ogg");
            this.mSniperSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "sniper.ogg");
        }
        catch (final IOException e)
        {
            Debug.e(e);
        }

        // Two pools so each round type is re-obtained with its own texture region.
        this.mBulletPool = new BulletPool(this.mPistolRoundBottom, this.getVertexBufferObjectManager());
        this.mShotPool = new BulletPool(this.mShotgunRound, this.getVertexBufferObjectManager());

        this.mBulletList = new LinkedList<Sprite>();

        // Signals the engine that resources are ready, so it moves on to onCreateScene. It must
        // come after all loading.
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    /**
     * The scene is fully built in onCreateScene, so population only reports completion.
     */
    @Override
    public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception
    {
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }

    @Override
    public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
    {
        // This is the same preferences file and "muted" key that onMenuItemClicked writes.
        final SharedPreferences settings = getSharedPreferences("GunHockeyPrefs", Context.MODE_PRIVATE);
        // The same muted flag that each shot checks before playing a sound.
        muted = settings.getBoolean("muted", false);

        // Item IDs 0 and 1 are the values onMenuItemClicked switches on: 0 mutes and 1 unmutes.
        mMenuScene = new MenuScene(this.mCamera);
        final SpriteMenuItem muteMenuItem = new SpriteMenuItem(0, this.mMenuMuteTextureRegion, this.getVertexBufferObjectManager());
        mMenuScene.addMenuItem(muteMenuItem);
        final SpriteMenuItem unmuteMenuItem = new SpriteMenuItem(1, this.mMenuUnmuteTextureRegion, this.getVertexBufferObjectManager());
        mMenuScene.addMenuItem(unmuteMenuItem);

        mMenuScene.buildAnimations();
        // With the background disabled, the game scene stays visible behind the menu.
        mMenuScene.setBackgroundEnabled(false);

        mMenuScene.setOnMenuItemClickListener(this);

        // The scene has two child layers. The first holds the walls and the last holds everything
        // else, including rounds attached later, so layer order decides what draws on top.
        final Scene mScene = new Scene(2);
        mScene.setBackground(new Background(0.0f, 0.0f, 0.0f));

        // Capacity is six characters, room for "Win", "Loss" or a score such as "10-9". Text is
        // centered at three quarters of the height for player 1 and one quarter for player 2; the
        // layout is redone in onUpdate whenever the text changes width.
        p1ScoreView = new Text(CAMERA_WIDTH/2, 3*CAMERA_HEIGHT/4, this.mFont, "0-0", "Winner".length(), this.getVertexBufferObjectManager());
        p1ScoreView.setPosition((CAMERA_WIDTH-p1ScoreView.getWidth())/2, 3*CAMERA_HEIGHT/4-p1ScoreView.getHeight()/2);
        p2ScoreView = new Text(CAMERA_WIDTH/2, CAMERA_HEIGHT/4, this.mFont, "0-0", "Winner".length(), this.getVertexBufferObjectManager());
        p2ScoreView.setPosition((CAMERA_WIDTH-p2ScoreView.getWidth())/2, CAMERA_HEIGHT/4-p2ScoreView.getHeight()/2);
        // Two-character capacity for the countdown digits.
        countDown = new Text(CAMERA_WIDTH/2, CAMERA_HEIGHT/2, this.mFont2, "XX", "XX".length(), this.getVertexBufferObjectManager());

        mScene.getLastChild().attachChild(p1ScoreView);
        mScene.getLastChild().attachChild(p2ScoreView);
        mScene.getLastChild().attachChild(countDown);

        p2ScoreView.setRotation(180);

        p1ScoreView.setVisible(false);
        p2ScoreView.setVisible(false);
        countDown.setVisible(false);
        if(laserSights)
        {
            // Both lasers start straight along the vertical center line, a third of the screen
            // height long from each player's edge.
            p1Laser = new Line(CAMERA_WIDTH/2, CAMERA_HEIGHT, CAMERA_WIDTH/2, CAMERA_HEIGHT*2/3, 5f, this.getVertexBufferObjectManager());
            p2Laser = new Line(CAMERA_WIDTH/2,0, CAMERA_WIDTH/2, CAMERA_HEIGHT/3, 5f, this.getVertexBufferObjectManager());
            p1Laser.setColor(1, 0, 0, 0.59f);
            p2Laser.setColor(1, 0, 0, 0.59f);
        }

        // Gravity starts at zero; onUpdate replaces it every frame according to the puck's
        // position.
        final Vector2 gravity = new Vector2(0, 0);
        // Arguments are gravity, allow-sleep, and two velocity and two position solver iterations
        // per step.
        this.mPhysicsWorld = new PhysicsWorld(gravity, true, 2, 2);

        // Only left and right walls are built. The top and bottom stay open so the puck, and any
        // round, can leave through a goal edge.
        final Rectangle left = new Rectangle(0, 0, 2, CAMERA_HEIGHT, this.getVertexBufferObjectManager());
        final Rectangle right = new Rectangle(CAMERA_WIDTH-2, 0, 2, CAMERA_HEIGHT, this.getVertexBufferObjectManager());
        // Walls get density 0, elasticity 0.5 and no friction.
        final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5F, 0.0F);
        PhysicsFactory.createBoxBody(this.mPhysicsWorld, left, BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(this.mPhysicsWorld, right, BodyType.StaticBody, wallFixtureDef);

        Line topleft, topright, bottomleft, bottomright;
        Sprite topLeftCorner, bottomLeftCorner, topRightCorner, bottomRightCorner;
        topleft = topright = bottomleft = bottomright = null;
        topLeftCorner = bottomLeftCorner = topRightCorner = bottomRightCorner = null;

        // Each corner wall is a diagonal line cutting off a corner. With W 600, H 1000 and dim
        // 0.2, the top-left wall runs from (0, 200) to (120, 0). The corner sprites cover the
        // cut-off triangles, and the bottom two are lifted by 1.5 times their width.
        if(extraWalls)
        {
            topleft = new Line(0,CAMERA_HEIGHT*extraWallDim, CAMERA_WIDTH*extraWallDim, 0, 2, this.getVertexBufferObjectManager());
            topright = new Line(CAMERA_WIDTH, CAMERA_HEIGHT*extraWallDim, CAMERA_WIDTH*(1-extraWallDim), 0, 2, this.getVertexBufferObjectManager());
            bottomleft = new Line(0,CAMERA_HEIGHT*(1-extraWallDim), CAMERA_WIDTH*extraWallDim, CAMERA_HEIGHT, 2, this.getVertexBufferObjectManager());
            bottomright = new Line(CAMERA_WIDTH, CAMERA_HEIGHT*(1-extraWallDim), CAMERA_WIDTH*(1-extraWallDim), CAMERA_HEIGHT, 2, this.getVertexBufferObjectManager());
            PhysicsFactory.createLineBody(this.mPhysicsWorld, topleft, wallFixtureDef);
            PhysicsFactory.createLineBody(this.mPhysicsWorld, topright, wallFixtureDef);
            PhysicsFactory.createLineBody(this.mPhysicsWorld, bottomleft, wallFixtureDef);
            PhysicsFactory.createLineBody(this.mPhysicsWorld, bottomright, wallFixtureDef);
            topLeftCorner = new Sprite(0, 0, this.mTopLeftCorner, this.getVertexBufferObjectManager());
            topRightCorner = new Sprite((CAMERA_WIDTH-this.mTopRightCorner.getWidth()), 0, this.mTopRightCorner, this.getVertexBufferObjectManager());
            bottomLeftCorner = new Sprite(0, CAMERA_HEIGHT-this.mBottomLeftCorner.getWidth()*1.5F, this.mBottomLeftCorner, this.getVertexBufferObjectManager());
            bottomRightCorner = new Sprite((CAMERA_WIDTH-this.mBottomRightCorner.getWidth()), CAMERA_HEIGHT-this.mBottomRightCorner.getWidth()*1.5F, this.mBottomRightCorner, this.getVertexBufferObjectManager());
        }

        // Places the puck's top-left corner so the unscaled sprite is centered on screen.
        final float puckX = (CAMERA_WIDTH-this.mCirclePuck.getWidth())/2;
        final float puckY = (CAMERA_HEIGHT-this.mCirclePuck.getHeight())/2;

        puck = new Sprite(puckX, puckY, this.mCirclePuck, this.getVertexBufferObjectManager());
        puck.setScale(aimMod);
        // The circle body is sized from the sprite, and FIXTURE_PUCK_DEF at this point already
        // carries the density set in onCreate.
        puckbody = PhysicsFactory.createCircleBody(this.mPhysicsWorld, puck, BodyType.DynamicBody, FIXTURE_PUCK_DEF);


        final float topAimX = (CAMERA_WIDTH-this.mTopAimingReticle.getWidth())/2;
        final float topAimY = 0;
        // Player 2's reticle at the top center. A tap fires at once if the cooldown has cleared,
        // and holding lets the auto-fire timer keep shooting at the last touch point.
        mTopAim = new Sprite(topAimX, topAimY, this.mTopAimingReticle, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                float tempx, tempy, tempv, ratio, linex, liney;
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        p2FingerDown = true;
                        p2X = pSceneTouchEvent.getX();
                        p2Y = pSceneTouchEvent.getY();
                        if (!p2Fired)
                        {
                            // The aim vector runs from the top center of the screen to the touch.
                            // With W 600, a touch at (400, 150) gives tempx 100, tempy 150 and
                            // length about 180.3; at speed 25 the velocity is about (13.9, 20.8).
                            tempx = pSceneTouchEvent.getX() - CAMERA_WIDTH / 2;
                            tempy = pSceneTouchEvent.getY();
                            tempv = (float) Math.sqrt(tempx * tempx + tempy * tempy);
                            // The ratio puts the laser end a third of the screen height from the
                            // top center along the aim. CAMERA_HEIGHT/3 is integer division, so a
                            // height of 1000 gives 333.
                            if(laserSights) {ratio = (float)(CAMERA_HEIGHT/3)/tempv;
                                linex = tempx*ratio+CAMERA_WIDTH/2; liney = tempy*ratio;
                                p2Laser.setPosition(CAMERA_WIDTH / 2, 0, linex, liney);}

                            // Each case fires only while its clip has rounds. It plays the sound
                            // unless muted, enlarges the reticle by 5% as press feedback, fires,
                            // decrements the ammo, updates the count and starts a reload at zero.
                            switch(p2FireMode)
                            {
                                case SHOTGUN:
                                    if(p2ShotgunAmmo>0)
                                    {
                                        if(!muted) mShotgunSound.play();
                                        this.setScale(aimMod*1.05F);
                                        shotgunShot(tempx, tempy, tempv, 25, false);
                                        p2ShotgunAmmo--;
                                        String ammo = "" + p2ShotgunAmmo;
                                        p2ShotgunAmmoView.setText(ammo);
                                        // The rotated count is placed by its right edge, at
                                        // CAMERA_WIDTH - 10 - buttonAdjustment. It has to be
                                        // recomputed because its width changes, for example from
                                        // "10" to "9".
                                        p2ShotgunAmmoView.setPosition(CAMERA_WIDTH - (10 + p2ShotgunAmmoView.getWidth())-buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (6 + p2ShotgunAmmoView.getHeight())+3*buttonAdjustment);
                                        // The reload methods ignore the call while that gun's
                                        // timer already exists, so repeated empties cannot start a
                                        // second reload.
                                        if(p2ShotgunAmmo == 0)
                                            p2ShotgunReload();
                                    }
                                    break;
                                case UZI:
                                    if(p2UziAmmo>0)
                                    {
                                        if(!muted) mUziSound.play();
                                        this.setScale(aimMod*1.05F);
                                        pistolShot(tempx, tempy, tempv, 25, UZI_DEF, false);
                                        p2UziAmmo--;
                                        String ammo = "" + p2UziAmmo;
                                        p2UziAmmoView.setText(ammo);
                                        p2UziAmmoView.setPosition(mPistolButton.getWidth()-(10+p2UziAmmoView.getWidth())+buttonAdjustment, mPistolButton.getHeight()-(6+p2UziAmmoView.getHeight())+buttonAdjustment);
                                        if(p2UziAmmo == 0)
                                            p2UziReload();
                                    }
                                    break;
                                case SNIPER:
                                    if(p2SniperAmmo>0)
                                    {
                                        if(!muted) mSniperSound.play();
                                        this.setScale(aimMod*1.05F);
                                        pistolShot(tempx, tempy, tempv, 40, SNIPER_DEF, false);
                                        p2SniperAmmo--;
                                        String ammo = "" + p2SniperAmmo;
                                        p2SniperAmmoView.setText(ammo);
                                        p2SniperAmmoView.setPosition(mPistolButton.getWidth()-(10+p2SniperAmmoView.getWidth())+buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (6+p2SniperAmmoView.getHeight())+3*buttonAdjustment);
                                        if(p2SniperAmmo == 0)
                                            p2SniperReload();
                                    }
                                    break;
                                case PISTOL: default:
                                    if(p2PistolAmmo>0)
                                    {
                                        if(!muted) mPistolSound.play();
                                        this.setScale(aimMod*1.05F);
                                        pistolShot(tempx, tempy, tempv, 25, PISTOL_DEF, false);
                                        p2PistolAmmo--;
                                        String ammo = "" + p2PistolAmmo;
                                        p2PistolAmmoView.setText(ammo);
                                        p2PistolAmmoView.setPosition(CAMERA_WIDTH - (10 + p2PistolAmmoView.getWidth())-buttonAdjustment, mPistolButton.getHeight() - (6 + p2PistolAmmoView.getHeight())+buttonAdjustment);
                                        if(p2PistolAmmo == 0)
                                            p2PistolReload();
                                    }
                                    break;
                            }
                            // The counter is reset and the fired flag set even when the clip was
                            // empty, so an empty tap still starts a cooldown.
                            p2ChamberCount = 0;
                            p2Fired = true;
                        }
                        break;
                    case TouchEvent.ACTION_UP:
                        p2FingerDown = false;
                        // Undoes the 5% press enlargement.
                        this.setScale(1f*aimMod);
                        break;
                    case TouchEvent.ACTION_MOVE:
                        // With touch binding on action down, moves keep arriving here after the
                        // finger leaves the sprite. Moving below the reticle's scaled height is
                        // treated like lifting the finger: auto-fire stops, but p2Fired stays set.
                        if(pSceneTouchEvent.getY()>=mTopAim.getHeight()*aimMod)
                        {
                            p2FingerDown = false;
                            this.setScale(1f*aimMod);
                        }
                        else
                        {
                            // Records the aim point so the next auto-fire shot goes toward where
                            // the finger is now.
                            p2X = pSceneTouchEvent.getX();
                            p2Y = pSceneTouchEvent.getY();
                            if(laserSights) {tempx = pSceneTouchEvent.getX() - CAMERA_WIDTH / 2;
                            tempy = pSceneTouchEvent.getY();
                            tempv = (float) Math.sqrt(tempx * tempx + tempy * tempy);
                            ratio = (float)(CAMERA_HEIGHT/3)/tempv;
                            linex = tempx*ratio+CAMERA_WIDTH/2; liney = tempy*ratio;
                            p2Laser.setPosition(CAMERA_WIDTH / 2, 0, linex, liney);}
                        }
                        break;
                }
                return true;
            }
        };

        final float topAimEmptyX = (CAMERA_WIDTH-this.mTopAimingReticle.getWidth())/2;
        final float topAimEmptyY = 0;
        mTopAimEmpty = new Sprite(topAimEmptyX, topAimEmptyY, this.mTopAimingReticleEmpty, this.getVertexBufferObjectManager());
        mTopAimEmpty.setVisible(false);

        // Auto-fire for the top player while the finger stays down.
        mTopAim.registerUpdateHandler(new TimerHandler(0.02f, true, new ITimerCallback()
        {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler)
            {
                float tempx, tempy, tempv;
                // Counts one tick per 0.02 s. The limit for the selected gun below decides when
                // the cooldown ends.
                p2ChamberCount++;
                int chamber_limit;
                switch(p2FireMode)
                {
                    case SHOTGUN:
                        chamber_limit = SHOTGUN_DELAY;
                        break;
                    case UZI:
                        chamber_limit = UZI_DELAY;
                        break;
                    case SNIPER:
                        chamber_limit = SNIPER_DELAY;
                        break;
                    case PISTOL: default:
                        chamber_limit = PISTOL_DELAY;
                        break;
                }

                // The handler returns early, keeping its state, while the cooldown has not passed,
                // no shot has been fired or the finger is held. Only with the finger up, a shot
                // fired and the limit reached does it reset the counter and clear p2Fired,
                // re-enabling instant tap fire. For the pistol, a tap at tick 0 followed by a lift
                // clears at tick 30, 0.6 s later.
                if (p2ChamberCount < chamber_limit || !p2Fired || p2FingerDown)
                {
                    if(p2FingerDown)
                    {
                        // Same top-center aim origin as the touch handler, using the stored touch
                        // point.
                        tempx = (p2X - CAMERA_WIDTH / 2);
                        tempy = p2Y;
                        tempv = (float) Math.sqrt(tempx * tempx + tempy * tempy);
                        switch(p2FireMode)
                        {
                            case SHOTGUN:
                                // The gate uses the same delay as chamber_limit, so a held finger
                                // fires once every delay ticks. For the uzi that is every 10 ticks
                                // (0.2 s), so the first tap plus 31 held shots empty a 32-round
                                // clip in about 6.2 s.
                                if(p2ChamberCount >= SHOTGUN_DELAY && p2ShotgunAmmo>0)
                                {
                                    if(!muted) mShotgunSound.play();
                                    shotgunShot(tempx, tempy, tempv, 25, false);
                                    // The timer fires outside the touch handler, so it names the
                                    // reticle directly instead of using this.
                                    mTopAim.setScale(aimMod*1.05F);
                                    p2ChamberCount = 0;
                                    p2Fired = true;
                                    p2ShotgunAmmo--;
                                    String ammo = "" + p2ShotgunAmmo;
                                    p2ShotgunAmmoView.setText(ammo);
                                    p2ShotgunAmmoView.setPosition(CAMERA_WIDTH - (p2ShotgunAmmoView.getWidth() + 10)-buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (p2ShotgunAmmoView.getHeight() + 6)+3*buttonAdjustment);
                                    if(p2ShotgunAmmo == 0)
                                        p2ShotgunReload();
                                }
                                break;
                            case UZI:
                                if(p2ChamberCount >= UZI_DELAY && p2UziAmmo>0)
                                {
                                    if(!muted) mUziSound.play();
                                    pistolShot(tempx, tempy, tempv, 25, UZI_DEF, false);
                                    mTopAim.setScale(aimMod*1.05F);
                                    p2ChamberCount = 0;
                                    p2Fired = true;
                                    p2UziAmmo--;
                                    String ammo = "" + p2UziAmmo;
                                    p2UziAmmoView.setText(ammo);
                                    p2UziAmmoView.setPosition(mPistolButton.getWidth()-(p2UziAmmoView.getWidth()+10)+buttonAdjustment, mPistolButton.getHeight()-(p2UziAmmoView.getHeight()+6)+buttonAdjustment);
                                    if(p2UziAmmo == 0)
                                        p2UziReload();
                                }
                                break;
                            case SNIPER:
                                if(p2ChamberCount >= SNIPER_DELAY && p2SniperAmmo>0)
                                {
                                    if(!muted) mSniperSound.play();
                                    pistolShot(tempx, tempy, tempv, 40, SNIPER_DEF, false);
                                    mTopAim.setScale(aimMod*1.05F);
                                    p2ChamberCount = 0;
                                    p2Fired = true;
                                    p2SniperAmmo--;
                                    String ammo = "" + p2SniperAmmo;
                                    p2SniperAmmoView.setText(ammo);
                                    p2SniperAmmoView.setPosition(mPistolButton.getWidth()-(p2SniperAmmoView.getWidth()+10)+buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (p2SniperAmmoView.getHeight()+6)+3*buttonAdjustment);
                                    if(p2SniperAmmo == 0)
                                        p2SniperReload();
                                }
                                break;
                            case PISTOL: default:
                                if(p2ChamberCount >= PISTOL_DELAY && p2PistolAmmo>0)
                                {
                                    if(!muted) mPistolSound.play();
                                    pistolShot(tempx, tempy, tempv, 25, PISTOL_DEF, false);
                                    mTopAim.setScale(aimMod*1.05F);
                                    p2ChamberCount = 0;
                                    p2Fired = true;
                                    p2PistolAmmo--;
                                    String ammo = "" + p2PistolAmmo;
                                    p2PistolAmmoView.setText(ammo);
                                    p2PistolAmmoView.setPosition(CAMERA_WIDTH - (p2PistolAmmoView.getWidth() + 10)-buttonAdjustment, mPistolButton.getHeight()-(p2PistolAmmoView.getHeight()+6)+buttonAdjustment);
                                    if(p2PistolAmmo == 0)
                                        p2PistolReload();
                                }
                                break;
                        }
                    }
                    return;
                }
                // Cooldown finished with the finger up, so the next ACTION_DOWN may fire
                // immediately.
                p2ChamberCount = 0;
                p2Fired = false;

            }
        }));

        final float bottomAimX = (CAMERA_WIDTH-this.mBottomAimingReticle.getWidth())/2;
        final float bottomAimY = CAMERA_HEIGHT-this.mBottomAimingReticle.getHeight();
        // Player 1's reticle at the bottom center, mirroring the top reticle's logic with player
        // 1's fields.
        mBottomAim = new Sprite(bottomAimX, bottomAimY, this.mBottomAimingReticle, this.getVertexBufferObjectManager())
        {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                float tempx, tempy, tempv, ratio, linex, liney;
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        p1FingerDown = true;
                        p1X = pSceneTouchEvent.getX();
                        p1Y = pSceneTouchEvent.getY();
                        if (!p1Fired)
                        {
                            // tempy is the touch y minus CAMERA_HEIGHT and a small offset of 2
                            // plus half a round's height. Touches on screen are never below
                            // CAMERA_HEIGHT, so tempy is always negative and bottom shots travel
                            // upward. A touch at (300, 950) with W 600 gives tempx 0, a
                            // straight-up shot.
                            tempx = pSceneTouchEvent.getX() - CAMERA_WIDTH / 2;
                            tempy = pSceneTouchEvent.getY() - CAMERA_HEIGHT- (2+mPistolRoundBottom.getHeight()/2);
                            tempv = (float) Math.sqrt(tempx * tempx + tempy * tempy);
                            if(laserSights) {ratio = (float)(CAMERA_HEIGHT/3)/tempv;
                            // The laser end adds back the same offset, so it starts at the bottom
                            // center and reaches a third of the height along the aim.
                            linex = tempx*ratio+CAMERA_WIDTH/2; liney = tempy*ratio+ CAMERA_HEIGHT- (2+mPistolRoundBottom.getHeight()/2);
                            p1Laser.setPosition(CAMERA_WIDTH / 2, CAMERA_HEIGHT, linex, liney);}

                            switch(p1FireMode)
                            {
                                case SHOTGUN:
                                    if(p1ShotgunAmmo>0)
                                    {
                                        if(!muted) mShotgunSound.play();
                                        this.setScale(aimMod*1.05F);
                                        shotgunShot(tempx, tempy, tempv, 25, true);
                                        p1ShotgunAmmo--;
                                        String ammo = "" + p1ShotgunAmmo;
                                        p1ShotgunAmmoView.setText(ammo);
                                        // Player 1's counts are left-anchored at a fixed x, so
                                        // unlike player 2's rotated counts they need no
                                        // repositioning when the digit count changes.
                                        if(p1ShotgunAmmo == 0)
                                            p1ShotgunReload();
                                    }
                                    break;
                                case UZI:
                                    if(p1UziAmmo>0)
                                    {
                                        if(!muted) mUziSound.play();
                                        this.setScale(aimMod*1.05F);
                                        pistolShot(tempx, tempy, tempv, 25, UZI_DEF, true);
                                        p1UziAmmo--;
                                        String ammo = "" + p1UziAmmo;
                                        p1UziAmmoView.setText(ammo);
                                        if(p1UziAmmo == 0)
                                            p1UziReload();
                                    }
                                    break;
                                case SNIPER:
                                    if(p1SniperAmmo>0)
                                    {
                                        if(!muted) mSniperSound.play();
                                        this.setScale(aimMod*1.05F);
                                        pistolShot(tempx, tempy, tempv, 40, SNIPER_DEF, true);
                                        p1SniperAmmo--;
                                        String ammo = "" + p1SniperAmmo;
                                        p1SniperAmmoView.setText(ammo);
                                        if(p1SniperAmmo == 0)
                                            p1SniperReload();
                                    }
                                    break;
                                case PISTOL: default:
                                    if(p1PistolAmmo>0)
                                    {
                                        if(!muted) mPistolSound.play();
                                        this.setScale(aimMod*1.05F);
                                        pistolShot(tempx, tempy, tempv, 25, PISTOL_DEF, true);
                                        p1PistolAmmo--;
                                        String ammo = "" + p1PistolAmmo;
                                        p1PistolAmmoView.setText(ammo);
                                        if(p1PistolAmmo == 0)
                                            p1PistolReload();
                                    }
                                    break;
                            }
                            // As on the top reticle, the counter is reset and the fired flag set
                            // whether or not a round actually left the gun.
                            p1ChamberCount = 0;
                            p1Fired = true;
                        }
                        break;
                    case TouchEvent.ACTION_UP:
                        p1FingerDown = false;
                        this.setScale(1F*aimMod);
                        break;
                    case TouchEvent.ACTION_MOVE:
                        // Moving above the reticle's scaled top edge ends the hold, the mirror of
                        // the top reticle's test.
                        if(pSceneTouchEvent.getY()<=CAMERA_HEIGHT-mBottomAim.getHeight()*aimMod)
                        {
                            p1FingerDown = false;
                            this.setScale(1F*aimMod);
                        }
                        else
                        {
                            p1X = pSceneTouchEvent.getX();
                            p1Y = pSceneTouchEvent.getY();
                            if(laserSights) {tempx = pSceneTouchEvent.getX() - CAMERA_WIDTH / 2;
                            tempy = pSceneTouchEvent.getY() - CAMERA_HEIGHT- (2+mPistolRoundBottom.getHeight()/2);
                            tempv = (float) Math.sqrt(tempx * tempx + tempy * tempy);
                            ratio = (float)(CAMERA_HEIGHT/3)/tempv;
                            linex = tempx*ratio+CAMERA_WIDTH/2; liney = tempy*ratio+ CAMERA_HEIGHT- (2+mPistolRoundBottom.getHeight()/2);
                            p1Laser.setPosition(CAMERA_WIDTH / 2, CAMERA_HEIGHT, linex, liney);}
                        }
                        break;
                }
                return true;
            }
        };

        final float bottomAimEmptyX = (CAMERA_WIDTH-this.mBottomAimingReticle.getWidth())/2;
        final float bottomAimEmptyY = CAMERA_HEIGHT-this.mBottomAimingReticle.getHeight();
        mBottomAimEmpty = new Sprite(bottomAimEmptyX, bottomAimEmptyY, this.mBottomAimingReticleEmpty, this.getVertexBufferObjectManager());
        mBottomAimEmpty.setVisible(false);

        // Auto-fire for the bottom player while the finger stays down.
        mBottomAim.registerUpdateHandler(new TimerHandler(0.02f, true, new ITimerCallback()
        {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler)
            {
                float tempx, tempy, tempv;
                // Player 1's cooldown counter, with the same clearing rule as player 2's timer.
                p1ChamberCount++;
                int chamber_limit;
                switch(p1FireMode)
                {
                    case SHOTGUN:
                        chamber_limit = SHOTGUN_DELAY;
                        break;
                    case UZI:
                        chamber_limit = UZI_DELAY;
                        break;
                    case SNIPER:
                        chamber_limit = SNIPER_DELAY;
                        break;
                    case PISTOL: default:
                        chamber_limit = PISTOL_DELAY;
                        break;
                }

                if (p1ChamberCount < chamber_limit || !p1Fired || p1FingerDown)
                {
                    if(p1FingerDown)
                    {

                        tempx = (p1X - CAMERA_WIDTH / 2);
                        // Uses the same offset from the bottom edge as the touch handler, so held
                        // shots aim exactly like tapped ones.
                        tempy = (p1Y - CAMERA_HEIGHT-(mPistolRoundBottom.getHeight()/2+2));
                        tempv = (float) Math.sqrt(tempx * tempx + tempy * tempy);
                        switch(p1FireMode)
                        {
                            case SHOTGUN:
                                // As for player 2, a held finger fires once every delay ticks
                                // while the clip has rounds.
                                if(p1ChamberCount >= SHOTGUN_DELAY && p1ShotgunAmmo>0)
                                {
                                    if(!muted) mShotgunSound.play();
                                    shotgunShot(tempx, tempy, tempv, 25, true);
                                    mBottomAim.setScale(aimMod*1.05F);
                                    p1ChamberCount = 0;
                                    p1Fired = true;
                                    p1ShotgunAmmo--;
                                    String ammo = "" + p1ShotgunAmmo;
                                    p1ShotgunAmmoView.setText(ammo);
                                    if(p1ShotgunAmmo == 0)
                                        p1ShotgunReload();
                                }
                                break;
                            case UZI:
                                if(p1ChamberCount >= UZI_DELAY && p1UziAmmo>0)
                                {
                                    if(!muted) mUziSound.play();
                                    pistolShot(tempx, tempy, tempv, 25, UZI_DEF, true);
                                    mBottomAim.setScale(aimMod*1.05F);
                                    p1ChamberCount = 0;
                                    p1Fired = true;
                                    p1UziAmmo--;
                                    String ammo = "" + p1UziAmmo;
                                    p1UziAmmoView.setText(ammo);
                                    if(p1UziAmmo == 0)
                                        p1UziReload();
                                }
                                break;
                            case SNIPER:
                                if(p1ChamberCount >= SNIPER_DELAY && p1SniperAmmo>0)
                                {
                                    if(!muted) mSniperSound.play();
                                    pistolShot(tempx, tempy, tempv, 40, SNIPER_DEF, true);
                                    mBottomAim.setScale(aimMod*1.05F);
                                    p1ChamberCount = 0;
                                    p1Fired = true;
                                    p1SniperAmmo--;
                                    String ammo = "" + p1SniperAmmo;
                                    p1SniperAmmoView.setText(ammo);
                                    if(p1SniperAmmo == 0)
                                        p1SniperReload();
                                }
                                break;
                            case PISTOL: default:
                                if(p1ChamberCount >= PISTOL_DELAY && p1PistolAmmo>0)
                                {
                                    if(!muted) mPistolSound.play();
                                    pistolShot(tempx, tempy, tempv, 25, PISTOL_DEF, true);
                                    mBottomAim.setScale(aimMod*1.05F);
                                    p1ChamberCount = 0;
                                    p1Fired = true;
                                    p1PistolAmmo--;
                                    String ammo = "" + p1PistolAmmo;
                                    p1PistolAmmoView.setText(ammo);
                                    if(p1PistolAmmo == 0)
                                        p1PistolReload();
                                }
                                break;
                        }
                    }
                    return;
                }
                // Clears player 1's cooldown once the finger is up and the limit has passed.
                p1ChamberCount = 0;
                p1Fired = false;

            }
        }));


        // The highlights start on the pistol buttons, matching the PISTOL default of both fire
        // modes. Player 1 has pistol bottom-left with shotgun above it, and uzi bottom-right with
        // sniper above it; player 2 mirrors this across the top.
        mBottomShade = new Sprite(buttonAdjustment+2, CAMERA_HEIGHT-mGunShade.getHeight()-buttonAdjustment, this.mGunShade, this.getVertexBufferObjectManager());
        mTopShade = new Sprite(CAMERA_WIDTH - (2 + mGunShade.getWidth())-buttonAdjustment, buttonAdjustment, this.mGunShade, this.getVertexBufferObjectManager());
        // Each reload shade is placed exactly over its button so scaling it down reveals the
        // button again.
        p1PistolShade = new Sprite(buttonAdjustment+2, CAMERA_HEIGHT-mPistolButton.getHeight()-buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        p1PistolAmmoView = new Text(buttonAdjustment+10, CAMERA_HEIGHT-mPistolButton.getHeight()+6-buttonAdjustment, this.mFont3, "" + PISTOL_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        // Gun buttons only react to ACTION_DOWN. They move the selection highlight onto themselves
        // and switch the fire mode; ammo and reload state stay tied to each gun.
        final Sprite pistolBottom = new Sprite(buttonAdjustment+2, CAMERA_HEIGHT-mPistolButton.getHeight()-buttonAdjustment, this.mPistolButton, this.getVertexBufferObjectManager()){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mBottomShade.setPosition(this);
                        p1FireMode = FireMode.PISTOL;
                        break;
                }
                return true;
            }
        };
        // Player 2's pistol button sits at the top-right corner and is rotated to face the top
        // player.
        p2PistolShade = new Sprite(CAMERA_WIDTH - (2 + mPistolButton.getWidth())-buttonAdjustment, buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        // The initial position is a placeholder. The next line right-aligns the text once its
        // width is known.
        p2PistolAmmoView = new Text(CAMERA_WIDTH-10-buttonAdjustment, mPistolButton.getHeight() -6+buttonAdjustment, this.mFont3, "" + PISTOL_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        p2PistolAmmoView.setPosition(CAMERA_WIDTH - (10 + p2PistolAmmoView.getWidth())-buttonAdjustment, mPistolButton.getHeight() - (6 + p2PistolAmmoView.getHeight())+buttonAdjustment);
        final Sprite pistolTop = new Sprite(CAMERA_WIDTH - (2+mPistolButton.getWidth())-buttonAdjustment, buttonAdjustment, this.mPistolButton, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mTopShade.setPosition(this);
                        p2FireMode = FireMode.PISTOL;
                        break;
                }
                return true;
            }
        };
        pistolTop.setRotation(180);
        p2PistolAmmoView.setRotation(180);

        // The shotgun button sits directly above the pistol button, spaced by three times
        // buttonAdjustment.
        p1ShotgunShade = new Sprite(2+buttonAdjustment, CAMERA_HEIGHT-(mPistolButton.getHeight()+mShotgunButton.getHeight())-3*buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        p1ShotgunAmmoView = new Text(10+buttonAdjustment, CAMERA_HEIGHT-(mPistolButton.getHeight()+mShotgunButton.getHeight())+6-3*buttonAdjustment, this.mFont3, "" + SHOTGUN_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        final Sprite shotgunBottom = new Sprite(2+buttonAdjustment, CAMERA_HEIGHT-(mPistolButton.getHeight()+mShotgunButton.getHeight())-3*buttonAdjustment, this.mShotgunButton, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mBottomShade.setPosition(this);
                        p1FireMode = FireMode.SHOTGUN;
                        break;
                }
                return true;
            }
        };
        // For player 2, the shotgun sits directly below the pistol at the top-right.
        p2ShotgunShade = new Sprite(CAMERA_WIDTH - (2 + mPistolButton.getWidth())-buttonAdjustment, mPistolButton.getHeight()+3*buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        p2ShotgunAmmoView = new Text(CAMERA_WIDTH-10-buttonAdjustment, mPistolButton.getHeight() -6+3*buttonAdjustment, this.mFont3, "" + SHOTGUN_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        p2ShotgunAmmoView.setPosition(CAMERA_WIDTH - (10 + p2ShotgunAmmoView.getWidth())-buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (6 + p2ShotgunAmmoView.getHeight())+3*buttonAdjustment);
        final Sprite shotgunTop = new Sprite(CAMERA_WIDTH - (2+mPistolButton.getWidth())-buttonAdjustment, mPistolButton.getHeight()+3*buttonAdjustment, this.mShotgunButton, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mTopShade.setPosition(this);
                        p2FireMode = FireMode.SHOTGUN;
                        break;
                }
                return true;
            }
        };
        shotgunTop.setRotation(180);
        p2ShotgunAmmoView.setRotation(180);

        // Player 2's uzi sits at the top-left corner, diagonally opposite player 1's uzi.
        p2UziShade = new Sprite(buttonAdjustment+2, buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        p2UziAmmoView = new Text(CAMERA_WIDTH-10+buttonAdjustment, mPistolButton.getHeight() -6+buttonAdjustment, this.mFont3, "" + UZI_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        // Puts the rotated count's right edge 10 units inside the uzi button's right edge.
        p2UziAmmoView.setPosition(mPistolButton.getWidth()-(10+p2UziAmmoView.getWidth())+buttonAdjustment, mPistolButton.getHeight()-(6+p2UziAmmoView.getHeight())+buttonAdjustment);
        final Sprite uziTop = new Sprite(buttonAdjustment+2, buttonAdjustment, this.mUziButton, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mTopShade.setPosition(this);
                        p2FireMode = FireMode.UZI;
                        break;
                }
                return true;
            }
        };
        uziTop.setRotation(180);
        p2UziAmmoView.setRotation(180);
        // Player 1's uzi sits at the bottom-right corner.
        p1UziShade = new Sprite(CAMERA_WIDTH - (2+mUziButton.getWidth())-buttonAdjustment, CAMERA_HEIGHT-mUziButton.getHeight()-buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        p1UziAmmoView = new Text(CAMERA_WIDTH - (2+mUziButton.getWidth())+10-buttonAdjustment, CAMERA_HEIGHT-mPistolButton.getHeight()+6-buttonAdjustment, this.mFont3, "" + UZI_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        final Sprite uziBottom = new Sprite(CAMERA_WIDTH - (2+mUziButton.getWidth())-buttonAdjustment, CAMERA_HEIGHT-mUziButton.getHeight()-buttonAdjustment, this.mUziButton, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mBottomShade.setPosition(this);
                        p1FireMode = FireMode.UZI;
                        break;
                }
                return true;
            }
        };

        // Player 2's sniper sits directly below their uzi at the top-left.
        p2SniperShade = new Sprite(buttonAdjustment+2, mUziButton.getHeight()+3*buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        p2SniperAmmoView = new Text(CAMERA_WIDTH-10+buttonAdjustment, mPistolButton.getHeight()-6+3*buttonAdjustment, this.mFont3, "" + SNIPER_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        p2SniperAmmoView.setPosition(mPistolButton.getWidth()-(10+p2SniperAmmoView.getWidth())+buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (6+p2SniperAmmoView.getHeight())+3*buttonAdjustment);
        final Sprite sniperTop = new Sprite(buttonAdjustment+2, mUziButton.getHeight()+3*buttonAdjustment, this.mSniperButton, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mTopShade.setPosition(this);
                        p2FireMode = FireMode.SNIPER;
                        break;
                }
                return true;
            }
        };
        sniperTop.setRotation(180);
        p2SniperAmmoView.setRotation(180);

        // Player 1's sniper sits directly above their uzi at the bottom-right.
        p1SniperShade = new Sprite(CAMERA_WIDTH - (2 + mSniperButton.getWidth())-buttonAdjustment, CAMERA_HEIGHT-(mUziButton.getHeight()+mSniperButton.getHeight())-3*buttonAdjustment, this.mEmptyShade, this.getVertexBufferObjectManager());
        p1SniperAmmoView = new Text(CAMERA_WIDTH - (2 + mUziButton.getWidth())+10-buttonAdjustment, CAMERA_HEIGHT-(mPistolButton.getHeight()+mShotgunButton.getHeight())+6-3*buttonAdjustment, this.mFont3, "" + SNIPER_CLIP_SIZE, "XX".length(), this.getVertexBufferObjectManager());
        final Sprite sniperBottom = new Sprite(CAMERA_WIDTH - (2 + mSniperButton.getWidth())-buttonAdjustment, CAMERA_HEIGHT-(mUziButton.getHeight()+mSniperButton.getHeight())-3*buttonAdjustment, this.mSniperButton, this.getVertexBufferObjectManager())
        {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
            {
                switch (pSceneTouchEvent.getAction())
                {
                    case TouchEvent.ACTION_DOWN:
                        mBottomShade.setPosition(this);
                        p1FireMode = FireMode.SNIPER;
                        break;
                }
                return true;
            }
        };
        // Buttons and shades scale by buttonMod and the ammo text by 1.5 times that, so all
        // controls resize together.
        mBottomShade.setScale(buttonMod);
        pistolBottom.setScale(buttonMod);
        p1PistolShade.setScale(buttonMod);
        p1PistolAmmoView.setScale(1.5f*buttonMod);
        shotgunBottom.setScale(buttonMod);
        p1ShotgunShade.setScale(buttonMod);
        p1ShotgunAmmoView.setScale(1.5f*buttonMod);
        uziBottom.setScale(buttonMod);
        p1UziShade.setScale(buttonMod);
        p1UziAmmoView.setScale(1.5f*buttonMod);
        sniperBottom.setScale(buttonMod);
        p1SniperShade.setScale(buttonMod);
        p1SniperAmmoView.setScale(1.5f*buttonMod);
        mTopShade.setScale(buttonMod);
        pistolTop.setScale(buttonMod);
        p2PistolShade.setScale(buttonMod);
        p2PistolAmmoView.setScale(1.5f*buttonMod);
        shotgunTop.setScale(buttonMod);
        p2ShotgunShade.setScale(buttonMod);
        p2ShotgunAmmoView.setScale(1.5f*buttonMod);
        uziTop.setScale(buttonMod);
        p2UziShade.setScale(buttonMod);
        p2UziAmmoView.setScale(1.5f*buttonMod);
        sniperTop.setScale(buttonMod);
        p2SniperShade.setScale(buttonMod);
        p2SniperAmmoView.setScale(1.5f*buttonMod);
        // Reload shades stay hidden until a reload starts and are hidden again when it ends.
        p1PistolShade.setVisible(false);
        p1ShotgunShade.setVisible(false);
        p1UziShade.setVisible(false);
        p1SniperShade.setVisible(false);
        p2PistolShade.setVisible(false);
        p2ShotgunShade.setVisible(false);
        p2UziShade.setVisible(false);
        p2SniperShade.setVisible(false);
        // Only the two reticles and eight buttons take touches. The shades, ammo text and puck are
        // not touch areas.
        mScene.registerTouchArea(mTopAim);
        mScene.registerTouchArea(mBottomAim);
        mScene.registerTouchArea(pistolTop);
        mScene.registerTouchArea(pistolBottom);
        mScene.registerTouchArea(shotgunTop);
        mScene.registerTouchArea(shotgunBottom);
        mScene.registerTouchArea(uziTop);
        mScene.registerTouchArea(uziBottom);
        mScene.registerTouchArea(sniperTop);
        mScene.registerTouchArea(sniperBottom);
        // Reticle scale must match the aimMod factor used in the ACTION_MOVE band checks.
        mTopAim.setScale(aimMod);
        mBottomAim.setScale(aimMod);
        mTopAimEmpty.setScale(aimMod);
        mBottomAimEmpty.setScale(aimMod);

        // Walls go on the first layer, under every sprite on the last layer.
        mScene.getFirstChild().attachChild(left);
        mScene.getFirstChild().attachChild(right);
        if(extraWalls)
        {
            // The corner wall lines, drawn grey, exist only when extraWalls is set.
            topleft.setColor(.25f, .25f, .25f); topright.setColor(.25f, .25f, .25f); bottomleft.setColor(.25f, .25f, .25f); bottomright.setColor(.25f, .25f, .25f);
            mScene.getFirstChild().attachChild(topleft);
            mScene.getFirstChild().attachChild(topright);
            mScene.getFirstChild().attachChild(bottomleft);
            mScene.getFirstChild().attachChild(bottomright);
            mScene.getLastChild().attachChild(topLeftCorner);
            mScene.getLastChild().attachChild(topRightCorner);
            mScene.getLastChild().attachChild(bottomLeftCorner);
            mScene.getLastChild().attachChild(bottomRightCorner);
        }
        // The attach order is the drawing order within the last layer: reticles, buttons, ammo
        // text, shades, lasers, then the puck. Shades cover their buttons, and rounds attached
        // later by the shot methods draw above the puck.
        mScene.getLastChild().attachChild(mTopAim);
        mScene.getLastChild().attachChild(mBottomAim);
        mScene.getLastChild().attachChild(mTopAimEmpty);
        mScene.getLastChild().attachChild(mBottomAimEmpty);
        mScene.getLastChild().attachChild(pistolBottom);
        mScene.getLastChild().attachChild(pistolTop);
        mScene.getLastChild().attachChild(shotgunBottom);
        mScene.getLastChild().attachChild(shotgunTop);
        mScene.getLastChild().attachChild(uziBottom);
        mScene.getLastChild().attachChild(uziTop);
        mScene.getLastChild().attachChild(sniperBottom);
        mScene.getLastChild().attachChild(sniperTop);
        mScene.getLastChild().attachChild(p1PistolAmmoView);
        mScene.getLastChild().attachChild(p2PistolAmmoView);
        mScene.getLastChild().attachChild(p1ShotgunAmmoView);
        mScene.getLastChild().attachChild(p2ShotgunAmmoView);
        mScene.getLastChild().attachChild(p1UziAmmoView);
        mScene.getLastChild().attachChild(p2UziAmmoView);
        mScene.getLastChild().attachChild(p1SniperAmmoView);
        mScene.getLastChild().attachChild(p2SniperAmmoView);
        mScene.getLastChild().attachChild(mBottomShade);
        mScene.getLastChild().attachChild(mTopShade);
        mScene.getLastChild().attachChild(p1PistolShade);
        mScene.getLastChild().attachChild(p2PistolShade);
        mScene.getLastChild().attachChild(p1UziShade);
        mScene.getLastChild().attachChild(p2UziShade);
        mScene.getLastChild().attachChild(p1ShotgunShade);
        mScene.getLastChild().attachChild(p2ShotgunShade);
        mScene.getLastChild().attachChild(p1SniperShade);
        mScene.getLastChild().attachChild(p2SniperShade);
        if(laserSights)
        {
            mScene.getLastChild().attachChild(p1Laser);
            mScene.getLastChild().attachChild(p2Laser);
        }
        mScene.getLastChild().attachChild(puck);

        // The physics world steps as an update handler of the scene.
        mScene.registerUpdateHandler(mPhysicsWorld);

        // The connector copies the puck body's position and rotation to its sprite each step.
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(puck, puckbody, true, true));

        // Per-frame game logic: reticle swapping, goal detection, goal-side gravity and the
        // between-points display.
        mScene.registerUpdateHandler(new IUpdateHandler()
        {
            @Override
            public void reset() {}

            @Override
            public void onUpdate(float pSecondsElapsed)
            {
                // Picks the ammo of the selected gun so the reticle shows the empty variant
                // whenever that gun has no rounds, including during its reload.
                int currentAmmo;
                switch(p1FireMode)
                {
                    case SHOTGUN:
                        currentAmmo = p1ShotgunAmmo;
                        break;
                    case UZI:
                        currentAmmo = p1UziAmmo;
                        break;
                    case SNIPER:
                        currentAmmo = p1SniperAmmo;
                        break;
                    case PISTOL: default:
                        currentAmmo = p1PistolAmmo;
                        break;
                }
                if(currentAmmo == 0)
                {
                    mBottomAim.setVisible(false);
                    mBottomAimEmpty.setVisible(true);
                }
                else
                {
                    mBottomAim.setVisible(true);
                    mBottomAimEmpty.setVisible(false);
                }
                switch(p2FireMode)
                {
                    case SHOTGUN:
                        currentAmmo = p2ShotgunAmmo;
                        break;
                    case UZI:
                        currentAmmo = p2UziAmmo;
                        break;
                    case SNIPER:
                        currentAmmo = p2SniperAmmo;
                        break;
                    case PISTOL: default:
                        currentAmmo = p2PistolAmmo;
                        break;
                }
                if(currentAmmo == 0)
                {
                    mTopAim.setVisible(false);
                    mTopAimEmpty.setVisible(true);
                }
                else
                {
                    mTopAim.setVisible(true);
                    mTopAimEmpty.setVisible(false);
                }

                if (puck != null)
                {
                    Vector2 gravity;
                    // The puck's center y from the unscaled sprite height. A point counts only
                    // when the center, not the edge, crosses the top or bottom of the screen.
                    float puckYLoc = puck.getY()+puck.getHeight()/2;
                    if(puckYLoc<0)
                    {
                        scorep1++;
                        // The field is nulled before removal so the next frame takes the
                        // between-points branch. That branch runs every frame until newPuck
                        // assigns a new puck.
                        final Sprite temp = puck;
                        puck = null;
                        removePuck(temp);
                    }
                    else if(puckYLoc>CAMERA_HEIGHT)
                    {
                        scorep2++;
                        final Sprite temp = puck;
                        puck = null;
                        removePuck(temp);
                    }
                    // Pull strength grows as the puck nears either goal line.
                    else if(puckYLoc< 160)
                    {
                        // Positive y points down the screen, so this pushes the puck away from the
                        // top goal. At puckYLoc 80 the pull is 1.5 * 80 / 160 = 0.75, and it
                        // reaches 1.5 at the edge.
                        gravity = Vector2Pool.obtain(0, SAVE_GRAVITY*(160-puckYLoc)/160);
                        mPhysicsWorld.setGravity(gravity);
                        Vector2Pool.recycle(gravity);
                    }
                    else if(puckYLoc>CAMERA_HEIGHT-160)
                    {
                        // This pushes up, away from the bottom goal. With H 1000 and puckYLoc 960,
                        // the offset is 120, so the pull is -1.5 * 120 / 160 = -1.125.
                        gravity = Vector2Pool.obtain(0, -SAVE_GRAVITY*(puckYLoc-(CAMERA_HEIGHT-160))/160);
                        mPhysicsWorld.setGravity(gravity);
                        Vector2Pool.recycle(gravity);
                    }
                    else
                    {
                        // Between the two 160-unit bands the world has no gravity.
                        gravity = Vector2Pool.obtain(0, 0);
                        mPhysicsWorld.setGravity(gravity);
                        Vector2Pool.recycle(gravity);
                    }
                }
                else
                {
                    // Below the limit, each view shows its own player's score first. Once either
                    // score reaches mGameLimit, the higher score wins.
                    if (scorep1 < mGameLimit && scorep2 < mGameLimit)
                    {
                        p1ScoreView.setText(scorep1 + "-" + scorep2);
                        p2ScoreView.setText(scorep2 + "-" + scorep1);
                    } else if (scorep1 > scorep2)
                    {
                        p1ScoreView.setText("Win");
                        p2ScoreView.setText("Loss");
                    } else
                    {
                        p2ScoreView.setText("Win");
                        p1ScoreView.setText("Loss");
                    }
                    // Recentering every frame keeps the text centered as its width changes between
                    // scores and Win/Loss.
                    p1ScoreView.setPosition((CAMERA_WIDTH - p1ScoreView.getWidth()) / 2, 3 * CAMERA_HEIGHT / 4 - p1ScoreView.getHeight() / 2);
                    p2ScoreView.setPosition((CAMERA_WIDTH - p2ScoreView.getWidth()) / 2, CAMERA_HEIGHT / 4 - p2ScoreView.getHeight() / 2);
                    p1ScoreView.setVisible(true);
                    p2ScoreView.setVisible(true);
                    // Only the first frame after a point registers the countdown; later frames see
                    // it already set.
                    if (mPointTimer == null)
                    {
                        mPointTimer = new TimerHandler(1f, true, new ITimerCallback()
                        {
                            // One tick per second. Ticks one to four show "4" down to "1", and the
                            // fifth tick, at zero, hides the text and calls newPuck, about 5
                            // seconds after the point. The timer field is nulled afterwards so the
                            // next point can start a new countdown.
                            private int count = 5;

                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler)
                            {
                                count--;
                                if (count == 0)
                                {
                                    mScene.unregisterUpdateHandler(mPointTimer);
                                    p1ScoreView.setVisible(false);
                                    p2ScoreView.setVisible(false);
                                    countDown.setVisible(false);
                                    newPuck();
                                    mPointTimer = null;
                                } else
                                {
                                    if (count <= 4)
                                    {
                                        countDown.setText("" + count);
                                        countDown.setPosition((CAMERA_WIDTH - countDown.getWidth()) / 2, (CAMERA_HEIGHT - countDown.getHeight()) / 2);
                                        countDown.setVisible(true);
                                        // The digit turns to face each player in alternation.
                                        // After the first point (total 1), "4" has an odd sum and
                                        // is rotated 180 toward the top, and "3" faces the bottom.
                                        // Each further point flips which player sees the first
                                        // digit.
                                        if ((count + scorep1 + scorep2) % 2 == 0)
                                            countDown.setRotation(0);
                                        else
                                            countDown.setRotation(180);
                                    }
                                }
                            }
                        });
                        mScene.registerUpdateHandler(mPointTimer);
                    }
                }
            }
        });

        // Every 2 seconds the sweep removes rounds whose top y is below 0 or beyond CAMERA_HEIGHT.
        // Each one's connector is unregistered before its body is destroyed, the sprite is
        // detached and returned to a pool, and it is removed through the iterator so the list can
        // change during the walk.
        ITimerCallback bulletTimerCallback = new ITimerCallback()
        {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler)
            {
                Iterator<Sprite> iter = mBulletList.iterator();
                while(iter.hasNext())
                {
                    Sprite bullet = iter.next();
                    if (bullet.getY() > CAMERA_HEIGHT || bullet.getY() < 0)
                    {
                        final PhysicsConnector bulletPhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(bullet);
                        mPhysicsWorld.unregisterPhysicsConnector(bulletPhysicsConnector);
                        mPhysicsWorld.destroyBody(bulletPhysicsConnector.getBody());
                        bullet.detachSelf();
                        // Pistol rounds and shotgun pellets go back to their own pools.
                        if(bullet.getTextureRegion().getHeight()==mPistolRoundBottom.getHeight())
                            mBulletPool.recyclePoolItem(bullet);
                        else
                            mShotPool.recyclePoolItem(bullet);
                        iter.remove();
                    }
                }
            }
        };
        // Off-screen rounds can therefore stay in the world for up to two seconds before removal.
        mScene.registerUpdateHandler(new TimerHandler(2f, true, bulletTimerCallback));

        // With touch binding on action down, a reticle that got ACTION_DOWN keeps receiving MOVE
        // and UP events after the finger leaves it. The reticles' ACTION_MOVE band checks depend
        // on this.
        mScene.setTouchAreaBindingOnActionDownEnabled(true);

        pOnCreateSceneCallback.onCreateSceneFinished(mScene);
    }

    /**
     * Each reload shows the gun's shade and registers a 1-second timer whose counter starts at the
     * reload length. Each tick lowers the counter and shrinks the shade to counter/length of full
     * height, for example 4/5, 3/5 and so on down to 0 for the pistol. On the tick after zero it
     * refills the clip, removes the timer, clears the field and restores the shade.
     */
    private void p1PistolReload()
    {
        if(p1PistolTimer==null)
        {
            p1PistolShade.setVisible(true);
            p1PistolTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = PISTOL_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p1PistolAmmo = PISTOL_CLIP_SIZE;
                        // The timer field is nulled after unregistering, so the next empty clip
                        // can start a new reload.
                        mEngine.getScene().unregisterUpdateHandler(p1PistolTimer);
                        p1PistolTimer = null;
                        p1PistolShade.setVisible(false);
                        // The shade's height is restored so the next reload starts from a full
                        // shade.
                        p1PistolShade.setScaleY(1*buttonMod);
                        p1PistolAmmoView.setText(""+PISTOL_CLIP_SIZE);
                    }
                    else
                    {
                        count--;
                        p1PistolShade.setScaleY(((float)count/PISTOL_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p1PistolTimer);
        }
    }

    /**
     * A shotgun reload of 20 refills on the 21st one-second tick.
     */
    private void p1ShotgunReload()
    {
        if(p1ShotgunTimer==null)
        {
            p1ShotgunShade.setVisible(true);
            p1ShotgunTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = SHOTGUN_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p1ShotgunAmmo = SHOTGUN_CLIP_SIZE;
                        mEngine.getScene().unregisterUpdateHandler(p1ShotgunTimer);
                        p1ShotgunTimer = null;
                        p1ShotgunShade.setVisible(false);
                        p1ShotgunShade.setScaleY(1*buttonMod);
                        p1ShotgunAmmoView.setText(""+SHOTGUN_CLIP_SIZE);
                    }
                    else
                    {
                        count--;
                        p1ShotgunShade.setScaleY(((float)count/SHOTGUN_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p1ShotgunTimer);
        }
    }

    /**
     * A sniper reload of 25 refills on the 26th one-second tick.
     */
    private void p1SniperReload()
    {
        if(p1SniperTimer==null)
        {
            p1SniperShade.setVisible(true);
            p1SniperTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = SNIPER_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p1SniperAmmo = SNIPER_CLIP_SIZE;
                        mEngine.getScene().unregisterUpdateHandler(p1SniperTimer);
                        p1SniperTimer = null;
                        p1SniperShade.setVisible(false);
                        p1SniperShade.setScaleY(1*buttonMod);
                        p1SniperAmmoView.setText(""+SNIPER_CLIP_SIZE);
                    }
                    else
                    {
                        count--;
                        p1SniperShade.setScaleY(((float)count/SNIPER_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p1SniperTimer);
        }
    }

    /**
     * An uzi reload of 20 refills on the 21st one-second tick.
     */
    private void p1UziReload()
    {
        if(p1UziTimer==null)
        {
            p1UziShade.setVisible(true);
            p1UziTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = UZI_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p1UziAmmo = UZI_CLIP_SIZE;
                        mEngine.getScene().unregisterUpdateHandler(p1UziTimer);
                        p1UziTimer = null;
                        p1UziShade.setVisible(false);
                        p1UziShade.setScaleY(1*buttonMod);
                        p1UziAmmoView.setText(""+UZI_CLIP_SIZE);
                    }
                    else
                    {
                        count--;
                        p1UziShade.setScaleY(((float)count/UZI_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p1UziTimer);
        }
    }

    /**
     * Player 2's reloads work like player 1's, but also re-right-align the rotated count after
     * writing the full clip size.
     */
    private void p2PistolReload()
    {
        if(p2PistolTimer==null)
        {
            p2PistolShade.setVisible(true);
            p2PistolTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = PISTOL_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p2PistolAmmo = PISTOL_CLIP_SIZE;
                        mEngine.getScene().unregisterUpdateHandler(p2PistolTimer);
                        p2PistolTimer = null;
                        p2PistolShade.setVisible(false);
                        p2PistolShade.setScaleY(1*buttonMod);
                        p2PistolAmmoView.setText(""+PISTOL_CLIP_SIZE);
                        p2PistolAmmoView.setPosition(CAMERA_WIDTH - (10 + p2PistolAmmoView.getWidth())-buttonAdjustment, mPistolButton.getHeight() - (6 + p2PistolAmmoView.getHeight())+buttonAdjustment);
                    }
                    else
                    {
                        count--;
                        p2PistolShade.setScaleY(((float)count/PISTOL_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p2PistolTimer);
        }
    }

    /**
     * Player 2's shotgun reload, also ending with the right-aligned count below the pistol button
     * row.
     */
    private void p2ShotgunReload()
    {
        if(p2ShotgunTimer==null)
        {
            p2ShotgunShade.setVisible(true);
            p2ShotgunTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = SHOTGUN_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p2ShotgunAmmo = SHOTGUN_CLIP_SIZE;
                        mEngine.getScene().unregisterUpdateHandler(p2ShotgunTimer);
                        p2ShotgunTimer = null;
                        p2ShotgunShade.setVisible(false);
                        p2ShotgunShade.setScaleY(1*buttonMod);
                        p2ShotgunAmmoView.setText(""+SHOTGUN_CLIP_SIZE);
                        p2ShotgunAmmoView.setPosition(CAMERA_WIDTH - (10 + p2ShotgunAmmoView.getWidth())-buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (6 + p2ShotgunAmmoView.getHeight())+3*buttonAdjustment);
                    }
                    else
                    {
                        count--;
                        p2ShotgunShade.setScaleY(((float)count/SHOTGUN_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p2ShotgunTimer);
        }
    }

    /**
     * Player 2's sniper reload, keeping the count right-aligned inside the sniper button at the
     * top-left.
     */
    private void p2SniperReload()
    {
        if(p2SniperTimer==null)
        {
            p2SniperShade.setVisible(true);
            p2SniperTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = SNIPER_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p2SniperAmmo = SNIPER_CLIP_SIZE;
                        mEngine.getScene().unregisterUpdateHandler(p2SniperTimer);
                        p2SniperTimer = null;
                        p2SniperShade.setVisible(false);
                        p2SniperShade.setScaleY(1*buttonMod);
                        p2SniperAmmoView.setText(""+SNIPER_CLIP_SIZE);
                        p2SniperAmmoView.setPosition(mPistolButton.getWidth()-(10+p2SniperAmmoView.getWidth())+buttonAdjustment, mPistolButton.getHeight() + mShotgunButton.getHeight() - (6+p2SniperAmmoView.getHeight())+3*buttonAdjustment);
                    }
                    else
                    {
                        count--;
                        p2SniperShade.setScaleY(((float)count/SNIPER_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p2SniperTimer);
        }
    }

    /**
     * Player 2's uzi reload, keeping the count right-aligned inside the uzi button at the
     * top-left.
     */
    private void p2UziReload()
    {
        if(p2UziTimer==null)
        {
            p2UziShade.setVisible(true);
            p2UziTimer = new TimerHandler(1f, true, new ITimerCallback()
            {
                private int count = UZI_RELOAD;
                @Override
                public void onTimePassed(TimerHandler pTimerHandler)
                {
                    if(count==0)
                    {
                        p2UziAmmo = UZI_CLIP_SIZE;
                        mEngine.getScene().unregisterUpdateHandler(p2UziTimer);
                        p2UziTimer = null;
                        p2UziShade.setVisible(false);
                        p2UziShade.setScaleY(1*buttonMod);
                        p2UziAmmoView.setText("" + UZI_CLIP_SIZE);
                        p2UziAmmoView.setPosition(mPistolButton.getWidth()-(10+p2UziAmmoView.getWidth())+buttonAdjustment, mPistolButton.getHeight()-(6+p2UziAmmoView.getHeight())+buttonAdjustment);
                    }
                    else
                    {
                        count--;
                        p2UziShade.setScaleY(((float)count/UZI_RELOAD)*buttonMod);
                    }

                }
            });
            mEngine.getScene().registerUpdateHandler(p2UziTimer);
        }
    }

    /**
     * Fires one round from the shooter's edge. rX and rY give the aim direction and rV its length,
     * so the velocity has magnitude speedMod * speed in that direction. The fixture decides the
     * weight of the round, and the round is added to mBulletList for the sweep.
     */
    private void pistolShot(float rX, float rY, float rV, float speed, FixtureDef fixture, boolean p1)
    {
        final Sprite round;
        if(p1)
        {
            // Player 1's round spawns near the horizontal center just inside the bottom edge, and
            // player 2's at the top edge.
            round = this.mBulletPool.obtainPoolItem((CAMERA_WIDTH - mPistolRoundBottom.getWidth() / 2) / 2, CAMERA_HEIGHT - (mPistolRoundBottom.getHeight() / 2 + 2));
            // The sprite is turned to match the aim. A shot with rX equal to half of rV turns it
            // asin(0.5) = 30 degrees, and a straight-up shot stays at 0.
            round.setRotation(MathUtils.radToDeg((float) Math.asin(rX / rV)));
        }
        else
        {
            round = this.mBulletPool.obtainPoolItem((CAMERA_WIDTH - mPistolRoundBottom.getWidth() / 2) / 2, 0);
            // For the top player the angle is mirrored and turned 180 degrees, so a straight-down
            // shot is drawn at 180.
            round.setRotation(MathUtils.radToDeg((float) -Math.asin(rX / rV))+180);
        }
        // Scaled before the body is created, so the box body is built from the sprite at this
        // scale.
        round.setScale(aimMod);

        final Body body = PhysicsFactory.createBoxBody(this.mPhysicsWorld, round, BodyType.DynamicBody, fixture);
        // Angular damping slows any spin from collisions.
        body.setAngularDamping(0.5F);
        // Example: speed 25, speedMod 1 and aim (100, 150) of length 180.3 give a velocity of
        // about (13.9, 20.8).
        final Vector2 velocity = Vector2Pool.obtain(speedMod*speed * rX / rV, speedMod*speed * rY / rV);
        body.setLinearVelocity(velocity);
        Vector2Pool.recycle(velocity);

        // The round goes on the last layer, drawn after the sprites already there.
        mEngine.getScene().getLastChild().attachChild(round);

        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round, body, true, true));

        this.mBulletList.add(round);
    }

    /**
     * Fires six pellets in a small cluster around the shooter's muzzle. Each pellet adds a
     * standard normal value to a running speed, so the pellets' speeds form a random walk from
     * basespeed. Pellets two to five also get a sideways push with mean -2, +2, -2 and +2, and
     * pellet six with mean 0. All pellets go into mBulletList.
     */
    private void shotgunShot(float rX, float rY, float rV, float basespeed, boolean p1)
    {
        float speed = basespeed;
        final Sprite round1;
        final Sprite round2;
        final Sprite round3;
        final Sprite round4;
        final Sprite round5;
        final Sprite round6;
        if(p1)
        {
            // Cluster offsets for player 1 go upward from the bottom edge; player 2's below use
            // the same x offsets and point down from the top.
            round1 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2, CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2));
            round2 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2-7, CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2)-10);
            round3 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2+7, CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2)-11);
            round4 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2-14, CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2)-6);
            round5 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2+14, CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2)-4);
            round6 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2, CAMERA_HEIGHT - (2 + mShotgunRound.getHeight() / 2)-20);
        }
        else
        {
            round1 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2, 0);
            round2 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2-7, 10);
            round3 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2+7, 11);
            round4 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2-14, 6);
            round5 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2+14, 4);
            round6 = this.mShotPool.obtainPoolItem((CAMERA_WIDTH - mShotgunRound.getWidth() / 2) / 2, 20);
        }

        round1.setScale(aimMod);
        round2.setScale(aimMod);
        round3.setScale(aimMod);
        round4.setScale(aimMod);
        round5.setScale(aimMod);
        round6.setScale(aimMod);

        Body body1, body2, body3, body4, body5, body6;
        Vector2 velocity1, velocity2, velocity3, velocity4, velocity5, velocity6;

        // The speed is cumulative. Draws of 0.3 then -0.5 give the first pellet 25.3 and the
        // second 24.8, so spread grows with each pellet.
        speed += rand.nextGaussian();
        body1 = PhysicsFactory.createCircleBody(this.mPhysicsWorld, round1, BodyType.DynamicBody, SHOTGUN_DEF);
        velocity1 = Vector2Pool.obtain(speedMod*speed * rX / rV, speedMod*speed * rY / rV);
        body1.setLinearVelocity(velocity1);

        speed += rand.nextGaussian();
        body2 = PhysicsFactory.createCircleBody(this.mPhysicsWorld, round2, BodyType.DynamicBody, SHOTGUN_DEF);
        // 2 * (g - 1) has mean -2, which biases this pellet's x velocity to the left. It is added
        // after scaling, so speedMod does not affect it.
        velocity2 = Vector2Pool.obtain(speedMod*speed * rX / rV+(2.0F*((float)rand.nextGaussian()-1)), speedMod*speed * rY / rV);
        body2.setLinearVelocity(velocity2);

        speed += rand.nextGaussian();
        body3 = PhysicsFactory.createCircleBody(this.mPhysicsWorld, round3, BodyType.DynamicBody, SHOTGUN_DEF);
        // 2 * (g + 1) has mean +2, biasing this pellet to the right.
        velocity3 = Vector2Pool.obtain(speedMod*speed * rX / rV+(2.0F*((float)rand.nextGaussian()+1)), speedMod*speed * rY / rV);
        body3.setLinearVelocity(velocity3);

        speed += rand.nextGaussian();
        body4 = PhysicsFactory.createCircleBody(this.mPhysicsWorld, round4, BodyType.DynamicBody, SHOTGUN_DEF);
        velocity4 = Vector2Pool.obtain(speedMod*speed * rX / rV+(2.0F*((float)rand.nextGaussian()-1)), speedMod*speed * rY / rV);
        body4.setLinearVelocity(velocity4);

        speed += rand.nextGaussian();
        body5 = PhysicsFactory.createCircleBody(this.mPhysicsWorld, round5, BodyType.DynamicBody, SHOTGUN_DEF);
        velocity5 = Vector2Pool.obtain(speedMod*speed * rX / rV+(2.0F*((float)rand.nextGaussian()+1)), speedMod*speed * rY / rV);
        body5.setLinearVelocity(velocity5);

        speed += rand.nextGaussian();
        body6 = PhysicsFactory.createCircleBody(this.mPhysicsWorld, round6, BodyType.DynamicBody, SHOTGUN_DEF);
        // The last pellet's sideways push is centered on zero.
        velocity6 = Vector2Pool.obtain(speedMod*speed * rX / rV+(2.0F*(float)rand.nextGaussian()), speedMod*speed * rY / rV);
        body6.setLinearVelocity(velocity6);

        Scene mScene = mEngine.getScene();

        Vector2Pool.recycle(velocity1);
        Vector2Pool.recycle(velocity2);
        Vector2Pool.recycle(velocity3);
        Vector2Pool.recycle(velocity4);
        Vector2Pool.recycle(velocity5);
        Vector2Pool.recycle(velocity6);

        // Pellets are attached only after their bodies are created and their velocities set.
        mScene.getLastChild().attachChild(round1);
        mScene.getLastChild().attachChild(round2);
        mScene.getLastChild().attachChild(round3);
        mScene.getLastChild().attachChild(round4);
        mScene.getLastChild().attachChild(round5);
        mScene.getLastChild().attachChild(round6);

        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round1, body1, true, true));
        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round2, body2, true, true));
        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round3, body3, true, true));
        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round4, body4, true, true));
        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round5, body5, true, true));
        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(round6, body6, true, true));

        this.mBulletList.add(round1);
        this.mBulletList.add(round2);
        this.mBulletList.add(round3);
        this.mBulletList.add(round4);
        this.mBulletList.add(round5);
        this.mBulletList.add(round6);
    }

    /**
     * Unregisters the puck's connector, destroys its body and detaches the sprite. The parameter
     * hides the field, so the caller nulls the field itself.
     */
    private void removePuck(Sprite puck)
    {
        final Scene mScene = mEngine.getScene();

        final PhysicsConnector puckPhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(puck);
        this.mPhysicsWorld.unregisterPhysicsConnector(puckPhysicsConnector);
        this.mPhysicsWorld.destroyBody(puckPhysicsConnector.getBody());

        mScene.unregisterTouchArea(puck);

        puck.detachSelf();
    }

    /**
     * Finishes the activity when either score equals the limit. This works because scores only
     * ever rise by one per point. Otherwise it spawns a puck at mid-height on one side, moving
     * horizontally toward the other at speed 2. An even number of live rounds starts it on the
     * left, moving right; an odd number starts it on the right, moving left.
     */
    private void newPuck()
    {
        if (scorep1 == mGameLimit || scorep2 == mGameLimit)
        {
            this.finish();
            return;
        }
        if (mBulletList.size() % 2 == 0)
        {
            puck = new Sprite(0, (CAMERA_HEIGHT - this.mCirclePuck.getHeight()) / 2, this.mCirclePuck, this.getVertexBufferObjectManager());
            puck.setScale(aimMod);
            puckbody = PhysicsFactory.createCircleBody(this.mPhysicsWorld, puck, BodyType.DynamicBody, FIXTURE_PUCK_DEF);
            puckbody.setLinearVelocity(new Vector2(2f, 0));
        } else
        {
            puck = new Sprite(CAMERA_WIDTH - (this.mCirclePuck.getWidth() + 2), (CAMERA_HEIGHT - this.mCirclePuck.getHeight()) / 2, this.mCirclePuck, this.getVertexBufferObjectManager());
            puck.setScale(aimMod);
            puckbody = PhysicsFactory.createCircleBody(this.mPhysicsWorld, puck, BodyType.DynamicBody, FIXTURE_PUCK_DEF);
            puckbody.setLinearVelocity(new Vector2(-2f, 0f));
        }
        // The connector is registered after attaching, so onUpdate's next frame sees a non-null
        // puck with a body that drives it.
        Scene mScene = mEngine.getScene();
        mScene.getLastChild().attachChild(puck);
        this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(puck, puckbody, true, true));
    }

    /**
     * Item 0 mutes and item 1 unmutes. Both close the menu and reset it for next time. The
     * preference is written after any click, and for other IDs it stores the unchanged flag.
     */
    @Override
    public boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY)
    {
        boolean retval;
        switch(pMenuItem.getID())
        {
            case 0:
                muted = true; retval = true;
                getEngine().getScene().clearChildScene();
                mMenuScene.reset();
                break;
            case 1:
                muted = false; retval = true;
                getEngine().getScene().clearChildScene();
                mMenuScene.reset();
                break;
            default:
                retval = false;
                break;
        }
        final SharedPreferences settings = getSharedPreferences("GunHockeyPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("muted", muted);
        // commit writes the preference synchronously before returning, so the next onCreateScene
        // reads the new value.
        editor.commit();
        return retval;
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent)
    {
        // The menu key toggles the menu. back() closes an open menu; otherwise the menu becomes a
        // child scene with modal update and touch, which pauses physics and all scene timers, and
        // stops game touches, while the game stays drawn beneath it.
        if(pKeyCode == KeyEvent.KEYCODE_MENU && pEvent.getAction() == KeyEvent.ACTION_DOWN)
        {
            if(getEngine().getScene().hasChildScene())
                mMenuScene.back();
            else
                getEngine().getScene().setChildScene(mMenuScene, false, true, true);
            return true;
        } else
            return super.onKeyDown(pKeyCode, pEvent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Analytics sessions start only when GunHockeyMenu.isRelease() is true. onStop ends them
        // under the same check, so starts and stops stay paired.
        if(GunHockeyMenu.isRelease())
        {
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
            FlurryAgent.onEvent("Cannonade Mode");
            EasyTracker.getInstance().activityStart(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(GunHockeyMenu.isRelease())
        {
            FlurryAgent.onEndSession(this);
            EasyTracker.getInstance().activityStop(this);
        }
    }

    /**
     * The four guns a player can select. PISTOL is the default branch in every switch over the
     * mode.
     */
    private enum FireMode
    {
        PISTOL, SHOTGUN, UZI, SNIPER
    }
}
