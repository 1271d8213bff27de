package com.telnovan.objModel;

/**
 * Pairs a nominated driver's ID with the driver's name, both Strings. The constructor takes the
 * ID first.
 */
public class NominatedDriverBean {
    private String mDriverId;
    private String mDriverName;

    public NominatedDriverBean(String driverId, String driverName) {
        mDriverId = driverId;
        mDriverName = driverName;
    }

    public String getDriverId() {
        return mDriverId;
    }

    public String getDriverName() {
        return mDriverName;
    }
}
