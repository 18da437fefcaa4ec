package com.zalrenex.maas360.android.dlpsdk.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ProxyInfo;
import android.webkit.WebView;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.conn.params.ConnRoutePNames;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import com.roverapps.roverlink.roverlink.RoverLink;
import com.zalrenex.maas360.android.dlpsdk.IDLPPolicyAutoEnforceInfo;
import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.rover.services.impl.LoopbackGateway;
import com.sun.net.httpserver.HttpServer;

import java.lang.ref.Reference;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseGatewayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private EnterpriseGatewayService service = new EnterpriseGatewayService(app);
    private final List<EnterpriseGatewayServiceState> states = new CopyOnWriteArrayList<EnterpriseGatewayServiceState>();
    private LoopbackGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new LoopbackGateway("CORP\\alice", "secret");
        service.setListener(states::add);
    }

    @After
    public void tearDown() {
        gateway.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Connects and runs until the listener has been told count more states; gives the last. */
    private EnterpriseGatewayServiceState connect(String accessCode, String password, int count) throws Exception {
        final int expected = states.size() + count;
        service.connect(accessCode, "CORP", "alice", password);
        LoopbackGateway.await(() -> states.size() >= expected);
        return states.get(states.size() - 1);
    }

    @Test
    public void connectProxiesTheAppThroughTheRoverLinkUntilDisconnected() throws Exception {
        assertEquals(EnterpriseGatewayServiceState.STATE_CONNECTED, connect(gateway.url(), "secret", 2));

        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", RoverLink.getProxyPort()));
        assertEquals(proxy, service.getProxy());
        DefaultHttpClient client = new DefaultHttpClient();
        service.proxy(client);
        assertEquals(new HttpHost("127.0.0.1", RoverLink.getProxyPort()),
                client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
        service.proxy(new WebView(app));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        ProxyInfo proxyInfo = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(android.net.Proxy.EXTRA_PROXY_INFO);
        assertEquals(RoverLink.getProxyPort(), proxyInfo.getPort());
        assertNotNull(service.getSSLCertificate());

        service.disconnect();
        assertEquals(EnterpriseGatewayServiceState.STATE_DISCONNECTED, service.getState());
        assertNull(service.getProxy());
        assertNull(System.getProperty("http.proxyHost"));
        service.proxy(client);
        assertNull(client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
    }

    @Test
    public void secureWebViewsAreProxiedThroughTheSdksGatewayService() throws Exception {
        MaaS360DLPSDK sdk = new MaaS360DLPSDK(app, (IDLPPolicyAutoEnforceInfo) java.lang.reflect.Proxy.newProxyInstance(
                IDLPPolicyAutoEnforceInfo.class.getClassLoader(), new Class<?>[] {IDLPPolicyAutoEnforceInfo.class},
                (proxy, method, args) -> true));
        service = sdk.getEnterpriseGatewayService();
        service.setListener(states::add);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        int before = broadcasts.size();
        SecureWebView webView = new SecureWebView(app);
        assertEquals(before + 1, broadcasts.size());

        connect(gateway.url(), "secret", 2);
        ProxyInfo proxyInfo = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(android.net.Proxy.EXTRA_PROXY_INFO);
        assertEquals(RoverLink.getProxyPort(), proxyInfo.getPort());
        service.disconnect();
        Reference.reachabilityFence(webView);
    }

    @Test
    public void failedConnectionsAndBlockingPoliciesReportTheirState() throws Exception {
        assertEquals(EnterpriseGatewayServiceState.STATE_FAILED_AUTH, connect(gateway.url(), "wrong", 1));
        assertEquals(EnterpriseGatewayServiceState.STATE_REQUEST_TIMED_OUT, connect(gateway.url() + "/status408", "secret", 1));
        assertEquals(EnterpriseGatewayServiceState.STATE_FAILED_NO_CONNECTION,
                connect(LoopbackGateway.unreachableUrl(), "secret", 1));
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        bare.start();
        try { // a 200 with neither Content-Type nor body
            assertEquals(EnterpriseGatewayServiceState.STATE_FAILED_AUTH,
                    connect("http://127.0.0.1:" + bare.getAddress().getPort(), "secret", 1));
        } finally {
            bare.stop(0);
        }

        gateway.setPolicy("blocked=true\n");
        assertEquals(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED, connect(gateway.url(), "secret", 2));
        gateway.setPolicy("wipe=true\n");
        assertEquals(EnterpriseGatewayServiceState.STATE_FAILED_BLOCKED, connect(gateway.url(), "secret", 2));
        assertNull(service.getProxy());
    }
}
