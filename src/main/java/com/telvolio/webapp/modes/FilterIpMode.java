package com.telvolio.webapp.modes;

import java.util.List;

/**
 * Filtered host list: {"vno":"2","ips":["ads.example.com",...]}; ips is absent when the
 * requested version is already the newest.
 */
public class FilterIpMode {

    private String vno;

    private List<String> ips;

    public String getVno() {
        return vno;
    }

    /**
     * Null, not empty, when the version is already the newest, so check before iterating.
     */
    public List<String> getIps() {
        return ips;
    }
}
