/*
 * Maps car brand names to Android drawable resource ids for a brand icon and a brand background,
 * and falls back to fixed stub drawables when the brand is null, unknown or its drawable can't be
 * found. Two static maps hold ":drawable/<name>" suffixes keyed by exact brand name, and init
 * fills both maps with the same entries and then sets isReady. initRegistry runs init and then
 * posts OnBGRegistryInitialized on the app event bus, while the public getters call init
 * themselves whenever isReady is false. Each lookup joins the app package name with the stored
 * suffix and resolves it through Resources.getIdentifier, so keys must match UserCar brand names
 * exactly, including case.
 */
package com.dalvoto.api.local;

import android.content.res.Resources;

import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.local.OnBGRegistryInitialized;
import com.dalvoto.model.UserCar;

import java.util.HashMap;
import java.util.Map;

public class BrandsImageService {

    /**
     * Background paths keyed by brand name. They are filled by copying brandsImageRegistry at the
     * end of init, so both maps hold identical entries.
     */
    private static Map<String, String> brandsBGRegistry = new HashMap<>();
    /**
     * Icon paths keyed by brand name, and the source that brandsBGRegistry is copied from.
     */
    private static Map<String, String> brandsImageRegistry = new HashMap<>();

    /**
     * Drawable id returned for backgrounds when no brand-specific one resolves. It is 0 until init
     * assigns it.
     */
    private static int stubBg;
    private static int stubBrand;
    /**
     * Set only by init, and checked by the getters to decide whether init must run. A repeated
     * init re-puts the same keys, so HashMap replaces those entries rather than adding duplicates.
     */
    public static boolean isReady = false;


    /**
     * The event is posted after init returns, so subscribers find the maps filled and isReady
     * already true; the event carries the current time in milliseconds.
     */
    public static void initRegistry(){
        init();
        DalvoToApp.getEventBus().post(new OnBGRegistryInitialized(System.currentTimeMillis()));
    }
    private static void init(){
        // Specify stub images here
        stubBg = R.drawable.bg_reg;
        stubBrand = R.drawable.ic_logo_square;

        // Each value starts with ":" so that packageName + value forms
        // "<package>:drawable/<name>". For example, "com.dalvoto" + ":drawable/ic_brand_audi".
        brandsImageRegistry.put("Acura", ":drawable/ic_brand_acura");
        brandsImageRegistry.put("Alfa Romeo", ":drawable/ic_brand_alfa_romeo");
        brandsImageRegistry.put("Aston Martin", ":drawable/ic_brand_aston_martin");
        brandsImageRegistry.put("Audi", ":drawable/ic_brand_audi");
        brandsImageRegistry.put("Bentley", ":drawable/ic_brand_bentley");
        brandsImageRegistry.put("BMW", ":drawable/ic_brand_bmw");
        brandsImageRegistry.put("Brabus", ":drawable/ic_brand_brabus");
        brandsImageRegistry.put("Brilliance", ":drawable/ic_brand_brilliance");
        brandsImageRegistry.put("BYD", ":drawable/ic_brand_byd");
        brandsImageRegistry.put("Chery", ":drawable/ic_brand_chery");
        brandsImageRegistry.put("Chevrolet", ":drawable/ic_brand_chevrolet");
        brandsImageRegistry.put("Chrysler", ":drawable/ic_brand_chrysler");
        brandsImageRegistry.put("Citroen", ":drawable/ic_brand_citroen");
        brandsImageRegistry.put("DAF", ":drawable/ic_brand_daf");
        brandsImageRegistry.put("Dodge", ":drawable/ic_brand_dodge");
        brandsImageRegistry.put("FAW", ":drawable/ic_brand_faw");
        brandsImageRegistry.put("Fiat", ":drawable/ic_brand_fiat");
        brandsImageRegistry.put("Ford", ":drawable/ic_brand_ford");
        brandsImageRegistry.put("\u0413\u0410\u0417", ":drawable/ic_brand_gaz");
        brandsImageRegistry.put("GMC", ":drawable/ic_brand_gmc");
        brandsImageRegistry.put("Great Wall", ":drawable/ic_brand_great_wall_cars");
        brandsImageRegistry.put("Honda", ":drawable/ic_brand_honda");
        brandsImageRegistry.put("Hyindai", ":drawable/ic_brand_hyindai");
        brandsImageRegistry.put("Infiniti", ":drawable/ic_brand_infiniti");
        brandsImageRegistry.put("Isuzu", ":drawable/ic_brand_isuzu");
        brandsImageRegistry.put("IVECO", ":drawable/ic_brand_iveco");
        brandsImageRegistry.put("Jaguar", ":drawable/ic_brand_jaguar");
        brandsImageRegistry.put("Jeep", ":drawable/ic_brand_jeep");
        brandsImageRegistry.put("Kia", ":drawable/ic_brand_kia");
        brandsImageRegistry.put("Lancia", ":drawable/ic_brand_lancia");
        brandsImageRegistry.put("Land Rover", ":drawable/ic_brand_land_rover");
        brandsImageRegistry.put("Lexus", ":drawable/ic_brand_lexus");
        brandsImageRegistry.put("Lifan", ":drawable/ic_brand_lifan");
        brandsImageRegistry.put("Lincoln", ":drawable/ic_brand_lincoln");
        brandsImageRegistry.put("Maserati", ":drawable/ic_brand_maserati");
        brandsImageRegistry.put("Mazda", ":drawable/ic_brand_mazda");
        brandsImageRegistry.put("Mercedes-Benz", ":drawable/ic_brand_mercedesbenz");
        brandsImageRegistry.put("Mercury", ":drawable/ic_brand_mercury");
        brandsImageRegistry.put("MINI", ":drawable/ic_brand_mini");
        brandsImageRegistry.put("Mitsubishi", ":drawable/ic_brand_mitsubishi");
        brandsImageRegistry.put("Nissan", ":drawable/ic_brand_nissan");
        brandsImageRegistry.put("Opel", ":drawable/ic_brand_opel");
        brandsImageRegistry.put("Peugeot", ":drawable/ic_brand_peugeot");
        brandsImageRegistry.put("Porshe", ":drawable/ic_brand_porshe");
        brandsImageRegistry.put("Renault", ":drawable/ic_brand_renault");
        brandsImageRegistry.put("Rover", ":drawable/ic_brand_rover");
        brandsImageRegistry.put("Saab", ":drawable/ic_brand_saab");
        brandsImageRegistry.put("SEAT", ":drawable/ic_brand_seat");
        brandsImageRegistry.put("Skoda", ":drawable/ic_brand_skoda");
        brandsImageRegistry.put("SSangYong", ":drawable/ic_brand_ssangyong");
        brandsImageRegistry.put("Subaru", ":drawable/ic_brand_subaru");
        brandsImageRegistry.put("Suzuki", ":drawable/ic_brand_suzuki");
        brandsImageRegistry.put("Toyota", ":drawable/ic_brand_toyota");
        brandsImageRegistry.put("\u0423\u0410\u0417", ":drawable/ic_brand_uaz");
        brandsImageRegistry.put("Daewoo", ":drawable/ic_brand_uz_daewoo");
        brandsImageRegistry.put("Volvo", ":drawable/ic_brand_volvo");
        brandsImageRegistry.put("\u0417\u0410\u0417", ":drawable/ic_brand_zaz");
        // Because the copy runs after every put, the background map receives each icon entry; a
        // brand put into brandsImageRegistry after this line would be missing from
        // brandsBGRegistry.
        brandsBGRegistry.putAll(brandsImageRegistry);

        // Successful flag assigning
        isReady = true;
    }

    /**
     * A null car gives stubBg directly; otherwise the lookup goes by the car's brand name.
     */
    public static int getBrandsBackground(UserCar car) {
        if(!isReady) init();
        return car == null ? stubBg : getBrandsBackgroundByName(car.getBrandName());
    }

    public static int getBrandsBackgroundByName(String name){

        if(!isReady) init();
        if (name ==null) return stubBg;

        // Resolves "<package>:drawable/<name>" to a resource id, 0 when not found
        Resources res = DalvoToApp.getContext().getResources();
        String pkgName = DalvoToApp.getContext().getPackageName();
        // An unknown name gives a null path, and string concatenation turns it into
        // "<package>null". For example, "Tesla" is not a key, so getIdentifier finds nothing and
        // returns 0.
        String brandResourcePath = brandsBGRegistry.get(name);
        Integer bgImage = res.getIdentifier(pkgName + brandResourcePath, null, null);
       // A result of 0 from getIdentifier means no drawable by that name exists, and in that case
       // stubBg is returned.
       return bgImage== null || bgImage == 0? stubBg: bgImage;

    }

    /**
     * This mirrors getBrandsBackground, but it returns stubBrand for a null car.
     */
    public static int getBrandIcon(UserCar car) {
        if(!isReady) init();
        return car == null ? stubBrand : getBrandsIconByName(car.getBrandName());
    }

    /**
     * Unlike getBrandsBackgroundByName, this checks the map reference rather than isReady, so it
     * relies on its only caller, getBrandIcon, to have run init first.
     */
    private static int getBrandsIconByName(String name){

        if(brandsImageRegistry == null) init();
        if(name == null) return stubBrand;

        Resources res = DalvoToApp.getContext().getResources();
        String pkgName = DalvoToApp.getContext().getPackageName();
        String brandResourcePath = brandsImageRegistry.get(name);
        Integer iconImage = res.getIdentifier(pkgName + brandResourcePath, null, null);
        // As with backgrounds, an unknown brand or a drawable that can't be found resolves to 0
        // and yields stubBrand.
        return iconImage== null || iconImage == 0? stubBrand: iconImage;

    }
}
