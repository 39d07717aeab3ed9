package com.torlanix.data.model.referee;

/** One employee of a store. */
public class RefereeEmployeeListInfo {
    public int EmployeeId;
    public String Name;
}
