/*
 * Gets the time slots, the hn id and a boxed status code.
 */
package com.dalsanex.hello.callbacks;

import com.dalsanex.hello.configuration.HNTimeSlot;

import java.util.ArrayList;

public interface TimeSlotsCallback {
    void onTimeSlotsReceived(ArrayList<HNTimeSlot> timeSlots, String hnId, Integer code);
}
