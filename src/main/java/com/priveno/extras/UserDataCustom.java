/*
 * Wraps one object, fixed at construction, so body user data of this type can be told apart and
 * unwrapped.
 */
package com.priveno.extras;

/**
 * Box2D user data of an enemy body: the contact listener tells enemies from the string-tagged
 * bodies ("player", "ground", "trap" ...) by this type and reaches the enemy through getObject().
 */
public class UserDataCustom {
    private final Object object;

    public UserDataCustom(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
