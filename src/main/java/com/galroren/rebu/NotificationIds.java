package com.galroren.rebu;

/**
 * The ids of the background services' ongoing notifications.
 */
public class NotificationIds {
    public static final int cartaxiNotificationId = 1101;
    public static final int monitorNotificationId = 1102;
    public static final int DANGER_ZONE = 1103;
    public static final int DINAMICA_SERVICE = 1104;
}
