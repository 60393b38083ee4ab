/*
 * Holds the OAuth endpoints, consumer key and secret, callback URL and the extra authorize-URL
 * pairs that YOAuthActivity reads from the intent extra "oauth_login_param". It is Parcelable, so
 * writeToParcel and the Parcel constructor must keep the same field order: six strings, a pair
 * count, then key and value strings. A null pair list is written as count 0 and read back as an
 * empty list, so a rebuilt object never has a null extra_authParams.
 */
package com.yahoo.mobile.client.android.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;

/**
 * OAuth Login parameters including callback url, consumer key/secret
 */
public class YOAuthLoginParam implements Parcelable {

    /**
     * Access URLs
     */
    public String request_token_url;
    public String access_token_url;
    public String authorize_url;
    public String consumer_key;
    public String consumer_secret;
    public String callback_url;
    /**
     * Pairs appended in order to the authorize URL as &key=value; may be null when built by the
     * first constructor.
     */
    public List<Map.Entry<String, String>> extra_authParams;

    public YOAuthLoginParam(String requestTokenURL, String accessTokenURL, String authorizeURL, String consumerKey,
            String consumerSecret, String callbackURL, List<Map.Entry<String, String>> exParams) {
        this.request_token_url = requestTokenURL;
        this.access_token_url = accessTokenURL;
        this.authorize_url = authorizeURL;
        this.consumer_key = consumerKey;
        this.consumer_secret = consumerSecret;
        this.callback_url = callbackURL;
        this.extra_authParams = exParams;
    }

    /**
     * @param more extra authentication parameters which will be appended to
     *            the authorize url when the authentication page shows
     */
    public void addExtraAuthParam(List<Map.Entry<String, String>> more) {
        // A null or empty list is ignored. The list is created on first use, and entries are
        // appended in order, duplicates included.
        if (more != null && more.size() >= 1) {
            if (extra_authParams == null) {
                extra_authParams = new ArrayList<Map.Entry<String, String>>();
            }
            for (Map.Entry<String, String> e : more) {
                extra_authParams.add(e);
            }
        }
    }

    /************** parcelable ***************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(request_token_url);
        out.writeString(access_token_url);
        out.writeString(authorize_url);
        out.writeString(consumer_key);
        out.writeString(consumer_secret);
        out.writeString(callback_url);

        int size;
        // Example: two pairs write 2, then key1, value1, key2, value2.
        if (extra_authParams != null) {
            size = extra_authParams.size();
            out.writeInt(size);
            Map.Entry<String, String> pair;
            for (int i = 0; i < size; ++i) {
                pair = extra_authParams.get(i);
                out.writeString(pair.getKey());
                out.writeString(pair.getValue());
            }
        } else {
            out.writeInt(0);
        }
    }

    public YOAuthLoginParam(Parcel in) {
        request_token_url = in.readString();
        access_token_url = in.readString();
        authorize_url = in.readString();
        consumer_key = in.readString();
        consumer_secret = in.readString();
        callback_url = in.readString();
        // Pairs are rebuilt as OAuth.Parameter entries in a new ArrayList, whatever list type was
        // written.
        extra_authParams = new ArrayList<Map.Entry<String, String>>();
        int size = in.readInt();
        String key;
        String value;
        for (int i = 0; i < size; ++i) {
            key = in.readString();
            value = in.readString();
            extra_authParams.add(new OAuth.Parameter(key, value));
        }
    }

    public static final Parcelable.Creator<YOAuthLoginParam> CREATOR = new Parcelable.Creator<YOAuthLoginParam>() {

        @Override
        public YOAuthLoginParam createFromParcel(Parcel in) {
            return new YOAuthLoginParam(in);
        }

        @Override
        public YOAuthLoginParam[] newArray(int size) {
            return new YOAuthLoginParam[size];
        }

    };

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("YOAuthLoginParam{request_token_url:" + request_token_url + " access_token_url:" + access_token_url
                + " authorize_url:" + authorize_url + " Consumer_key:" + consumer_key + " Consumer_kecret:"
                + consumer_secret + " Callback_url:" + callback_url);

        // A null list prints no pairs.
        for (Map.Entry<String, String> e : extra_authParams != null ? extra_authParams : new ArrayList<Map.Entry<String, String>>()) {
            b.append(" " + e.getKey() + ":" + e.getValue());
        }
        b.append("}");
        return b.toString();
    }

}
