/*
 * Background handler that follows car-change events from the bus and paints the brand background
 * that BrandsImageService returns for the car or for a brand name. All three entry points end in
 * the base updateBG, so a repeated id changes nothing.
 */
package com.dalvoto.activities.bgmanagement;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.local.BrandsImageService;
import com.dalvoto.model.UserCar;

public class DefaultBGChangeHandler extends AbstractBGChangeHandler {

  public DefaultBGChangeHandler(Activity activity, ImageView... bgView) {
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

}
