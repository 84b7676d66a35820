/*
 * Device registration data; shop is created eagerly, so shop.mercId can be set directly.
 */
package com.soltevio.eventapp.service.entity;

public class HeartbeatDevice {
    public String androidId;
    public String gcmRegistrationId;
    public String deviceType;
    public Shop shop = new Shop();

    public static class Shop{
        public long mercId;
    }
}
