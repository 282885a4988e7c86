/*
 * Gson-mapped model of a notifications reply: a user token status, a count, and a notifications
 * array whose entries are Notification objects with id, seen flag, type, message, artwork, item
 * id, timestamp and action URL strings. It implements Serializable directly instead of extending
 * BusinessObject.
 */
package com.teltavex;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Notifications implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getUserTokenStatus() {
        return userTokenStatus;
    }

    @SerializedName("user_token_status")
    private String userTokenStatus;

    @SerializedName("notifications")
    private ArrayList<Notification> notifications;


    public ArrayList<Notification> getArrayList() {
        return notifications;
    }

    public String getId() {
        return null;
    }

    /**
     * count is the reply's own string, not the size of the notifications list, and the two are not
     * checked against each other.
     */
    public String getCount() {
        return count;
    }

    @SerializedName("count")
    private String count;

    /**
     * Extends Notifications, so each entry also carries inherited count, status and list fields,
     * which stay null unless an entry object has those keys.
     */
    public static class Notification extends Notifications {

        private static final long serialVersionUID = 1L;
        @SerializedName("notification_id")
        String notificationID;

        public String getNotificationID() {
            return notificationID;
        }

        public String getIsSeen() {
            return isSeen;
        }

        @SerializedName("seen")
        String isSeen;
        @SerializedName("type")
        String type;
        @SerializedName("message")
        String message;

        @SerializedName("itemartwork")
        String itemartwork;

        /**
         * Accessors without a get prefix return the same package-private fields that code in this
         * package can also read directly.
         */
        public String type() {
            return type;
        }

        public String itemId() {
            return itemid;
        }

        public String ActionURL() {
            return action_url;
        }

        public String itemArtwork() {
            return itemartwork;
        }

        @SerializedName("itemid")
        String itemid;

        @SerializedName("timestamp")
        String timestamp;

        public String getMessage() {
            return message;
        }

        public String getTimeStamp() {
            return timestamp;
        }

        @SerializedName("action_url")
        String action_url;


    }


}
