/*
 * Three constants naming account states: not active, blocked, and automatically logged out.
 */
package com.soltevio.eventapp.utils;

public enum NotificationType {
    ACCOUNT_NOT_ACTIVE,
    ACCOUNT_BLOCKED,
    AUTOLOGOUT
}
