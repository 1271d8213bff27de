/*
 * Declares a single callback that hands over a fetched list of JobListBean jobs.
 */
package com.telnovan.driver.one.job;

import com.telnovan.objModel.JobListBean;

import java.util.ArrayList;

public interface DataCallBackInterface
{
	public void onDataCallback(ArrayList<JobListBean> listJobs);
}
