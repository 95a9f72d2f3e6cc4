/*
 * Shows short toasts centred on the screen, one at a time.
 */
package com.zenrevex.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {

  /**
   * Shared across calls, so each show cancels the last toast and a new message replaces it instead
   * of queuing.
   */
  private static Toast toast;

  public static void show(Context context, String message) {
    if (toast != null) {
      toast.cancel();
    }
    if (context != null && message != null) {
      toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }

  public static void show(Context context, int resId) {
    // Needs a non-null context, because the string is looked up before show checks it.
    show(context, context.getString(resId));
  }

}
