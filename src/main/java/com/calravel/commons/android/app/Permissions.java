package com.calravel.commons.android.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import java.util.Arrays;

/**
 * Runtime permissions as a Completable: {@code Permissions.askFor(CAMERA).on(activity)}. The
 * activity hands each result to {@link #requests(int)}'s Request (see FrameworkActivity).
 */
public final class Permissions {
  private static final SparseArray<Request> sPending = new SparseArray<>();
  /** Request codes count up from here, within the 16 bits that FragmentActivity allows. */
  private static int sLastCode = 0x5000;

  private Permissions() {
  }

  public static Request askFor(String... permissions) {
    return new Request(permissions);
  }

  /** The request waiting for the result with this code, or null. */
  @Nullable
  public static Request requests(int requestCode) {
    return sPending.get(requestCode);
  }

  public static final class Request {
    private final String[] mPermissions;
    private final CompletableSubject mResult = CompletableSubject.create();

    private Request(String[] permissions) {
      mPermissions = permissions;
    }

    /**
     * On subscription: completes at once when the activity holds every permission, else asks
     * for them and completes when all are granted, or fails with a SecurityException when one
     * is refused.
     */
    public Completable on(Activity activity) {
      return Completable.defer(() -> {
        for (String permission : mPermissions) {
          if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            sPending.put(++sLastCode, this);
            ActivityCompat.requestPermissions(activity, mPermissions, sLastCode);
            return mResult;
          }
        }
        return Completable.complete();
      });
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
      sPending.remove(requestCode);
      // An empty result means the request was interrupted: nothing was granted.
      boolean granted = grantResults.length > 0;
      for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
      if (granted) mResult.onComplete();
      else mResult.onError(new SecurityException("Not granted: " + Arrays.toString(permissions)));
    }
  }
}
