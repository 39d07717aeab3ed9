package com.torlanix.data.bffmodel.mainactivity;

import java.util.Collections;
import java.util.List;

/** The start-up notices of the shop: announcements and force-logout orders. */
public class AnnouncementWrapper {
    private List<Announcement> Announcements;
    private List<ForceLogout> ForceLogouts;

    public List<Announcement> getAnnouncements() {
        return Announcements == null ? Collections.<Announcement>emptyList() : Announcements;
    }

    public List<ForceLogout> getForceLogouts() {
        return ForceLogouts == null ? Collections.<ForceLogout>emptyList() : ForceLogouts;
    }

    /** One announcement: 101 forced update, 103 optional update, 105 close app, 201 notice. */
    public static class Announcement {
        public long Id;
        public int Type;
        public String Message;
    }

    /** An order to log members out, once per id. */
    public static class ForceLogout {
        public long Id;
        public String Message;
    }
}
