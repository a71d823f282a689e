package com.telvolio.webapp.modes;

/**
 * 首页初始化数据
 */
public class InitDataMode {
}
