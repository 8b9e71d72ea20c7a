package org.valrito.noorreader.store;

import java.util.Map;

import unnamed.ApiListResult;
import unnamed.ApiResult;
import unnamed.CreditInfo;
import unnamed.CreditPackage;
import unnamed.OrderDetails;
import unnamed.OrderRequest;
import unnamed.OrderResult;
import unnamed.OrderStatus;
import unnamed.ProductInfo;
import unnamed.hh;
import unnamed.o50;
import unnamed.r21;
import unnamed.w20;
import unnamed.zd;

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
    @r21("ProductListByType")
    @o50
    hh<ApiListResult<ProductInfo>> getProductListByType(
            @w20 Map<String, Object> fields);


    /*
     * Package Section
     */

    /**
     * Get credit package list.
     *
     * @param fields form fields
     * @return list of credit package
     */
    @r21("CreditPackageList")
    @o50
    hh<ApiListResult<CreditPackage>> getCreditPackageList(
            @w20 Map<String, Object> fields);


    /*
     * Credit Section
     */

    /**
     * Get credit information of specific user.
     *
     * @param fields form fields
     * @return credit information
     */
    @r21("UserCredit")
    @o50
    hh<ApiResult<CreditInfo>> getUserCredit(
            @w20 Map<String, Object> fields);


    /*
     * Order Section
     */

    /**
     * Get order status by order id.
     *
     * @param fields form fields
     * @return order status
     */
    @r21("OrderStatusByOrderId")
    @o50
    hh<ApiResult<OrderStatus>> getOrderStatusByOrderId(
            @w20 Map<String, Object> fields);

    /**
     * The three order calls send the same OrderRequest but return different shapes: an
     * OrderResult, a bare Integer, or OrderDetails.
     */
    @r21("OrderCreditSet")
    hh<ApiResult<OrderResult>> setOrderCredit(
            @zd OrderRequest request);

    @r21("OrderSetForRegister")
    hh<ApiResult<Integer>> setOrderForRegister(
            @zd OrderRequest request);

    @r21("OrderSetWithDetails")
    hh<ApiResult<OrderDetails>> setOrderWithDetails(
            @zd OrderRequest request);
}
