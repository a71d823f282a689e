package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.InitDataMode;

/**
 * Callbacks of the main screen for the startup data request.
 */
public interface MainView {

    /**
     * Called with the startup data; error is the other outcome of the same request.
     */
    void initMainDatas(InitDataMode response);

    void error(String msg, Object tag);
}
