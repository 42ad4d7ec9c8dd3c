/*
 * Retrofit declaration of the check-in endpoints. Each method returns an RxJava Observable that
 * performs its request when subscribed. Paths have no leading slash, so they resolve relative to
 * the base URL path.
 */
package com.solvilix.watch.api.checkin;

import com.solvilix.watch.api.checkin.model.CheckinDaysNum;
import com.solvilix.watch.api.checkin.model.CheckinLog;
import com.solvilix.watch.api.checkin.model.CheckinStatus;
import com.solvilix.watch.api.checkin.model.CheckinToken;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * postCheckinLog sends no body. Its only input is the signature header that CheckinManager.checkin
 * builds from the fetched token.
 */
public interface CheckinApi {

    /**
     * 获取打卡状态：已打卡/未打卡 等
     */
    @GET("uc/checkin/status")
    Observable<CheckinStatus> getStatus();

    /**
     * 获取已打卡的天数
     */
    @GET("uc/checkin/days_num")
    Observable<CheckinDaysNum> getDaysNum();

    /**
     * 获取打卡日志，获取打卡日期
     */
    @GET("uc/checkin/log")
    Observable<CheckinLog> getLog();

    /**
     * 获取打卡token
     */
    @GET("uc/checkin/token")
    Observable<CheckinToken> getToken();

    /**
     * 提交打卡
     */
    @POST("uc/checkin/logs")
    @Headers("Content-Type: application/json")
    Observable<CheckinLog> postCheckinLog(@Header("X-API-TOKEN") String signature);
}
