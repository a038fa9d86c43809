/*
 * Contract for bus-registered handlers that set a screen background from a drawable id, a car or a
 * brand name.
 */
package com.dalvoto.activities.bgmanagement;

import com.dalvoto.activities.IBusRegistration;
import com.dalvoto.model.UserCar;

public interface IBGChangeHandler extends IBusRegistration {
  void onCarChanged(OnCarChangedEvent event);

  void updateBG(int drawableId);

  void initBg(UserCar car);

  void initBgByName(String brandName);
}
