/*
 * Background handler fixed to the brand name given at construction: car-change events and
 * initBgByName do nothing, and initBg ignores its car and applies that brand's background.
 */
package com.dalvoto.activities.bgmanagement;

import android.app.Activity;
import android.widget.ImageView;

import com.dalvoto.api.local.BrandsImageService;
import com.dalvoto.model.UserCar;

public class SingleBrangBgHandler extends AbstractBGChangeHandler {
  private final String brandName;


  public SingleBrangBgHandler(Activity activity, ImageView bgView, String brandName) {
    super(activity, bgView);
    this.brandName = brandName;
  }

  @Override
  public void onCarChanged(OnCarChangedEvent event) {
    // do nothing
  }

  @Override
  public void initBg(UserCar car) {
    // The car argument is not used; the result depends only on brandName.
    int bg = BrandsImageService.getBrandsBackgroundByName(brandName);
    updateBG(bg);
  }

  @Override
  public void initBgByName(String name) {
    // do nothing
  }


}
