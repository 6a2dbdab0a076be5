/*
 * Retrofit calls for the loan data. Each path is relative, so it resolves against the client's
 * base URL. The hot call returns one object; the other three return product lists.
 */
package com.misavan.app.network;

import com.misavan.app.bean.HotBean;
import com.misavan.app.bean.ProductBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LoanApi {

    @GET("hot.json")
    Call<HotBean> getHot();

    @GET("balance.json")
    Call<List<ProductBean>> getBalance();

    @GET("rate.json")
    Call<List<ProductBean>> getRate();

    @GET("pay.json")
    Call<List<ProductBean>> getPay();
}
