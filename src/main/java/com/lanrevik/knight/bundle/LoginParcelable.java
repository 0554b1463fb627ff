/*
 * Holds one login result (channel, user id, name, mail, token and an ext string) and passes it
 * between Android components as a Parcelable or hands it out as a JSONObject. Writing to and
 * reading from a Parcel share one fixed field order. CREATOR rebuilds instances through the
 * protected Parcel constructor, and the setters let an instance made with the no-argument
 * constructor be filled in step by step.
 */
package com.lanrevik.knight.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrevik.knight.utils.DMUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParcelable implements Parcelable {
    private String channel;
    private String userId;
    private String userName;
    private String userMail;
    private String token;
    private String ext;

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These six writes set the wire order, and the Parcel constructor must read in exactly
        // this sequence; otherwise every later field shifts into the wrong slot.
        dest.writeString(channel);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userMail);
        dest.writeString(token);
        dest.writeString(ext);
    }


    public LoginParcelable(String channel, String userId, String userName, String userMail, String token, String ext) {
        this.channel = channel;
        this.userId = userId;
        this.userName = userName;
        this.userMail = userMail;
        this.token = token;
        this.ext = ext;

    }

    /**
     * Leaves every field null until the setters run; toJSONObject then writes each unset field as
     * JSON null.
     */
    public LoginParcelable() {
    }

    @Override
    public String toString() {
        return "LoginParcelable{" +
                "channel='" + channel + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userMail='" + userMail + '\'' +
                ", token='" + token + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }

    /**
     * Reads in the order writeToParcel wrote; readString returns null for a string written as
     * null, so null fields survive the round trip.
     */
    protected LoginParcelable(Parcel in) {
        this.channel = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.userMail = in.readString();
        this.token = in.readString();
        this.ext = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR; the system calls
     * createFromParcel when unpacking a Bundle or Intent, and newArray for typed arrays.
     */
    public static final Creator<LoginParcelable> CREATOR = new Creator<LoginParcelable>() {
        @Override
        public LoginParcelable createFromParcel(Parcel source) {
            return new LoginParcelable(source);
        }

        @Override
        public LoginParcelable[] newArray(int size) {
            return new LoginParcelable[size];
        }
    };

    /**
     * Each key is written even when its field is null, because a null field becomes
     * JSONObject.NULL, whereas org.json put with a plain null removes the key. For example, a null
     * userMail gives "userMail":null rather than no userMail entry.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            result.put("channel",
                    DMUtil.isNull(channel) ? JSONObject.NULL : channel);
            result.put("userId",
                    DMUtil.isNull(userId) ? JSONObject.NULL : userId);
            result.put("userName",
                    DMUtil.isNull(userName) ? JSONObject.NULL : userName);
            result.put("userMail",
                    DMUtil.isNull(userMail) ? JSONObject.NULL : userMail);
            result.put("token",
                    DMUtil.isNull(token) ? JSONObject.NULL : token);
            result.put("ext", DMUtil.isNull(ext) ? JSONObject.NULL : ext);


        } catch (JSONException e) {
            // A failing put is only logged, and the object built so far is still returned.
            e.printStackTrace();
        }


        return result;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserMail() {
        return userMail;
    }

    public String getToken() {
        return token;
    }

    public String getExt() {
        return ext;
    }
}
