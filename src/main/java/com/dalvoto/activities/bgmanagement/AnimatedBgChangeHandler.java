/*
 * Background handler that picks a drawable from a car or a brand name through BrandsImageService
 * and, after the first one, swaps images with a fade. The first id goes through the base updateBG
 * with no animation. Later changes fade each visible view out, set the new image when that ends,
 * then fade it back in.
 */
package com.dalvoto.activities.bgmanagement;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.local.BrandsImageService;
import com.dalvoto.model.UserCar;

public class AnimatedBgChangeHandler extends AbstractBGChangeHandler {

  private Animation fadeOut;
  private Animation fadeIn;

  /**
   * Per-view listener bound to the fade-out: when the fade-out ends, it sets the stored drawable
   * and starts the fade-in it was given.
   */
  class BgAnimationListener implements Animation.AnimationListener {
    private ImageView image;
    private Animation endAnim;
    private int drawable;

    public BgAnimationListener(ImageView v, int drawable, Animation endAnim) {
      this.image = v;
      this.endAnim = endAnim;
      this.drawable = drawable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      image.setImageResource(drawable);
      image.startAnimation(endAnim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

  }

  public AnimatedBgChangeHandler(Activity activity, ImageView... bgView) {
    super(activity, bgView);
  }

  @Override
  @Subscribe
  public void onCarChanged(OnCarChangedEvent event) {
    UserCar uCar = event.getCar();
    changeByCarObject(uCar);
  }

  protected void changeByCarObject(UserCar uCar) {
    int bg = BrandsImageService.getBrandsBackground(uCar);
    updateBG(bg);
  }

  @Override
  public void initBg(UserCar car) {
    changeByCarObject(car);
  }

  @Override
  public void initBgByName(String name) {
    int bg = BrandsImageService.getBrandsBackgroundByName(name);
    updateBG(bg);
  }

  @Override
  public void updateBG(int drawable) {
    // prevBG is -1 only before any background was applied, so the first image appears without
    // animation; the base call records the id in prevBG.
    if (prevBG == -1) {
      super.updateBG(drawable);
    } else if (!isSameAsPrevious(drawable)) {
      if (bgView != null) {
        for (ImageView v : bgView) {
          // New Animation objects are loaded for each view, so every view gets its own listener
          // and fade-in rather than sharing one.
          fadeIn = AnimationUtils.loadAnimation(DalvoToApp.getContext(), R.anim.fade_in);
          fadeOut = AnimationUtils.loadAnimation(DalvoToApp.getContext(), R.anim.fade_out);
          // Views that are not visible take the new image at once; null entries are skipped.
          if (v != null && v.getVisibility() == View.VISIBLE) {
            v.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new BgAnimationListener(v, drawable, fadeIn));
          } else if (v != null) {
            v.setImageResource(drawable);
          }
        }
      }
    }

  }



}
