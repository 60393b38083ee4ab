/*
 * Holds a fixed table of baseball stat definitions, keyed by the id as a decimal string, and turns
 * raw id/value pairs from callers into Stat objects that carry a definition's names and category
 * plus a value. The static initializer fills the definition table first and then derives from it
 * the set of ids counted as pitcher stats and the lists of eligible ids per position type, so
 * those derived structures depend on the table being complete. getCategorizedStats groups parsed
 * pairs by category in a fixed category order, while getStatsMap parses a delimited string into a
 * map by id. Unknown ids and malformed entries are logged and skipped rather than thrown.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FantasyPlayerStatsRules {
    
    /**
     * Category keys in the order getCategorizedStats emits them: the empty category first, then
     * batting, then pitching; a category missing from this list never appears in that result.
     */
    private static final List<String> s_statCategoryOrder;
    public static final String ALL_PLAYERS_STAT = "";
    public static final String BATTER_STAT_CAT = "Batting";
    public static final String PITCHER_STAT_CAT = "Pitching";
    
    /**
     * Every known stat definition, keyed by its id as a decimal string ("3", not "03"); because it
     * is a LinkedHashMap, iterating its values yields ids 0 through 88 in insertion order, and the
     * derived lists keep that order. It is public and mutable, so entries added later are seen by
     * lookups but not by the pitcher set or eligible lists, which are built once at class load.
     */
    public static final Map<String, Stat> s_statDefMap; 
    /**
     * Maps false to the batter id list and true to the pitcher id list.
     */
    private static final Map<Boolean, List<Integer>> s_positionTypeToStatListMap;
    /**
     * String ids whose category is pitching or empty, built once in the static initializer from
     * s_statDefMap.
     */
    private static Set<String> s_pitcherStatsIdSet;
    
    /**
     * A stat definition or a stat reading: definitions in the table have a null value, while
     * readings copy a definition's fields and add the value as a string.
     */
    public static class Stat implements Comparable<Stat> {
        private int mStatId;
        private String mStatDisplayName;
        private String mStatFullName;
        private String mCategory;
        private String mOfficialName;
        private String mStatValue;
        
        /**
         * Argument order is official name, then full name, then display name; the table passes the
         * long name, an empty string and the abbreviation in those slots.
         */
        public Stat(int statId, String officialName, String statFullName, String statDisplayName, 
                String category, String statValue) {
            this(statId, officialName, statFullName, statDisplayName, category);
            mStatValue = statValue;
        }
        
        /**
         * Leaves the value null; this is the form used for the definitions in the table.
         */
        public Stat(int statId, String officialName, String statFullName, String statDisplayName, 
                String category) {
            mStatId = statId;
            mCategory = category;
            mStatDisplayName = statDisplayName;
            mStatFullName = statFullName;
            mOfficialName = officialName;
        }
        
        /**
         * Copies the id, names and category from a definition and attaches the value, so making a
         * reading never changes the shared table entry.
         */
        public Stat(Stat stat, String statValue) {
            mStatId = stat.mStatId;
            mCategory = stat.mCategory;
            mStatDisplayName = stat.mStatDisplayName;
            mStatFullName = stat.mStatFullName;
            mOfficialName = stat.mOfficialName;
            mStatValue = statValue;
        }
              
        /**
         * Orders by numeric id only, so sorting puts 9 before 10 even though their string keys
         * would sort the other way.
         */
        public int compareTo(Stat otherStat) {
            return mStatId < otherStat.mStatId ? -1 : (mStatId > otherStat.mStatId ? 1 : 0);
        }
        
        /**
         * Two stats are equal when their ids match, whatever their values or names; null is never
         * equal.
         */
        public boolean equals(Object otherStat) {
            return otherStat == null ? false : mStatId == ((Stat)otherStat).mStatId;
        }

        public String getStatValue() {
            return mStatValue;
        }

        public String getStatDisplayName() {
            return mStatDisplayName;
        }

        public String getStatFullName() {
            return mStatFullName;
        }
         
        public String getOfficialName(){
            return mOfficialName;
        }

        public int getStatId() {
            return mStatId;
        }
        
    }
    
    /**
     * Looks the string id up in the derived set, so this is true for pitching ids and for
     * empty-category ids such as "0", "58" and "59", and false for unknown ids or ids written with
     * a leading zero.
     */
    public static boolean isPitcherStat(String statId) {
        return s_pitcherStatsIdSet.contains(statId);
    }
    
    /**
     * When the id is unknown or its category is not empty, the answer is the opposite of
     * isPitcherStat: "3" gives true, "26" false, and an unknown "999" true. When the category is
     * empty, as for "0", it is true, so such ids count as both batter and pitcher stats.
     */
    public static boolean isBatterStat(String statId) {
        return s_statDefMap.get(statId) == null || !ALL_PLAYERS_STAT.equals(s_statDefMap.get(statId).mCategory) ? !isPitcherStat(statId) : true;
    }
 
    /**
     * Returns the list held in the static map, not a copy, so a caller that modifies it changes
     * the eligible ids for every later caller. Ids are in ascending order, and empty-category ids
     * appear in both lists.
     */
    public static List<Integer> getEligibleStatsByType(boolean isPitcher) {
        return s_positionTypeToStatListMap.get(isPitcher);
    }
    
    /**
     * Converts the int to its decimal string key, so 3 finds "3"; ids not in the table give null.
     */
    public static Stat getStatById(int statId) {
        return s_statDefMap.get("" + statId);
    }
    
    /**
     * A null id gives null without touching the map; otherwise this is a plain lookup that returns
     * null for unknown ids.
     */
    public static Stat getStatById(String statId) {
        return statId == null ? null : s_statDefMap.get(statId);
    }
    
    /**
     * Each element must be a two-item {id, value} array. Stats keep input order within a category,
     * and categories follow s_statCategoryOrder, so [{"26","3.50"},{"3",".300"},{"0","10"}] yields
     * the empty category [GP 10], then Batting [AVG .300], then Pitching [ERA 3.50]. An empty list
     * gives an empty map, and a null list throws when the loop iterates it.
     */
    public static LinkedHashMap<String, List<Stat>> getCategorizedStats(List<String[]> stats) {
        // Unordered working map grouped by category; ordering is applied only when copying into
        // the LinkedHashMap below.
        Map<String, List<Stat>> statsMap = new HashMap<String, List<Stat>>();
        LinkedHashMap<String, List<Stat>> resultStatsMap = new LinkedHashMap<String, List<Stat>>();
        
        for (String[] statElem : stats) {
            // Arrays of the wrong size are logged and skipped, so one bad element does not abort
            // the rest.
            if (statElem.length == 2) {
                final String statId = statElem[0];
                final String statValue = statElem[1];            
                Stat statDef = s_statDefMap.get(statId);
                // Ids absent from the table are logged and dropped, so the result can hold fewer
                // stats than the input.
                if (statDef != null) {
                    List<Stat> existingStatList = statsMap.get(statDef.mCategory);
                    // The first stat of a category creates its list and later ones append, so a
                    // duplicated id appears twice in its category's list.
                    if (existingStatList == null) {
                        existingStatList = new LinkedList<Stat>();
                        existingStatList.add(new Stat(statDef, statValue));
                        statsMap.put(statDef.mCategory, existingStatList);
                    } else {
                        existingStatList.add(new Stat(statDef, statValue));
                    }
                } else {
                    Logger.error("Unknown stat id: " + statId);
                }
            } else {
                Logger.error("Wrong stat format. Size: " + statElem.length);
            }
        }

        // Walks the fixed category order so the LinkedHashMap's insertion order becomes the output
        // order; categories with no stats are left out rather than mapped to empty lists.
        for (String category : s_statCategoryOrder) {
            List<Stat> statList = statsMap.get(category);
            if (statList != null) {
                resultStatsMap.put(category, statList);
            }
        }      
        
        return resultStatsMap;
    }
    
    /**
     * Parses pairs written as id@:value and joined by @,, so "3@:.300@,26@:3.50" gives {"3": AVG
     * .300, "26": ERA 3.50}. Both separators go to String.split as regular expressions but contain
     * no special characters, so they match literally. A later duplicate id replaces the earlier
     * one, and when Util.isEmpty reports the input empty the result is an empty map rather than
     * null.
     */
    public static Map<String, Stat> getStatsMap(String statsStr) {
        HashMap<String, Stat> statsMap = new HashMap<String, Stat>();

        if (!Util.isEmpty(statsStr)) {
            String[] pStatsStr = statsStr.split("@,");
            String[] pair;
            String statId;
            String statValue;
            
            for (String statStr: pStatsStr) {
                pair =  statStr.split("@:");
                // split drops trailing empty strings, so "3@:" yields one part and is logged as
                // corrupted, and a value that itself contains @: yields three parts and is
                // rejected too.
                if (pair.length == 2) {
                    statId = pair[0];
                    statValue = pair[1];
                    Stat statDef = FantasyPlayerStatsRules.s_statDefMap.get(statId);
                    if (statDef != null) {
                        statsMap.put(statId, new Stat(statDef, statValue));
                    } else {
                        Logger.error("Unknown stat id: " + statId);
                    }
                } else {
                    Logger.error("Corrupted stat string: " + statStr);
                }
            }
        }
        
        return statsMap;
    }
    
    static {
        // Filled before anything else in this block because the pitcher set and eligible lists are
        // derived from its values. 58 is only the initial capacity; the map grows to hold all 89
        // entries.
        s_statDefMap = new LinkedHashMap<String,Stat>(58);
        
        // Ids 0, 58 and 59 have an empty category; the derived structures treat them as both
        // batter and pitcher stats, and getCategorizedStats lists them first.
        s_statDefMap.put("0", new Stat(0, "Games Played","", "GP", ""));
        s_statDefMap.put("1", new Stat(1, "Games Played","", "GP", BATTER_STAT_CAT));
        s_statDefMap.put("2", new Stat(2, "Games Started","", "GS", BATTER_STAT_CAT));
        s_statDefMap.put("3", new Stat(3, "Batting Average","", "AVG", BATTER_STAT_CAT));
        s_statDefMap.put("4", new Stat(4, "On-base Percentage","", "OBP", BATTER_STAT_CAT));
        s_statDefMap.put("5", new Stat(5, "Slugging Percentage","", "SLG", BATTER_STAT_CAT));
        s_statDefMap.put("6", new Stat(6, "At Bats","", "AB", BATTER_STAT_CAT));
        s_statDefMap.put("7", new Stat(7, "Runs","", "R", BATTER_STAT_CAT));
        s_statDefMap.put("8", new Stat(8, "Hits","", "H", BATTER_STAT_CAT));
        s_statDefMap.put("9", new Stat(9, "Singles","", "1B", BATTER_STAT_CAT));
        s_statDefMap.put("10", new Stat(10, "Doubles","", "2B", BATTER_STAT_CAT));
        s_statDefMap.put("11", new Stat(11, "Triples","", "3B", BATTER_STAT_CAT));
        s_statDefMap.put("12", new Stat(12, "Home Runs","", "HR", BATTER_STAT_CAT));
        s_statDefMap.put("13", new Stat(13, "Runs Batted In","", "RBI", BATTER_STAT_CAT));
        s_statDefMap.put("14", new Stat(14, "Sacrifice Hits","", "SH", BATTER_STAT_CAT));
        s_statDefMap.put("15", new Stat(15, "Sacrifice Flys","", "SF", BATTER_STAT_CAT));
        s_statDefMap.put("16", new Stat(16, "Stolen Bases","", "SB", BATTER_STAT_CAT));
        s_statDefMap.put("17", new Stat(17, "Caught Stealing","", "CS", BATTER_STAT_CAT));
        s_statDefMap.put("18", new Stat(18, "Walks","", "BB", BATTER_STAT_CAT));
        s_statDefMap.put("19", new Stat(19, "Intentional Walks","", "IBB", BATTER_STAT_CAT));
        s_statDefMap.put("20", new Stat(20, "Hit By Pitch","", "HBP", BATTER_STAT_CAT));
        s_statDefMap.put("21", new Stat(21, "Strikeouts", "", "K", BATTER_STAT_CAT));
        s_statDefMap.put("22", new Stat(22, "Ground Into Double Play", "", "GIDP", BATTER_STAT_CAT));
        s_statDefMap.put("23", new Stat(23, "Total Bases","", "TB", BATTER_STAT_CAT));
        s_statDefMap.put("24", new Stat(24, "Pitching Appearances","","APP", PITCHER_STAT_CAT));
        s_statDefMap.put("25", new Stat(25, "Games Started","", "GS", PITCHER_STAT_CAT));
        s_statDefMap.put("26", new Stat(26, "Earned Run Average","", "ERA", PITCHER_STAT_CAT));
        s_statDefMap.put("27", new Stat(27, "(Walks + Hits)/ Innings Pitched","", "WHIP", PITCHER_STAT_CAT));
        s_statDefMap.put("28", new Stat(28, "Wins","", "W", PITCHER_STAT_CAT));
        s_statDefMap.put("29", new Stat(29,"Losses","", "L", PITCHER_STAT_CAT));
        s_statDefMap.put("30", new Stat(30, "Complete Games","", "CG", PITCHER_STAT_CAT));
        s_statDefMap.put("31", new Stat(31, "Shutouts","", "SHO", PITCHER_STAT_CAT));
        s_statDefMap.put("32", new Stat(32, "Saves","", "SV", PITCHER_STAT_CAT));
        s_statDefMap.put("33", new Stat(33, "Outs","", "OUT", PITCHER_STAT_CAT));
        s_statDefMap.put("34", new Stat(34, "Hits","", "H", PITCHER_STAT_CAT));
        s_statDefMap.put("35", new Stat(35, "Total Batters Faced","", "TBF", PITCHER_STAT_CAT));
        s_statDefMap.put("36", new Stat(36, "Runs","", "R", PITCHER_STAT_CAT));
        s_statDefMap.put("37", new Stat(37, "Earned Runs","", "ER", PITCHER_STAT_CAT));
        s_statDefMap.put("38", new Stat(38, "Home Runs","", "HR", PITCHER_STAT_CAT));
        s_statDefMap.put("39", new Stat(39, "Walks","", "BB", PITCHER_STAT_CAT));
        s_statDefMap.put("40", new Stat(40, "Intentional Walks","", "IBB", PITCHER_STAT_CAT));
        s_statDefMap.put("41", new Stat(41, "Hit Batters","", "HBP", PITCHER_STAT_CAT));
        s_statDefMap.put("42", new Stat(42, "Strikeouts","", "K", PITCHER_STAT_CAT));
        s_statDefMap.put("43", new Stat(43, "Wild Pitches","", "WP", PITCHER_STAT_CAT));
        s_statDefMap.put("44", new Stat(44, "Balks","", "BLK", PITCHER_STAT_CAT));
        s_statDefMap.put("45", new Stat(45, "Stolen Bases Allowed","", "SB", PITCHER_STAT_CAT));
        s_statDefMap.put("46", new Stat(46, "Batters Grounded Into Double Plays","", "GIDP", PITCHER_STAT_CAT));
        s_statDefMap.put("47", new Stat(47, "Save Chances","", "SVOP", PITCHER_STAT_CAT));
        s_statDefMap.put("48", new Stat(48, "Holds","", "HLD", PITCHER_STAT_CAT));
        s_statDefMap.put("49", new Stat(49, "Total Bases Allowed","", "TB", PITCHER_STAT_CAT));
        s_statDefMap.put("50", new Stat(50, "Innings Pitched","", "IP", PITCHER_STAT_CAT));
        // Fielding stats (51 to 54 and 86 to 88) are filed under batting, so they count as batter
        // stats everywhere below.
        s_statDefMap.put("51", new Stat(51, "Putouts", "", "PO", BATTER_STAT_CAT));
        s_statDefMap.put("52", new Stat(52, "Assists", "", "A", BATTER_STAT_CAT));
        s_statDefMap.put("53", new Stat(53, "Errors", "", "E", BATTER_STAT_CAT));
        s_statDefMap.put("54", new Stat(54, "Fielding Percentage", "", "FPCT", BATTER_STAT_CAT));
        s_statDefMap.put("55", new Stat(55, "On-base + Slugging Percentage", "", "OPS", BATTER_STAT_CAT));
        s_statDefMap.put("56", new Stat(56, "Strikeouts per Walk Ratio", "", "K/BB", PITCHER_STAT_CAT));
        s_statDefMap.put("57", new Stat(57, "Strikeouts per Nine Innings", "", "K/9", PITCHER_STAT_CAT));
        s_statDefMap.put("58", new Stat(58, "Team","", "TEAM", ""));
        s_statDefMap.put("59", new Stat(59, "League","", "LEAGUE", ""));
        s_statDefMap.put("60", new Stat(60, "Hits/At Bat", "", "H/AB", BATTER_STAT_CAT));
        s_statDefMap.put("61", new Stat(61, "Extra Base Hits", "", "XBH", BATTER_STAT_CAT));
        s_statDefMap.put("62", new Stat(62, "Net Stolen Bases", "", "NSB", BATTER_STAT_CAT));
        s_statDefMap.put("63", new Stat(63, "Stolen Base Percentage", "", "SB%", BATTER_STAT_CAT));
        s_statDefMap.put("64", new Stat(64, "Hitting for the Cycle", "", "CYC", BATTER_STAT_CAT));
        s_statDefMap.put("65", new Stat(65, "Plate Appearances", "", "PA", BATTER_STAT_CAT));
        s_statDefMap.put("66", new Stat(66, "Grand Slam Home Runs", "", "SLAM", BATTER_STAT_CAT));
        s_statDefMap.put("67", new Stat(67, "Pitch Count", "", "PC", PITCHER_STAT_CAT));
        s_statDefMap.put("68", new Stat(68, "Doubles Allowed", "", "2BA", PITCHER_STAT_CAT));
        s_statDefMap.put("69", new Stat(69, "Triples Allowed", "", "3BA", PITCHER_STAT_CAT));
        s_statDefMap.put("70", new Stat(70, "Relief Wins", "", "RW", PITCHER_STAT_CAT));
        s_statDefMap.put("71", new Stat(71, "Relief Losses", "", "RL", PITCHER_STAT_CAT));
        s_statDefMap.put("72", new Stat(72, "Pickoffs", "", "PICK", PITCHER_STAT_CAT));
        s_statDefMap.put("73", new Stat(73, "Relief Appearances", "", "RAPP", PITCHER_STAT_CAT));
        s_statDefMap.put("74", new Stat(74, "On-base Percentage Against", "", "OBPA", PITCHER_STAT_CAT));
        s_statDefMap.put("75", new Stat(75, "Winning Percentage","", "WIN%", PITCHER_STAT_CAT));
        s_statDefMap.put("76", new Stat(76, "Singles Allowed", "", "1BA", PITCHER_STAT_CAT));
        s_statDefMap.put("77", new Stat(77, "Hits Per Nine Innings", "", "H/9", PITCHER_STAT_CAT));
        s_statDefMap.put("78", new Stat(78, "Walks Per Nine Innings", "", "BB/9", PITCHER_STAT_CAT));
        s_statDefMap.put("79", new Stat(79, "No Hitters", "", "NH", PITCHER_STAT_CAT));
        s_statDefMap.put("80", new Stat(80, "Perfect Games", "", "PG", PITCHER_STAT_CAT));
        s_statDefMap.put("81", new Stat(81, "Save Percentage", "", "SV%", PITCHER_STAT_CAT)); 
        s_statDefMap.put("82", new Stat(82, "Inherited Runners Scored", "", "IRA", PITCHER_STAT_CAT)); 
        s_statDefMap.put("83", new Stat(83, "Quality Starts", "", "QS", PITCHER_STAT_CAT)); 
        s_statDefMap.put("84", new Stat(84, "Blown Saves", "", "BSV", PITCHER_STAT_CAT)); 
        s_statDefMap.put("85", new Stat(85, "Net Saves", "", "NSV", PITCHER_STAT_CAT)); 
        s_statDefMap.put("86", new Stat(86, "Outfield Assists", "", "OFA", BATTER_STAT_CAT));
        s_statDefMap.put("87", new Stat(87, "Double Plays Turned", "", "DPT", BATTER_STAT_CAT));
        s_statDefMap.put("88", new Stat(88, "Catcher Interference", "", "CI", BATTER_STAT_CAT)); 
       
               
        // Stores ids as strings so they match the keys isPitcherStat is called with; only pitching
        // and empty-category ids are added.
        s_pitcherStatsIdSet = new HashSet<String>(88);
        for (Stat stat : s_statDefMap.values()) {
            if (PITCHER_STAT_CAT.equals(stat.mCategory) || "".equals(stat.mCategory)) {
                s_pitcherStatsIdSet.add("" + stat.mStatId);
            }
        }
        
        s_statCategoryOrder = new LinkedList<String>();
        s_statCategoryOrder.add("");
        s_statCategoryOrder.add(BATTER_STAT_CAT);
        s_statCategoryOrder.add(PITCHER_STAT_CAT);
        
        // Both lists are put in the map before the loop fills them, so the map holds the filled
        // lists by reference.
        s_positionTypeToStatListMap = new HashMap<Boolean, List<Integer>>();
        List<Integer> batterStatList = new LinkedList<Integer>();
        List<Integer> pitcherStatList = new LinkedList<Integer>();
        s_positionTypeToStatListMap.put(false, batterStatList);
        s_positionTypeToStatListMap.put(true, pitcherStatList);
        
        // Values iterate in id order, so both lists come out in ascending order. Any category
        // other than empty or batting falls through to the pitcher list.
        for (Stat stat : s_statDefMap.values()) {
            if ("".equals(stat.mCategory)) {
                batterStatList.add(stat.mStatId);
                pitcherStatList.add(stat.mStatId);
            } else if (BATTER_STAT_CAT.equals(stat.mCategory)) {
                batterStatList.add(stat.mStatId);
            } else {
                pitcherStatList.add(stat.mStatId);
            }
        }
    }
     
}
