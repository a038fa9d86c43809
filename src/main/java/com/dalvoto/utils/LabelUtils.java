/*
 * Normalizes phone numbers into the international form used for authorization and maps booleans to
 * localized yes/no labels.
 */
package com.dalvoto.utils;

import com.dalvoto.R;
import com.dalvoto.DalvoToApp;

public class LabelUtils {

    /**
     * Strips spaces, hyphens and parentheses, turns a leading 8 into +7 and prefixes a leading 7
     * with +: "8 (912) 345-67-89" gives "+79123456789".
     */
    public static String refactorPhoneNumberForAuth(String phoneNumber){
        String modifiedNumber = phoneNumber.replaceAll(" |-|\\(|\\)", "");
        if (modifiedNumber.startsWith("8")){
            modifiedNumber = "+7" + modifiedNumber.substring(1);
        }
        if (modifiedNumber.startsWith("7")){
            modifiedNumber = "+" + modifiedNumber;
        }
        return modifiedNumber;
    }

    public static String yesNoConst(boolean withParts){
        return withParts ? DalvoToApp.getContext().getResources().getString(R.string.yes_label) :
                DalvoToApp.getContext().getResources().getString(R.string.no_label);
    }

}
