/*
 * Holds the answer to binding a member to a referee, read through getters. Only the name and code
 * getters turn a missing value into an empty string.
 */
package com.torlanix.referee;

import com.torlanix.data.model.referee.RefereeRegisterType;

/** The answer of binding a member to a referring employee. */
public class RefereeInsertWrapper {
    private boolean IsSuccess;
    private RefereeRegisterType RegisterType;
    private String RefereeName;
    private String RefereeCode;

    public boolean isBindingSuccess() {
        return IsSuccess;
    }

    /**
     * Returned as stored, so it can be null when the answer carried no register type.
     */
    public RefereeRegisterType getRegisterType() {
        return RegisterType;
    }

    public String getRefereeName() {
        return RefereeName == null ? "" : RefereeName;
    }

    public String getRefereeCode() {
        return RefereeCode == null ? "" : RefereeCode;
    }
}
