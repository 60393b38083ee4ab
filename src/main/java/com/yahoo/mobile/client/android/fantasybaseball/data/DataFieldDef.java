package com.yahoo.mobile.client.android.fantasybaseball.data;

/**
 * BaseData.put checks values against these type codes: INT needs Integer, LONG Long, STRING String
 * and BYTEARRAY byte[].
 */
public class DataFieldDef {
    public final static int DATA_TYPE_INT = 1;
    public final static int DATA_TYPE_STRING = 2;
    public final static int DATA_TYPE_BYTEARRAY = 3;
    public final static int DATA_TYPE_LONG = 4;
    
    private boolean DO_NOT_OBFUSCATE; // don't obfuscate - used in ProGuard to determine which class not to obfuscate in the lib project

    private String m_fieldName;
    private int m_dataType;

    
    public DataFieldDef(String fieldName, int dataType) {
        m_fieldName = fieldName;
        m_dataType = dataType;
    }
    
    public String getFieldName() {
        return m_fieldName;
    }
    public int geDataType() {
        return m_dataType;
    }
}
