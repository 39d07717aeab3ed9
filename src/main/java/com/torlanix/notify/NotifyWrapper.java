/*
 * Pairs one shop introduction with one message list, so that combineLatest in the tab fragment can
 * pass both API results to onNext as a single value. It is Parcelable: the shop introduction and
 * the list are written in a fixed order and read back in that same order.
 */
package com.torlanix.notify;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlanix.data.model.NotifyMessage;
import com.torlanix.data.model.shopinfo.ShopIntroduction;

import java.util.ArrayList;

public class NotifyWrapper implements Parcelable {

    public final ShopIntroduction shopIntroduction;
    public final ArrayList<NotifyMessage> notifyMessages;

    public NotifyWrapper(ShopIntroduction shopIntroduction, ArrayList<NotifyMessage> notifyMessages) {
        this.shopIntroduction = shopIntroduction;
        this.notifyMessages = notifyMessages;
    }

    public ArrayList<NotifyMessage> getNotifyMessages() {
        return notifyMessages;
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ShopIntroduction getShopIntroduction() {
        return this.shopIntroduction;
    }

    /**
     * The write order is the shop introduction, then the typed list. The Parcel constructor must
     * read them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shopIntroduction, flags);
        dest.writeTypedList(notifyMessages);
    }

    public NotifyWrapper(Parcel in) {
        shopIntroduction = in.readParcelable(ShopIntroduction.class.getClassLoader());
        // The list is rebuilt with NotifyMessage.CREATOR to match writeTypedList.
        notifyMessages = in.createTypedArrayList(NotifyMessage.CREATOR);
    }

    /**
     * Parcel uses this creator to rebuild instances; newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Parcelable.Creator<NotifyWrapper> CREATOR = new Parcelable.Creator<NotifyWrapper>() {
        public NotifyWrapper createFromParcel(Parcel in) {
            return new NotifyWrapper(in);
        }

        public NotifyWrapper[] newArray(int size) {
            return new NotifyWrapper[size];
        }
    };
}
