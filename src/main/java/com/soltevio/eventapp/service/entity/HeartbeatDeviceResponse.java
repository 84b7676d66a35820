/*
 * Device reply with its key pk, links as rel/href pairs, both identifiers and a frequency value.
 */
package com.soltevio.eventapp.service.entity;

import java.util.List;

public class HeartbeatDeviceResponse {

    public static class Href{
        public String rel;
        public String href;
    }

    public long pk;
    public List<Href> links;
    public String androidId;
    public String gcmRegistrationId;
    public int frequency;
}
