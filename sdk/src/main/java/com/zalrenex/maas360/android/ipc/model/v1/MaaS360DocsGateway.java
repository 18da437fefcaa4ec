/*
 * Plain mutable holder for gateway settings: a default gateway string, a map of regional gateways,
 * a list of proxies and a file-share flag. It has no serialization of its own. Each setter stores
 * the reference it is given, so later changes to a passed map or list show through the getters.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import java.util.List;
import java.util.Map;

public class MaaS360DocsGateway {
    
    private String mDefaultMaaS360EnterpriseGateway;

    /**
     * Null until set; the getter returns the stored map itself, so callers can change it in place.
     */
    private Map<String, String> mRegionalMaaS360EnterpriseGateways;
    
    /**
     * Null until set; like the map, the list is shared, not copied.
     */
    private List<String> mMaaS360GatewayProxyList;
    
    private boolean mIsGatewayFileShare;
    
    public String getDefaultMaaS360EnterpriseGateway() {
        return mDefaultMaaS360EnterpriseGateway;
    }

    public void setDefaultMaaS360EnterpriseGateway(
            String defaultMaaS360EnterpriseGateway) {
        this.mDefaultMaaS360EnterpriseGateway = defaultMaaS360EnterpriseGateway;
    }

    public Map<String, String> getRegionalMaaS360EnterpriseGateways() {
        return mRegionalMaaS360EnterpriseGateways;
    }

    public void setRegionalMaaS360EnterpriseGateways(
            Map<String, String> regionalMaaS360EnterpriseGateways) {
        this.mRegionalMaaS360EnterpriseGateways = regionalMaaS360EnterpriseGateways;
    }

    public List<String> getMaaS360GatewayProxyList() {
        return mMaaS360GatewayProxyList;
    }

    public void setMaaS360GatewayProxyList(
            List<String> maaS360GatewayProxyList) {
        this.mMaaS360GatewayProxyList = maaS360GatewayProxyList;
    }

    public boolean isGatewayFileShare() {
        return mIsGatewayFileShare;
    }

    public void setGatewayFileShare(boolean isGatewayFileShare) {
        this.mIsGatewayFileShare = isGatewayFileShare;
    }

}
