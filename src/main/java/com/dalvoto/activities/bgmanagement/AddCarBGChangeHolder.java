/*
 * Background handler whose initBg does nothing and which follows car-change events only when built
 * with newCar false.
 */
package com.dalvoto.activities.bgmanagement;

import android.app.Activity;
import android.widget.ImageView;

import com.dalvoto.model.UserCar;

public class AddCarBGChangeHolder extends DefaultBGChangeHandler {
  private final boolean newCar;

  public AddCarBGChangeHolder(Activity activity, ImageView bgView, boolean newCar) {
    super(activity, bgView);
    this.newCar = newCar;
  }

  @Override
  public void onCarChanged(OnCarChangedEvent event) {
    // With newCar true, car-change events leave the current background as it is.
    if (!newCar) {
      super.onCarChanged(event);
    }
  }

  @Override
  public void initBg(UserCar car) {
    // do nothing;
  }
}
