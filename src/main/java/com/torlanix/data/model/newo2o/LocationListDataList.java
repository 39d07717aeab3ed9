package com.torlanix.data.model.newo2o;

/** A store where a coupon is exchanged. */
public class LocationListDataList {
    public int LocationId;
    public String Name;
    public String OuterLocationCode;

    public String getOuterLocationCode() {
        return OuterLocationCode;
    }

    public String getName() {
        return Name;
    }
}
