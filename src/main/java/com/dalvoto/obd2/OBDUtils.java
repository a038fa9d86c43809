/*
 * Summarizes diagnostic trouble codes by system. categorizeErrors sorts each code by its first
 * letter into powertrain, chassis, body or network. It keeps the highest criticalness per system,
 * keyed by that system's string resource id, and getErrorTypeByCriticalness turns such a value
 * into one of three status levels. A value of -1 means no code was seen for that system.
 */
package com.dalvoto.obd2;

import android.util.SparseIntArray;

import com.dalvoto.R;
import com.dalvoto.model.OBDComplexInfo;

import java.util.ArrayList;
import java.util.List;

public class OBDUtils {

    public static final int ALL_IS_OK = 0;
    public static final int NOT_CRITICAL_ERROR = 1;
    public static final int CRITICAL_ERROR = 2;

    /**
     * Holds the four system string resources; preInit reads it to seed every key with -1.
     */
    private static final List<Integer> CATEGORIES;

    static {
        CATEGORIES = new ArrayList<>();
        CATEGORIES.add(R.string.text_obd_systems_fr_powertrain); //P
        CATEGORIES.add(R.string.text_obd_systems_fr_chassis);    //C
        CATEGORIES.add(R.string.text_obd_systems_fr_body);       //B
        CATEGORIES.add(R.string.text_obd_systems_fr_network);    //U
    }

    /**
     * @param infoList -- errors list
     * @return Map in key: string res, value: criticalness
     */
    public static SparseIntArray categorizeErrors(final List<OBDComplexInfo> infoList) {
        // Starts with all four keys set to -1, so a null or empty list still returns a full map
        // meaning no errors.
        final SparseIntArray array = preInit();
        if (infoList != null && !infoList.isEmpty()) {
            // Each -1 stays in place until a code with higher criticalness arrives for that
            // system.
            int power = -1;
            int chassis = -1;
            int body = -1;
            int net = -1;
            for (final OBDComplexInfo item : infoList) {
                final int criticalness = item.getIssue().getCriticalness();
                // Upper and lower case letters are treated alike, and codes starting with any
                // other character are skipped; an empty code string makes charAt(0) throw.
                switch (item.getIssue().getOdbCode().charAt(0)) {
                    case 'B':
                    case 'b':
                        // Keeps the maximum: two body codes with criticalness 2 and 4 leave body
                        // at 4 whatever their order.
                        if (body < criticalness) {
                            body = criticalness;
                        }
                        break;
                    case 'C':
                    case 'c':
                        if (chassis < criticalness) {
                            chassis = criticalness;
                        }
                        break;
                    case 'P':
                    case 'p':
                        if (power < criticalness) {
                            power = criticalness;
                        }
                        break;
                    case 'U':
                    case 'u':
                        if (net < criticalness) {
                            net = criticalness;
                        }
                        break;
                }
            }
            // Writes all four results back; any system without codes keeps -1.
            array.put(R.string.text_obd_systems_fr_powertrain, power);
            array.put(R.string.text_obd_systems_fr_chassis, chassis);
            array.put(R.string.text_obd_systems_fr_body, body);
            array.put(R.string.text_obd_systems_fr_network, net);
        }
        return array;
    }

    private static SparseIntArray preInit() {
        final SparseIntArray array = new SparseIntArray();
        for (int i = 0; i < CATEGORIES.size(); i++) {
            array.put(CATEGORIES.get(i), -1);
        }
        return array;
    }

    public static int getErrorTypeByCriticalness(final int criticalness) {
        // Worked cases: -1 gives ALL_IS_OK, 0 to 2 give NOT_CRITICAL_ERROR, and 3 or more give
        // CRITICAL_ERROR; values below -1 also fall into NOT_CRITICAL_ERROR.
        if (criticalness == -1) {
            return ALL_IS_OK;
        } else if (criticalness < 3) {
            return NOT_CRITICAL_ERROR;
        }
        return CRITICAL_ERROR;
    }
}
