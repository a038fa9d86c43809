/*
 * Base for background handlers: keeps the views to paint, the activity and the last drawable id
 * applied, and registers itself with an Otto bus. updateBG sets the image on each non-null view
 * only when the id differs from the last one applied.
 */
package com.dalvoto.activities.bgmanagement;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.otto.Bus;

public abstract class AbstractBGChangeHandler implements IBGChangeHandler {
  /**
   * -1 means no background has been applied yet; subclasses test for it.
   */
  protected int prevBG = -1;
  protected ImageView[] bgView;
  protected Activity activity;

  public AbstractBGChangeHandler(Activity activity, ImageView... bgView) {
    super();
    this.activity = activity;
    this.bgView = bgView;
    prevBG = -1;
  }

  @Override
  public void register(Bus bus) {
    bus.register(this);
  }

  @Override
  public void unregister(Bus eventBus) {
    eventBus.unregister(this);
  }

  @Override
  public void updateBG(int drawable) {
    // Applies only on change. Null views in the array are skipped.
    if (!isSameAsPrevious(drawable)) {
      if (bgView != null) {
        for (ImageView v : bgView) {
          if (v != null) {
            v.setImageResource(drawable);
          }
        }
      }
    }
  }

  /**
   * Compares with prevBG and, on a change, stores the new id, so a second call with the same id
   * returns true.
   */
  protected boolean isSameAsPrevious(int drawable) {
    boolean result;
    if (drawable == prevBG) {
      result = true;
    } else {
      prevBG = drawable;
      result = false;
    }
    return result;
  }

}
