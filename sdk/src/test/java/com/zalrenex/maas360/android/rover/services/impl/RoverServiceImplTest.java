/*
 * Drives the gateway service end to end against a LoopbackGateway: login and policy fetch, the
 * state a failed login reports, proxy setup on HTTP clients, credential expiry, and the app-reset
 * broadcast. Each test gets a new gateway, whose Basic credentials are CORP\alice and secret.
 * setUp also adds a listener that records every state change as text, and that text also shows
 * whether the callback ran on the main looper. Every wait goes through LoopbackGateway.await,
 * which runs the main looper while it polls. tearDown removes the listener and stops the gateway.
 */
package com.zalrenex.maas360.android.rover.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import com.roverapps.roverlink.roverlink.RoverLink;
import com.zalrenex.maas360.android.rover.services.RoverCredentials;
import com.zalrenex.maas360.android.rover.services.RoverListener;
import com.zalrenex.maas360.android.rover.services.RoverListener.RoverState;
import com.zalrenex.roverservice.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoverServiceImplTest {

    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is above the int maximum of
     * 2,147,483,647, so the 30L keeps the product in long arithmetic.
     */
    private static final long THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final RoverServiceImpl service = RoverServiceImpl.getInstance();
    /**
     * Callbacks may be added from whatever thread the service uses while the test thread reads the
     * list, so the list must be safe for concurrent use.
     */
    private final List<String> states = new CopyOnWriteArrayList<String>();
    private final RoverListener listener = new RoverListener() {
        @Override
        public void onRoverStateChanged(String accessCode, RoverState state) {
            // An entry reads "code STATE_X" on the main looper and "code off main STATE_X"
            // elsewhere, so comparing against exact strings also checks the thread.
            states.add(accessCode + (Looper.myLooper() == Looper.getMainLooper() ? " " : " off main ") + state);
        }
    };
    private LoopbackGateway gateway;

    @Before
    public void setUp() throws Exception {
        // The Java literal "CORP\\alice" is CORP\alice. credentials() passes "CORP" and "alice" as
        // separate arguments, so the gateway accepts only a request that joins them this way.
        gateway = new LoopbackGateway("CORP\\alice", "secret");
        // 43200 = 30 × 1440, the number of minutes in thirty days;
        // registerConnectsAndAppliesTheGatewayPolicy expects THIRTY_DAYS from this value.
        gateway.setPolicy("com.roverapps.stock.password_expires=43200\n");
        service.setApplication(app);
        service.addRoverStateListener(listener);
    }

    @After
    public void tearDown() {
        service.removeRoverStateListener(listener);
        gateway.close();
    }

    private RoverCredentials credentials(String accessCode, String password) {
        return new RoverCredentials(accessCode, "CORP", "alice", password, null);
    }

    /** Registers and runs until the login has ended; the access code holds a '-' that the request drops. */
    private String register(String path, String password) throws Exception {
        final String accessCode = gateway.url() + path;
        service.register(credentials(accessCode, password));
        // STATE_CONNECTING ends in either success or a failure state, so the caller reads the
        // outcome from getRoverState.
        LoopbackGateway.await(() -> service.getRoverState(accessCode) != RoverState.STATE_CONNECTING);
        return accessCode;
    }

    private String connect() throws Exception {
        final String accessCode = register("/site-a", "secret");
        // Being connected is not enough: the policy arrives later, and a non-zero expiry period
        // shows that it has been applied.
        LoopbackGateway.await(() -> service.getCredExpiryTimePeriod(accessCode) != 0);
        return accessCode;
    }

    @Test
    public void registerConnectsAndAppliesTheGatewayPolicy() throws Exception {
        String accessCode = connect();

        // Exactly two changes, in this order, and both on the main looper, because neither entry
        // contains "off main".
        assertEquals(List.of(accessCode + " STATE_CONNECTING", accessCode + " STATE_CONNECTED"), states);
        assertEquals(app.getString(R.string.Corporate_Proxy_Toast_Connected), ShadowToast.getTextOfLatestToast());
        assertEquals(THIRTY_DAYS, service.getCredExpiryTimePeriod(accessCode));
    }

    @Test
    public void failedLoginsReportTheirCause() throws Exception {
        // A wrong password gets a 401 from the gateway.
        assertEquals(RoverState.STATE_FAILED_AUTH, service.getRoverState(register("/site-a", "wrong")));
        // "/status-404" reaches the gateway as a 404, which the service reports as an auth
        // failure. A 408 is reported as a timeout instead.
        assertEquals(RoverState.STATE_FAILED_AUTH, service.getRoverState(register("/status-404", "secret")));
        assertEquals(RoverState.STATE_REQUEST_TIMED_OUT, service.getRoverState(register("/status-408", "secret")));
        // The latest toast comes from the last of the three failed logins.
        assertEquals(app.getString(R.string.Corporate_Proxy_Toast_Connection_Failed), ShadowToast.getTextOfLatestToast());

        // Nothing listens on this port, so the login can only fail to connect.
        final String unreachable = LoopbackGateway.unreachableUrl();
        service.register(credentials(unreachable, "secret"));
        LoopbackGateway.await(() -> service.getRoverState(unreachable) != RoverState.STATE_CONNECTING);
        assertEquals(RoverState.STATE_FAILED_NO_CONNECTION, service.getRoverState(unreachable));
    }

    @Test
    public void proxySetupPointsAtTheRoverLinkOnceConnected() throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(gateway.url());
        String accessCode = gateway.url() + "/site-a";
        service.setupHttpClientProxy(client, accessCode);
        // Before any login, setting up the proxy leaves the client without one.
        assertNull(client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));

        connect();
        service.setupHttpClientProxy(client, accessCode);
        service.setupHttpGetRequestProxy(request, accessCode);

        // Once connected, both the client and the single request route through the link's proxy
        // port on loopback.
        HttpHost proxy = new HttpHost("127.0.0.1", RoverLink.getProxyPort());
        assertEquals(proxy, client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
        assertEquals(proxy, request.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
    }

    @Test
    public void stateCredentialsAndExpiryFollowTheGatewayAndTheAppReset() throws Exception {
        final String accessCode = connect();
        RoverCredentials credentials = credentials(accessCode, "secret");
        service.setCredsForGateway(accessCode, credentials);
        assertFalse(service.shouldPromptForCreds(accessCode));
        // A last activity thirty days and one minute ago passes the thirty-day expiry, so stored
        // credentials no longer spare the user a prompt.
        service.updateLastActivityTime(accessCode, System.currentTimeMillis() - THIRTY_DAYS - 60000);
        assertTrue(service.shouldPromptForCreds(accessCode));

        // The policy the gateway now serves carries an error line, and the refresh must turn it
        // into "not approved".
        gateway.setPolicy("error=pending_approval\n");
        service.refreshPolicy(credentials, gateway.url() + "/gw");
        LoopbackGateway.await(() -> !service.isDeviceApproved(accessCode));

        // An auth failure both changes the state and resets the expiry period to 0.
        service.onGatewayAuthFailure(accessCode);
        assertEquals(RoverState.STATE_FAILED_AUTH, service.getRoverState(accessCode));
        assertEquals(0, service.getCredExpiryTimePeriod(accessCode));

        // sendBroadcastSync delivers on this thread before it returns, so the assertions that
        // follow already see the reset: the credentials are gone and the state is back to
        // disconnected.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.zalrenex.maas360.android.appReset"));
        assertNull(service.getCredsForGateway(accessCode));
        assertEquals(RoverState.STATE_DISCONNECTED, service.getRoverState(accessCode));
    }
}
