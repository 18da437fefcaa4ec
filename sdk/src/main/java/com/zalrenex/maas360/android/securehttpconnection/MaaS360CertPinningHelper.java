/*
 * Process-wide registry of pinned certificates, built lazily from the certificate details that
 * registered callbacks supply. The first lookup after start or refresh asks every callback for its
 * host entries. It fills one combined host-to-certs map, per-type maps, a proxy cert list and a
 * flat list of all server certs. Later lookups reuse them until refreshHostToCertsMap clears and
 * rebuilds them. Callbacks are also told the host name when pinning fails. Adding a callback does
 * not trigger a rebuild, so callbacks added after the first lookup count only after a refresh.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import com.zalrenex.maas360.util.Maas360Logger;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaaS360CertPinningHelper {

    /**
     * Null means not built yet; setupHostToCertsMap treats null as the signal to build.
     */
    private Map<String, List<X509Certificate>> hostToCertsMap;
    
    private Map<String, List<X509Certificate>> hostToMaasServerCertsMap = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> hostToGatewayCertsMap = new HashMap<String, List<X509Certificate>>();
    private Map<String, List<X509Certificate>> hostToWorkPlaceCertsMap = new HashMap<String, List<X509Certificate>>();
    
    private List<X509Certificate> sslProxyCerts = new ArrayList<X509Certificate>();
    
    private List<X509Certificate> allServerCerts = new ArrayList<X509Certificate>();
    
    private List<MaaS360CertPinningHelperCallback> mPinningAppCallbacks = new ArrayList<MaaS360CertPinningHelperCallback>();
    
    private static volatile MaaS360CertPinningHelper _instance;
    
    private final static Object CERT_HELPER_LOCK = new Object();
    
    private final static String LOG_TAG = MaaS360CertPinningHelper.class.getSimpleName();
    
    private MaaS360CertPinningHelper() {}
    
    public static MaaS360CertPinningHelper getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if(_instance == null) {
            synchronized(CERT_HELPER_LOCK) {
                if(_instance == null) {
                    Maas360Logger.i(LOG_TAG, "CP : Initializing cert pinning helper");
                    _instance = new MaaS360CertPinningHelper();
                }
            }
        }
        return _instance;
    }
    
    public synchronized void addCertPinningHelperCallback(MaaS360CertPinningHelperCallback callback) {
        
        // Duplicates are matched with equals, so adding the same callback twice keeps one entry.
        if(!mPinningAppCallbacks.contains(callback)) {
            Maas360Logger.i(LOG_TAG, "CP : Adding cert pinning helper callback: ", callback.toString());
            mPinningAppCallbacks.add(callback);
        }
    }

    public synchronized void removeCertPinningHelperCallback(MaaS360CertPinningHelperCallback callback) {
        
        if(mPinningAppCallbacks.contains(callback)) {
            Maas360Logger.i(LOG_TAG, "CP : Removing cert pinning helper callback: ", callback.toString());
            mPinningAppCallbacks.remove(callback);
        }
    }

    /**
     * Refresh host to certs map.
     */
    public synchronized void refreshHostToCertsMap() {
        Maas360Logger.i(LOG_TAG, "CP : Refreshing cert pinning map");
        clearHostToCertsMap();
        setupHostToCertsMap();
    }
    
    public synchronized void onCertPinningError(String hostName) {
        // Callbacks are notified in the order they were added, while this object's lock is held.
        for(MaaS360CertPinningHelperCallback callback: mPinningAppCallbacks) {
            callback.notifyErrorDetails(hostName);
        }
    }

    private void updateHostToCertsMap() {
        Map<String, List<X509Certificate>> localHostToCertsMap = new HashMap<String, List<X509Certificate>>();

        for(MaaS360CertPinningHelperCallback callback: mPinningAppCallbacks){
            List<RemoteHostCertDetail> remoteHostCertDetails = callback.getRemoteHostCertsDetails();

            for(RemoteHostCertDetail certDetail: remoteHostCertDetails){
                // The combined map takes entries of every type, OTHER included. Later puts win: if
                // two details both list host X, first with 2 certs and then with 3, X maps to the
                // 3 certs.
                localHostToCertsMap.putAll(certDetail.getHostCertificatesMap());

                switch(certDetail.getType()){

                case MAAS_SERVERS:
                    hostToMaasServerCertsMap.putAll(certDetail.getHostCertificatesMap());
                    break;
                case GATEWAY:
                    hostToGatewayCertsMap.putAll(certDetail.getHostCertificatesMap());
                    break;
                case WORKPLACE_APPS:
                    hostToWorkPlaceCertsMap.putAll(certDetail.getHostCertificatesMap());
                    break;
                case SSL_PROXY:
                    sslProxyCerts.addAll(certDetail.getProxyCerts());
                    break;
                }    
            }
        }
        updateAllServerCerts(localHostToCertsMap);

        // Assigned only after the other collections are filled, so setupHostToCertsMap's null
        // check stays true until the build is complete.
        hostToCertsMap = localHostToCertsMap;
    }
    
    private void updateAllServerCerts(Map<String, List<X509Certificate>> hostToCertsMap) {
        for(List<X509Certificate> certs: hostToCertsMap.values()) {
            // Built from the combined map, so the certs of a host listed twice count once, taken
            // from its winning entry.
            allServerCerts.addAll(certs);
        }
    }
    
    public synchronized List<X509Certificate> getCertsForHost(String hostName) {
        if(isPinnableRemoteHost(hostName)) {
            // isPinnableRemoteHost runs the build step first, so the map exists before this
            // lookup.
            return hostToCertsMap.get(hostName);
        }
        return Collections.emptyList();
    }
    
    public List<X509Certificate> getAllServerCerts() {
        // Returns the internal list itself, which a refresh later empties and refills.
        setupHostToCertsMap();
        return allServerCerts;
    }
    
    public List<X509Certificate> getSslProxyCerts()
    {
        setupHostToCertsMap();
        return sslProxyCerts;
    }
    
    public Set<String> getGatewayHostNames() {
        setupHostToCertsMap();
        return hostToGatewayCertsMap.keySet();
    }
 
    public synchronized boolean isPinnableRemoteHost(String host) {
        boolean result = false;
        setupHostToCertsMap();
        if(hostToCertsMap.containsKey(host)) {
            result = true;
        }
        return result;
    }

    private void setupHostToCertsMap() {
        if(null == hostToCertsMap) {
            synchronized(this) {
                if(null == hostToCertsMap) {
                    updateHostToCertsMap();
                }
            }
        }
    }
    
    private void clearHostToCertsMap() {
        // When nothing has been built yet this does nothing; otherwise every collection is emptied
        // and the map reset to null, so the next lookup rebuilds.
        if(null != hostToCertsMap) {
            hostToCertsMap.clear();
            allServerCerts.clear();
            hostToGatewayCertsMap.clear();
            hostToMaasServerCertsMap.clear();
            hostToWorkPlaceCertsMap.clear();
            sslProxyCerts.clear();
            hostToCertsMap = null;
        }
    }

}
