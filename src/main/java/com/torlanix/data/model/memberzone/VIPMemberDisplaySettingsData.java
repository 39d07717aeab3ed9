package com.torlanix.data.model.memberzone;

import com.google.gson.JsonObject;

/** The member-zone display settings of the shop. */
public class VIPMemberDisplaySettingsData {
    public boolean IsInfoSecurityEnable;
    public boolean isEnableMembershipCard;
    public boolean isEnableStoredValue;
    public boolean isEnableStampPoint;
    /** The wallet's own settings, passed on as they come. */
    public JsonObject walletSettingData;
}
