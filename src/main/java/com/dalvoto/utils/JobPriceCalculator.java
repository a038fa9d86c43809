/*
 * Estimates job prices by multiplying each job's labour time by an average hourly cost for one car
 * class. The average is the mean of the class's garage, dealer and service costs, computed lazily
 * and cached until setClassInfo swaps the class.
 */
package com.dalvoto.utils;

import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.StationType;

import java.util.List;

public class JobPriceCalculator {
    /**
     * Cached once non-zero; setClassInfo resets it, so a new class gets its own average.
     */
    private double middlePrice = 0;
    private CarClassInfo classInfo;
    public JobPriceCalculator(CarClassInfo carClassInfo) {
        classInfo = carClassInfo;
    }

    public void setClassInfo(CarClassInfo classInfo) {
        this.classInfo = classInfo;
        middlePrice = 0;
    }

    public double calculatePrice(JobInfo job){
        return job.getLaborTime() * getMiddlePrice();
    }

    /**
     * A null list gives 0 and null entries are skipped, so the total is the sum over the non-null
     * jobs.
     */
    public double calculateAllPrice(List<JobInfo> jobs){
        if (jobs == null){
            return 0;
        }
        double resultPrice = 0;
        for (JobInfo job : jobs){
            if (job != null){
                resultPrice += calculatePrice(job);
            }
        }
        return resultPrice;
    }

    private double getMiddlePrice() {
        // A cached average of 0, as when classInfo is null, is computed again on each call.
        if (middlePrice != 0) {
            return middlePrice;
        } else {
            int allPrice = 0;
            for (StationType type : StationType.values()) {
                switch (type) {
                    case Garage:
                        allPrice += classInfo != null ? classInfo.getGarageCost() : 0;
                        break;
                    case Official:
                        allPrice += classInfo != null ? classInfo.getDealerCost() : 0;
                        break;
                    case Unofficial:
                        allPrice += classInfo != null ? classInfo.getServiceCost() : 0;
                        break;
                }
            }
            // allPrice is an int, so the division truncates before widening to double: costs 1000,
            // 1500 and 1200 sum to 3700 and give 1233.0.
            middlePrice = allPrice / 3;
            return middlePrice;
        }
    }
}
