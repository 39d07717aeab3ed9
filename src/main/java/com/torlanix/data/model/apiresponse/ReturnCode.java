package com.torlanix.data.model.apiresponse;

/** The plain answer of a write call: a return code ("API0001" is success) and a message. */
public class ReturnCode {
    public String ReturnCode;
    public String Message;
}
