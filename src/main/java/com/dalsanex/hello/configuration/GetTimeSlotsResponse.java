/*
 * Time slots response: the inherited hnId plus the list under the lowercase timeslots key.
 */
package com.dalsanex.hello.configuration;

import java.util.ArrayList;

class GetTimeSlotsResponse extends BaseResponse {

    private ArrayList<HNTimeSlot> timeslots;

    ArrayList<HNTimeSlot> getTimeslots() {
        return timeslots;
    }
}
