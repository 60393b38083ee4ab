/*
 * Carries the consumer credentials, the access token and secret, and all access-token response
 * parameters back from YOAuthActivity under the extra "oauth_login_result". Parcelling writes four
 * strings, a pair count, and the key and value strings in that order. The private Parcel
 * constructor, reached through CREATOR, reads them back the same way. A null extra list is written
 * as count 0 and comes back as an empty list.
 */
package com.yahoo.mobile.client.android.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;

/**
 * OAuth login result: consumer key/secret, access token/secret and the extra
 * response parameters.
 */
public class YOAuthLoginResult implements Parcelable {

    /**
     * Access tokens, secrets and extra stuff
     */
    public String consumer_key;
    public String consumer_secret;
    public String oauth_token;
    public String oauth_secret;
    /**
     * Every parameter from the access token response, so it also contains the token and secret.
     */
    public List<Map.Entry<String, String>> extra_result;

    public YOAuthLoginResult(String consumer_key, String consumer_secret, String token, String oauth_secret,
            List<Map.Entry<String, String>> extra) {
        this.consumer_key = consumer_key;
        this.consumer_secret = consumer_secret;
        this.oauth_token = token;
        this.oauth_secret = oauth_secret;
        this.extra_result = extra;
    }

    /************** parcelable ***************/
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Extra Parameters are optional and varies per request.
     * 
     * @param keyName option
     * @return the value for the specific Key; or null if not found
     */

    public String getExtraOauthResultParameter(String KeyName) {
        // Lookup is case-insensitive and returns the first match; entries with null keys are
        // skipped. Example: with ("user_id","42") in the list, "USER_ID" returns "42", and a name
        // not present returns null.
        if (KeyName == null || extra_result == null) {
            return null;
        }
        for (Map.Entry<String, String> e : extra_result)
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(KeyName))
                return e.getValue();
        return null;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {

        out.writeString(consumer_key);
        out.writeString(consumer_secret);
        out.writeString(oauth_token);
        out.writeString(oauth_secret);

        int size;
        if (extra_result != null) {
            size = extra_result.size();

            out.writeInt(size);
            Map.Entry<String, String> pair;
            for (int i = 0; i < size; ++i) {
                pair = extra_result.get(i);
                out.writeString(pair.getKey());
                out.writeString(pair.getValue());
            }
        } else {
            out.writeInt(0);
        }
    }

    /**
     * Private, so it is reached only through CREATOR.
     */
    private YOAuthLoginResult(Parcel in) {
        consumer_key = in.readString();
        consumer_secret = in.readString();
        oauth_token = in.readString();
        oauth_secret = in.readString();
        extra_result = new ArrayList<Map.Entry<String, String>>();
        int size = in.readInt();
        String key;
        String value;
        for (int i = 0; i < size; ++i) {
            key = in.readString();
            value = in.readString();
            extra_result.add(new OAuth.Parameter(key, value));
        }

    }

    public static final Parcelable.Creator<YOAuthLoginResult> CREATOR = new Parcelable.Creator<YOAuthLoginResult>() {

        @Override
        public YOAuthLoginResult createFromParcel(Parcel in) {
            return new YOAuthLoginResult(in);
        }

        @Override
        public YOAuthLoginResult[] newArray(int size) {
            return new YOAuthLoginResult[size];
        }

    };

    @Override
    public java.lang.String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("YOAuthLoginResult{consumer_key:" + consumer_key + " consumer_secret:" + consumer_secret
                + " oauth_token:" + oauth_token + " oauth_secret:" + oauth_secret);

        // Null extras print nothing between the secret and the closing brace.
        if (extra_result != null) {
            for (Map.Entry<String, String> e : extra_result) {
                b.append(" " + e.getKey() + ":" + e.getValue());
            }
        }
        b.append("}");
        return b.toString();
    }
}
