// Stands in for AndEngine's EntityModifier: base of the entity modifiers, with start/finish listeners.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

import java.util.ArrayList;

public abstract class EntityModifier implements IEntityModifier {
    protected boolean mFinished;
    private final ArrayList<IModifierListener<IEntity>> mModifierListeners = new ArrayList<>();

    public EntityModifier() {
    }

    public EntityModifier(IEntityModifierListener pEntityModifierListener) {
        if (pEntityModifierListener != null) addModifierListener(pEntityModifierListener);
    }

    @Override
    public boolean isFinished() { return mFinished; }

    @Override
    public void addModifierListener(IModifierListener<IEntity> pModifierListener) { mModifierListeners.add(pModifierListener); }

    @Override
    public boolean removeModifierListener(IModifierListener<IEntity> pModifierListener) { return mModifierListeners.remove(pModifierListener); }

    protected void onModifierStarted(IEntity pItem) {
        for (IModifierListener<IEntity> listener : new ArrayList<>(mModifierListeners)) listener.onModifierStarted(this, pItem);
    }

    protected void onModifierFinished(IEntity pItem) {
        for (IModifierListener<IEntity> listener : new ArrayList<>(mModifierListeners)) listener.onModifierFinished(this, pItem);
    }
}
