/*
 * Retrofit generates the implementation of this interface from its annotations.
 */
package com.belrorio.irishtides.network;

import com.belrorio.irishtides.models.Tide;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RestInterface {

    /**
     * A leading "/" resolves from the host root.
     */
    @GET("/tidesJSON")
    Call<Tide> getTides();


}
