package com.calravel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calravel.commons.func.Consumer;

/**
 * Builds the extras of an intent for one activity class and starts it; subclasses add typed
 * setters and getters over {@link #extras()}.
 */
public abstract class BaseIntentBuilder<T extends BaseIntentBuilder<T>> {
    private final Class<? extends Activity> mActivityClass;
    private final Bundle mExtras = new Bundle();

    protected BaseIntentBuilder(Class<? extends Activity> activityClass) {
        mActivityClass = activityClass;
    }

    protected Bundle extras() {
        return mExtras;
    }

    /**
     * Takes the extras of an intent, typically the one that started the activity.
     */
    public T copyFrom(Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            mExtras.putAll(extras);
        }
        return self();
    }

    public T accept(Consumer<T> consumer) {
        consumer.accept(self());
        return self();
    }

    public void start(Context context) {
        start(context, 0);
    }

    public void start(Context context, int flags) {
        context.startActivity(new Intent(context, mActivityClass).putExtras(mExtras).addFlags(flags));
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
