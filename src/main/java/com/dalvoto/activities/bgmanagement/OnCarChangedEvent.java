/*
 * Bus event carrying the car that became current; handlers read it through getCar.
 */
package com.dalvoto.activities.bgmanagement;

import com.dalvoto.model.UserCar;

public class OnCarChangedEvent {
  private UserCar car;

  public OnCarChangedEvent(UserCar car) {
    super();
    this.car = car;
  }

  public UserCar getCar() {
    return car;
  }


}
