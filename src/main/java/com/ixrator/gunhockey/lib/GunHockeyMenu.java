/*
 * Runs the game's main menu: a portrait camera sized to the device's aspect ratio, a background
 * with buttons, and a zero-gravity physics world. The hackey sack, AI and versus buttons start
 * activities whose intents come from a subclass; the AI and versus intents also carry the current
 * game count. The plus and minus buttons change that count. A repeating one-second timer fires a
 * pooled bullet from a random screen edge toward a random point and removes bullets that have left
 * the screen. The engine calls onCreateEngineOptions first, and it sets the CAMERA_HEIGHT that
 * resource and scene setup then use.
 */
package com.ixrator.gunhockey.lib;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.ixrator.gunhockey.lib.utility.SizeChecker;
import com.ixrator.gunhockey.lib.utility.SizeCheckerFroyo;
import com.ixrator.gunhockey.lib.utility.SizeCheckerHoneycomb;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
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
import org.andengine.opengl.util.GLState;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.math.MathUtils;

public abstract class GunHockeyMenu extends BaseGameActivity {
	/**
	 * The camera width is fixed in world units; the height is overwritten in onCreateEngineOptions
	 * to match the display's aspect ratio.
	 */
	private static int CAMERA_WIDTH = 600;
	private static int CAMERA_HEIGHT = 1024;
	/**
	 * Density 1.2, elasticity 0.1 and friction 0.05, shared by every bullet body created in
	 * pistolShot.
	 */
	private static final FixtureDef PISTOL_DEF = PhysicsFactory.createFixtureDef(1.2f, 0.1f, 0.05f);
	
	private Camera mCamera;
	private PhysicsWorld mPhysicsWorld;
	
	private BitmapTextureAtlas mTexture;
	private BitmapTextureAtlas mTexture2;
	
	private TextureRegion mHackeyButton;
	private TextureRegion mVersusButton;
	private TextureRegion mIncreaseButton;
	private TextureRegion mDecreaseButton;
	private TextureRegion mPistolRoundBottom;
	private TextureRegion mMenuBackground;
	private TextureRegion mAIButton;
	
	/**
	 * Kept within 1..99 by the plus and minus buttons, and sent as the GAME_COUNT extra to the AI
	 * and versus activities.
	 */
	private int mGameCount = 7;
	
	private Font mFont;
	private Text mScoreLimitText;
	private BitmapTextureAtlas mFontTexture;
	/**
	 * Pooled bullet sprites; mBulletList holds those currently in flight so the timer can find and
	 * recycle them.
	 */
	private BulletPool mBulletPool;
	private LinkedList<Sprite> mBulletList;
	
	/**
	 * Reseeded in onCreateResources with the current time modulo 1000, so the seed there falls in
	 * 0..999.
	 */
	Random rand = new Random(10);
	
	/**
	 * Set in onCreate from the screen size bucket, then applied as each bullet sprite's scale.
	 */
	float aimMod = 1;
	
	/** (non-Javadoc)
	 * @see org.andengine.ui.IGameInterface#onCreateEngineOptions()
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 720x1280 display gives ratio 0.5625, so CAMERA_HEIGHT = (int)(600/0.5625) =
		// 1066, and the RatioResolutionPolicy below then matches the screen's shape.
		float ratio = (float)dm.widthPixels/dm.heightPixels;
		CAMERA_HEIGHT = (int) (CAMERA_WIDTH/ratio);
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		Log.i("GunHockey","Camera width: " + CAMERA_WIDTH + ", Height: " + CAMERA_HEIGHT);
		
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true);
		
		return engineOptions;
	}
	
	/** (non-Javadoc)
	 * @see org.andengine.ui.IGameInterface#onCreateResources(org.andengine.ui.IGameInterface.OnCreateResourcesCallback)
	 */
	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback) {
		// Atlas for a 64-pixel bold white font used by the game count text.
		mFontTexture = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mFont = new Font(getFontManager(), mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 64, true, Color.WHITE);
		mTexture = new BitmapTextureAtlas(getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mTexture2 = new BitmapTextureAtlas(getTextureManager(), 1024, 2048, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The button regions sit at fixed pixel offsets in one 512x512 atlas, so a resized asset
		// means rechecking the offsets of its neighbours.
		mHackeyButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "hackey_sack_button.png", 0, 0);
		mVersusButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "versus_button.png", 0, 101);
		mIncreaseButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "point_plus_button.png", 0, 202);
		mDecreaseButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "point_minus_button.png", 101, 202);
		mPistolRoundBottom = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "pistol_round_bottom.png", 0, 303);
		mAIButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "ai_button.png", 20, 303);
		
		// The background gets its own 1024x2048 atlas.
		mMenuBackground = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture2, this, "menu_background.png", 0, 0);
		
		// Textures and the font are loaded here, before onCreateScene builds sprites and text from
		// them.
		mEngine.getTextureManager().loadTexture(mTexture);
		mEngine.getTextureManager().loadTexture(mTexture2);
		mEngine.getTextureManager().loadTexture(mFontTexture);
		mEngine.getFontManager().loadFont(mFont);
		
		// The pool can only be built after mPistolRoundBottom exists, since every pooled sprite
		// uses that region.
		mBulletPool = new BulletPool(mPistolRoundBottom, this.getVertexBufferObjectManager());
		mBulletList = new LinkedList<Sprite>();

		rand = new Random(System.currentTimeMillis()%1000);
		
		// The engine waits for this callback before moving on to scene creation.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/** (non-Javadoc)
	 * @see org.andengine.ui.IGameInterface#onPopulateScene(org.andengine.entity.scene.Scene, org.andengine.ui.IGameInterface.OnPopulateSceneCallback)
	 */
	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {

		
		// Scene content is all built in onCreateScene, so this only signals completion.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}
	
	/**
	 * Each subclass supplies the three target intents; the AI and cannonade intents get a
	 * GAME_COUNT extra added on every tap.
	 */
	protected abstract Intent getHackeySackIntent();
	protected abstract Intent getAIModeIntent();
	protected abstract Intent getCannonadeIntent();

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) {
		final Scene scene = new Scene();
		scene.setBackground(new Background(0, 0, 0));
		// With zero gravity, bullets move only by the velocity set in pistolShot.
		final Vector2 gravity = new Vector2(0, 0);
		// Sleeping bodies are allowed, with two velocity and two position iterations per step.
		mPhysicsWorld = new PhysicsWorld(gravity, true,2,2);
		
		Sprite background = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, 
				mMenuBackground, this.getVertexBufferObjectManager()){
			@Override
			protected void preDraw(GLState pGLState, Camera pCamera) {
				super.preDraw(pGLState, pCamera);
				pGLState.enableDither();
			}
		};
		
		// Centered horizontally, one third of the way down the screen.
		Sprite hackey_button = new Sprite((CAMERA_WIDTH-mHackeyButton.getWidth())/2,CAMERA_HEIGHT/3, 
				mHackeyButton, this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	            // Only ACTION_UP starts the activity; returning true consumes every touch on the
	            // button, including down and move.
	            switch(pSceneTouchEvent.getAction()) {
	            case TouchEvent.ACTION_UP:
	            	startActivity(getHackeySackIntent());
	                break;

	            }
				return true;
			}
		};
		
		// With integer division, H/12*2 is about H/6; for H = 1066 the button sits at 355 + 88*2 =
		// 531.
		Sprite comp_button = new Sprite((CAMERA_WIDTH-mAIButton.getWidth())/2,
					CAMERA_HEIGHT/3+CAMERA_HEIGHT/12*2, 
					mAIButton, this.getVertexBufferObjectManager()) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		            switch(pSceneTouchEvent.getAction()) {
		            case TouchEvent.ACTION_UP:
		            	Intent intent = getAIModeIntent();
		            	
		                Bundle extras = new Bundle();
		                extras.putInt("GAME_COUNT", mGameCount);
		                intent.putExtras(extras);
		            	
	                	startActivity(intent);
		                break;
		
		            }
					return true;
				}
			};
		
			//Versus Button
		Sprite versus_button = new Sprite((CAMERA_WIDTH-mVersusButton.getWidth())/2,
				CAMERA_HEIGHT/2+CAMERA_HEIGHT/12*2, mVersusButton, this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	            switch(pSceneTouchEvent.getAction()) {
	            case TouchEvent.ACTION_UP:
	            	Intent intent = getCannonadeIntent();
	                Bundle extras = new Bundle();
	                extras.putInt("GAME_COUNT", mGameCount);
	                intent.putExtras(extras);
	            	startActivity(intent);

	                break;

	            }
				return true;
			}
		};
		
		// Placed just right of the versus button's right edge; for H = 1066, y = 651 + 118 + 88 =
		// 857, and the minus button below lands at 769 + 118 + 88 = 975.
		Sprite increase_button = new Sprite((CAMERA_WIDTH-mVersusButton.getWidth())/2+
							mVersusButton.getWidth(),
							11*CAMERA_HEIGHT/18+CAMERA_HEIGHT/9+CAMERA_HEIGHT/12, 
							mIncreaseButton, this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	            switch(pSceneTouchEvent.getAction()) {
	            case TouchEvent.ACTION_UP:
	                // The cap of 99 keeps the count to two digits, matching the text capacity
	                // reserved below.
	                if (mGameCount<99) {
	                	mGameCount++;
	                	mScoreLimitText.setText(" Game to........ " + Integer.toString(mGameCount));
	                }
	                break;

	            }
				return true;
			}
		};
		increase_button.setScale(0.75f);
		
		Sprite decrease_button = new Sprite((CAMERA_WIDTH-mVersusButton.getWidth())/2+
				mVersusButton.getWidth(),
				13*CAMERA_HEIGHT/18+CAMERA_HEIGHT/9+CAMERA_HEIGHT/12, 
				mDecreaseButton, this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	            switch(pSceneTouchEvent.getAction()) {
	            case TouchEvent.ACTION_UP:
	            	// The floor of 1 stops the game count from reaching zero.
	            	if (mGameCount>1) {
	                	mGameCount--;
	                	mScoreLimitText.setText(" Game to........ " + Integer.toString(mGameCount));
	                }
	                break;

	            }
				return true;
			}
		};
		decrease_button.setScale(0.75f);
		
		// Density 0, elasticity 0.5 and friction 0 make bullets bounce off the buttons.
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0,0.5f,0f);
		// Static bodies with no physics connector, so the buttons deflect bullets but are never
		// moved by them.
		PhysicsFactory.createBoxBody(mPhysicsWorld, hackey_button, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, comp_button, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, versus_button, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createCircleBody(mPhysicsWorld, increase_button, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createCircleBody(mPhysicsWorld, decrease_button, BodyType.StaticBody, wallFixtureDef);
		
		String limitText = " Game to........ " + Integer.toString(mGameCount);
		// Reserve room for a two-digit game count
		mScoreLimitText = new Text((CAMERA_WIDTH-mVersusButton.getWidth())/2-decrease_button.getWidth(),
				12*CAMERA_HEIGHT/18+CAMERA_HEIGHT/9 + 15 +CAMERA_HEIGHT/12, mFont, limitText, 
				" Game to........ XX".length(), this.getVertexBufferObjectManager());
		
		// Touch areas are registered on the scene itself, even though the sprites are children of
		// the background.
		scene.registerTouchArea(hackey_button);
		scene.registerTouchArea(comp_button);
		scene.registerTouchArea(versus_button);
		scene.registerTouchArea(increase_button);
		scene.registerTouchArea(decrease_button);
		// The background is the scene's only child, so each getLastChild call below returns it and
		// the buttons draw on top of it.
		scene.attachChild(background);
		scene.getLastChild().attachChild(hackey_button);
		scene.getLastChild().attachChild(comp_button);
		scene.getLastChild().attachChild(versus_button);
		scene.getLastChild().attachChild(increase_button);
		scene.getLastChild().attachChild(decrease_button);
		scene.getLastChild().attachChild(mScoreLimitText);
		
		// Every second, one bullet is fired and then every tracked bullet is checked.
		TimerHandler mPistolTimer = new TimerHandler(1.0f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                GunHockeyMenu.this.pistolShot();
                
                for (Iterator<Sprite> it = mBulletList.iterator(); it.hasNext(); ) {
                	Sprite tempBullet = it.next();
                	// The test uses the sprite's x and y, so bullets spawned exactly on an edge (x
                	// = CAMERA_WIDTH or y = 0) are not yet out of range.
                	if (tempBullet.getY() > CAMERA_HEIGHT || tempBullet.getY() < 0 || 
                			tempBullet.getX() > CAMERA_WIDTH || tempBullet.getX() < 0) {
                		// The connector is unregistered before its body is destroyed, so the world
                		// never updates a sprite from a destroyed body.
                		final PhysicsConnector bulletPhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(tempBullet);
                		mPhysicsWorld.unregisterPhysicsConnector(bulletPhysicsConnector);
                		mPhysicsWorld.destroyBody(bulletPhysicsConnector.getBody());
                		scene.detachChild(tempBullet);
                		
                		// The bullet is a child of the background, and detachSelf removes it from
                		// there before it goes back to the pool.
                		tempBullet.detachSelf();
                		mBulletPool.recyclePoolItem(tempBullet);
	                	// Removing through the iterator is what allows items to be dropped while
	                	// the list is being traversed.
	                	it.remove();
	            	}
                }
            }
        });
		
		scene.registerUpdateHandler(mPistolTimer);
		// Registering the world makes it step on each engine update, which moves the bullets.
		scene.registerUpdateHandler(mPhysicsWorld);

		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}

	
	/**
	 * Picks one of four walls, a start fraction along that wall and a target fraction on the
	 * opposite wall, builds the direction vector (rA, rB), and launches a pooled bullet at speed
	 * 20 along it, rotated to face that way.
	 */
	private void pistolShot() {
		// nextFloat is below 1, so rDir is 0..3 and the default case is the right wall.
		int rDir = (int)(rand.nextFloat()*4);
		Sprite tempSprite;
		float rPos = rand.nextFloat();
		float rTarget = rand.nextFloat();
		float rA;
		float rB;
		float rLength;
		
		
		switch (rDir) {
		case 0:
			//Bottom wall, shot comes up
			rA = CAMERA_WIDTH * rTarget - CAMERA_WIDTH * rPos;
			rB = 0 - CAMERA_HEIGHT - mPistolRoundBottom.getHeight()/2;
			rLength = (float) Math.sqrt(rA*rA+rB*rB);
			tempSprite = mBulletPool.obtainPoolItem(CAMERA_WIDTH*rPos,
					CAMERA_HEIGHT - mPistolRoundBottom.getHeight()/2);
			// A straight-up shot (rA = 0) gets rotation 0, so the bullet art points up when
			// unrotated.
			tempSprite.setRotation(MathUtils.radToDeg((float)Math.asin(rA/rLength)));
			break;
		case 1:
			//Top wall, shot comes down
			rA = CAMERA_WIDTH * rTarget - CAMERA_WIDTH * rPos;
			rB = CAMERA_HEIGHT;
			rLength = (float) Math.sqrt(rA*rA+rB*rB);
			tempSprite = mBulletPool.obtainPoolItem(CAMERA_WIDTH*rPos,0);
			// Adding 180 turns the sprite to point down; a straight-down shot gets exactly 180
			// degrees.
			tempSprite.setRotation(180+MathUtils.radToDeg((float)-Math.asin(rA/rLength)));
			break;
		case 2:
			//Left wall, shot comes right
			rA = CAMERA_WIDTH;
			rB = CAMERA_HEIGHT * rTarget - CAMERA_HEIGHT * rPos;
			rLength = (float) Math.sqrt(rA*rA+rB*rB);
			tempSprite = mBulletPool.obtainPoolItem(0,CAMERA_HEIGHT*rPos);
			// A level shot (rB = 0) gives atan2(W, 0) = 90 degrees, pointing right.
			tempSprite.setRotation(MathUtils.radToDeg((float)Math.atan2(rA, -rB)));
			break;
		default:
			// Right wall, shot comes left
			rA = 0 - CAMERA_WIDTH - mPistolRoundBottom.getWidth()/2;
			rB = CAMERA_HEIGHT * rTarget - CAMERA_HEIGHT * rPos;
			rLength = (float) Math.sqrt(rA*rA+rB*rB);
			tempSprite = mBulletPool.obtainPoolItem(CAMERA_WIDTH,CAMERA_HEIGHT*rPos);
			// A level shot gives atan2(negative, -0.0) = -90 degrees, pointing left.
			tempSprite.setRotation(MathUtils.radToDeg((float)Math.atan2(rA, -rB)));
			break;
		}

		tempSprite.setScale(aimMod);
		
		// Create the box from our pool of sprites, and set it to be a dynamic body
		final Body body = PhysicsFactory.createBoxBody(mPhysicsWorld, tempSprite, 
				BodyType.DynamicBody, PISTOL_DEF);
		
		// Give the bullet a fixed speed toward its target
		final Vector2 vel = Vector2Pool.obtain(20*rA/rLength, 20*rB/rLength);
		body.setLinearVelocity(vel);
		// Damping slows any spin picked up from hitting buttons.
		body.setAngularDamping(0.5f);
		// The pooled vector is returned once its values have been applied to the body.
		Vector2Pool.recycle(vel);
		
		// Bullets are attached to the background, the scene's last child, so they draw above the
		// buttons.
		mEngine.getScene().getLastChild().attachChild(tempSprite);
		
		// The connector copies the body's position and rotation onto the sprite on every physics
		// step.
		mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(tempSprite, body, true, true));
		// Tracked so the timer can recycle the bullet once it leaves the screen.
		mBulletList.add(tempSprite);
	}
	
	/**
	 * Logs and returns false; onStart and onStop run the Flurry and EasyTracker session calls only
	 * when this returns true.
	 */
	public static boolean isRelease() {
		Log.i("GH","Is Debug");
		return false;
	}
	
	@Override
    protected void onStart()
    {
       super.onStart();
       if (GunHockeyMenu.isRelease()) {
    	   Log.i("GAV2", "Actually in the release code.");
    	   FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    	   FlurryAgent.onEvent("Main menu");
    	   // Started here and ended in onStop under the same isRelease check, so sessions stay
    	   // paired.
    	   EasyTracker.getInstance().activityStart(this);
       } else {
    	   Log.i("GAV2", "In Debug Mode. Is this what you wanted?");
       }
    }
    
    @Override
    protected void onStop()
    {
       super.onStop();
       if (GunHockeyMenu.isRelease()) {
    	   FlurryAgent.onEndSession(this);
    	   EasyTracker.getInstance().activityStop(this);
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SizeChecker sc;
        // On Honeycomb MR2 (API 13) and later one checker class reads the configuration; older
        // versions use the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            sc = new SizeCheckerHoneycomb();
        } else {
        	sc = new SizeCheckerFroyo();
        }
        // Scale 1 keeps bullets at natural size, 2 scales them by 1.25, and any other value scales
        // them by 1.5.
        switch (sc.getScale(getResources().getConfiguration())) {
        	case 1:
        		aimMod = 1f;
        		break;
        	case 2:
        		aimMod = 1.25f;
        		break;
        	default:
        		aimMod = 1.5f;
        		break;
        }
    }
	
}
