/*
 * Holds one notification's fields; Serializable so lists of them can be stored.
 */
package com.galnevo.snoozit.free;

import java.io.Serializable;

public class NotificationDetail implements Serializable  {
    CharSequence ticker;
    String name, message, text, BigText;
Long time;
}
