/*
 * Plain holder for a policy's name, version string and list of payload entries, with unchecked
 * getters and setters.
 */
package com.zalrenex.maas360.android.dlpsdk.model;

import java.util.List;

public class MaaS360DLPPolicy {
    private String PolicyName;
    private String PolicyVersion;
    /**
     * Stays null until setPayload is called, and the getter hands back that same list reference.
     */
    private List<MaaS360PolicyPayload> Payload;

    public String getPolicyName() {
        return PolicyName;
    }

    public void setPolicyName(String policyName) {
        this.PolicyName = policyName;
    }

    public String getPolicyVersion() {
        return PolicyVersion;
    }

    public void setPolicyVersion(String policyVersion) {
        this.PolicyVersion = policyVersion;
    }

    public List<MaaS360PolicyPayload> getPayload() {
        return Payload;
    }

    public void setPayload(List<MaaS360PolicyPayload> payload) {
        this.Payload = payload;
    }
}
