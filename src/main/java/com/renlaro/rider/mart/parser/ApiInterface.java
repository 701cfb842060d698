/*
 * Declares the shop backend's calls so that Retrofit can build their implementation from these
 * annotations. Each method only returns a Call: nothing is sent until the caller runs it with
 * execute or enqueue, and a Call runs once, so a retry needs clone(). The reply is converted into
 * the declared type, which is either a responsemodels class or a raw Gson JsonObject; the chat,
 * courier and reassign calls use JsonObject, and their callers read keys by name. Several methods
 * share one reply type, so changing a model affects every call that returns it.
 */
package com.renlaro.rider.mart.parser;

import com.google.gson.JsonObject;
import com.renlaro.rider.mart.models.responsemodels.*;

import org.json.JSONObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The shop (mart) backend as Retrofit sees it. Every call is a POST to a path named after the method,
 * relative to the base URL of app.network.RetrofitClient, with the JSON request as the body: the
 * callers build it with RetrofitClient.jsonObjectBody / gsonBody (a RequestBody holding JSON text).
 * The two deg-deg calls hand an org.json.JSONObject straight to Retrofit, so their body goes through
 * the converter the Retrofit instance has for it.
 */
public interface ApiInterface {

    // Account

    @POST("get_user_detail")
    Call<UserObject> get_user_detail(@Body RequestBody body);

    /**
     * Replies with a UserResponse, not the UserObject of get_user_detail.
     */
    @POST("update_user_info_in_cart")
    Call<UserResponse> update_user_info_in_cart(@Body RequestBody body);

    // Stores and menus

    @POST("get_store_list")
    Call<StoreResponse> get_store_list(@Body RequestBody body);

    /**
     * Shares StoreResponse with get_store_list, so both replies must keep the same success,
     * error_code, server_time and stores shape.
     */
    @POST("getGasStores")
    Call<StoreResponse> getGasStores(@Body RequestBody body);

    /**
     * Returns stores grouped by type in a StoreTypesResponse, as getSelectedStoreListTopRated
     * below does.
     */
    @POST("getSelectedStoreList")
    Call<StoreTypesResponse> getSelectedStoreList(@Body RequestBody body);

    @POST("getSelectedStoreListTopRated")
    Call<StoreTypesResponse> getSelectedStoreListTopRated(@Body RequestBody body);

    /**
     * The stores and the service list come back as a raw JsonArray and JsonObject inside
     * StoreResponseJson.
     */
    @POST("get_ecommerce_stores_list")
    Call<StoreResponseJson> get_ecommerce_stores_list(@Body RequestBody body);

    @POST("get_offers")
    Call<OfferListResponse> get_offers(@Body RequestBody body);

    @POST("getEads")
    Call<EAdsResponse> getEads(@Body RequestBody body);

    /**
     * This call and the next two share Store_items_response, whose time field carries the server
     * time as HH:mm.
     */
    @POST("get_items_by_store_id")
    Call<Store_items_response> get_items_by_store_id(@Body RequestBody body);

    @POST("get_items_by_store_and_product_id")
    Call<Store_items_response> get_items_by_store_and_product_id(@Body RequestBody body);

    @POST("search_item_by_store")
    Call<Store_items_response> search_item_by_store(@Body RequestBody body);

    @POST("search_food_items_by_name")
    Call<searchItemsByNameResponse> search_food_items_by_name(@Body RequestBody body);

    /**
     * Only the item is typed in this reply; the product and store parts are raw JsonObject trees.
     */
    @POST("getEItemsListDetail")
    Call<EItemsDetailResponse> getEItemsListDetail(@Body RequestBody body);

    @POST("products_in_category_mobile")
    Call<products_in_category_mobile> products_in_category_mobile(@Body RequestBody body);

    @POST("get_similar_products")
    Call<similarProductsResponse> get_similar_products(@Body RequestBody body);

    /**
     * Shares EItemsResponse with getFlashSaleItems: a success flag plus a ProductItem list.
     */
    @POST("get_offer_items")
    Call<EItemsResponse> get_offer_items(@Body RequestBody body);

    @POST("get_offer_categories")
    Call<items_offers> get_offer_categories(@Body RequestBody body);

    /**
     * Setting and removing a favourite both reply with SetFavouriteResponse and its
     * favourite_stores ids.
     */
    @POST("setFavouriteStore")
    Call<SetFavouriteResponse> setFavouriteStore(@Body RequestBody body);

    @POST("removeAsFavouriteStore")
    Call<SetFavouriteResponse> removeAsFavouriteStore(@Body RequestBody body);

    /**
     * One reply carries both the store's reviews and the user's orders left to review.
     */
    @POST("getStoreReview")
    Call<ReviewResponse> getStoreReview(@Body RequestBody body);

    @POST("setUserReviewLikeAndDislike")
    Call<IsSuccessResponse> setUserReviewLikeAndDislike(@Body RequestBody body);

    // The shop's home (HomeActivity)

    @POST("get_delivery_store_list")
    Call<DeliveryStoreResponse> get_delivery_store_list(@Body RequestBody body);

    @POST("get_category_list")
    Call<CategoryListsResponse> get_category_list(@Body RequestBody body);

    /**
     * The reply type lives in models.datamodels, outside the responsemodels wildcard import, so it
     * is written with its full package name.
     */
    @POST("getBestOfBrands")
    Call<com.renlaro.rider.mart.models.datamodels.BestOfBrandsList> getBestOfBrands(@Body RequestBody body);

    @POST("getFlashSaleItems")
    Call<EItemsResponse> getFlashSaleItems(@Body RequestBody body);

    @POST("get_home_sections")
    Call<CategoryProductsResponse> get_home_sections(@Body RequestBody body);

    // Cart

    @POST("getCart")
    Call<NewCartResponse> getCart(@Body RequestBody body);

    /**
     * Adding an item, changing its quantity and removing it all share AddCartResponse.
     */
    @POST("addItemInCartNew")
    Call<AddCartResponse> addItemInCartNew(@Body RequestBody body);

    @POST("new_update_item_quantity")
    Call<AddCartResponse> new_update_item_quantity(@Body RequestBody body);

    @POST("new_remove_item_from_cart")
    Call<AddCartResponse> new_remove_item_from_cart(@Body RequestBody body);

    @POST("clearCart")
    Call<IsSuccessResponse> clearCart(@Body RequestBody body);

    // Invoice, payment and order placement

    @POST("getDeliveryInvoice")
    Call<InvoiceResponse> getDeliveryInvoice(@Body RequestBody body);

    /**
     * Promo codes and payment options come back as InvoiceResponse, the same type as
     * getDeliveryInvoice.
     */
    @POST("applyPromoCode")
    Call<InvoiceResponse> applyPromoCode(@Body RequestBody body);

    @POST("GetPaymentOptions")
    Call<InvoiceResponse> GetPaymentOptions(@Body RequestBody body);

    /**
     * The IsSuccessResponse here also carries is_payment_paid alongside success.
     */
    @POST("payOrderPayment")
    Call<IsSuccessResponse> payOrderPayment(@Body RequestBody body);

    /**
     * The Waafi payment has its own reply type, IsSuccessWaafiResponse, not the IsSuccessResponse
     * of payOrderPayment.
     */
    @POST("pay_order_payment_waafi")
    Call<IsSuccessWaafiResponse> pay_order_payment_waafi(@Body RequestBody body);

    /**
     * Besides success, the IsSuccessResponse of this call holds the created Order in its order
     * field.
     */
    @POST("createOrder")
    Call<IsSuccessResponse> createOrder(@Body RequestBody body);

    // Orders

    @POST("getOrders")
    Call<OrdersResponse> getOrders(@Body RequestBody body);

    /**
     * Lists past orders as OrderHistory entries, whereas getOrders lists current ones as Order.
     */
    @POST("getOrdersHistory")
    Call<OrderHistoryResponse> getOrdersHistory(@Body RequestBody body);

    @POST("getOrderHistoryDetail")
    Call<OrderHistoryDetailResponse> getOrderHistoryDetail(@Body RequestBody body);

    @POST("getOrderDetail")
    Call<OrderResponse> getOrderDetail(@Body RequestBody body);

    @POST("getActiveOrderStatus")
    Call<ActiveOrderResponse> getActiveOrderStatus(@Body RequestBody body);

    /**
     * getInvoice uses InvoiceResponseNew, unlike the InvoiceResponse of the pre-order invoice
     * calls.
     */
    @POST("getInvoice")
    Call<InvoiceResponseNew> getInvoice(@Body RequestBody body);

    @POST("cancelOrder")
    Call<IsSuccessResponse> cancelOrder(@Body RequestBody body);

    @POST("setFeedbackProvider")
    Call<IsSuccessResponse> setFeedbackProvider(@Body RequestBody body);

    @POST("setFeedbackStore")
    Call<IsSuccessResponse> setFeedbackStore(@Body RequestBody body);

    /**
     * Chats have no model; the caller gets the raw JsonObject exactly as sent.
     */
    @POST("getOrderChats")
    Call<JsonObject> getOrderChats(@Body RequestBody body);

    @POST("sendOrderChat")
    Call<JsonObject> sendOrderChat(@Body RequestBody body);

    // Courier (deg-deg) deliveries

    @POST("getDegDegCategory")
    Call<JsonObject> getDegDegCategory(@Body JSONObject body);

    @POST("create_deg_deg_order")
    Call<JsonObject> create_deg_deg_order(@Body JSONObject body);

    /**
     * Unlike the two courier calls above, this one takes a prepared RequestBody.
     */
    @POST("getDeliveryOrders")
    Call<JsonObject> getDeliveryOrders(@Body RequestBody body);

    /**
     * Replies with a raw JsonObject. The path string is sent as written, so it must match the
     * server's path exactly, spelling included.
     */
    @POST("Re_assignPrivider")
    Call<JsonObject> Re_assignPrivider(@Body RequestBody body);
}
