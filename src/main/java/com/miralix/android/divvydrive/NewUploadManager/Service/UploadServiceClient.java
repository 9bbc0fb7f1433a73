/*
 * Lazily builds one shared Retrofit instance on the service address, with Gson conversion of
 * bodies. The address is read only on the first call, so later changes to it do not reach this
 * client.
 */
package com.miralix.android.divvydrive.NewUploadManager.Service;

import com.miralix.android.divvydrive.ServiceUrls;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadServiceClient {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServiceUrls.getInstance().getServisAdresi())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
