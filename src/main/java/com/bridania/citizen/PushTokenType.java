package com.bridania.citizen;

/**
 * The push service a device token belongs to; its name is sent with the token.
 */
public enum PushTokenType {
    GCM
}
