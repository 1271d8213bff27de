/*
 * Holds one statement-of-account entry: its transaction date, description, remark and type name as
 * text, and its amount as a number, each set through its own setter.
 */
package com.telnovan.objModel;

/**
 * One entry of a driver's statement of account, as listed by SOAReportsActivity.
 */
public class SOA {
	private String mTransactionDate;
	/**
	 * The only numeric field, so callers must parse the amount before setting it.
	 */
	private double mAmount;
	private String mDescription;
	private String mRemark;
	private String mTypeName;

	public void setTransactionDate(String mTransactionDate) {
		this.mTransactionDate = mTransactionDate;
	}

	public double getAmount() {
		return mAmount;
	}

	public void setAmount(double mAmount) {
		this.mAmount = mAmount;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String mRemark) {
		this.mRemark = mRemark;
	}

	public void setTypeName(String mTypeName) {
		this.mTypeName = mTypeName;
	}
}
