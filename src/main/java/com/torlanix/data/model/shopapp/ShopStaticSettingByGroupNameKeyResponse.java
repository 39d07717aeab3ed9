package com.torlanix.data.model.shopapp;

/** One shop setting, looked up by group and key. */
public class ShopStaticSettingByGroupNameKeyResponse {
    private Data Data;

    public Data getData() {
        return Data;
    }

    public static class Data {
        private String Value;

        public String getValue() {
            return Value;
        }
    }
}
