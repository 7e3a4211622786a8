// Stand-in for the Nanigans SDK (not served by any registry): one name/value parameter of an event.
package com.nanigans.android.sdk;

public class NanigansEventParameter {
    public final String name;
    public final String value;

    public NanigansEventParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
