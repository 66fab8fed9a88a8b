package com.dalsanex.hello.configuration;

/**
 * A channel of the push backend; its code is what the channel calls send.
 */
public class HNSegment {

    public String code;
    public String name;
    public boolean subscribed;

    @Override
    public String toString() {
        return code;
    }
}
