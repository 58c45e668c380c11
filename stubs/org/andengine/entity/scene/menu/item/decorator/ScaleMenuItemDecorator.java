// Stands in for AndEngine's ScaleMenuItemDecorator: wraps a menu item and scales it while selected.
package org.andengine.entity.scene.menu.item.decorator;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.menu.item.IMenuItem;

/** The wrapped item is the only child, centred; moving or scaling the decorator moves or scales the item. */
public class ScaleMenuItemDecorator extends Entity implements IMenuItem {
    private final IMenuItem mMenuItem;
    private final float mSelectedScale;
    private final float mUnselectedScale;

    public ScaleMenuItemDecorator(IMenuItem pMenuItem, float pSelectedScale, float pUnselectedScale) {
        super(pMenuItem.getX(), pMenuItem.getY(), pMenuItem.getWidth(), pMenuItem.getHeight());
        mMenuItem = pMenuItem;
        mSelectedScale = pSelectedScale;
        mUnselectedScale = pUnselectedScale;
        pMenuItem.setPosition(mWidth / 2, mHeight / 2);
        attachChild(pMenuItem);
        setScale(pUnselectedScale);
    }

    @Override
    public int getID() { return mMenuItem.getID(); }

    @Override
    public void onSelected() {
        setScale(mSelectedScale);
        mMenuItem.onSelected();
    }

    @Override
    public void onUnselected() {
        setScale(mUnselectedScale);
        mMenuItem.onUnselected();
    }
}
