package com.dalsanex.hello.configuration;

import com.google.gson.annotations.Expose;

/**
 * A time slot in which the device accepts pushes. The id is given by the backend and is null for a
 * slot not yet sent; only the exposed fields go in sub_hours, and toString (the id) in unsub_hours.
 */
public class HNTimeSlot {

    public String id;
    /** Day of the week, 1 (Monday) to 7. */
    @Expose
    public int day;
    /** "HH:mm" */
    @Expose
    public String start;
    /** "HH:mm" */
    @Expose
    public String end;

    @Override
    public String toString() {
        return id;
    }
}
