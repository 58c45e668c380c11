// Stands in for AndEngine's EntityModifier: base of the entity modifiers, with a start/finish listener.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
    protected boolean mFinished;
    private final IEntityModifierListener mModifierListener;

    public EntityModifier() {
        this(null);
    }

    public EntityModifier(IEntityModifierListener pEntityModifierListener) {
        mModifierListener = pEntityModifierListener;
    }

    @Override
    public boolean isFinished() { return mFinished; }

    /**
     * This stub throws for every modifier; in AndEngine, concrete modifiers such as AlphaModifier
     * and MoveXModifier return a copy of themselves.
     */
    public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
        throw new DeepCopyNotSupportedException();
    }

    protected void onModifierStarted(IEntity pItem) {
        if (mModifierListener != null) mModifierListener.onModifierStarted(this, pItem);
    }

    protected void onModifierFinished(IEntity pItem) {
        if (mModifierListener != null) mModifierListener.onModifierFinished(this, pItem);
    }
}
