package com.torlanix.data.model.shopapp;

/** Whether the shop's app is in service. */
public class ShopStatus {
    public boolean IsEnable;
}
