/*
 * Holds the items of the navigation bar's pop-up menu, each one an id and a display name.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航栏弹出菜单配置
 */
public class NavMenuConfig {
    /**
     * Starts as an empty list, so reading the menu before any setter call gives no items rather
     * than null.
     */
    private List<NavigtionMenu> navigtionMenu = new ArrayList<>();

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public void setNavigtionMenu(List<NavigtionMenu> navigtionMenu) {
        this.navigtionMenu = navigtionMenu;
    }

    /**
     * 菜单项：id 100 分享，200 二维码
     */
    public static class NavigtionMenu {
        /**
         * id picks the action, as the class note says: 100 shares, 200 shows a QR code.
         */
        private int id;
        private String name;

        public NavigtionMenu(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
