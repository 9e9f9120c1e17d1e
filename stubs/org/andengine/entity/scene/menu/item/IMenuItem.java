// Stand-in for AndEngine's IMenuItem: a touchable shape with an id.
package org.andengine.entity.scene.menu.item;

import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.shape.IAreaShape;

public interface IMenuItem extends IAreaShape, ITouchArea {
	int getID();
}
