/*
 * Measures the great-circle distance between two map points with SphericalUtil and renders it as a
 * grouped kilometre string from a localized template. A negative distance, which computeDistance
 * returns for a missing point, renders as the "not available" label.
 */
package com.dalvoto.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;

public class DistanceUtilities {
    /**
     * Filled on first use from the app context and kept for the life of the process.
     */
    private  static String template;
    /**
     * Returns kilometres, e.g. 1500 m gives 1.5, or -1 if either point is null.
     */
    public static double computeDistance(LatLng from, LatLng to){
        if (from == null || to == null){
            return -1;
        }

        double distance = SphericalUtil.computeDistanceBetween(from, to);
        // convert meters to kilometers
        distance = distance / 1000;
        return distance;
    }

    public static String convertDistanceToString(double distance){
        if (template == null){
            template = DalvoToApp.getContext().getString(R.string.distance_template);
        }

        String fPrice;
        if (distance < 0){
            fPrice = DalvoToApp.getContext().getString(R.string.not_available_label);
        }else {
            String distanceText = "" + distance;
            String[] split = distanceText.split("\\.");
            if (split.length == 0){
                split = new String[]{distanceText};
            }

            StringBuilder builder;
            // Groups the integer part in threes from the right and drops the fraction: 12345.6
            // gives "12 345".
            int pos = split[0].length() % 3;
            // When the length is a multiple of three, pos is 0 and the builder starts empty; the
            // leading space is removed by trim, so 123456.0 gives "123 456".
            builder = new StringBuilder(split[0].substring(0, pos));

            for (int i = pos; i < split[0].length(); i += 3) {
                builder.append(' ').append(split[0].substring(i, i + 3));
            }

            fPrice = String.format(template, builder.toString().trim());
        }

        return fPrice;
    }
}
