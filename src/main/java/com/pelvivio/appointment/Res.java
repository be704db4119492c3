/*
 * Wraps one public, mutable map of string keys to string values.
 */
package com.pelvivio.appointment;

import java.util.HashMap;

public class Res {
    public HashMap<String,String> strings = new HashMap<>();
}
