/*
 * EventBus event asking for an update check; type is fixed at construction and read-only.
 */
package com.telvolio.webapp.modes;

/**
 * EventBus 事件：检查更新
 */
public class CheckUpdate {
    private int type;

    public CheckUpdate(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
