/*
 * Carries the full details of one job as thirty-two String fields: number, date, time, flight,
 * remarks, pickup and destination, service, customer and company data, vehicle type, airport name
 * and code, ETA and ATA parts, postal code, trip and POB status, button flags, extra stops and
 * meet-up locations. The single constructor is the only way to build one, and it sets every field
 * in one call. Getters and setters then read or replace one value at a time. Nothing is parsed,
 * checked or computed, so flags and times stay as text for the reader to interpret.
 */
package com.telnovan.objModel;

public class JobDetailBean {

    private String JobNo;
    private String JobDate;
    private String JobTime;
    private String JobFlight;
    private String JobRem;
    private String JobDest;
    private String SrvcName;
    private String CustName;
    private String CustCont1Mobile;
    private String CustCont2Mobile;
    private String CompanyName;
    private String SrvcID;

    /**
     * The name CustSaluatName is spelled this way in the field, the constructor parameter, the
     * getter and the setter, so renaming it means changing all four together.
     */
    private String CustSaluatName;
    private String JobPickUpDest;
    private String jobtimeStatus;

    private String vehicleType;
    private String CustId;
    /**
     * This flag, like the paging and signage fields below, is kept as a raw String, so the caller
     * decides what text counts as on or off; no boolean conversion happens in this class.
     */
    private String ShowTojButton;

    private String airport_name;
    private String airport_code;
    private String job_eta_time;
    private String job_eta_date;
    private String job_ata_time;
    private String job_ata_date;
    private String JobPostal;
    private String jobStarttrip;
    private String JobPOB;
    private  String ShowPagingButton;
    /**
     * ShowSignageButton and EnableSignageButton have getters but no setters, so after construction
     * their values can only change by building a new instance.
     */
    private String ShowSignageButton;
    private String EnableSignageButton;
    private String ExtraStops;
    private String MeetUpLocations;

    public String getShowPagingButton() {
        return ShowPagingButton;
    }

    public String getShowSignageButton() {
        return ShowSignageButton;
    }

    public String getEnableSignageButton() {
        return EnableSignageButton;
    }

    public void setShowPagingButton(String showPagingButton) {
        this.ShowPagingButton = showPagingButton;
    }

    public String getJobPOB() {
        return JobPOB;
    }

    public void setJobPOB(String jobPOB) {
        // The unqualified JobPOB resolves to the field because the parameter is jobPOB, with a
        // lowercase j.
        JobPOB = jobPOB;
    }

    public String getJobStarttrip() {
        return jobStarttrip;
    }

    public void setJobStarttrip(String jobStarttrip) {
        this.jobStarttrip = jobStarttrip;
    }

    public String getJobPostal() {
        return JobPostal;
    }

    public void setJobPostal(String jobPostal) {
        this.JobPostal = jobPostal;
    }

    /**
     * ETA and ATA are each split into a separate time String and date String; nothing here
     * combines them or checks that a time matches its date.
     */
    public String getJob_eta_time() {
        return job_eta_time;
    }

    public void setJob_eta_time(String job_eta_time) {
        this.job_eta_time = job_eta_time;
    }

    public String getJob_eta_date() {
        return job_eta_date;
    }

    public void setJob_eta_date(String job_eta_date) {
        this.job_eta_date = job_eta_date;
    }

    public String getJob_ata_time() {
        return job_ata_time;
    }

    public void setJob_ata_time(String job_ata_time) {
        this.job_ata_time = job_ata_time;
    }

    public String getJob_ata_date() {
        return job_ata_date;
    }

    public void setJob_ata_date(String job_ata_date) {
        this.job_ata_date = job_ata_date;
    }

    public String getAirport_name() {
        return airport_name;
    }

    public void setAirport_name(String airport_name) {
        this.airport_name = airport_name;
    }

    public String getAirport_code() {
        return airport_code;
    }

    public void setAirport_code(String airport_code) {
        this.airport_code = airport_code;
    }

    /**
     * Takes thirty-two Strings by position and assigns each to the field of the matching name.
     * Because every parameter is a String, the compiler cannot catch two swapped arguments, such
     * as job_eta_time and job_eta_date, so every call must follow this exact order.
     */
    public JobDetailBean(String jobNo, String jobDate, String jobTime, String jobFlight, String jobRem, String jobDest, String srvcName, String custName, String custCont1Mobile, String custCont2Mobile, String companyName, String srvcID, String CustSaluatName, String jobPickUpDest,String jobtimeStatus, String vehicleType, String CustId,String ShowTojButton,String airport_name,String airport_code,String job_eta_time,String job_eta_date,String job_ata_time,String job_ata_date,String JobPostal,String jobStarttrip,String JobPOB,String ShowPagingButton,String ShowSignageButton,String EnableSignageButton,String ExtraStops,String MeetUpLocations) {
        // The parameters from jobNo to srvcID start with a lowercase letter while the fields start
        // uppercase, so these first twelve assignments need no this qualifier.
        JobNo = jobNo;
        JobDate = jobDate;
        JobTime = jobTime;
        JobFlight = jobFlight;
        JobRem = jobRem;
        JobDest = jobDest;
        SrvcName = srvcName;
        CustName = custName;
        CustCont1Mobile = custCont1Mobile;
        CustCont2Mobile = custCont2Mobile;
        CompanyName = companyName;
        SrvcID = srvcID;
        // From here on, several parameters share the exact field name, as CustSaluatName and
        // CustId do, so this. is required. Without it, the parameter would be assigned to itself
        // and the field would stay null.
        this.CustSaluatName = CustSaluatName;
        this.JobPickUpDest = jobPickUpDest;
        this.jobtimeStatus = jobtimeStatus;
        this.vehicleType = vehicleType;
        this.CustId = CustId;
        this.ShowTojButton = ShowTojButton;
        this.airport_name=airport_name;
        this.airport_code=airport_code;
        this.job_eta_time=job_eta_time;
        this.job_eta_date=job_eta_date;
        this.job_ata_time=job_ata_time;
        this.job_ata_date=job_ata_date;
        // JobPostal, JobPOB and the button flags also use the field's own capitalisation as
        // parameter names, so the this. prefix is what makes these assignments reach the fields.
        this.JobPostal=JobPostal;
        this.jobStarttrip=jobStarttrip;
        this.JobPOB=JobPOB;
        this.ShowPagingButton=ShowPagingButton;
        this.ShowSignageButton=ShowSignageButton;
        this.EnableSignageButton=EnableSignageButton;
        this.ExtraStops=ExtraStops;
        this.MeetUpLocations=MeetUpLocations;
    }

    /**
     * ShowTojButton is stored as given and returned unchanged; every getter and setter pair in
     * this class follows the same pattern.
     */
    public String getShowTojButton() {
        return ShowTojButton;
    }

    public void setShowTojButton(String showTojButton) {
        ShowTojButton = showTojButton;
    }

    public String getJobtimeStatus() {
        return jobtimeStatus;
    }

    public void setJobtimeStatus(String jobtimeStatus) {
        this.jobtimeStatus = jobtimeStatus;
    }

    public String getCustSaluatName() {
        return CustSaluatName;
    }

    public void setCustSaluatName(String custSaluatName) {
        CustSaluatName = custSaluatName;
    }

    public String getJobPickUpDest() {
        return JobPickUpDest;
    }

    public void setJobPickUpDest(String jobPickUpDest) {
        JobPickUpDest = jobPickUpDest;
    }

    public String getJobNo() {
        return JobNo;
    }

    public void setJobNo(String jobNo) {
        JobNo = jobNo;
    }

    public String getJobDate() {
        return JobDate;
    }

    public void setJobDate(String jobDate) {
        JobDate = jobDate;
    }

    public String getJobTime() {
        return JobTime;
    }

    public void setJobTime(String jobTime) {
        JobTime = jobTime;
    }

    public String getJobFlight() {
        return JobFlight;
    }

    public void setJobFlight(String jobFlight) {
        JobFlight = jobFlight;
    }

    public String getJobRem() {
        return JobRem;
    }

    public void setJobRem(String jobRem) {
        JobRem = jobRem;
    }

    public String getJobDest() {
        return JobDest;
    }

    public void setJobDest(String jobDest) {
        JobDest = jobDest;
    }

    public String getSrvcName() {
        return SrvcName;
    }

    public void setSrvcName(String srvcName) {
        SrvcName = srvcName;
    }

    public String getCustName() {
        return CustName;
    }

    public void setCustName(String custName) {
        CustName = custName;
    }

    public String getCustCont1Mobile() {
        return CustCont1Mobile;
    }

    public void setCustCont1Mobile(String custCont1Mobile) {
        CustCont1Mobile = custCont1Mobile;
    }

    public String getCustCont2Mobile() {
        return CustCont2Mobile;
    }

    public void setCustCont2Mobile(String custCont2Mobile) {
        CustCont2Mobile = custCont2Mobile;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getSrvcID() {
        return SrvcID;
    }

    public void setSrvcID(String srvcID) {
        SrvcID = srvcID;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCustId() {
        return CustId;
    }

    public void setCustId(String custId) {
        CustId = custId;
    }

    /**
     * ExtraStops is held as one String, so any list of stops inside it is not split here, and the
     * setter replaces the whole value.
     */
    public String getExtraStops() {
        return ExtraStops;
    }

    public void setExtraStops(String extraStops) {
        this.ExtraStops = extraStops;
    }

    /**
     * This getter and setter pair reads and writes MeetUpLocations, the value given as the
     * constructor's last argument.
     */
    public String getMeetUpLocationa() {
        return MeetUpLocations;
    }

    public void setMeetUpLocationa(String meetUpLocations) {
        this.MeetUpLocations = meetUpLocations;
    }
}
