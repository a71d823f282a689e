package com.telvolio.webapp.fragment;

/**
 * Implemented by tab fragments that react to their tab being tapped again.
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
