/*
 * Holds one IP_MODEL row: id is the SQLite row id, null after the no-argument constructor until an
 * insert or load sets it, and ip is the stored host text.
 */
package com.telvolio.webapp.db.model;

/**
 * One filtered host (table IP_MODEL).
 */
public class IpModel {

    private Long id;

    private String ip;

    public IpModel() {
    }

    public IpModel(Long id, String ip) {
        this.id = id;
        this.ip = ip;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
