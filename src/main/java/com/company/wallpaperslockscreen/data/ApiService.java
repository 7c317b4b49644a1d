/*
 * Declares the Retrofit endpoints. Three GETs list the categories or a category's images and are
 * decoded as JSON lists. Three POSTs bump an image's view, lock or wall counter and return the
 * reply body as a String. Each method returns an unexecuted Call, so the caller decides whether to
 * run it at once or enqueue it.
 */
package com.company.wallpaperslockscreen.data;

import com.company.wallpaperslockscreen.data.viewmodel.Category;
import com.company.wallpaperslockscreen.data.viewmodel.Images;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The wallpaper API. Every call names the app's package and its key; the counters answer with the
 * image's new count.
 */
public interface ApiService {
    @GET("api/categories")
    Call<List<Category>> getCategories(@Query("package") String packageName, @Query("key") String key);

    @GET("api/categories/{id}/images")
    Call<List<Images>> getCategoryImages(@Path("id") int catId, @Query("package") String packageName, @Query("key") String key);

    @GET("api/categories/{id}/others")
    Call<List<Images>> getCategoryOtherImages(@Path("id") int catId, @Query("package") String packageName, @Query("key") String key);

    /**
     * The name is put into the path, so Retrofit URL-encodes it as one path segment before the
     * request is sent.
     */
    @POST("api/images/{name}/views")
    Call<String> setViewCount(@Path("name") String name, @Query("package") String packageName, @Query("key") String key);

    @POST("api/images/{name}/locks")
    Call<String> setLockCount(@Path("name") String name, @Query("package") String packageName, @Query("key") String key);

    @POST("api/images/{name}/walls")
    Call<String> setWallCount(@Path("name") String name, @Query("package") String packageName, @Query("key") String key);
}
