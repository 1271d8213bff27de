/*
 * Pairs a vehicle type id with a vehicle name as two Strings. The constructor sets both, and each
 * can be replaced through its own setter; neither value is checked.
 */
package com.telnovan.objModel;

public class VehicalTypeBean {
    private String VehTypeID;
    private String VehName;

    public VehicalTypeBean(String vehTypeID, String vehName) {
        VehTypeID = vehTypeID;
        VehName = vehName;
    }

    public String getVehTypeID() {
        return VehTypeID;
    }

    public void setVehTypeID(String vehTypeID) {
        VehTypeID = vehTypeID;
    }

    public String getVehName() {
        return VehName;
    }

    public void setVehName(String vehName) {
        VehName = vehName;
    }
}
