package com.telnovan.driver.one.location;

/**
 * Location fetch helper; TodayFragment only declares a field of this type.
 */
public class LocationFatchClass {
}
