/*
 * Holds one driver's profile as eleven String values: first and last name, two contact numbers, a
 * profile picture value, vehicle number, colour and name, a driver id, a vehicle type id and a car
 * plate. The constructor fills every field in one call. After that, each field has its own getter
 * and setter. Nothing is validated, converted or derived, so a value reads back as it was passed,
 * null included.
 */
package com.telnovan.objModel;

public class DriverProfileBean {
    private String mFirstName;
    private String mLastName;
    private String mCont1Mobile;
    private String mCont2Mobile;
    private String mProfilePic;
    private String mVehNo;
    private String mVehColor;
    private String mVehName;
    private String mDrvID;
    private String vehTypeID;
    private  String DrvCarPlate;

    /**
     * All eleven parameters are Strings taken by position, so passing two of them in the wrong
     * order compiles without complaint and only shows up later as swapped values; callers must
     * follow exactly the order written here.
     */
    public DriverProfileBean(String mFirstName, String mLastName, String mCont1Mobile, String mCont2Mobile, String mProfilePic, String mVehNo, String mVehColor, String mVehName,String mDrvID,String vehTypeID,String DrvCarPlate) {
        this.mFirstName = mFirstName;
        this.mLastName = mLastName;
        this.mCont1Mobile = mCont1Mobile;
        this.mCont2Mobile = mCont2Mobile;
        this.mProfilePic = mProfilePic;
        this.mVehNo = mVehNo;
        this.mVehColor = mVehColor;
        this.mVehName = mVehName;
        this.mDrvID = mDrvID;
        this.vehTypeID = vehTypeID;
        this.DrvCarPlate = DrvCarPlate;
    }

    public String getDrvCarPlate() {
        return DrvCarPlate;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare name
     * DrvCarPlate on the next line refers to the field, not the argument.
     */
    public void setDrvCarPlate(String drvCarPlate) {
        DrvCarPlate = drvCarPlate;
    }

    public String getVehTypeID() {
        return vehTypeID;
    }

    public void setVehTypeID(String vehTypeID) {
        this.vehTypeID = vehTypeID;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getmCont1Mobile() {
        return mCont1Mobile;
    }

    public void setmCont1Mobile(String mCont1Mobile) {
        this.mCont1Mobile = mCont1Mobile;
    }

    public String getmCont2Mobile() {
        return mCont2Mobile;
    }

    public void setmCont2Mobile(String mCont2Mobile) {
        this.mCont2Mobile = mCont2Mobile;
    }

    public String getmProfilePic() {
        return mProfilePic;
    }

    public void setmProfilePic(String mProfilePic) {
        this.mProfilePic = mProfilePic;
    }

    public String getmVehNo() {
        return mVehNo;
    }

    public void setmVehNo(String mVehNo) {
        this.mVehNo = mVehNo;
    }

    public String getmVehColor() {
        return mVehColor;
    }

    public void setmVehColor(String mVehColor) {
        this.mVehColor = mVehColor;
    }

    public String getmVehName() {
        return mVehName;
    }

    public void setmVehName(String mVehName) {
        this.mVehName = mVehName;
    }

    public String getmDrvID() {
        return mDrvID;
    }

    public void setmDrvID(String mDrvID) {
        this.mDrvID = mDrvID;
    }
}
