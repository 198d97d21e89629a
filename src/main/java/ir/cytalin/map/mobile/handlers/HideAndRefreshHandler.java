package ir.cytalin.map.mobile.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import ir.cytalin.map.mobile.MapViewController;

/**
 * Handles messages asking for the view to be redrawn.
 */
public class HideAndRefreshHandler extends Handler {
  private final View view;
  public MapViewController map;

  public HideAndRefreshHandler(final View view, final MapViewController map) {
    this.view = view;
    this.map = map;
  }

  /**
   * Hides the progress view and invalidates the view so the onDraw() method is called.
   */
  @Override
  public void handleMessage(final Message m) {
    map.progressView.setVisibility(View.GONE);
    switch (m.what) {
      case 0:
        this.view.invalidate();
        break;

      default:
        break;
    }
  }
}
