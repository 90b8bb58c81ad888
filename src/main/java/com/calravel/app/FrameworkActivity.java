/*
 * Base AppCompatActivity that passes arbitrary objects between activities through a static
 * in-process map, keyed by a counter id placed in the Intent. It records which activity classes
 * are between onStart and onStop and registers the activity with the default Scheduler while it is
 * started. It also routes permission results to registered Permissions requests and offers small
 * view lookup helpers.
 */
package com.calravel.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.calravel.App;
import com.calravel.commons.android.app.Permissions;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.model.Model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FrameworkActivity extends AppCompatActivity {

    public static final String EXTRA_DATA_FOR_INTENT_ID = "EXTRA_DATA_FOR_INTENT_ID";
    private static int sArgsId;
    /**
     * Objects stay here from storeData until restoreData removes them; only the id string travels
     * in the Intent.
     */
    private final static Map<String, Object[]> sArgs = new HashMap<>(2);
    /**
     * Keyed by class, so several running instances of one activity class share a single entry.
     */
    private final static Set<Class<?>> sStartedComponents = new HashSet<>();
    /**
     * Fetched once, when the activity object is constructed.
     */
    private final Model mModel = App.ctx().model();
    protected static void storeDataForIntent(Intent intent, Object... args) {
        storeDataForIntent(intent, EXTRA_DATA_FOR_INTENT_ID, args);
    }

    protected static Object[] restoreDataForIntent(Intent intent) {
        return restoreDataForIntent(intent, EXTRA_DATA_FOR_INTENT_ID);
    }

    protected static String storeDataForIntent(Intent intent, String key, final Object... args) {
        String argsId = storeData(args);
        intent.putExtra(key, argsId);
        return argsId;
    }

    protected static Object[] restoreDataForIntent(Intent intent, String key) {
        final String argsId = intent.getStringExtra(key);
        return restoreData(argsId);
    }

    protected static String storeData(final Object... args) {
        // Ids count up from 1 as strings, such as "1" then "2", so each store gets a new key.
        String argsId = String.valueOf(++sArgsId);
        sArgs.put(argsId, args);
        return argsId;
    }

    public static Object[] restoreData(final String argsId) {
        // Removal makes each id restorable once; a second call, or an id never stored, returns
        // null.
        return sArgs.remove(argsId);
    }

    public static String key(Class<? extends Context> clazz, String name) {
        // Example: key(MainActivity.class, "x") gives "com.calravel.activity.MainActivity.x".
        return clazz.getName() + "." + name;
    }

    @CallSuper
    @Override
    protected void onStart() {
        sStartedComponents.add(getClass());
        super.onStart();
        // Registration happens in both onStart and onResume and is undone in both onPause and
        // onStop.
        Scheduler.getDefault().register(this);
    }

    @CallSuper
    @Override
    protected void onResume() {
        Scheduler.getDefault().register(this);
        super.onResume();
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        Scheduler.getDefault().unregister(this);
    }

    @CallSuper
    @Override
    protected void onStop() {
        Scheduler.getDefault().unregister(this);
        super.onStop();
        // Removed only after the framework's onStop has returned.
        sStartedComponents.remove(getClass());
    }

    @CallSuper
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items return false without calling super, leaving them to subclasses.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results whose request code matches a registered Permissions request go to that request;
        // unknown codes fall back to the default handling.
        final Permissions.Request request = Permissions.requests(requestCode);
        if (request != null) {
            request.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public Model getModel() {
        return mModel;
    }

    public <T extends View> T requireView(final @IdRes int viewId) {
        final View v = findViewById(viewId);
        if (v == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Activity");
        }
        return (T) v;
    }

    /**
     * clazz only fixes the return type; a missing id returns null, unlike requireView, which
     * throws.
     */
    public <T extends View> T find(Class<T> clazz, @IdRes int id) {
        return (T) findViewById(id);
    }

    public TextView findAndSetText(@IdRes final int textViewId, final CharSequence text) {
        final TextView tv = find(TextView.class, textViewId);
        // The id must reference a TextView, or this call fails on a null view.
        tv.setText(text);
        return tv;
    }

    protected void addContentView(View contentView) {
        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static boolean isStarted(Class<?> clazz) {
        return sStartedComponents.contains(clazz);
    }

    protected View inflate(@LayoutRes int layoutResID) {
        // Inflated with no parent, so the root element's layout parameters are not applied.
        return LayoutInflater.from(this).inflate(layoutResID, null);
    }

}
