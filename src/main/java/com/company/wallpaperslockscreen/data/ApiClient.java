package com.company.wallpaperslockscreen.data;

import com.company.wallpaperslockscreen.helpers.StaticVariables;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * Built on each call, so it follows StaticVariables.HostAdress as it is at that moment.
     */
    public static ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(StaticVariables.HostAdress + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
