/*
 * Result of parsing the layout file: one bottom tab bar config and one left menu config. Both are
 * created empty up front and have no setters, so the getters never return null.
 */
package com.telvolio.webapp.uiconfig;

/**
 * layout_config.xml 的解析结果：底部标签栏与左菜单配置
 */
public class LayoutConfig {
    private BottomConfig bottomConfig = new BottomConfig();
    private LeftConfig leftConfig = new LeftConfig();

    public BottomConfig getBottomConfig() {
        return bottomConfig;
    }

    public LeftConfig getLeftConfig() {
        return leftConfig;
    }
}
