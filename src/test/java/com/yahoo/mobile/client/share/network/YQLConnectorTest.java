package com.yahoo.mobile.client.share.network;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YQLConnectorTest {

    /** The statement goes into the query string URL-encoded: UTF-8, %20 for a space, crumb as given. */
    @Test
    public void getUrlCarriesTheStatementUrlEncoded() {
        YQLConnector lConnector = new YQLConnector(RuntimeEnvironment.getApplication(), new DefaultNetworkApi());
        assertEquals("http://h/v1/yql?q=select%20%2A%20from%20t%20where%20n%3D%27a%26b%2B%C3%A9%27&crumb=x",
                lConnector.genGetYQLUrl("http://h/v1/yql", "select * from t where n='a&b+\u00e9'", "crumb=x"));
    }
}
