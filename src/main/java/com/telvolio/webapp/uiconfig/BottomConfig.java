/*
 * Settings for the bottom tab bar: its items, text and background colors for the normal and
 * pressed states, the text size, the bar height and the tab selected at start.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签栏配置
 */
public class BottomConfig {
    /**
     * Starts empty rather than null, so a config with no items gives zero tabs. setItems replaces
     * the list reference without copying it.
     */
    private List<LayoutItem> items = new ArrayList<>();
    private String textNormalColor;
    private String textPressColor;
    private String itemNormalColor;
    private String itemPressColor;
    /**
     * Sizes and colors are kept as raw strings; nothing here checks their format.
     */
    private String itemTextSize;
    private String viewHeight;
    /**
     * Defaults to 0, the first item, when never set; nothing here checks it against the number of
     * items.
     */
    private int defIndex;

    public List<LayoutItem> getItems() {
        return items;
    }

    public void setItems(List<LayoutItem> items) {
        this.items = items;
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

    public String getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(String itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public String getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(String viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getDefIndex() {
        return defIndex;
    }

    public void setDefIndex(int defIndex) {
        this.defIndex = defIndex;
    }
}
