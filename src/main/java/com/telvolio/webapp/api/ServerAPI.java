package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.FilterIpMode;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ServerAPI {

    /** Ad descriptor (R.string.api_adve). */
    @GET
    Call<AdveMode> getAdvInfo(@Url String url);

    /** Filtered host list, only when the server's version is newer than vno (R.string.api_filter_ip). */
    @GET
    Call<FilterIpMode> getFilterIps(@Url String url, @Query("vno") String vno);

    /** Latest app version (origin of the first tab + "/api/update"). */
    @GET
    Call<UpdateMode> getUpdateInfo(@Url String url);
}
