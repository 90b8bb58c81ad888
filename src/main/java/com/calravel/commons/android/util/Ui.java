package com.calravel.commons.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.concurrent.atomic.AtomicInteger;

public final class Ui {
  private static final String TAG = "Ui";
  /**
   * Starts at 1 and stays within 1..0x00FFFFFF; see generateCustomViewId.
   */
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Lock-free: returns the current value and advances the counter. If another thread changed it
   * between get and compareAndSet, the loop retries.
   */
  public static int generateCustomViewId() {
    while (true) {
      final int result = sNextGeneratedId.get();
      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
      int newValue = result + 1;
      if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
      if (sNextGeneratedId.compareAndSet(result, newValue)) return result;
    }
  }

  @SuppressLint("NewApi")
  public static int generateViewId() {
    // View.generateViewId exists from API 17. Older devices use the local counter. The two
    // counters are independent.
    if (Build.VERSION.SDK_INT >= 17) {
      return View.generateViewId();
    }
    return generateCustomViewId();
  }

  public static int generateViewId(View view) {
    int id = generateViewId();
    view.setId(id);
    return id;
  }

  /**
   * Finds view and required it to be not null
   *
   * @param parent base object to find view
   * @param id     resource id of view
   * @param <T>    view type
   * @return view
   */
  @SuppressWarnings("unchecked")
  public static <T extends View> T find(final View parent, int id) {
    // Throws instead of returning null when the id is absent. The cast is unchecked, so a wrong T
    // fails at the caller with ClassCastException.
    return (T) ViewCompat.requireViewById(parent, id);
  }

  /**
   * Searches child view with specified id in the given parent View
   *
   * @param parent base object to find view
   * @param id     resource id of view
   * @param <T>    view type
   * @return reference to view, could be null
   * @deprecated use {@link ViewCompat#requireViewById(View, int)}
   */
  @SuppressWarnings("unchecked")
  @Deprecated
  public static <T extends View> T findView(final View parent, int id) {
    return (T) parent.findViewById(id);
  }


  public static void setVisibility(final View parent, boolean visibility) {
    // INVISIBLE keeps the view's layout space, unlike setDisplaying, which uses GONE.
    final int toSet = visibility ? View.VISIBLE : View.INVISIBLE;
    if (parent.getVisibility() != toSet) {
      parent.setVisibility(toSet);
    }
  }

  public static boolean isVisible(View v) {
    return v.getVisibility() == View.VISIBLE;
  }

  /**
   * Displays the View if showing and hides it when not showing.
   *
   * @param showing false hides the view
   * @return the state changed from invisible <-> visible
   */
  public static boolean setDisplaying(View v, boolean showing) {
    final int toSet = showing ? View.VISIBLE : View.GONE;
    if (v.getVisibility() != toSet) {
      v.setVisibility(toSet);
      return true;
    }
    return false;
  }


  /**
   * Convert dp to px for current devise
   */
  public static int dp2px(Context context, float input) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Adding 0.5 rounds to nearest for non-negative input. For example, density 1.5 and 3 dp give
    // 4.5 + 0.5 = 5. Negative input truncates toward zero.
    return (int) (metrics.density * input + 0.5f);
  }

  /**
   * Loads and mutates drawable from resources.
   *
   * @param res  - resources
   * @param draw - resource to draw
   * @param <T>  - drawable result
   * @return mutated drawable
   */
  @SuppressWarnings("deprecation")
  public static <T extends Drawable> T getMutableDrawable(Resources res, int draw) {
    final Drawable drawable;
    // The theme overload exists from API 21. Passing null applies no theme.
    if (Build.VERSION.SDK_INT >= 21) {
      drawable = res.getDrawable(draw, null);
    } else {
      drawable = res.getDrawable(draw);
    }
    // Mutating gives this drawable its own state, so tints or alpha set on it do not change other
    // drawables loaded from the same resource.
    return (T) drawable.mutate();
  }

  public static void setTint(ImageView view, int colorRes) {
    // colorRes is a color resource id, not a color value. The filter is set on the drawable
    // currently in the view.
    view.getDrawable().setColorFilter(view.getResources().getColor(colorRes), PorterDuff.Mode.SRC_ATOP);
  }

  public static void setPadding(View v, int padding) {
    v.setPadding(padding, padding, padding, padding);
  }

  public static void setText(final View v, int txtId, final CharSequence s) {
    ((TextView) find(v, txtId)).setText(s);
  }

  public static void setTextOrGone(final View v, int txtId, final CharSequence s) {
    final TextView textView = find(v, txtId);
    // Only null hides the view; an empty string keeps it visible with no text.
    final boolean hasText = s != null;
    Ui.setDisplaying(textView, hasText);
    if (hasText)
      textView.setText(s);
  }

  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(String text) {
    if (Build.VERSION.SDK_INT >= 24) {
      // Legacy mode keeps the parsing of the one-argument form used below API 24.
      return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    } else {
      return Html.fromHtml(text);
    }
  }

  /**
   * Just set a bounds for a drawable
   *
   * @param l left
   * @param t top
   * @param w width of a drawable
   * @param h height of a drawable
   * @return returns a same drawable
   */
  public static Drawable setBounds(final Drawable drawable, int l, int t, int w, int h) {
    // w and h are sizes, not edges. For example, l=10 and w=20 give right=30.
    drawable.setBounds(l, t, w + l, h + t);
    return drawable;
  }

  /**
   * No-op listener, so subclasses override only the callbacks they need.
   */
  public static class DefaultAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
  }


}
