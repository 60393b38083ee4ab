package com.yahoo.mobile.client.share.telephony;

/**
 * Maps a mobile country code to its ISO 3166 country code.
 */
public interface IMCCIsoMapper {
    /** The lower-case ISO country code of pMcc, or null when it is not known. */
    String mapMMCToIso(int pMcc);
}
