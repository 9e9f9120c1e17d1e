// Stand-in for AndEngine's BaseGameActivity: creation chain and engine lifecycle, no GL surface.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface, IRendererListener {

	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;

	private boolean mGameCreated;
	private boolean mGameResumed;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = new Engine(this.onCreateEngineOptions());
		this.onSetContentView();
	}

	protected void onSetContentView() {
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
		this.setContentView(this.mRenderSurfaceView);
	}

	@Override
	public void onSurfaceCreated() {
		try {
			this.onCreateResources(this::onChainResourcesCreated);
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void onChainResourcesCreated() {
		this.onCreateScene(this::onChainSceneCreated);
	}

	private void onChainSceneCreated(final Scene pScene) {
		this.mEngine.setScene(pScene);
		try {
			this.onPopulateScene(pScene, this::onChainScenePopulated);
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void onChainScenePopulated() {
		this.mGameCreated = true;
		if (this.mGameResumed) {
			// The engine starts directly, where AndEngine calls onGameCreated and then
			// onResumeGame, which starts it.
			this.mEngine.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mGameResumed = true;
		if (this.mGameCreated) {
			// The engine starts without calling onResumeGame, which AndEngine calls here once the
			// game has been created.
			this.mEngine.start();
		}
	}

	@Override
	protected void onPause() {
		this.mGameResumed = false;
		this.mEngine.stop();
		super.onPause();
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return this.mEngine.getFontManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}
}
