/*
 * Exercises NetworkConnection's login, card-record and version calls against a BackendServer
 * started on port 18443 before each test and stopped after it. Each test builds a connection per
 * service name in "rest" mode, seeds server.orders through putOrder where records are needed, and
 * checks the returned tokens, Record arrays and URLs. Sign-in state is kept by the server, so a
 * login through loginService changes later customService answers within the same test.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/** The app's own service calls against the replacement backend of stubs/, started here. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionBackendTest {

    /**
     * Must match the port the server is started on below.
     */
    private static final String HOST = "https://127.0.0.1:18443";
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = new BackendServer().start(18443);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * One connection per service name; the name and operation form the request path, as the REST
     * test shows.
     */
    private NetworkConnection service(String name) {
        return new NetworkConnection(name, HOST, "rest");
    }

    /**
     * Adds one order for card T-1 of towngas-hz owned by tester; a null time leaves the time key
     * out, which the preload test expects to mean not yet written.
     */
    private void putOrder(String tradeNo, String time) {
        Map<String, String> order = new HashMap<>();
        order.put("openId", "tester");
        order.put("institutionNo", "towngas-hz");
        order.put("cardNo", "T-1");
        order.put("tradeNo", tradeNo);
        order.put("payment", "50");
        order.put("amount", "20.0");
        if (time != null) order.put("time", time);
        server.orders.add(order);
    }

    @Test
    public void loginThenIsLoginUntilLogout() {
        NetworkConnection login = service("loginService");
        String token = login.login("code-1", "tester");
        assertTrue(login.isLogin(token));
        assertTrue(login.logout(token));
        assertFalse(login.isLogin(token));
    }

    @Test
    public void unknownTokenIsNotSignedInAndCannotLogOut() {
        NetworkConnection login = service("loginService");
        assertFalse(login.isLogin("no-such-token"));
        // The false answer must still come from a successful request, which networkRequireState
        // records in a static field.
        assertEquals(NetworkNConnectionConstant.NETWORK_STATE_SUCC, NetworkConnection.networkRequireState);
        assertFalse(login.logout("no-such-token"));
    }

    @Test
    public void preloadRecordsAreTheCardsUnwrittenOrders() {
        putOrder("paid", null);
        // Only the order without a time may come back as a preload record.
        putOrder("written", "2016-04-02 19:45:51");
        NetworkConnection custom = service("customService");
        Record[] records = custom.queryPrelodRecord("towngas-hz", "T-1");
        assertEquals(1, records.length);
        assertEquals("paid", records[0].getTradeNo());
        // A card with no orders gives an empty array, not null.
        assertEquals(0, custom.queryPrelodRecord("towngas-hz", "T-2").length);
    }

    @Test
    public void recordsSinceADateOfTheCardAndOfTheSignedInUser() {
        putOrder("march", "2016-03-10 18:30:05");
        putOrder("april", "2016-04-02 19:45:51");
        NetworkConnection custom = service("customService");
        // Interval 20160315 keeps only orders after that date, so the March order is left out and
        // the April one keeps its time.
        Record[] card = custom.queryCustomerWriteCardRecord("towngas-hz", "T-1", "20160315");
        assertEquals(1, card.length);
        assertEquals("april", card[0].getTradeNo());
        assertEquals("2016-04-02 19:45:51", card[0].getTime());

        // With an empty openId, null is expected before any login; once tester signs in, the same
        // call must return both orders since 20160301, April first.
        assertNull(custom.queryUserWriteCardRecords("towngas-hz", "", "20160315"));
        service("loginService").login("code-2", "tester");
        Record[] mine = custom.queryUserWriteCardRecords("towngas-hz", "", "20160301");
        assertEquals(2, mine.length);
        assertEquals("april", mine[0].getTradeNo());
    }

    @Test
    public void updateVersionAnswersWhereTheNewerOneIs() {
        NetworkConnection common = service("commonService");
        // An older app version yields the androidDownload URL, the server's current latest "1"
        // version yields an empty string, and device version V0.9 yields the machineDownload URL.
        assertEquals(HOST + "/commonService/androidDownload", common.queryUpdateVersion("0.9"));
        assertEquals("", common.queryUpdateVersion(server.downloads.latest("1")));
        assertEquals(HOST + "/commonService/machineDownload", common.queryUpdateDeviceVersion("V0.9"));
    }
}
