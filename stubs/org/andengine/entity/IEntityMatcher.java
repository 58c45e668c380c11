// Stands in for AndEngine's IEntityMatcher: picks entities, e.g. for detachChildren.
package org.andengine.entity;

public interface IEntityMatcher {
    boolean matches(IEntity pEntity);
}
