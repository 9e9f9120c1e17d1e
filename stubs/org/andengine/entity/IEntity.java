// Stand-in for AndEngine's IEntity: the tree, transform and update members the game uses.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * Declares only the members the game calls; AndEngine's own IEntity declares many more.
 */
public interface IEntity extends IUpdateHandler {
	IEntity getParent();
	void setParent(IEntity pParent);

	float getX();
	float getY();
	void setPosition(float pX, float pY);
	void setPosition(IEntity pOtherEntity);
	float getRotation();
	void setRotation(float pRotation);
	float getScaleX();
	float getScaleY();
	void setScale(float pScale);
	void setScaleY(float pScaleY);

	boolean isVisible();
	void setVisible(boolean pVisible);
	void setIgnoreUpdate(boolean pIgnoreUpdate);

	int getChildCount();
	IEntity getChild(int pIndex);
	IEntity getFirstChild();
	IEntity getLastChild();
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	boolean detachSelf();

	void registerUpdateHandler(IUpdateHandler pUpdateHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

	float[] convertSceneToLocalCoordinates(float pSceneX, float pSceneY);
}
