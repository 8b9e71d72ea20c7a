package org.valrito.noorreader.store;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import unnamed.ApiListResult;
import unnamed.ApiResult;
import unnamed.CreditInfo;
import unnamed.CreditPackage;
import unnamed.OrderDetails;
import unnamed.OrderRequest;
import unnamed.OrderResult;
import unnamed.OrderStatus;
import unnamed.ProductInfo;

/**
 * Credit and order endpoints. Unlike StoreApi, these paths have no "/10" suffix.
 */
interface CreditApi {

    /*
     * Product Section
     */

    /**
     * Get product list by type.
     *
     * @param fields form fields
     * @return product list
     */
    @POST("ProductListByType")
    @FormUrlEncoded
    Call<ApiListResult<ProductInfo>> getProductListByType(
            @FieldMap Map<String, Object> fields);


    /*
     * Package Section
     */

    /**
     * Get credit package list.
     *
     * @param fields form fields
     * @return list of credit package
     */
    @POST("CreditPackageList")
    @FormUrlEncoded
    Call<ApiListResult<CreditPackage>> getCreditPackageList(
            @FieldMap Map<String, Object> fields);


    /*
     * Credit Section
     */

    /**
     * Get credit information of specific user.
     *
     * @param fields form fields
     * @return credit information
     */
    @POST("UserCredit")
    @FormUrlEncoded
    Call<ApiResult<CreditInfo>> getUserCredit(
            @FieldMap Map<String, Object> fields);


    /*
     * Order Section
     */

    /**
     * Get order status by order id.
     *
     * @param fields form fields
     * @return order status
     */
    @POST("OrderStatusByOrderId")
    @FormUrlEncoded
    Call<ApiResult<OrderStatus>> getOrderStatusByOrderId(
            @FieldMap Map<String, Object> fields);

    /**
     * The three order calls send the same OrderRequest but return different shapes: an
     * OrderResult, a bare Integer, or OrderDetails.
     */
    @POST("OrderCreditSet")
    Call<ApiResult<OrderResult>> setOrderCredit(
            @Body OrderRequest request);

    @POST("OrderSetForRegister")
    Call<ApiResult<Integer>> setOrderForRegister(
            @Body OrderRequest request);

    @POST("OrderSetWithDetails")
    Call<ApiResult<OrderDetails>> setOrderWithDetails(
            @Body OrderRequest request);
}
