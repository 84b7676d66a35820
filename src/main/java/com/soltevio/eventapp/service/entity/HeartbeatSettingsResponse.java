/*
 * Settings reply carrying an app store version string and a frequency.
 */
package com.soltevio.eventapp.service.entity;

public class HeartbeatSettingsResponse {
    public String appStoreVersion;
    public int frequency;
}
