// Stand-in for AndEngine's IAreaShape: a shape with an unscaled width and height.
package org.andengine.entity.shape;

public interface IAreaShape extends IShape {
	float getWidth();
	float getHeight();
}
