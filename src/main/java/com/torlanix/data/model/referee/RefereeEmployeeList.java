package com.torlanix.data.model.referee;

import java.util.ArrayList;

/** The employees of one store that can be a referee. */
public class RefereeEmployeeList {
    private String ReturnCode;
    private String Message;
    private Datum Datum;

    public String getReturnCode() {
        return ReturnCode;
    }

    public String getMessage() {
        return Message;
    }

    public Datum getDatum() {
        return Datum;
    }

    public static class Datum {
        public ArrayList<RefereeEmployeeListInfo> EmployeeList;
    }
}
