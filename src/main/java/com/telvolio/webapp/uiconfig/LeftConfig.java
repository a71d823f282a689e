/*
 * Settings for the left menu: its items plus colors for text and background in the normal and
 * pressed states, an optional divider, a right-side icon and a text size, all kept as raw strings.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 左菜单配置
 */
public class LeftConfig {
    /**
     * Starts empty and has no setter, so items are added to the list that getItems returns, and
     * the menu list here is never null.
     */
    private List<LayoutItem> items = new ArrayList<>();
    private String textNormalColor;
    private String textPressColor;
    private String itemNormalColor;
    private String itemPressColor;
    /**
     * These three share names with LayoutItem fields; this class only stores them and does not
     * combine the two.
     */
    private String divider;
    private String rightIcon;
    private String textSize;

    public List<LayoutItem> getItems() {
        return items;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public void setItemNormalColor(String itemNormalColor) {
        this.itemNormalColor = itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public void setItemPressColor(String itemPressColor) {
        this.itemPressColor = itemPressColor;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }
}
