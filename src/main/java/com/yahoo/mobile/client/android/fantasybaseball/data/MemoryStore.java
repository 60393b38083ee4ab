package com.yahoo.mobile.client.android.fantasybaseball.data;

import android.content.Context;

import com.yahoo.mobile.client.android.fantasybaseball.data.db.MemDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.db.common.DBTableRow;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlBlogData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlGameScheduleData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueWeekMatchups;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlPlayerData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Memory Store is a class containing all the information of the user. It
 * holds the game data and the caches of the user, and is persisted to the db
 * through MemDbStore so that the data can be loaded back as objects between
 * sessions.
 */
public class MemoryStore implements Serializable {
	private static MemoryStore INSTANCE = null;
	/**
	 * Kept fixed so stored bytes stay readable across builds. A changed value or an incompatible
	 * field change makes readObject fail, and the user then starts with a fresh store.
	 */
	private static final long serialVersionUID = 1L;
	
    private boolean DO_NOT_OBFUSCATE;
    
	/**
	 * Capacities passed to the LRU caches below.
	 */
	private static final int MATCHUPS_CACHE_SIZE = 10;
	private static final int MY_TEAM_ROSTER_CACHE_SIZE = 3;
	private static final int OTHER_TEAM_ROSTER_CACHE_SIZE = 2;
	private static final int WEEK_ROSTER_CACHE_SIZE = 2;
	private static final int GAME_SCHEDULE_CACHE_SIZE = 3;
	
	private String m_userName;
	
	private XmlGameData m_gameData;
	private LRUCacheForMatchups m_matchupsCache;
	private LRUCache<String, XmlTeamData> m_myTeamRosterCache;
	/**
	 * Transient fields are not written by saveToDb, so they come back null after deserialization.
	 * loadFromDb recreates the caches, and getBlogList refills the blog list lazily. Fields
	 * without transient persist across sessions.
	 */
	private transient LRUCache<String, XmlTeamData> m_otherTeamRosterCache;
	private transient LRUCache<String, XmlTeamData> m_weekRosterCache;
	private transient LRUCache<String, XmlPlayerData> m_playerDetailsCache;
	private transient LRUCache<String, XmlGameScheduleData> m_gameScheduleDataCache;
	private transient List<XmlBlogData> m_blogDataList;
	
	private static final int PLAYER_DETAILS_CACHE_SIZE = 15;
	
	/**
	 * private constructor
	 */
	private MemoryStore() {
		m_matchupsCache = new LRUCacheForMatchups(MATCHUPS_CACHE_SIZE);
		m_myTeamRosterCache = new LRUCache<String, XmlTeamData>(MY_TEAM_ROSTER_CACHE_SIZE);
		m_otherTeamRosterCache = new LRUCache<String, XmlTeamData>(OTHER_TEAM_ROSTER_CACHE_SIZE);
		m_weekRosterCache = new LRUCache<String, XmlTeamData>(WEEK_ROSTER_CACHE_SIZE);
		m_playerDetailsCache = new LRUCache<String, XmlPlayerData>(PLAYER_DETAILS_CACHE_SIZE);
		m_gameScheduleDataCache = new LRUCache<String, XmlGameScheduleData>(GAME_SCHEDULE_CACHE_SIZE);
	}
	
	private MemoryStore(String userName) {
		this();
		m_userName = userName;
	}
	
	public static synchronized MemoryStore getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Loads the instance of the user from db if there is no instance for that
	 * user yet, and creates a new one if nothing usable was loaded
	 * 
	 * @param context
	 * @param userName
	 * @return the instance of MemoryStore for a user
	 */
	public static synchronized MemoryStore initializeInstance(final Context context, final String userName) {
		Logger.debug("In initializeInstance");
		// A new load happens only when there is no instance yet or the user differs. A loaded
		// store is then thrown away for a fresh one if nothing loaded, or if its game key is not
		// this year's configured game. A loaded store with no game data is kept.
		if (INSTANCE == null || !userName.equals(INSTANCE.getUserName())) {
			loadFromDb(context, userName);
			if (INSTANCE == null || (INSTANCE.m_gameData != null && 
					!FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameKey.equals(INSTANCE.m_gameData.getGameKey()))) {
				// recreate a new instance
				INSTANCE = new MemoryStore(userName);
			}
		}
		Logger.debug("exit initializeInstance");
		return INSTANCE;
	}
	
	/**
	 * @param instance
	 */
	public static synchronized void setInstance(final MemoryStore instance) {
		INSTANCE = instance;
	}
	
	public String getUserName() {
		return m_userName;
	}
	
	public synchronized XmlGameData getGameData() {
		return m_gameData;
	}
	
	public synchronized XmlGameData getGameData(String gameKey) {
		// Returns null when the stored game has a different key, even if a game is loaded.
		return (m_gameData != null && m_gameData.getGameKey().equals(gameKey)) ? m_gameData : null;
	}
	
	public synchronized XmlLeagueData getLeagueData(String leagueKey) {
	    return (leagueKey != null && m_gameData != null) ? m_gameData.getLeagueDataByKey(leagueKey) : null;
	}

	public synchronized XmlTeamData getTeamData(String teamKey) {
	    XmlTeamData ret = null;
	    if (teamKey != null) {
	        String leagueKey = getLeagueKeyFromTeamKey(teamKey);
	        XmlLeagueData leagueData = getLeagueData(leagueKey);
	        if (leagueData != null) {
	            ret = leagueData.getTeamDataByKey(teamKey);
	        }
	    }
	    return ret;
	}
	
	private String genMatchupsCacheKey(final String leagueKey, final String week) {
		// Example: league "L" and week 7 give "L@:7".
		return (leagueKey + "@:" + week);
	}
	
	public synchronized XmlLeagueWeekMatchups getLeagueWeekMatchupsFromCache(String leagueKey, int week) {
		XmlLeagueWeekMatchups retMatchups = null;
		final String cacheKey = genMatchupsCacheKey(leagueKey, "" + week);
		if (m_matchupsCache != null) {
			retMatchups = m_matchupsCache.get(cacheKey);
		}
		Logger.debug("get matchups cached to matchups cache for key, " + cacheKey +
				", result: " + (retMatchups == null ? "not hit" : "hit"));
		
		return retMatchups;
	}
	
	/**
	 * add <code>gameData</code> into Memory Store, if game exists, replace
	 * with the new one to update values
	 * 
	 * @param gameData
	 * @return existing data
	 */
	public synchronized XmlGameData addGame(final XmlGameData gameData, boolean mergeExisting) {
	    // The previous game is returned only when it has the same game key; a different game
	    // counts as none. The new game always replaces the stored one. A null argument changes
	    // nothing and returns null.
	    XmlGameData oldGameData;
	    if (gameData == null) {
	        oldGameData = null;
	    } else {
	        oldGameData = m_gameData;
	        if (oldGameData != null && !oldGameData.getGameKey().equals(gameData.getGameKey())) {
	            oldGameData = null;
	        }
	        if (mergeExisting) {
	            // With mergeExisting, merge may receive null when there was no matching previous
	            // game.
	            gameData.merge(oldGameData);
	        }
	        m_gameData = gameData;
	    }
		return oldGameData;
	}
	
    /**
     * When updating the game data, check the game data in in-memory store and
     * the new game data instance, the in-memory store may contain some data
     * for all other teams in the league of user's team, these data should not
     * be removed, we read them out from in-memory store and add into the new
     * game data, so these data are still populated in in-memory store.
     * 
     * @param gameData
     */
    public synchronized void updateGameData(final XmlGameData gameData) {
        if (gameData != null) {
            // addGame has already made gameData the stored game, so the loop below writes old
            // values into the live data.
            XmlGameData oldGameData = addGame(gameData, true);
            if (oldGameData != null) {
                for (XmlLeagueData oldLeagueData : oldGameData.getLeagues()) {
                    XmlLeagueData newLeagueData = gameData.getLeagueDataByKey(oldLeagueData.getLeagueKey());
                    if (newLeagueData != null) {
                        newLeagueData.merge(oldLeagueData);
                        for (XmlTeamData oldTeamData : oldLeagueData.getTeams()) {
                            XmlTeamData newTeamData = newLeagueData.getTeamDataByKey(oldTeamData.getTeamKey());
                            // Teams missing from the new data are carried over, except the user's
                            // own team. A dropped own team stays dropped.
                            if (newTeamData == null && !oldTeamData.isMyTeam()) {
                                /*
                                 * keep the old team data in case it is not in new
                                 * game data
                                 */
                                newLeagueData.addTeam(oldTeamData, false);
                                
                            } else if (newTeamData != null) {
                                newTeamData.merge(oldTeamData);
                                // The old transaction list overwrites whatever list the new team
                                // data brought.
                                newTeamData.setTransactionDataList(oldTeamData.getTransactionDataList());
                            }
                        }
                    }
                }
                Logger.debug("Updated game data in MemoryStore");
            }
                
        }
    }

    public synchronized void updateLeagueData(final XmlLeagueData leagueData) {
        if (leagueData != null) {
            if (m_gameData != null) {
                XmlLeagueData oldLeagueData = m_gameData.addLeague(leagueData, true);
                // Only a league that replaced an existing one has anything to merge; a newly added
                // league is stored as is.
                if (oldLeagueData == null) {
                    return;
                }

                for (XmlTeamData oldTeamData : oldLeagueData.getTeams()) {
                    XmlTeamData newTeamData = leagueData.getTeamDataByKey(oldTeamData.getTeamKey());
                    if (newTeamData != null) {
                        newTeamData.merge(oldTeamData);
                        newTeamData.setTransactionDataList(oldTeamData.getTransactionDataList());
                    }
                }
                
                leagueData.setLeagueTransactionList(oldLeagueData.getLeagueTransactionList());

            } else {
                // Without game data the league is not stored at all.
                Logger.warn("No game data to update league info for , " + leagueData.getLeagueKey());
            }

            Logger.debug("Updated league data in MemoryStore");
        }
    }
    
    /**
     * Returns the stored league after merging, not the argument. Returns null when there is no
     * game or the league is not already present; nothing is added in that case.
     */
    public synchronized XmlLeagueData updateLeagueDataOnly(final XmlLeagueData leagueData) {
    	XmlLeagueData existingLeagueData = null;
        if (leagueData != null && m_gameData != null) {
        	Logger.debug("Updated league data in MemoryStore (league data only)");
        	existingLeagueData = m_gameData.getLeagueDataByKey(leagueData.getLeagueKey());
        	if (existingLeagueData != null) {
        		existingLeagueData.mergeNew(leagueData);
        	}
        }
        
        return existingLeagueData;
    }

	public synchronized void cacheLeagueMatchups(final XmlLeagueWeekMatchups leagueWeekMatchups) {
		if (leagueWeekMatchups != null && m_matchupsCache != null) {
			final String leagueKey = leagueWeekMatchups.getLeagueKey();
			final int gameWeek = leagueWeekMatchups.getGameWeek();
			final String cacheKey = genMatchupsCacheKey(leagueKey, "" + gameWeek);
			m_matchupsCache.put(cacheKey, leagueWeekMatchups);
			Logger.debug("matchups for key " + cacheKey + " was cached to matchups cache.");
		}
	}

	/**
	 * Generates unique key for the roster LRU cache that can be used to store keys for any
	 * virtual date (e.g YYYYMMDD.1, YYYYMMDD.2 for multiple rosters on same date etc)
	 * 
	 * @param teamKey
	 * @param date
	 * @return
	 */
	private String genRosterCacheKey(String teamKey, String date) {
		// Key format is teamKey + "-" + date, e.g. team "T" with date "D.2" gives "T-D.2". The
		// week overload uses the same separator, e.g. "T" and week 3 give "T-3". The two kinds are
		// kept apart only because they live in different caches.
		return teamKey + "-" + date;
	}
	
	private String genRosterCacheKey(String teamKey, Integer week) {
		return teamKey + "-" + week;
	}

	/**
	 * Cache the team roster into my team roster cache (or) other team roster cache
	 * 
	 * @param teamData
	 *      The data to be cached
	 * 
	 */
	public synchronized void updateRosterCache(final XmlTeamData teamData) {
        if (teamData != null) {
            final String teamKey = teamData.getTeamKey();
            final String rosterDate = teamData.getRosterDate();

            LRUCache<String, XmlTeamData> rosterCache;
            if (teamData.isMyTeam()) {
                rosterCache = m_myTeamRosterCache;
            } else {
                rosterCache = m_otherTeamRosterCache;
            }
            
            String cacheKey = genRosterCacheKey(teamKey, rosterDate);
            // Projection stats from the cached roster are copied into the incoming one before it
            // replaces the entry, so a roster refresh keeps projections fetched earlier.
            XmlTeamData oldTeamData = rosterCache.get(cacheKey);
            if (oldTeamData != null) {
                updatePlayersProjStats(oldTeamData, teamData);
            }

            rosterCache.put(cacheKey, teamData);
            Logger.debug("Roster cached to roster cache for key, " + cacheKey);
        }
    }
    
    /**
     * This copies in the opposite direction: from teamData into the already cached roster.
     * teamData itself is never put in the cache, and nothing happens if no roster is cached for
     * that key.
     */
    public synchronized void updateRosterProjCache(final XmlTeamData teamData) {
        if (teamData != null) {
            final String teamKey = teamData.getTeamKey();
            final String rosterDate = teamData.getRosterDate();

            LRUCache<String, XmlTeamData> rosterCache;
            if (teamData.isMyTeam()) {
                rosterCache = m_myTeamRosterCache;
            } else {
                rosterCache = m_otherTeamRosterCache;
            }
            
            String cacheKey = genRosterCacheKey(teamKey, rosterDate);
            XmlTeamData oldTeamData = rosterCache.get(cacheKey);
            if (oldTeamData != null) {
                updatePlayersProjStats(teamData, oldTeamData);
            }
            Logger.debug("Update Roster Project Cache, " + teamData.getTeamKey());
        }
    }
	
	/**
	 * Only players present in both maps are touched, and only non-null source values are copied. A
	 * stat missing from the source never erases one in the target.
	 */
	public synchronized void updatePlayersProjStats(XmlTeamData srcTeamData, XmlTeamData targTeamData) {
		if (srcTeamData != null && targTeamData != null) {
			Map<String, XmlPlayerData> srcPlayerMap = srcTeamData.getPlayerMap();
			Map<String, XmlPlayerData> targPlayerMap = targTeamData.getPlayerMap();
			if (srcPlayerMap != null && targPlayerMap != null) {
				XmlPlayerData srcPlayer;
				XmlPlayerData targPlayer;
				String pKey;
				Iterator<String> srcPlayerIterator = srcPlayerMap.keySet().iterator();
				while (srcPlayerIterator.hasNext()) {
					pKey = srcPlayerIterator.next();
					if (targPlayerMap.containsKey(pKey)) {
						srcPlayer = srcPlayerMap.get(pKey);
						targPlayer = targPlayerMap.get(pKey);
						
						if (srcPlayer.get("wp_stats") != null) {
							targPlayer.put("wp_stats", srcPlayer.get("wp_stats"));
						}
						if (srcPlayer.get("lwp_stats") != null) {
							targPlayer.put("lwp_stats", srcPlayer.get("lwp_stats"));
						}
						if (srcPlayer.get("l2wp_stats") != null) {
							targPlayer.put("l2wp_stats", srcPlayer.get("l2wp_stats"));
						}
						if (srcPlayer.get("lmp_stats") != null) {
							targPlayer.put("lmp_stats", srcPlayer.get("lmp_stats"));
						}
						if (srcPlayer.get("dp_stats") != null) {
							targPlayer.put("dp_stats", srcPlayer.get("dp_stats"));
						}
						if (srcPlayer.get("sp_stats") != null) {
							targPlayer.put("sp_stats", srcPlayer.get("sp_stats"));
						}
					}
				}
			}
		}
	}
	/**
	 * Cache the weekly team roster into week roster cache
	 * 
	 * @param teamData
	 *      The data to be cached
	 * 
	 */
	public synchronized void updateWeekRosterCache(XmlTeamData teamData) {
		if (teamData != null) {
			String teamKey = teamData.getTeamKey();
			Integer week = teamData.getPointsWeek();
		
			String cacheKey = genRosterCacheKey(teamKey, week);
			m_weekRosterCache.put(cacheKey, teamData);
			Logger.debug("Roster cached to week roster cache for key, " + cacheKey);
		}
	}

	/**
	 * Cache the daily/week roster alert messages
	 * 
	 * @param teamData
	 *      The data to be cached
	 * 
	 */
	public synchronized void updateRosterAlerts(XmlTeamData teamData, String rosterDate) {		
		// teamData must not be null. The alerts land on the team inside the game data, not in the
		// roster caches, and nothing happens if that team is not loaded.
		String teamKey = teamData.getTeamKey();
		
		XmlTeamData cacheTeamData = getTeamData(teamKey); 
		if (cacheTeamData != null) {
			cacheTeamData.setRosterAlerts(teamData.getRosterAlerts());
			cacheTeamData.setRosterAlertWeek(teamData.getRosterAlertWeek());
		}
	}
	
    public synchronized void updateLeagueTransactions(XmlLeagueData leagueData) {
        if (leagueData != null) {
            if (m_gameData != null) {
                Logger.debug("Updated league transactions");
                
                XmlLeagueData existingLeagueData = m_gameData.getLeagueDataByKey(leagueData.getLeagueKey());
                if (existingLeagueData != null) {
                	// The list is replaced when none is stored, when the stored list is empty and
                	// an incoming list exists, or when the incoming first entry has a later
                	// timestamp than the stored first entry. Entries at index 0 must be
                	// XmlTransactionData, since get(0) is read and cast on each.
                	if ((existingLeagueData.getLeagueTransactionList() == null) ||
                		(   leagueData.getLeagueTransactionList() != null
                		 && (existingLeagueData.getLeagueTransactionList().isEmpty()
                		 || (   !leagueData.getLeagueTransactionList().isEmpty()
                		 && existingLeagueData.getLeagueTransactionList().get(0) != null
                		 && leagueData.getLeagueTransactionList().get(0) != null
                		 && existingLeagueData.getLeagueTransactionList().get(0).getTimestamp() < leagueData.getLeagueTransactionList().get(0).getTimestamp())))) {
                		existingLeagueData.setLeagueTransactionList(leagueData.getLeagueTransactionList());
                	}
                }
            }
        }
	}
	
	public synchronized XmlTeamData getRosterFromCache(String teamKey, String rosterDate) {
		String cacheKey = genRosterCacheKey(teamKey, rosterDate);

		// The user's own roster cache is checked before the other-team cache for the same key.
		XmlTeamData cachedTeamData = m_myTeamRosterCache.get(cacheKey);
		if (cachedTeamData == null) {
			cachedTeamData = m_otherTeamRosterCache.get(cacheKey);
		}
		Logger.debug("get cached roster for cache key, " + cacheKey + 
				", result: " + (cachedTeamData == null ? "not hit" : "hit"));
		return cachedTeamData;
	}
	
	public synchronized XmlTeamData getRosterFromCache(String teamKey, int week) {
		String cacheKey = genRosterCacheKey(teamKey, week);
		XmlTeamData cachedTeamData = m_weekRosterCache.get(cacheKey);
		Logger.debug("get cached roster for cache key, " + cacheKey + 
				", result: " + (cachedTeamData == null ? "not hit" : "hit"));
		return cachedTeamData;
	}
	
    public synchronized LRUCacheForMatchups getMatchupsCache() {
        return m_matchupsCache;
    }
	
    public synchronized LRUCache<String, XmlTeamData> getMyTeamRosterCache() {
        return m_myTeamRosterCache;
    }
    
    public synchronized LRUCache<String, XmlTeamData> getOtherTeamRosterCache() {
        return m_otherTeamRosterCache;
    }
	
	public static String getLeagueKeyFromTeamKey(final String teamKey) {
	    String leagueKey = null;
	    if (teamKey != null) {
	        // Returns everything before the first ".t.", e.g. "X.t.7" gives "X". Returns null when
	        // the key is null or has no ".t.".
	        int dotTIndex = teamKey.indexOf(".t.");
	        if (dotTIndex != -1) {
	            leagueKey = teamKey.substring(0, dotTIndex);
	        }
	    }
	    return leagueKey;
	}
	
	/**
	 * Persist the memory store instance associated with the user into db file
	 * 
	 * @param context
	 */
	public synchronized void saveToDb(final Context context) {
		Logger.debug("In saveToDb");
		// This serializes the static instance, not necessarily this object, and the lock held is
		// on this object only.
		final MemoryStore instance = MemoryStore.getInstance();
		if (instance != null) {
		    String userName = instance.getUserName();
		    
	        // cleanup before memory store gets stored into db
		    instance.cleanup();
		    
	        /*
	         * To store the instance data. We write the byte data of instance into
	         * a byte array and pass this byte array to mem db store.
	         */
	        ByteArrayOutputStream bout = null;
            ObjectOutputStream oos = null;
            
			try {
				try {
					// 18 * 1000 = 18000 bytes is only the initial buffer capacity; the stream
					// grows past it as needed.
					bout = new ByteArrayOutputStream(18 * 1000);
					oos = new ObjectOutputStream(bout);
					oos.writeObject(instance);
					oos.flush();
				} catch (final IOException e) {
					Logger.error("Failed to save MemoryStore instance to file", e);
				} finally {
					if (oos != null) {
						try {
							oos.close();
						} catch (final IOException e) {
							Logger.error(e);
						}
					}
				}
		    
				if (bout != null) {
					MemDbStore.saveToDb(context, bout.toByteArray(), userName);
				}
			} catch (final OutOfMemoryError e) {
				final String msg = "Out of memory. Total memory is "
						+ Runtime.getRuntime().totalMemory() + ", free memory is "
						+ Runtime.getRuntime().freeMemory();
				Logger.warn(msg, e);
				
				try {
					// After running out of memory, null is passed in place of the serialized
					// bytes.
					MemDbStore.saveToDb(context, null, userName);
				} catch (final Throwable e1) {
					Logger.error("Faled to delete the memory store", e1);
				}
			}
		}
	}

	public synchronized void cleanup() {
		// Every team except the user's own has its data cleared and lastupdated set to 0. Only the
		// user's teams survive into the stored bytes.
		if (m_gameData != null) {
			for (final XmlLeagueData leagueData : m_gameData.getLeagues()) {
				if (leagueData != null) {
					for (final XmlTeamData teamData : leagueData.getTeams()) {
						if (teamData != null && !teamData.isMyTeam()) {
							Logger.debug("Remove team , " + teamData.getTeamName());
							teamData.setLastupdated(0);
							teamData.clear();
						}
					}
				}
			}
		}

		if (m_otherTeamRosterCache != null) {
			Logger.debug("Cleaned up m_otherTeamRosterCache");
			m_otherTeamRosterCache.clear();
		}
		if (m_playerDetailsCache != null) {
			Logger.debug("Cleaned up m_playerDetailsCache");
			m_playerDetailsCache.clear();
		}
		if (m_weekRosterCache != null) {
			Logger.debug("Cleaned up m_weekRosterCache");
			m_weekRosterCache.clear();
		}

		if (m_matchupsCache != null) {
			// The matchups cache keeps only the current week of the first league reporting a
			// positive week. If no league has one, the whole matchups cache is emptied.
			int currentWeek = 0;
			if (m_gameData != null) {
				for (final XmlLeagueData leagueData : m_gameData.getLeagues()) {
					if (leagueData != null) {
						int week = leagueData.getCurrentWeek();
						if (week > 0) {
							currentWeek = week;
							break;
						}
					}
				}
			}
			if (currentWeek > 0) {
				m_matchupsCache.retainCurrent(currentWeek);
			} else {
				m_matchupsCache.clear();
			}
		}
	}
	
	/**
	 * load MemoryStore instance from db
	 * 
	 * @param context
	 * @param userName
	 * @return loaded MemoryStore instance for user
	 */
	private static MemoryStore loadFromDb(final Context context, final String userName) {
	    MemoryStore instance = null;

		// The instance is cleared before reading, so a failed or empty load never leaves the
		// previous user's store in place. initializeInstance relies on a null instance here to
		// build a fresh one.
		setInstance(null);
		
		Logger.debug("Loading MemoryStore instance from db for user " + userName);
		final byte[] data = MemDbStore.loadFromDb(context, userName);
		if (data != null) {
			ByteArrayInputStream bin = null;
			ObjectInputStream ois = null;
			try {
				bin = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bin);
				instance = (MemoryStore) ois.readObject();
			} catch (final IOException e) {
				Logger.error("Failed to load MemoryStore instance from db", e);
			} catch (final ClassNotFoundException e) {
				Logger.error("Failed to load MemoryStore instance from db", e);
			} catch (final Throwable e) {
				Logger.error("Failed to load MemoryStore instance from db", e);
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (final IOException e) {
						Logger.error(e);
					}
				}
				
				if (bin != null) {
					try {
						bin.close();
					} catch (final IOException e) {
						Logger.error(e);
					}
				}
			}
		}

		// Deserialized game, league or team objects may come back with null child maps. These are
		// rebuilt before the instance is published, and any null caches are recreated with their
		// usual sizes.
		if (instance != null) {
			final XmlGameData gameData = instance.getGameData();
			if (gameData != null) {
				final Map<String, XmlLeagueData> leagueMap = gameData.getLeagueMap();
				if (leagueMap == null) {
				    gameData.initializeChildren();
				} else {
				    for (final XmlLeagueData leagueData : gameData.getLeagues()) {
				        final Map<String, XmlTeamData> teamMap = leagueData.getTeamMap();
				        if (teamMap == null) {
                            leagueData.initializeChildren();
				        } else {
				            for (final XmlTeamData teamData : leagueData.getTeams()) {
				                final Map<String, XmlPlayerData> playerMap = teamData.getPlayerMap();
				                if (playerMap == null) {
				                    teamData.initializeChildren();
				                }
				            }
				            
				        }
					}
				}
			}
			
	        if (instance.m_myTeamRosterCache == null) {
	            instance.m_myTeamRosterCache = new LRUCache<String, XmlTeamData>(MY_TEAM_ROSTER_CACHE_SIZE);
	        }
	        
	        if (instance.m_weekRosterCache == null) {
	        	instance.m_weekRosterCache = new LRUCache<String, XmlTeamData>(WEEK_ROSTER_CACHE_SIZE);
	    	}
	        
            if (instance.m_otherTeamRosterCache == null) {
                instance.m_otherTeamRosterCache = new LRUCache<String, XmlTeamData>(OTHER_TEAM_ROSTER_CACHE_SIZE);
            }

            if (instance.m_matchupsCache == null) {
	            instance.m_matchupsCache = new LRUCacheForMatchups(MATCHUPS_CACHE_SIZE);
            }
	        
            if (instance.m_playerDetailsCache == null) {
	            instance.m_playerDetailsCache = new LRUCache<String, XmlPlayerData>(PLAYER_DETAILS_CACHE_SIZE);
            }

            if (instance.m_gameScheduleDataCache == null) {
            	instance.m_gameScheduleDataCache = new LRUCache<String, XmlGameScheduleData>(GAME_SCHEDULE_CACHE_SIZE);
            }
            
            setInstance(instance);
		}
		
        Logger.debug("Finished loading MemoryStore instance from db for user " + userName + ". Size of instance: "
                + (data == null ? "null" : data.length));

		return instance;
	}

	/**
	 * 
	 * Generates unique key for the player details cache that can be used
	 * to store keys for any virtual date (e.g YYYYMMDD.1, YYYYMMDD.2 for multiple rosters on same date etc)
	 * 
	 * @param playerKey
	 *      player key before caching
	 * @param leagueKey
	 *      league key before caching
	 * @param date
	 *      date before caching
	 * @param season
	 *      season before caching
	 * @return
	 *      unique key string that is generated
	 */	
	private String genCacheStatsKey(String playerKey, String leagueKey, String date, String season) {
		// Key format is playerKey-leagueKey-date-season, e.g. "P-L-D-S". A null part appears as
		// "null" in the key.
		StringBuilder key = new StringBuilder();
		
		// group by playerKey, leagueKey, date and season
		key.append(playerKey).append("-").append(leagueKey).append("-").append(date).append("-").append(season);
		return key.toString();
	}	
	
	/**
	 * Stores the details for given date (player) into cache.
	 * 
	 * @param playerData
	 *      player data to be cached
	 */
	public synchronized void cachePlayerDetails(XmlPlayerData playerData, String leagueKey, String date, String season) {
		if (playerData != null) {
	    	String cacheKey = genCacheStatsKey(playerData.getPlayerKey(), leagueKey, date, season);
	    	Logger.debug("Player details data cached to stats with key: " + cacheKey);
	    	m_playerDetailsCache.put(cacheKey, playerData);
		}
	}

	/**
	 * Retrieves player details cached using player key and date for the
	 * current season; the league key is derived from the team key if missing
	 * 
	 * @param teamKey
	 *      to lookup the cached stats
	 * @param rosterDate
	 *      to lookup the cached stats
	 * @return
	 *      XmlPlayerData if there is a cached version of stats for given input else null
	 */	
	public synchronized XmlPlayerData getPlayerStatsFromPlayerDetailsCache(String leagueKey, String teamKey, String playerKey, String rosterDate) {
		XmlPlayerData retPlayerData = null;
		
		// The season is always this year's configured game title, and a null league key is derived
		// from the team key.
		retPlayerData = getPlayerDetailsFromCache(playerKey, leagueKey == null ? MemoryStore.getLeagueKeyFromTeamKey(teamKey) : leagueKey, rosterDate, FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameTitle);
		return retPlayerData;
	}

	/**
	 * Retrieves player details cached using player key, league key season and date
	 * 
	 * 
	 * @param playerKey
	 *      to lookup the cached stats
	 * @param date
	 *      to lookup the cached stats
	 * @return
	 *      XmlPlayerData if there is a cached version of stats for given input else null
	 */	
	public synchronized XmlPlayerData getPlayerDetailsFromCache(String playerKey, String leagueKey, String date, String season) {
		final String cacheKey = genCacheStatsKey(playerKey, leagueKey, date, season);
		XmlPlayerData retPlayerData = null;
		if (m_playerDetailsCache != null) {
			retPlayerData = m_playerDetailsCache.get(cacheKey);
		}
		Logger.debug("get player details data cached to stats cache for key: " + cacheKey +
				", result: " +  (retPlayerData == null ? "not hit" : "hit"));
		return retPlayerData;
	}
	
	public synchronized XmlGameScheduleData getGameScheduleFromCache(final String date) {
		// Schedules are keyed by the date string alone.
		return m_gameScheduleDataCache.get(date);
	}
	
	public synchronized void cacheGameScheduleData(final XmlGameScheduleData scheduleData, final String date) {
		if (scheduleData != null) {
			m_gameScheduleDataCache.put(date, scheduleData);
		}		
	}
	
	
	/**
	 * Gets a blog list from in-memory cache instance. If it is not in cache,
	 * it'll be constructed by the data from DB. If still nothing
	 * in DB, the entries may not be there yet
	 * 
	 * @param context
	 * @return
	 */
	public synchronized List<XmlBlogData> getBlogList(final Context context) {
		
		if (m_blogDataList == null) {
			List<DBTableRow> rows = MemDbStore.loadBlogListingFromDb(context);

			List<XmlBlogData> blogListing = new ArrayList<XmlBlogData>();
			for(DBTableRow elem : rows) {
				XmlBlogData blogElem = new XmlBlogData();
				blogElem.put("urn", elem.getData("blog_urn"));
				blogElem.put("title", elem.getData("blog_title"));
				blogElem.put("source", elem.getData("blog_source"));
				blogElem.put("summary", elem.getData("blog_summary"));
				blogElem.put("timestamp", elem.getData("blog_timestamp"));
				blogElem.put("pic_url", elem.getData("blog_picturl"));
				blogElem.put("article", elem.getData("blog_article"));
				blogListing.add(blogElem);
			}
			
			// An empty listing is not kept, so while the DB has no rows every call queries it
			// again and returns null.
			if (!Util.isEmpty(blogListing)) {
				m_blogDataList = blogListing;
			}
		}
		return m_blogDataList;
	}

	/**
	 * Caches the blog listing into DB and in memory instance
	 * 
	 * @param context
	 * @param blogList
	 */
	private synchronized void cacheBlogList(Context context, List<XmlBlogData> blogList) {
		
		// A null or empty list leaves the in-memory list as it was but is still handed to the DB.
		if (blogList != null && !blogList.isEmpty()) {
			m_blogDataList = blogList;
		}
		
		MemDbStore.saveBlogsListingToDb(context, blogList);
	}
	
	/**
	 * Saves a blog article into DB
	 * 
	 * @param context
	 * @param blogData
	 */
	public synchronized void updateBlogArticle(Context context, XmlBlogData blogData) {
		MemDbStore.saveBlogArticleToDb(context, blogData);
	}
	
	/**
	 * Updates the blog list item with any new links by
	 * preserving the existing blog list articles
	 * 
	 * @param context
	 * @param blogList
	 */
	public synchronized void updateBlogList(Context context, List<XmlBlogData> blogList) {
		
		List<XmlBlogData> mergedBlogList = new ArrayList<XmlBlogData>();
		List<XmlBlogData> oldBlogList = getBlogList(context);
		
		// first check if there are existing links; if so keep the existing content. otherwise add the fresh links
		if (oldBlogList != null && blogList != null) {
		
			HashMap<String, XmlBlogData>oldBlogsHash = new HashMap<String, XmlBlogData>();
			for (XmlBlogData elem: oldBlogList) {
				oldBlogsHash.put(elem.getBlogUrn(), elem);
			}
			for(XmlBlogData elem: blogList) {
				// An entry already known by urn is replaced by the old object, keeping its stored
				// content. Order follows the incoming list, and old entries absent from it are
				// dropped.
				if (oldBlogsHash.containsKey(elem.getBlogUrn())) {
					mergedBlogList.add(oldBlogsHash.get(elem.getBlogUrn()));
				} else {
					mergedBlogList.add(elem);
				}
			}
			
			cacheBlogList(context, mergedBlogList);
		} else {
			// Without an old list, or with a null incoming list, the incoming list is stored
			// unchanged.
			cacheBlogList(context, blogList);
		}
	}
	
	public synchronized void resetPlayerWatchlistStatus(String playerKey, String leagueKey, boolean isOnWatchlist) {
		if (m_playerDetailsCache != null) {
			final Set<Map.Entry<String, XmlPlayerData>> entries = m_playerDetailsCache.getMap().entrySet();
			Iterator<Map.Entry<String, XmlPlayerData>> iter = entries.iterator();
			Entry<String, XmlPlayerData> entry;
			String key;
			XmlPlayerData playerData;
			while (iter.hasNext()) {
				entry = iter.next();
				key = entry.getKey();
				playerData = entry.getValue();
				final StringBuilder keyToMatch = new StringBuilder();
				// The prefix "P-L-" matches every cached date and season of that player in that
				// league.
				keyToMatch.append(playerKey).append("-").append(leagueKey).append("-");
				if (key.startsWith(keyToMatch.toString())) {
					playerData.setLastupdated(0);
					playerData.setIsOnWatchlist(isOnWatchlist);
					Logger.debug("Match hit in m_playerDetailsCache for cache key " + key + 
							" due to watchlist status change to " + isOnWatchlist +
							" for " + keyToMatch);
				}
			}
		}
	}
	
	public synchronized void resetPlayerOwnerShip(String playerKey, String leagueKey, String teamKey) {
		if (m_playerDetailsCache != null) {
			final Set<Map.Entry<String, XmlPlayerData>> entries = m_playerDetailsCache.getMap().entrySet();
			Iterator<Entry<String, XmlPlayerData>> iter = entries.iterator();
			Entry<String, XmlPlayerData> entry;
			String key;
			XmlPlayerData playerData;
			while (iter.hasNext()) {
				entry = iter.next();
				key = entry.getKey();
				playerData = entry.getValue();
				final StringBuilder keyToMatch = new StringBuilder();
				keyToMatch.append(playerKey).append("-").append(leagueKey).append("-");
				if (key.startsWith(keyToMatch.toString())) {
					playerData.setLastupdated(0);
					playerData.resetOwnership();
					Logger.debug("Match hit in m_playerDetailsCache for cache key " + key + 
							" due to ownership change for " + keyToMatch);
				}
			}
		}
		if (m_myTeamRosterCache != null) {
			final Set<Map.Entry<String, XmlTeamData>> entries = m_myTeamRosterCache.getMap().entrySet();
			Iterator<Entry<String, XmlTeamData>> iter = entries.iterator();
			Entry<String, XmlTeamData> entry;
			String key;
			XmlTeamData rosterData;
			XmlPlayerData playerData;
			while (iter.hasNext()) {
				entry = iter.next();
				key = entry.getKey();
				rosterData = entry.getValue();
				// Only the user's own roster cache is searched here; other-team and week rosters
				// are left untouched.
				final String keyToMatch = (teamKey + "-");
				if (key.startsWith(keyToMatch.toString())) {
					playerData = rosterData.getPlayerDataByKey(playerKey);
					if (playerData != null) {
						playerData.setLastupdated(0);
						playerData.resetOwnership();
						Logger.debug("Match hit in m_myTeamRosterCache for cache key " + key + 
								" due to ownership change for " + keyToMatch);
					}
				}
			}
		}
	}
	
	public synchronized void updateRosterAlerts(XmlTeamData teamData, int week) {		
		String teamKey = teamData.getTeamKey();
		
		XmlTeamData cacheTeamData = getTeamData(teamKey); 
		if (cacheTeamData != null) {
			cacheTeamData.setRosterAlerts(teamData.getRosterAlerts());
			// Unlike the date overload, the alert week comes from the week argument, not from
			// teamData.
			cacheTeamData.setRosterAlertWeek(week);
		}
	}	
}
