/*
 * Holds an ad slot's name and its width and height, set once in the constructor and read back
 * through getters.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

public class AdConf {
    int m_width;
    int m_height;
    String m_slotName;
    
    public AdConf(int width, int height, String slotName) {
        m_width = width;
        m_height = height;
        m_slotName = slotName;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public String getSlotName() {
        return m_slotName;
    }
}
