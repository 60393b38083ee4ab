package com.yahoo.yadsdk;

import android.content.Context;
import android.location.Address;
import android.webkit.CookieManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YImageBannerAd;
import com.yahoo.yadsdk.ads.YInterstitialAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.ads.YMASInvalidAdParser;
import com.yahoo.yadsdk.ads.YMedialetsAd;
import com.yahoo.yadsdk.events.YEventManager;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that builds the YQL query and request headers, fetches the ad response and turns it
 * into a YAd.
 */
public class YqlAdFetcher {
	
	// The only instance of the Ad Fetcher
	private static YqlAdFetcher mInstance = null;
	
	/**
	 * Checks whether the HashMap passed in contains all valid values.
	 * 
	 * @param adCallParameters
	 *            - The HashMap containing the needed params
	 * 
	 * @return - true/false if the parameters are valid/invalid
	 */
	public static boolean validateAdCallParameters(
			HashMap<String, String> adCallParameters) {
		
		boolean adCallParamsAreValid = false;
		
		// A null map is reported as invalid without logging.
		if (adCallParameters != null) {
			String spaceId = adCallParameters.get("SpaceId");
			String propertyId = adCallParameters.get("PropertyId");
			String applyOffsetFlag = adCallParameters.get("ApplyOffset");
			String adPosition = adCallParameters.get("AdPosition");
			String partnerName = adCallParameters.get("PartnerName");
			
			// SpaceId and PropertyId are the only required keys. An empty string counts as
			// missing.
			if (spaceId == null || spaceId.equals("") || propertyId == null || propertyId.equals("")) {
				YAdLog.e("yadsdk_log", 
						"One of space id or property id is invalid. Please recheck these parameters!",
						Constants.LogSensitivity.WHOLE_WORLD);
				adCallParamsAreValid = false;
			} else {
				// Validation writes defaults back into the caller's map. This keeps AdPosition,
				// ApplyOffset and PartnerName from being null when constructYqlURL concatenates
				// them.
				if (adPosition == null || adPosition.equals("")) {
					YAdLog.d("yadsdk_log", "Ad Position is not provided. Using the default position!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					// Override the ad position with the default position
					adCallParameters.put("AdPosition", "WP");
				}

				if (applyOffsetFlag == null || applyOffsetFlag.equals("")) {
					YAdLog.d("yadsdk_log", "Apply Offset flag is not provided. Setting it to false!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					// Override the ApplyOffset flag here
					adCallParameters.put("ApplyOffset", "false");
				}
				
				if(partnerName == null || partnerName.equals("")) {
					YAdLog.w("yadsdk_log", "PartnerName key is missing in the passed Ad call parameters. This could be problematic in getting the relevant Ads & revenue attribution.", Constants.LogSensitivity.WHOLE_WORLD);
					// Set to empty so the query carries pn='' rather than the text pn='null'.
					adCallParameters.put("PartnerName", "");
				}
				
				adCallParamsAreValid = true;
			}
		}

		return adCallParamsAreValid;
	}
	
	// Private variables
	
	// Constant string values for all the needed params
	private final String mUserAgentParam = "User-Agent";
	private final String mMasParams = "X-Mas-Parameters";
	private final String mClientInfo = "X-Client-Info";
	private final String mSearchLocation = "X-Geo-Location";
	private final String mCookie = "Cookie";
	
	// Constant string values for the YQL query string
	private final String YQL_MAS_HOST = "mas.query.yahoo.com";
	private final String YQL_MAS_PATH = "/v1/public/yql";
	
	// YQL XML Response Tags
	private final String TAG_AD_CONTENT = "content";
	private final String TAG_TARGET_URL = "url";
	private final String TAG_IMAGE_URL = "image";
	private final String TAG_CUSTOM_SCRIPT = "custom";
	private final String TAG_PIXEL_URL = "pixel_track";
	private final String TAG_CSC_BEACON_URL="beacon";
	
	// The YAdSdk HTTP handler
	protected YAdSDKHTTPHandler mHttpHandler; 

	/**
	 * The HTTP handler is created lazily on the first fetch that has a valid URI.
	 */
	protected YqlAdFetcher() {
		mHttpHandler = null;
	}
	
	public static YqlAdFetcher getInstance() {

		// The lock is on YAdFetcher.class, so any other code synchronizing on that class shares
		// this lock.
		synchronized (YAdFetcher.class) {
			if (mInstance == null) {
				YAdLog.i("yadsdk_log", "No instance of YqlAdFetcher found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				mInstance = new YqlAdFetcher();
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Constructs the YQL URI with proper query string parameters 
	 * @param adCallParameters
	 *            - The set of ad call parameters used in the query
	 * @param adServerName
	 *            - The server from which the ad should be fetched, may be null
	 * @return - The YQL URI with all the relevant query parameters
	 */
	protected URI constructYqlURL(
			HashMap<String, String> adCallParameters,
			String adServerName) {

		// Construct the final YQL query which looks like the following:
		// https%3A%2F%2Fmas.query.yahoo.com%2Fv1%2Fpublic%2Fyql%3F%26q%3Dselect
		// * from mas.yql where adtype = %27display%27 and f=%27SpaceId%27 and
		// mrkup=%27xml&

		String spaceId = adCallParameters.get("SpaceId");
		// Values go into the query unescaped inside single quotes. A missing key becomes the
		// literal text null. Example: SpaceId 123, PropertyId p1, defaults applied gives "... and
		// f='123' and mrkup='xml' and pn='' and propid='p1' and l='WP'".
		String propertyId = adCallParameters
				.get("PropertyId");
		String adPosition = adCallParameters
				.get("AdPosition");
		String partnerName = adCallParameters.get("PartnerName");

		// Choose the right query string based on the preference & position
		StringBuilder query = new StringBuilder(
				"q=select * from mas.yql where adtype = 'display'");

		// Build the query parameters
		query.append(" and f='" + spaceId + "' and mrkup='xml'" + " and pn='" + partnerName + "'"
				+ " and propid='" + propertyId + "' and l='" + adPosition
				+ "'");

		// Check if the query needs to include the server name as a parameter
		if (adServerName != null && adServerName.length() > 0) {
			// masserver is added only for a non-empty server name. Null and "" both let the
			// service choose.
			query.append(" and masserver='" + adServerName + "'");
		}

		// Construct the deep host to be probed for Ad display.
		URI adProbeUrl = null;
		try {
			// The multi-argument URI constructor quotes characters that are illegal in a query, so
			// the query text is passed unencoded. For example, each space becomes %20.
			adProbeUrl = new URI("https", YQL_MAS_HOST, 
					YQL_MAS_PATH,
					query.toString(),
					null);
		} catch (URISyntaxException e) {
			YAdLog.e("yadsdk_log", "YqlAdFetcher: Unable to create a well-formed URI for the YQL Mas Query using the given parameters!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			// A null URI makes fetchAdResponseString skip the request and return null.
			return null;
		}

		YAdLog.v("yadsdk_log", "YqlAdFetcher: The YQL Url used is "	+ adProbeUrl.toASCIIString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

		return adProbeUrl;
	}
	
	/**
	 * Fetches the YQL response string for the incoming ad call parameters. It returns the
	 * ad response string from the ad server.
	 * 
	 * @param adCallParameters - The set of ad call parameters needed for getting the ad response
	 * @param userAgent - User agent of the application
	 * @param adServerName - The server from which you want this ad to be fetched from
	 * @param geoServiceManager - Utility used for location services
	 * @param cookieManager - The cookie manager containing the right cookies for ad fetch
	 * @param context - Context on which the ad view is displayed
	 * @return - The XML ad response string
	 */
	protected String fetchAdResponseString(
			HashMap<String, String> adCallParameters, 
			String userAgent, 
			String adServerName, 
			YGeoServiceManager geoServiceManager, 
			CookieManager cookieManager, 
			Context context) {
		
		String yqlAdCallResponseString = null;
		
		// Construct the HashMap that contains all the header 
		// parameters for the ad call to the mas server.
		HashMap<String, String> yqlPostMethodHeaderParamsMap 
			= createPostMethodHeaderMap(adCallParameters, userAgent, geoServiceManager);
		
		// Append the cookies from the cookie manager onto the same HashMap
		yqlPostMethodHeaderParamsMap = appendCookieHeader(yqlPostMethodHeaderParamsMap, cookieManager);
		
		// Construct the YQL URL using the given ad call parameters
		URI actualYqlURI = constructYqlURL(adCallParameters, adServerName);
		// With no URI, no request is sent and the method returns null.
		if (actualYqlURI != null) {
			// Connect to the server and fetch the ad response string
			if (mHttpHandler == null) {
				mHttpHandler = new YAdSDKHTTPHandler();
			}
			
			yqlAdCallResponseString = mHttpHandler.fetchResponseFromURL(actualYqlURI, userAgent, 
					yqlPostMethodHeaderParamsMap, null, context, false);
			YAdLog.v("yadsdk_log", "YqlAdFetcher: The ad string response is..." + yqlAdCallResponseString, Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		
		return yqlAdCallResponseString;
	}
	
	/**
	 * Constructs the header map for the ad call
	 * @param adCallParameters - The set of ad call parameters that need to be used for this call
	 * @param userAgent - The application's user agent
	 * @param geoServiceManager - Utility from which we can get the device's current location
	 * @return - The map of header names to values
	 */
	protected HashMap<String, String> createPostMethodHeaderMap(HashMap<String, String> adCallParameters, 
			String userAgent, YGeoServiceManager geoServiceManager) {
		
		// User agent of the application
		HashMap<String, String> postMethodHeaderMap = new HashMap<String, String>();
		postMethodHeaderMap.put(mUserAgentParam, userAgent);
		
		// Append client information as part of the header
		postMethodHeaderMap.put(mClientInfo,
				"vendor='Yahoo!'; model='Web'; version='1.0';channel='android'");
		

		// Get the ad parameters that needs to be sent as part of the header
		String applyOffset = "apply_offset=";
		String applyOffsetFlag = adCallParameters.get("ApplyOffset");
		String adFormat = adCallParameters.get("AdFormat");
		if (applyOffsetFlag != null
				&& applyOffsetFlag.equalsIgnoreCase("true")) {
			// Only a case-insensitive "true" gives apply_offset=true. Anything else, including
			// null, gives false.
			applyOffset +=  "true";
		} else {
			applyOffset += "false";
		}

		// MAS Headers
		String sdkVersion = ";ad_sdk=1.9.0.1";
		String pixelTrack = ";pixeltrack=true";
		
		String adVendor = ";ad_vendor=yahoo,medialets,adinterax";
		String adAcceptType=";accept_adtype=";
		
		// adFormat must be non-null here or this throws. "banner" accepts display and custom,
		// "interstitial" accepts custom only, and any other format leaves accept_adtype empty.
		if(adFormat.equalsIgnoreCase("banner")){
			adAcceptType+="display,custom";
		}
		else if(adFormat.equalsIgnoreCase("interstitial")){
			adAcceptType+="custom";
		}
		
		// Override the new parameters
		postMethodHeaderMap.put(mMasParams, applyOffset + sdkVersion
				+ pixelTrack + adAcceptType + adVendor);
		
		// Create the geo location string for the Ad call header using the GeoServiceManager utility
		if (geoServiceManager != null) {
			YAdLog.v("yadsdk_log", "YqlAdFetcher: Using GeoServiceManager utility now...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			
			Address currentAddress = geoServiceManager.getCurrentAddress();

			if (currentAddress != null) {
				String latitude = Double.valueOf(
						currentAddress.getLatitude()).toString();
				String longitude = Double.valueOf(
						currentAddress.getLongitude()).toString();

				// Example: "lat=37.5; long=-122.0; country=US; state=CA". Country, state and city
				// are appended in that order, each only when non-empty. The header is omitted
				// entirely when no address is available.
				String geoLoc = "lat=" + latitude + "; long=" + longitude;

				// Add the extra geo information for the Latitude & Longitude
				String country = currentAddress.getCountryCode();
				String city = currentAddress.getLocality();
				String state = currentAddress.getAdminArea();

				if (country != null && !country.equals("")) {
					geoLoc += "; country=" + country;
				}

				if (state != null && !state.equals("")) {
					geoLoc += "; state=" + state;
				}

				if (city != null && !city.equals("")) {
					geoLoc += "; city=" + city;
				}

				// Override this with the correct information
				postMethodHeaderMap.put(mSearchLocation, geoLoc);
			}
		}
		
		return postMethodHeaderMap;
	}

	/**
	 * Appends the cookies from the cookie manager onto the header map
	 * @param postMethodHeaderMap - HTTP header map for the outgoing ad call
	 * @param cookieManager - The cookie manager that contains the user's cookies
	 * @return - The same header map
	 */
	private HashMap<String, String> appendCookieHeader(
			HashMap<String, String> postMethodHeaderMap,
			CookieManager cookieManager) {

		String cookies = null;
		if (cookieManager != null) {
			try {
				// Only cookies for yahoo.com are sent. An exception is logged and treated as no
				// cookies.
				cookies = cookieManager.getCookie("yahoo.com");
			} catch (Exception cookieEx) {
				YAdLog.w("yadsdk_log",
						"YqlAdFetcher: Error while accessing the cookie from cookieManager for the URL:yahoo.com",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}

		}

		// Now add the cookies to the header map
		if (cookies != null && !cookies.equals("")) {
			postMethodHeaderMap.put(mCookie, cookies);
		}
		
		// The map is modified in place, and the same instance is returned.
		return postMethodHeaderMap;
	}

	/**
	 * Constructs a YAd object from the ad response string
	 * 
	 * @param adResponseString - XML ad response string from the ad server
	 * @param adFormat
	 * @param adType
	 * @return
	 * @throws Exception
	 */
	protected YAd constructAdObjectFromAdResponseString(String adResponseString, String adFormat, String adType) throws Exception {
		// This object needs to be populated
		YAd validAd = null;

		String csc_BeaconURL = null;
		String adContent = null;
		
		
		// For type "invalid" the outer parse is skipped and adContent stays null. Every branch
		// below then fails its null check and ends in the final else, where line 588 sets the type
		// to "invalid".
		if (!adType.equalsIgnoreCase("invalid")) {
			// Extract the ad content from the response string
			Set<String> expectedTags = new HashSet<String>();
			expectedTags.add(TAG_AD_CONTENT);
			expectedTags.add(TAG_CSC_BEACON_URL);

			YSimpleXMLParser xmlParser = new YSimpleXMLParser(expectedTags);
			Map<String, String> tagsToAttributes = xmlParser.parse(adResponseString);

			csc_BeaconURL = tagsToAttributes.get(TAG_CSC_BEACON_URL);
			adContent = tagsToAttributes.get(TAG_AD_CONTENT);
			
			// Empty content returns at once with type "invalid", bypassing the assignment at line
			// 588.
			if (adContent == null || adContent.length() <= 0) {
				validAd = new YInvalidAd(true);
				validAd.mActualAdType = "invalid";
				return validAd;
			}

			// The content is prefixed with an XML declaration so it can be parsed again as a
			// standalone document.
			adContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n"	+ adContent;
		}

		// Check to see which type of ad we are dealing with - the adType tells us which tags to look for
		if (adType.equalsIgnoreCase("adInterax_image_banner") && adContent != null) {
			// Create the YImageBannerAd object and return it to the caller
			// Get the image, target url and pixel tags from the ad content
			Set<String> expectedTags = new HashSet<String>();
			expectedTags.add(TAG_TARGET_URL);
			expectedTags.add(TAG_IMAGE_URL);
			expectedTags.add(TAG_PIXEL_URL);
			expectedTags.add(TAG_CSC_BEACON_URL);

			YSimpleXMLParser xmlParser = new YSimpleXMLParser(expectedTags);
			Map<String, String> tagsToAttributes = xmlParser.parse(adContent);
			
			// Only the image URL is required. The target and pixel URLs may be null.
			if (tagsToAttributes.get(TAG_IMAGE_URL) != null
					&& tagsToAttributes.get(TAG_IMAGE_URL).length() > 0) {
				validAd = new YImageBannerAd(tagsToAttributes.get(TAG_IMAGE_URL),
						tagsToAttributes.get(TAG_TARGET_URL));
				validAd.mPixelTrackURL = tagsToAttributes.get(TAG_PIXEL_URL);
				validAd.mCscBeaconURL=csc_BeaconURL;
			} else {
				validAd = new YInvalidAd(true);
				validAd.mActualAdType = "invalid";
				return validAd;
			}

		} else if (adType.equalsIgnoreCase("adInterax_custom_banner") && adContent != null) {
			// Get the content of the <custom> tag from the ad content
			Set<String> expectedTags = new HashSet<String>();
			expectedTags.add(TAG_CUSTOM_SCRIPT);
			expectedTags.add(TAG_CSC_BEACON_URL);

			YSimpleXMLParser xmlParser = new YSimpleXMLParser(expectedTags);
			Map<String, String> tagsToAttributes = xmlParser.parse(adContent);

			if (tagsToAttributes.get(TAG_CUSTOM_SCRIPT) != null
					&& tagsToAttributes.get(TAG_CUSTOM_SCRIPT).length() > 0) {
				// The script is wrapped in a minimal zero-margin HTML page before the ad is built.
				String customBannerScript = "<html><body style=\"margin:0px\">";
				customBannerScript += tagsToAttributes.get(TAG_CUSTOM_SCRIPT);
				customBannerScript += "</body></html>";
				validAd = new YCustomBannerAd(customBannerScript);
				validAd.mCscBeaconURL=csc_BeaconURL;
			} else {
				validAd = new YInvalidAd(true);
				validAd.mActualAdType = "invalid";
				return validAd;
			}

		} else if (adType.equalsIgnoreCase("adInterax_interstitial")
				&& adContent != null) {
			Set<String> expectedTags = new HashSet<String>();
			expectedTags.add(TAG_CUSTOM_SCRIPT);
			expectedTags.add(TAG_CSC_BEACON_URL);
			
			YSimpleXMLParser xmlParser = new YSimpleXMLParser(expectedTags);
			Map<String, String> tagsToAttributes = xmlParser.parse(adContent);
			
			if (tagsToAttributes.get(TAG_CUSTOM_SCRIPT) != null
					&& tagsToAttributes.get(TAG_CUSTOM_SCRIPT).length() > 0) {
				String interstitialAdScript = "<html><body style=\"margin:0px\">";
				interstitialAdScript += tagsToAttributes.get(TAG_CUSTOM_SCRIPT);
				interstitialAdScript += "</body></html>";
				validAd = new YInterstitialAd(interstitialAdScript);
				validAd.mCscBeaconURL=csc_BeaconURL;
			} else {
				validAd = new YInvalidAd(true);
				validAd.mActualAdType = "invalid";
				return validAd;
			}

		} else if ((adType.equalsIgnoreCase("medialets_banner") || adType.equalsIgnoreCase("medialets_interstitial")) && adContent != null){
			Set<String> expectedTags = new HashSet<String>();
			expectedTags.add(TAG_CUSTOM_SCRIPT);
			expectedTags.add(TAG_CSC_BEACON_URL);
			
			YSimpleXMLParser xmlParser = new YSimpleXMLParser(expectedTags);
			Map<String, String> tagsToAttributes = xmlParser.parse(adContent);
			
			if (tagsToAttributes.get(TAG_CUSTOM_SCRIPT) != null
					&& tagsToAttributes.get(TAG_CUSTOM_SCRIPT).length() > 0) {
				String medialetsAdTag = tagsToAttributes.get(TAG_CUSTOM_SCRIPT);
				// <script> can be trimmed off from the multi-tag content
				medialetsAdTag = medialetsAdTag.replace("<script>", "");
				medialetsAdTag = medialetsAdTag.replace("</script>", "");
				
				validAd = new YMedialetsAd(medialetsAdTag);
				validAd.mCscBeaconURL=csc_BeaconURL;
			} else {
				validAd = new YInvalidAd(true);
				validAd.mActualAdType = "invalid";
				return validAd;
			}
		} else {
			// The ad type given is not a known type
			validAd = new YInvalidAd(true);
			
		}

		// Successful ads take the caller's adType. Early returns above keep "invalid" instead.
		validAd.mActualAdType = adType;
		
		return validAd;
	}
	
	/**
	 * Returns a YAd object from the YQL server with relevant content.
	 * 
	 * @param context
	 *            - Context of the caller
	 * @return - Returns a YAd object with content from the YQL server
	 */
	public YAd getAdFromYQL(
			HashMap<String, String> adCallParameters, 
			String userAgent, 
			String adServerName, 
			YGeoServiceManager geoServiceManager, 
			CookieManager cookieManager, 
			Context context) {
		
		// Counter to detect the number of failures
		int numAttemptsSoFar = 0;
		
		// Get the Ad call parameters that every ad call is associated with
		String adFormat = adCallParameters.get("AdFormat");
		
		// 1. Fetch an ad response string
		String adResponseString = null;
		
		// After the first pass the counter is 1, so the loop body runs exactly once. Raising the
		// bound adds retries, and each retry sends another adc event and, on failure, an ade
		// event.
		do {
			// Send the adc Pixel
			HashMap<String, String> eventDataMap = new HashMap<String, String>();
			eventDataMap.put("adType", MiscUtils.getAdTypeUniqueId(adCallParameters));
			YEventManager.getInstance().sendEvent(context, null, "adc", eventDataMap);

			// Now fetch the ad
			YAdLog.v("yadsdk_log", "YqlAdFetcher: Attempt " + numAttemptsSoFar + " to fetch the Ad!", Constants.LogSensitivity.WHOLE_WORLD);
			adResponseString = fetchAdResponseString(adCallParameters, userAgent, adServerName, geoServiceManager, cookieManager, context);
			
			// Counter is now incremented, check if an Ad has been fetched just now
			numAttemptsSoFar++;
			// getAdType parses the whole response here, and again at lines 644 and 650.
			if (adResponseString != null && !YqlBasicAdResponseParser.getAdType(adResponseString,
					adFormat).equals("invalid")) {
				// Break out of the loop, the response string is valid
				break;
			}else{
				//Sending the ade pixel when the ad fetch fails.
				HashMap<String, String> adetype = new HashMap<String,String>();
				adetype.put("adType", MiscUtils.getAdTypeUniqueId(adCallParameters));
				YEventManager.getInstance().sendEvent(context, null, "ade", adetype);
			}
			
		} while (numAttemptsSoFar < 1);

		YAd validAd = null;
		
		if (adResponseString != null && !YqlBasicAdResponseParser.getAdType(adResponseString, adFormat).equals("invalid")) {
			YAdLog.v("yadsdk_log", adResponseString, Constants.LogSensitivity.YAHOO_SENSITIVE);

			try {
				// 2. Get the ad type of this ad being considered. This will be used to determine
				// the type of YAd object to be created
				String adType = YqlBasicAdResponseParser.getAdType(
						adResponseString, adFormat);

				// Construct the YAd object from the XML response of the ad server
				validAd = constructAdObjectFromAdResponseString(adResponseString, adFormat,
						adType);
				
			} catch (Exception e) {
				// Something went wrong with the Ad Object construction! Exit gracefully!
				YAdLog.w("yadsdk_log", "YqlAdFetcher: Something wrong with Ad object construction! Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				// An ad built after an exception gets no mActualAdType from this method.
				validAd = new YInvalidAd(true);
				
			}
			
		} else {
			YAdLog.v("yadsdk_log", "YqlAdFetcher: Unable to fetch Ad of type: " + adFormat, Constants.LogSensitivity.WHOLE_WORLD);
			YAdLog.e("yadsdk_log", "YqlAdFetcher: Last ad string fetched: " + adResponseString, Constants.LogSensitivity.YAHOO_SENSITIVE);
			
			//Emulate an invalid ad only if ad string response was not null as well as our parser was able to retrieve appropriate info
			if (adResponseString != null) {
				// A non-null response judged invalid is parsed for an invalid-ad description. If
				// that yields null, a plain YInvalidAd is used.
				YMASInvalidAdParser invalidAdParseEngine = new YMASInvalidAdParser();
				validAd = invalidAdParseEngine.parse(adResponseString);
			
				if (validAd == null) {
						// Unable to parse the invalid ad response
					validAd = new YInvalidAd(true);
				}
			} else {
				validAd = new YInvalidAd(true);
			}
		}
		
		// Format, space id and times are set on every path, including invalid ads.
		validAd.mFormat = adFormat;
		
		// Add the space id information into the YAd object
		validAd.mSpaceId = adCallParameters.get("SpaceId");
		
		// Set the insertion & expiry times for this Ad
		validAd.mInsertionTime = System.currentTimeMillis() / 1000;
		// Both times are in seconds. Expiry is 1500 s (25 minutes) after insertion, or 1501 if the
		// two clock reads fall on either side of a second boundary.
		validAd.mExpiryTime = (System.currentTimeMillis() / 1000) + 1500L;
		
		return validAd;
	}
}
