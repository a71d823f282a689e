/*
 * Pairs a list of push tags to register with the name of a script callback.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送标签注册参数
 */
public class TagPushModel {
    /**
     * Declared as a List, but the constructor accepts only an ArrayList.
     */
    private List<String> tag;
    private String callbackMethod;

    public TagPushModel(ArrayList<String> tag, String callbackMethod) {
        this.tag = tag;
        this.callbackMethod = callbackMethod;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
