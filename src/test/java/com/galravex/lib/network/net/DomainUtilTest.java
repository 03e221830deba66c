/*
 * Checks that DomainUtil.domainConfig picks the baseURL and reserveBaseURL pair from
 * HttpConstant.SDK_DOMAIN, starting from the value set when the app started.
 */
package com.galravex.lib.network.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainUtilTest {

    @Test
    public void startAndEachDomainGiveTheirUrlSet() {
        // The app's start read SDK_DOMAIN "0" from the manifest and ran domainConfig.
        assertEquals("0", HttpConstant.SDK_DOMAIN);
        assertEquals("https://account.foxtrot.example", HttpConstant.baseURL);
        String[][] sets = {
                {"1", "https://account.juliet.example", "https://account.india.example"},
                {"2", "https://account.oscar.example", "https://account.mike.example"},
                {"3", "https://account.lima.example", "https://account.kilo.example"},
                {"other", "https://account.foxtrot.example", "https://account.bravo.example"},
        };
        // Each row holds SDK_DOMAIN, the expected baseURL and the expected reserveBaseURL. The
        // "other" row expects the same baseURL as the "0" start, and the row key is the assertion
        // message, so a failure names the domain.
        for (String[] set : sets) {
            HttpConstant.SDK_DOMAIN = set[0];
            DomainUtil.INSTANCE.domainConfig();
            assertEquals(set[0], set[1], HttpConstant.baseURL);
            assertEquals(set[0], set[2], HttpConstant.reserveBaseURL);
        }
    }
}
