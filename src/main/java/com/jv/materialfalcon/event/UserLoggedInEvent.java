package com.jv.materialfalcon.event;

/**
 * Posted when an account finished logging in.
 */
public class UserLoggedInEvent {
}
