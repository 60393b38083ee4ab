package com.yahoo.mobile.client.android.fantasybaseball.data.xml;

/**
 * Lets callers read any handler's parsed result without knowing its concrete type.
 */
public interface IFFDefaultHandler {
    /**
     * Simply returns returnable data parsed by XML handler.
     *
     * @return data from handler
     */
    public Object getData();
}
