// Stand-in for AndEngine's IShape: an entity the physics extension can follow.
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;

public interface IShape extends IEntity {
}
