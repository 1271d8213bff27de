/*
 * Holds one entry of a job list: number, date, service, destination, time, record id, company,
 * time status and nominator data. Depending on the constructor, it also holds a cancel type,
 * button flags, a job type, trip and POB status and an airport code. Four constructors take
 * eleven, seventeen, nineteen or twenty Strings. Each longer constructor sets the same first
 * eleven values and adds more. A field a constructor does not set keeps its initial value: an
 * empty String for the seven fields given one here, null for the rest.
 */
package com.telnovan.objModel;

public class JobListBean {

    /**
     * These empty-String defaults apply only when a constructor skips the field. A constructor
     * that passes null overwrites the default, because field initializers run before the
     * constructor body.
     */
    private String JobCancelType = "";

    private String ShowTojButton = "";
    private String jobtype = "";
    private String jobStarttrip = "";
    /**
     * showSignageButton and enableSignageButton have getters but no setters, so only a constructor
     * can give them a value.
     */
    private String showSignageButton = "";
    private String enableSignageButton = "";
     private String ShowPagingButton = "";

    public String getShowPagingButton() {
        return ShowPagingButton;
    }

    public void setShowPagingButton(String showPagingButton) {
        this.ShowPagingButton = showPagingButton;
    }

    public String getJobPOB() {
        return JobPOB;
    }

    public void setJobPOB(String jobPOB) {
        JobPOB = jobPOB;
    }

    /**
     * JobPOB is declared here with no initializer, so it is null after the eleven-argument
     * constructor, which does not set it.
     */
    private String JobPOB;

    public String getJobStarttrip() {
        return jobStarttrip;
    }

    public void setJobStarttrip(String jobStarttrip) {
        this.jobStarttrip = jobStarttrip;
    }

    public String getJobtype() {
        return jobtype;
    }

    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }

    public String getShowSignageButton() {
        return showSignageButton;
    }

    public String getEnableSignageButton() {
        return enableSignageButton;
    }

    public String getShowTojButton() {
        return ShowTojButton;
    }

    public void setShowTojButton(String showTojButton) {
        ShowTojButton = showTojButton;
    }

    /**
     * These six fields have no access modifier. Other classes in com.telnovan.objModel can read and
     * write them directly without going through the setters.
     */
    String mJobNo, JobDate, SrvcName, JobDest, JobTime, SrvcID;
    /**
     * JobRecID is kept separate from mJobNo; every constructor sets both of them.
     */
    private String JobRecID;
    private String company;
    private String mJobTimeStatus;

    /**
     * This getter and setter pair reads and writes mJobTimeStatus, the ninth argument of every
     * constructor.
     */
    public String getJobTimeStatus() {
        return mJobTimeStatus;
    }

    public void setJobTimeStatus(String mJobTimeStatus) {
        this.mJobTimeStatus = mJobTimeStatus;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }


    public String getJobCancelType() {
        return JobCancelType;
    }

    public void setJobCancelType(String jobCancelType) {
        JobCancelType = jobCancelType;
    }


    public String getmJobNo() {
        return mJobNo;
    }

    public void setmJobNo(String mJobNo) {
        this.mJobNo = mJobNo;
    }

    public String getJobDate() {
        return JobDate;
    }

    public void setJobDate(String jobDate) {
        JobDate = jobDate;
    }

    public String getSrvcName() {
        return SrvcName;
    }

    public void setSrvcName(String srvcName) {
        SrvcName = srvcName;
    }

    public String getJobDest() {
        return JobDest;
    }

    public void setJobDest(String jobDest) {
        JobDest = jobDest;
    }

    public String getJobTime() {
        return JobTime;
    }

    public void setJobTime(String jobTime) {
        JobTime = jobTime;
    }

    public String getSrvcID() {
        return SrvcID;
    }

    public void setSrvcID(String srvcID) {
        SrvcID = srvcID;
    }

    public String getJobRecID() {
        return JobRecID;
    }

    public void setJobRecID(String jobRecID) {
        JobRecID = jobRecID;
    }

    private String mNominatorName;
    private String isNominator;


    /**
     * mNominatorName and isNominator are the tenth and eleventh arguments of every constructor.
     * isNominator is a String, so the caller decides how true or false is written.
     */
    public String getNominatorName() {
        return mNominatorName;
    }

    public void setNominatorName(String mNominatorName) {
        this.mNominatorName = mNominatorName;
    }

    public String getIsNominator() {
        return isNominator;
    }

    public void setIsNominator(String isNominator) {
        this.isNominator = isNominator;
    }

    /**
     * In the eleven-argument form, JobCancelType, ShowTojButton, jobtype, jobStarttrip,
     * ShowPagingButton and both signage flags afterwards read as empty Strings, while JobPOB and
     * airportCode read as null.
     */
    public JobListBean(String mJobNo, String jobDate, String srvcName, String jobDest, String jobTime, String srvcID, String jobRecID, String company, String mJobTimeStatus, String mNominatorName, String isNominator) {
        this.mJobNo = mJobNo;
        JobDate = jobDate;
        SrvcName = srvcName;
        JobDest = jobDest;
        JobTime = jobTime;
        SrvcID = srvcID;
        JobRecID = jobRecID;
        this.company = company;
        this.mJobTimeStatus = mJobTimeStatus;
        this.mNominatorName = mNominatorName;
        this.isNominator = isNominator;
    }

    /**
     * The seventeen-argument form adds the cancel type, trip, POB, paging and signage values, but
     * not ShowTojButton or jobtype. Those two stay empty Strings and airportCode stays null.
     */
    public JobListBean(String mJobNo, String jobDate, String srvcName, String jobDest, String jobTime, String srvcID, String jobRecID, String company, String mJobTimeStatus, String mNominatorName, String isNominator, String jobCancelType, String jobStarttrip, String JobPOB,String ShowPagingButton,String showSignageButton,String enableSignageButton) {
        this.mJobNo = mJobNo;
        JobDate = jobDate;
        SrvcName = srvcName;
        JobDest = jobDest;
        JobTime = jobTime;
        SrvcID = srvcID;
        JobRecID = jobRecID;
        this.company = company;
        this.mJobTimeStatus = mJobTimeStatus;
        this.mNominatorName = mNominatorName;
        this.isNominator = isNominator;
        this.JobCancelType = jobCancelType;
        this.jobStarttrip = jobStarttrip;
        this.JobPOB = JobPOB;
        this.ShowPagingButton = ShowPagingButton;
        this.showSignageButton = showSignageButton;
        this.enableSignageButton = enableSignageButton;
    }

    /**
     * In the nineteen-argument form, ShowTojButton and jobtype sit between jobCancelType and
     * jobStarttrip. A caller moving from the seventeen-argument form must insert two values there
     * rather than append them at the end.
     */
    public JobListBean(String mJobNo, String jobDate, String srvcName, String jobDest, String jobTime, String srvcID, String jobRecID, String company, String mJobTimeStatus, String mNominatorName, String isNominator, String jobCancelType, String ShowTojButton,String jobtype,String jobStarttrip,String JobPOB,String ShowPagingButton,String showSignageButton, String enableSignageButton) {
        this.mJobNo = mJobNo;
        JobDate = jobDate;
        SrvcName = srvcName;
        JobDest = jobDest;
        JobTime = jobTime;
        SrvcID = srvcID;
        JobRecID = jobRecID;
        this.company = company;
        this.mJobTimeStatus = mJobTimeStatus;
        this.mNominatorName = mNominatorName;
        this.isNominator = isNominator;
        JobCancelType = jobCancelType;
        this.ShowTojButton = ShowTojButton;
        this.jobtype = jobtype;
        this.jobStarttrip = jobStarttrip;
        this.JobPOB = JobPOB;
        this.ShowPagingButton = ShowPagingButton;
        this.showSignageButton = showSignageButton;
        this.enableSignageButton = enableSignageButton;
    }

    /**
     * The twenty-argument form matches the nineteen-argument one plus airportCode at the end, and
     * it is the only constructor that sets airportCode.
     */
    public JobListBean(String mJobNo, String jobDate, String srvcName, String jobDest, String jobTime, String srvcID, String jobRecID, String company, String mJobTimeStatus, String mNominatorName, String isNominator, String jobCancelType, String ShowTojButton,String jobtype,String jobStarttrip,String JobPOB,String ShowPagingButton,String showSignageButton, String enableSignageButton,String airportCode) {
        this.mJobNo = mJobNo;
        JobDate = jobDate;
        SrvcName = srvcName;
        JobDest = jobDest;
        JobTime = jobTime;
        SrvcID = srvcID;
        JobRecID = jobRecID;
        this.company = company;
        this.mJobTimeStatus = mJobTimeStatus;
        this.mNominatorName = mNominatorName;
        this.isNominator = isNominator;
        JobCancelType = jobCancelType;
        this.ShowTojButton = ShowTojButton;
        this.jobtype = jobtype;
        this.jobStarttrip = jobStarttrip;
        this.JobPOB = JobPOB;
        this.ShowPagingButton = ShowPagingButton;
        this.showSignageButton = showSignageButton;
        this.enableSignageButton = enableSignageButton;
        this.airportCode = airportCode;
    }

    /**
     * This field has no initializer, so its position after the constructors changes nothing; it is
     * null unless the twenty-argument constructor sets it.
     */
    private String airportCode;

    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(String airportCode) {
        this.airportCode = airportCode;
    }
}
