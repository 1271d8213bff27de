package com.telnovan.driver.one;

/**
 * One row of the notification list, holding the values NotificationList reads for each entry.
 * IsNotedOrRead is only set for the cancel types, so it starts as "".
 */
public class NotificatioItem {

	private String mMsg;
	private String mType;
	private String mTimeStamp;
	private String mJobNo;
	private String mCompanyName;
	private String mNotificationSendTime;
	private String mIsNotedOrRead = "";

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}

	public String getJobNo() {
		return mJobNo;
	}

	public void setJobNo(String jobNo) {
		mJobNo = jobNo;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public void setCompanyName(String companyName) {
		mCompanyName = companyName;
	}

	public String getNotificationSendTime() {
		return mNotificationSendTime;
	}

	public void setNotificationSendTime(String notificationSendTime) {
		mNotificationSendTime = notificationSendTime;
	}

	public String getIsNotedOrRead() {
		return mIsNotedOrRead;
	}

	public void setIsNotedOrRead(String isNotedOrRead) {
		mIsNotedOrRead = isNotedOrRead;
	}
}
