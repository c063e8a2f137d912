/*
 * Enumerates fuel kinds, each pairing a numeric code, a raw text value and an Android string
 * resource id. getFuelTypeByCode turns a stored code back into a constant, and toString yields the
 * localized label through the application context, falling back to the raw value when the resource
 * id is 0.
 */
package modelClasses.fuelReceipt;

import apollo.hos.R;

import utils.MyApplication;

public enum FuelType
{
    UNKNOWN(0,"UNKNOWN", R.string.text_fuel_type),
    GASOLINE(1,"GASOLINE", R.string.text_gasoline),
    DIESEL(2,"DIESEL", R.string.text_special_diesel),
    GASOHOL(3,"GASOHOL", R.string.text_gasohol),
    PROPANE(4,"PROPANE", R.string.text_propane),
    LNG(5,"LNG", R.string.text_LNG),
    CNG(6,"CNG", R.string.text_CNG),
    ETHANOL(7,"ETHANOL", R.string.text_Ethanol),
    METHANOL(8,"METHANOL", R.string.text_Methanol),
    E_85(9,"E-85", R.string.text_E_85),
    M_85(10,"M-85", R.string.text_M_85),
    A55(11,"A55", R.string.text_A_55),
    BIODIESEL(12,"BIODIESEL", R.string.text_biodiesel),
    OTHER(13,"Other", R.string.text_other);

    Integer code;
    String value;
    Integer resourceId;

    FuelType(Integer code, String value, int resourceId)
    {
        this.code = code;
        this.value = value;
        this.resourceId = resourceId;
    }

    /**
     * Maps a code to its constant with an explicit switch rather than by scanning values(), so a
     * new constant needs a matching case. For example, 9 gives E_85, while -1 or 42 fall to
     * UNKNOWN.
     */
    public static FuelType getFuelTypeByCode(int code)
    {
        switch (code)
        {
            case 0:
                return UNKNOWN;

            case 1:
                return GASOLINE;

            case 2:
                return DIESEL;

            case 3:
                return GASOHOL;

            case 4:
                return PROPANE;

            case 5:
                return LNG;

            case 6:
                return CNG;

            case 7:
                return ETHANOL;

            case 8:
                return METHANOL;

            case 9:
                return E_85;

            case 10:
                return M_85;

            case 11:
                return A55;

            case 12:
                return BIODIESEL;

            case 13:
                return OTHER;

            default:
                return UNKNOWN;
        }
    }

    public Integer getCode() {
        return code;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString()
    {
        // Comparing the boxed Integer to 0 unboxes it. A non-zero id is resolved through
        // MyApplication.GetAppContext(), so this path needs the application context to exist.
        if (resourceId == 0)
        {
            return value;
        }
        else
        {
            return MyApplication.GetAppContext().getString(resourceId);
        }
    }

}
