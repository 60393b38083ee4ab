/*
 * Bundles a signed-in user's name and account type with the account manager for that type, chosen
 * once at construction and exposed through read-only getters.
 */
package com.yahoo.mobile.client.android.fantasybaseball.util;

import android.content.Context;

import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.OpenIdAccountManager;
import com.yahoo.mobile.client.share.account.UnifiedAccountManagerInterface;
import com.yahoo.mobile.client.share.provider.Share;

public class LoginUser {
    
    private String mUsername;
    private Share.AccountType mAccountType;
    private UnifiedAccountManagerInterface mAccountManager;
    
    /**
     * Takes the account manager singleton from the application context, not the passed context.
     * Account types other than the two handled leave the manager null, so getAccountManager can
     * return null.
     */
    public LoginUser(String pUsername, Share.AccountType pAccountType, Context pContext) {
        mUsername = pUsername;
        mAccountType = pAccountType;
        
        switch (mAccountType) {
        
            case Y_ACCOUNT:
                mAccountManager = AccountManager.getInstance(pContext.getApplicationContext());
                break;
            case OPENID_ACCOUNT:
                mAccountManager = OpenIdAccountManager.getInstance(pContext.getApplicationContext());
                break;
            default:
                break;
        }
        
    }
    
    public String getUsername() {
        return mUsername;
    }
    
    public Share.AccountType getAccountType() {
        return mAccountType;
    }
    
    public UnifiedAccountManagerInterface getAccountManager() {
        return mAccountManager;
    }
    
    

}
