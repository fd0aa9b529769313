/*
 * Checks that DBHelper's settings writers and readers agree on a fresh database: cloud account and
 * server addresses, sort and checked preferences, the personal password with its access window,
 * the beta time and time-check interval, and the purchase status. Each test writes through
 * DBHelper's update or insert calls and reads back through its getters, so a mismatch in how a
 * value is stored or parsed fails here. Where no public method moves a value, the test writes the
 * settings table directly through the base class's db() handle, and raw row counts come from
 * text().
 */
package com.solsavio.funeralhelperfrgoog.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsavio.funeralhelperfrgoog.constants.Constants;
import com.solsavio.funeralhelperfrgoog.utility.GeneralUtility;
import org.junit.Test;

/** J25 to J29: the cloud account and servers, the settings, the personal password and the guards. */
public class DBHelperSettingsTest extends DBHelperTestBase {

    /**
     * 172800000 ms is 48 hours; the tests expect it both as the default time-check interval and as
     * how far the beta value is moved ahead once it has expired.
     */
    private static final long TWO_DAYS = 172800000L;

    @Test
    public void j25CloudAccountAndServers() {
        // A fresh database starts with the account TEMP / TEMPPASS and sync status 1; after the
        // calls below the status is expected to be 2.
        assertEquals(asList("TEMP", "TEMPPASS", 1), asList(dbHelper.getUsername(), dbHelper.getCloudPassword(), dbHelper.getCloudSyncStatus()));
        // The Help list's id is read before the username changes, so ownership can be checked
        // under the new name afterwards.
        String help = dbHelper.getMyListsLinkId("Help");

        dbHelper.updateUsernamePassword("me@example.org", "secret");
        dbHelper.updateCloudPassword("changed");
        // The interval is passed with surrounding spaces and later read back as 600000, so the
        // stored text is trimmed before it is parsed.
        dbHelper.updateCloudSettings(" 600000 ", "https://sync.test/time", "https://sync.test/sync", "https://sync.test/change",
                "https://sync.test/create", "https://sync.test/forgot", "https://sync.test/login");
        // Nulls and an empty string must leave every value from the previous call in place, as the
        // assertions below show.
        dbHelper.updateCloudSettings(null, null, "", null, null, null, null);

        assertEquals(asList("me@example.org", "changed", 2), asList(dbHelper.getUsername(), dbHelper.getCloudPassword(), dbHelper.getCloudSyncStatus()));
        // Help is still owned after the username changed from TEMP, so ownership follows the
        // account.
        assertTrue(dbHelper.amIListOwner(help));
        assertEquals(600000L, dbHelper.getTimeCheckInterval());
        assertEquals(asList("https://sync.test/time", "https://sync.test/sync", "https://sync.test/change",
                        "https://sync.test/create", "https://sync.test/forgot", "https://sync.test/login"),
                asList(dbHelper.getCloudServerTimeCheckUrl(), dbHelper.getCloudServerSyncUrl(), dbHelper.getCloudServerChangePasswordUrl(),
                        dbHelper.getCloudServerCreateAccountUrl(), dbHelper.getCloudServerForgotPasswordUrl(), dbHelper.getCloudServerLoginUrl()));
    }

    @Test
    public void j26SortTypesCheckedBehaviourAndDefaultMeasurementUnit() {
        dbHelper.updateMyListsSortType(0);
        dbHelper.updateCategorySortType(1);
        dbHelper.updateItemSortType(0);
        dbHelper.updateCheckedBehavior(1);
        dbHelper.updateDefaultMeasurementUnitIndex(5);

        // getSortType with the key myl_s reads the same setting as getMyListsSortType, hence the
        // two zeros.
        assertEquals(asList(0, 1, 0, 0, 1, 5), asList(dbHelper.getMyListsSortType(), dbHelper.getCategorySortType(), dbHelper.getItemSortType(),
                dbHelper.getSortType("myl_s"), dbHelper.getCheckedBehavior(), dbHelper.getDefaultMeasurementUnitIndex()));
        assertEquals(asList("Funeral List", "Help"), listTitles());
        // Switching myl_s to 1 reverses the order getAllLists returns, so the list order follows
        // this setting.
        dbHelper.updateSortType("myl_s", 1);
        assertEquals(asList("Help", "Funeral List"), listTitles());
        assertEquals(asList("Working with items", "Getting started"), categoryTitles(dbHelper.getMyListsLinkId("Help")));
    }

    @Test
    public void j27PersonalPasswordAndAccess() {
        // With no password stored, authorizeUser accepts any input.
        assertFalse(dbHelper.isPasswordSet());
        assertTrue(dbHelper.authorizeUser("anything"));

        // The stored value is the md5 hash, so authorizeUser must compare against the hash:
        // "Secret" fails on case and null fails outright.
        dbHelper.insertPersonalPassword(GeneralUtility.md5("secret"));
        assertTrue(dbHelper.isPasswordSet());
        // Storing the password also stamps the last-access time with the current clock, which is
        // why access is granted straight away.
        assertTrue(dbHelper.isAccessGranted());
        assertTrue(Math.abs(dbHelper.getLastAccessed() - System.currentTimeMillis()) < 60000);
        assertEquals(asList(true, false, false), asList(dbHelper.authorizeUser("secret"), dbHelper.authorizeUser("Secret"), dbHelper.authorizeUser(null)));

        dbHelper.updatePersonalPassword(GeneralUtility.md5("changed"));
        assertEquals(asList(false, true), asList(dbHelper.authorizeUser("secret"), dbHelper.authorizeUser("changed")));

        dbHelper.clearPersonalPassword();
        // Clearing resets last access to -1, and access is granted again because no password is
        // set.
        assertEquals(asList(false, -1L, true), asList(dbHelper.isPasswordSet(), dbHelper.getLastAccessed(), dbHelper.isAccessGranted()));
    }

    @Test
    public void accessExpiresFiveMinutesAfterTheLastAccessUntilTheRightPasswordIsGiven() throws Exception {
        dbHelper.insertPersonalPassword(GeneralUtility.md5("secret"));

        // 240000 ms (four minutes) since last access is still inside the window; 300000 ms (five
        // minutes) is outside it.
        setLastAccessed(System.currentTimeMillis() - 240000);
        assertTrue(dbHelper.isAccessGranted());
        setLastAccessed(System.currentTimeMillis() - 300000);
        assertFalse(dbHelper.isAccessGranted());
        // A wrong password neither grants access nor refreshes the time.
        assertFalse(dbHelper.authorizeUser("wrong"));
        assertFalse(dbHelper.isAccessGranted());
        assertTrue(dbHelper.authorizeUser("secret"));
        assertTrue(dbHelper.isAccessGranted());

        setLastAccessed(System.currentTimeMillis() - 300000);
        // updateLastAccessed alone restarts the window, without any password.
        dbHelper.updateLastAccessed();
        assertTrue(dbHelper.isAccessGranted());
    }

    private void setLastAccessed(long time) throws Exception {
        // Writes the settings row keyed l_a, the row getLastAccessed reads, so a test can move the
        // last access into the past.
        db().execSQL("UPDATE flfr_settings SET SE_VALUE = ? WHERE SE_KEY = 'l_a'", new Object[]{time});
    }

    @Test
    public void j28BetaExpiryAndTimeCheck() {
        // A fresh database carries this beta value, which lies before the current clock, so the
        // next check reports it expired.
        assertEquals("1416027600000", dbHelper.getBetaValue());
        long before = System.currentTimeMillis();
        assertTrue(dbHelper.isAppBetaExpired());
        // Reporting expiry rewrites the beta value to the current time plus TWO_DAYS; the bounds
        // taken before and after allow for the clock moving during the call, and the next check
        // then finds a future time.
        long moved = Long.parseLong(dbHelper.getBetaValue());
        assertTrue(moved >= before + TWO_DAYS && moved <= System.currentTimeMillis() + TWO_DAYS);
        assertFalse(dbHelper.isAppBetaExpired());

        // No check has run yet, so the last check is -1 and one is due; after recording the
        // current time, none is due until the interval passes.
        assertEquals(asList(-1L, TWO_DAYS, true), asList(dbHelper.getLastTimeCheck(), dbHelper.getTimeCheckInterval(), dbHelper.isItTimeToCheckTime()));
        long now = System.currentTimeMillis();
        dbHelper.updateLastTimeCheck(now);
        assertEquals(now, dbHelper.getLastTimeCheck());
        assertFalse(dbHelper.isItTimeToCheckTime());
    }

    @Test
    public void aBetaTimeStillAheadIsKeptAndTheTimeIsCheckedAgainOnceTheIntervalHasPassed() {
        long future = System.currentTimeMillis() + 60000;
        // A beta time still ahead is reported as not expired and left as it was.
        dbHelper.updateBetaValue(future);
        assertFalse(dbHelper.isAppBetaExpired());
        assertEquals(String.valueOf(future), dbHelper.getBetaValue());

        // With the last check a full interval ago, a check is due again.
        dbHelper.updateLastTimeCheck(System.currentTimeMillis() - TWO_DAYS);
        assertTrue(dbHelper.isItTimeToCheckTime());
    }

    @Test
    public void j29PurchaseStatusIs3WithoutARecord1WithOneAndAnEmptyRecordIsRemoved() throws Exception {
        // Counts the settings row that holds the purchase record under this key.
        String record = "SELECT COUNT(*) FROM flfr_settings WHERE SE_KEY = 'com.solsavio.funeralhelperfrgoog.google.unlt'";
        // The result lands in the static Constants.GOOGLE_IAP_STATUS instead of a return value: 3
        // without a record, 1 with one.
        dbHelper.populateGoogleIAPPurchaseStatus();
        assertEquals(3, Constants.GOOGLE_IAP_STATUS);

        dbHelper.insertGoogleIAPPurchaseRecord("purchase-token");
        dbHelper.populateGoogleIAPPurchaseStatus();
        assertEquals(1, Constants.GOOGLE_IAP_STATUS);

        dbHelper.clearGoogleIAPPurchaseRecord();
        dbHelper.populateGoogleIAPPurchaseStatus();
        assertEquals(3, Constants.GOOGLE_IAP_STATUS);

        // A blank token is still written as a row, but populating treats it as no purchase,
        // reports 3 and deletes the row.
        dbHelper.insertGoogleIAPPurchaseRecord(" ");
        assertEquals("1", text(record));
        dbHelper.populateGoogleIAPPurchaseStatus();
        assertEquals(3, Constants.GOOGLE_IAP_STATUS);
        assertEquals("0", text(record));
    }
}
