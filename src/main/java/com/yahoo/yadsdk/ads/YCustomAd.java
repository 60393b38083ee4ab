package com.yahoo.yadsdk.ads;

/**
 * Abstract class for all kinds of custom Ads, independent of whether the the Ad is a banner or a interstitial
 */
public abstract class YCustomAd extends YAd {

    /**
     * A separate serial version from YAd. Changing it invalidates stored custom ads.
     */
    private static final long serialVersionUID = 102L;
    protected String mScript;

    /**
     * The script is kept exactly as given. Wrapping and bridge injection happen only when a view
     * is built.
     */
    public YCustomAd(String script) {
        super();
        mScript = script;
    }

    /**
     * Use this method to get the raw, unprocessed Ad script associated with this Ad
     * 
     * @return
     */
    public String getAdScript() {
        return mScript;
    }

    @Override
    public String toString() {
        String superYAd = super.toString();
        StringBuilder ysb = new StringBuilder();
        ysb.append("Script: " + mScript + "\n");
        return superYAd + ysb.toString();
    }
    
    @Override
    public int hashCode() {
    	final int prime = 31;
    	int result = super.hashCode();
    	result = prime * result + ((mScript == null) ? 0 : mScript.hashCode());
    	return result;
    }
    
    /**
     * The exact-class check keeps a custom banner from equalling another YCustomAd subclass that
     * has the same base fields and script.
     */
    @Override
    public boolean equals(Object obj) {
    	if (this == obj)
    		return true;
    	if (!super.equals(obj))
    		return false;
    	if (getClass() != obj.getClass())
    		return false;
    	YCustomAd other = (YCustomAd) obj;
    	if (mScript == null) {
    		if (other.mScript != null)
    			return false;
    	} else if (!mScript.equals(other.mScript))
    		return false;
    	return true;
    }

}
