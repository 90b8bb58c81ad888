package com.calravel.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Child security lock. While it is activated, the screens listening to it ask for an unlock.
 */
public class ChildSecurity {

    public interface OnChildSecurityCheck {
        void onViolateChildSecurity();
    }

    private final List<OnChildSecurityCheck> mListeners = new CopyOnWriteArrayList<>();
    private boolean mActivated;

    public void addListener(OnChildSecurityCheck listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnChildSecurityCheck listener) {
        mListeners.remove(listener);
    }

    public boolean isActivated() {
        return mActivated;
    }

    /**
     * Activating tells every listener at once; deactivating tells none.
     */
    public void setActivated(boolean activated) {
        mActivated = activated;
        if (activated) {
            for (OnChildSecurityCheck listener : mListeners) {
                listener.onViolateChildSecurity();
            }
        }
    }
}
