package com.torlanix.base.api;

import java.util.List;

/** A device's push-notification profile: one switch per kind of notice. */
public class NotifyProfileReturnCode {
    public String Guid;
    public Data Data;

    public static class Data {
        public List<AppPushProfile> APPPushProfileList;
    }

    public static class AppPushProfile {
        public String Type;
        public boolean switchValue;
    }
}
