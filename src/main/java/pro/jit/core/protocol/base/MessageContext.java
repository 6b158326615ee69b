/*
 * Serializable record of who sent a request: run environment id, App id, App version and
 * organisation id. Each is set through its own setter, and in this class the values can be read
 * back only through toString.
 */
package pro.jit.core.protocol.base;

import java.io.Serializable;

/**
 * The caller's side of a request: its run environment, App, App version and organisation.
 */
public class MessageContext implements Serializable {

    private String envId;

    private String appId;

    private String appVersion;

    private String orgId;

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public String toString() {
        // For example, MessageContext{envId='e', appId='a', appVersion='1.0', orgId='o'}; an unset
        // field prints as null, and a subclass prints its own simple name.
        return getClass().getSimpleName() + "{" +
                "envId='" + envId + '\'' +
                ", appId='" + appId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", orgId='" + orgId + '\'' +
                '}';
    }
}
