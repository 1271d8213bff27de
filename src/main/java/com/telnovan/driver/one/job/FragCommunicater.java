/*
 * Host activity contract; CancelledFragment casts its activity to this type.
 */
package com.telnovan.driver.one.job;

public interface FragCommunicater
{
	public void moveToFragment(String typeFragment);
}
