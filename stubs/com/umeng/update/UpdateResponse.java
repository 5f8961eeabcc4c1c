// Stand-in for the update service's answer (the service is not served).
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
