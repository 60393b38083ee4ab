/*
 * Defines baseball position codes, their full names and the rules that sort a roster slot into
 * batter, pitcher, bench or DL categories. Two static maps are filled once when the class loads:
 * one from stat position type codes to a category, and one from short position codes to display
 * names. The position tests build on isPitcherPosition, isBenchPosition and isDLPosition, and the
 * isPosition overloads dispatch on a PlayerCat to them. The overloads taking a list of eligible
 * positions let a bench or DL slot count as a pitcher when every eligible position is a pitching
 * or DL one.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FantasyPlayerPositionRules {
    
    /**
     * The single pitcher code P has the same value as FantasyPlayerPositionsPitchers below, so the
     * two are interchangeable as strings.
     */
    public final static String FantasyPlayerPositionSP = "SP";
    public final static String FantasyPlayerPositionRP = "RP";
    public final static String FantasyPlayerPositionP = "P";

    public final static String FantasyPlayerPositionNotSel = "";

    public final static String FantasyPlayerPositionC = "C";
    public final static String FantasyPlayerPosition1B = "1B";
    public final static String FantasyPlayerPosition2B = "2B";
    public final static String FantasyPlayerPosition3B = "3B";
    public final static String FantasyPlayerPositionSS = "SS";
    public final static String FantasyPlayerPositionCI = "CI";
    public final static String FantasyPlayerPositionMI = "MI";
    public final static String FantasyPlayerPositionIF = "IF";
    public final static String FantasyPlayerPositionLF = "LF";
    public final static String FantasyPlayerPositionCF = "CF";
    public final static String FantasyPlayerPositionRF = "RF";
    public final static String FantasyPlayerPositionOF = "OF";
    public final static String FantasyPlayerPositionUtil = "Util";
    public final static String FantasyPlayerPositionDL = "DL";
    
    /**
     * Stat position type codes; only B and P are keyed in STAT_POSITION_CATS, so S_P matches no
     * category.
     */
    public final static String FantasyPlayerPositionsBatters = "B";
    public final static String FantasyPlayerPositionsPitchers = "P";
    public final static String FantasyPlayerPositionsProbable = "S_P";    
    
    public final static int FantasyPlayerOwnershipTypeTeam = 0;
    public final static int FantasyPlayerOwnershipTypeFreeAgents = 1;
    public final static int FantasyPlayerOwnershipTypeWaivers = 2;
    
    public final static String FFGamePreEvent = "pre-event";
    public final static String FFGameMidEvent = "mid-event";
    public final static String FFGamePostEvent = "post-event";
    
    public static enum PlayerCat {
        BATTER, PITCHER, BENCH, IR, OTHER,
    }
    
    /**
     * Keys are upper case to match the upper-casing done in isStatPositionType; only the batter
     * and pitcher entries are present.
     */
    public static final HashMap<String, PlayerCat> STAT_POSITION_CATS = new HashMap<String, PlayerCat>();
    
    static {
        STAT_POSITION_CATS.put(FantasyPlayerPositionsBatters, PlayerCat.BATTER);
        STAT_POSITION_CATS.put(FantasyPlayerPositionsPitchers, PlayerCat.PITCHER);
    }
    
    /**
     * Upper-cases the input before lookup, so isStatPositionType("p", PITCHER) is true; an unknown
     * type gives false, and a null type throws NullPointerException.
     */
    public static boolean isStatPositionType(String positionType, PlayerCat cat) {
        PlayerCat pCat = STAT_POSITION_CATS.get(positionType.toUpperCase());
        return (pCat != null && pCat == cat);
    }

    //------------------------ Position Full Text Name --------------------------
    public static Map<String, String> s_positionShortToFullName = new HashMap<String, String>(16);
    
    static{
        s_positionShortToFullName.put(FantasyPlayerPositionC, "Catcher");
        s_positionShortToFullName.put(FantasyPlayerPosition1B, "First Base");
        s_positionShortToFullName.put(FantasyPlayerPosition2B, "Second Base");
        s_positionShortToFullName.put(FantasyPlayerPosition3B, "Third Base");
        s_positionShortToFullName.put(FantasyPlayerPositionSS, "Shortstop");
        s_positionShortToFullName.put(FantasyPlayerPositionCI, "Corner Infielder");
        s_positionShortToFullName.put(FantasyPlayerPositionMI, "Middle Infielder");
        s_positionShortToFullName.put(FantasyPlayerPositionIF, "Infielder");
        s_positionShortToFullName.put(FantasyPlayerPositionLF, "Left Fielder");
        s_positionShortToFullName.put(FantasyPlayerPositionCF, "Center Fielder");
        s_positionShortToFullName.put(FantasyPlayerPositionRF, "Right Fielder");
        s_positionShortToFullName.put(FantasyPlayerPositionOF, "Outfielder");
        s_positionShortToFullName.put(FantasyPlayerPositionUtil, "Utility");
        s_positionShortToFullName.put(FantasyPlayerPositionSP, "Starting Pitcher");
        s_positionShortToFullName.put(FantasyPlayerPositionRP, "Relief Pitcher");
        s_positionShortToFullName.put(FantasyPlayerPositionP, "Pitcher");
    }
    
    /**
     * Returns null for codes without an entry, such as BN or DL; the lookup is case-sensitive, so
     * "ss" also gives null.
     */
    public static String getPositionFullName(String shortName){
        return s_positionShortToFullName.get(shortName);
    }

    //------------------------ Position Parser --------------------------
    /**
     * Given the position string, tells whether that's a pitchers' position.
     * 
     * @param position
     * @return True if pitcher position, false otherwise
     */
    public static boolean isPitcherPosition(String position) {
        // Matches exactly and case-sensitively, so "sp" or null is not a pitcher position.
        return (FantasyPlayerPositionP.equals(position)
                || FantasyPlayerPositionRP.equals(position)
                || FantasyPlayerPositionSP.equals(position));
    }

    /**
     * Returns true if selected position is a P, SP or RP, or if it is BN or
     * DL and all eligible positions are P, SP, RP or DL.
     * 
     * @param selectedPosition
     * @param eligiblePositions
     * @return True if this counts as a pitcher position
     */
    public static boolean isPitcherPosition(String selectedPosition, List<String> eligiblePositions) {
        // A selected P, SP or RP is a pitcher regardless of the eligible list, which is not read
        // in that case.
        if (FantasyPlayerPositionP.equals(selectedPosition)
                || FantasyPlayerPositionRP.equals(selectedPosition)
                || FantasyPlayerPositionSP.equals(selectedPosition)) {
            return true;
        }

        // For a BN or DL slot every eligible position must be P, SP, RP or DL: BN with [SP, DL] is
        // a pitcher, BN with [SP, 1B] is not. An empty list gives true, and a null list throws
        // NullPointerException here.
        if ("BN".equals(selectedPosition)
                || FantasyPlayerPositionDL.equals(selectedPosition)) {
            for (String eligPosition : eligiblePositions) {
                if (!(FantasyPlayerPositionP.equals(eligPosition)
                        || FantasyPlayerPositionRP.equals(eligPosition)
                        || FantasyPlayerPositionSP.equals(eligPosition)
                        || FantasyPlayerPositionDL.equals(eligPosition))) {
                return false;                    
                }
            }
            return true;
        }

        // Any other selected position, null included, is not a pitcher.
        return false;
    }
    
    /**
     * Counts as a batter any string that is not exactly P, SP or RP and not BN or DL in any case,
     * including unknown codes and null; since only the pitcher test is case-sensitive, "sp" counts
     * as a batter but "dl" does not.
     */
    public static boolean isBatterPosition(String selectedPosition) {
        return !(isPitcherPosition(selectedPosition)
                 || isBenchPosition(selectedPosition)
                 || isDLPosition(selectedPosition));
    }
    
    public static boolean isBenchPosition(String position) {
        return "BN".equalsIgnoreCase(position);
    }

    public static boolean isDLPosition(String position) {
        return FantasyPlayerPositionDL.equalsIgnoreCase(position);
    }

    /**
     * Dispatches on the category; OTHER matches no case, so it gives false. BATTER repeats the
     * isBatterPosition test, and IR is answered by the DL test.
     */
    public static boolean isPosition(String position, PlayerCat cat) {
        boolean result = false;
        switch (cat) {
            case BATTER:
                result = !(isPitcherPosition(position)
                        || isBenchPosition(position)
                        || isDLPosition(position));
                break;
            case PITCHER:
                result = isPitcherPosition(position);
                break;
            case BENCH:
                result = isBenchPosition(position);
                break;
            case IR:
                result = isDLPosition(position);
                break;
        }
        return result;
    }
    
    /**
     * Like the overload above, but BATTER and PITCHER use the list-aware pitcher test, so they are
     * exact opposites: BN with [1B] counts as a batter and BN with [SP] as a pitcher. A BN slot
     * also passes BENCH in both cases, so one slot can match two categories.
     */
    public static boolean isPosition(String selectedPosition,
            ArrayList<String> elegiblePositions, PlayerCat cat) {
        boolean result = false;
        switch (cat) {
            case BATTER:
                result = !isPitcherPosition(selectedPosition,
                        elegiblePositions);
                break;
            case PITCHER:
                result = isPitcherPosition(selectedPosition,
                        elegiblePositions);
                break;
            case BENCH:
                result = isBenchPosition(selectedPosition);
                break;
            case IR:
                result = isDLPosition(selectedPosition);
                break;
        }
        return result;
    }
}
