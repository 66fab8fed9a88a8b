/*
 * Segments response: the inherited hnId plus the list under the segments key.
 */
package com.dalsanex.hello.configuration;

import java.util.ArrayList;

class GetSegmentsResponse extends BaseResponse {

    private ArrayList<HNSegment> segments;

    ArrayList<HNSegment> getSegments() {
        return segments;
    }
}
