/*
 * Declares one no-argument callback, setApplicationToBackTray, for classes to implement.
 */
package com.telnovan.driver.one;

public interface MoveApplicationToBack
{
    public void setApplicationToBackTray();
}
