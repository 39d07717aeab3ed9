/*
 * Carries the shop's introduction across a Parcel, keeping only its entity's note: writeToParcel
 * writes that one string, and the Parcel constructor, reached through CREATOR, reads it back.
 */
package com.torlanix.data.model.shopinfo;

import android.os.Parcel;
import android.os.Parcelable;

/** The shop's introduction as the server sends it; the notification centre shows its note as the store announcement. */
public class ShopIntroduction implements Parcelable {
    public ShopIntroduceEntity ShopIntroduceEntity_2;

    /**
     * This always builds a fresh entity, so after a round trip ShopIntroduceEntity_2 is non-null
     * even when the sender's was null; only its note can then be null.
     */
    protected ShopIntroduction(Parcel in) {
        ShopIntroduceEntity_2 = new ShopIntroduceEntity();
        ShopIntroduceEntity_2.ShopNote = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ShopIntroduceEntity_2 == null ? null : ShopIntroduceEntity_2.ShopNote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopIntroduction> CREATOR = new Creator<ShopIntroduction>() {
        @Override
        public ShopIntroduction createFromParcel(Parcel in) {
            return new ShopIntroduction(in);
        }

        @Override
        public ShopIntroduction[] newArray(int size) {
            return new ShopIntroduction[size];
        }
    };

    public static class ShopIntroduceEntity {
        /** The store announcement. */
        public String ShopNote;
    }
}
