/*
 * Gets the segments list, the hn id and a boxed status code.
 */
package com.dalsanex.hello.callbacks;

import com.dalsanex.hello.configuration.HNSegment;

import java.util.ArrayList;

public interface GetSegmentsCallback {
    void onSegmentsReceived(ArrayList<HNSegment> segments, String hnId, Integer statusCode);
}
