package com.torlanix.data.model.referee;

/** One store of the referee list, or a header row (a name alone, id 0). Coordinates may be missing. */
public class RefereeLocationListInfo {
    public int LocationId;
    public String Name;
    public String Latitude;
    public String Longitude;

    public RefereeLocationListInfo(String name) {
        Name = name;
    }
}
