/*
 * One entry of the bottom tab bar or the left menu: display style, label, normal and pressed
 * icons, target url and title, and further look and action settings. A tab can carry its own
 * pop-up menu as a nested list of this same type. Every field has a setter except that submenu
 * list, which is reached only through its getter.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签或左菜单的一项。style：1 文字+图标，2 图标，3 文字
 */
public class LayoutItem {
    /**
     * As the class note says, 1 shows text and icon, 2 only the icon, and 3 only the text. 0, the
     * default, has no meaning given.
     */
    private int style;
    private String name;
    private String iconNormal;
    private String iconPress;
    private String url;
    private String title;
    /**
     * btnFunction and functionFlag are free text; nothing in this class interprets them.
     */
    private String btnFunction;
    private String functionFlag;
    private String divider;
    private String rightIcon;
    private String textSize;
    private String textLocation;
    private String mainUrl;
    private boolean force;
    /**
     * 标签的子菜单（弹出菜单项）
     */
    private List<LayoutItem> bottomMenu = new ArrayList<>();

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public void setIconNormal(String iconNormal) {
        this.iconNormal = iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }

    public void setIconPress(String iconPress) {
        this.iconPress = iconPress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public void setBtnFunction(String btnFunction) {
        this.btnFunction = btnFunction;
    }

    public String getFunctionFlag() {
        return functionFlag;
    }

    public void setFunctionFlag(String functionFlag) {
        this.functionFlag = functionFlag;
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

    public String getTextLocation() {
        return textLocation;
    }

    public void setTextLocation(String textLocation) {
        this.textLocation = textLocation;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * Returns the live list, which starts empty and has no setter, so submenu items are added to
     * it directly. An item with no submenu returns an empty list, not null.
     */
    public List<LayoutItem> getBottomMenu() {
        return bottomMenu;
    }
}
