package com.torlanix.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of the notification centre as the server sends it: its kind ({@code Type}), texts, what it opens
 * ({@code TargetType} with {@code TargetId}; {@code TargetTypeCode} is the push code of the target) and when it
 * was sent.
 */
public class NotifyMessage implements Parcelable {
    public String Type;
    public String Title;
    public String Content;
    public String TargetType;
    public String TargetTypeCode;
    /** The target's id (a sale page, category or CMS page) or its link, as the target type takes it. */
    public String TargetId;
    /** The campaign data the push carried, passed on to analytics. */
    public String Cbd;
    public MessageTime DateTime;

    public NotifyMessage() {
    }

    protected NotifyMessage(Parcel in) {
        Type = in.readString();
        Title = in.readString();
        Content = in.readString();
        TargetType = in.readString();
        TargetTypeCode = in.readString();
        TargetId = in.readString();
        Cbd = in.readString();
        DateTime = new MessageTime(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Type);
        dest.writeString(Title);
        dest.writeString(Content);
        dest.writeString(TargetType);
        dest.writeString(TargetTypeCode);
        dest.writeString(TargetId);
        dest.writeString(Cbd);
        dest.writeLong(DateTime == null ? 0 : DateTime.getTimeLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifyMessage> CREATOR = new Creator<NotifyMessage>() {
        @Override
        public NotifyMessage createFromParcel(Parcel in) {
            return new NotifyMessage(in);
        }

        @Override
        public NotifyMessage[] newArray(int size) {
            return new NotifyMessage[size];
        }
    };

    /** When a message was sent, in epoch milliseconds ({@code Time} in the server's JSON). */
    public static class MessageTime {
        public long Time;

        public MessageTime() {
        }

        MessageTime(long time) {
            Time = time;
        }

        public long getTimeLong() {
            return Time;
        }
    }
}
