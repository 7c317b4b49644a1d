/*
 * Lists wallpaper categories fetched from the API and opens the detail screen for a tapped one.
 * onCreateView gets the API service and creates the _data list. BindUiViewItems then wires the
 * RecyclerView, adapter, fast scroller, swipe-to-refresh and ad banner, and starts the first load.
 * BindListData enqueues the request and, on success, refills _data in place and notifies the
 * adapter; both the initial bind and pull-to-refresh go through it. Taps index into _data by
 * position and launch ActivityCategoryDetail with that category's id and name.
 */
package com.company.wallpaperslockscreen.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.data.ApiClient;
import com.company.wallpaperslockscreen.data.ApiService;
import com.company.wallpaperslockscreen.data.adapter.CategoryAdapter;
import com.company.wallpaperslockscreen.data.viewmodel.Category;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.RecyclerViewItemClickListener;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCategories extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This is the same list instance the adapter was built over. It is only mutated in place with
     * clear and addAll, so the adapter and click positions always see the current rows.
     */
    public List<Category> _data;
    CategoryAdapter adapter;
    ApiService api;
    LinearLayout layoutLoading;
    RecyclerView recyclerView;
    FastScroller fastScroller;
    private AdView adBanner;
    private AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories_list, container, false);

        api = ApiClient.getApiService();
        // Must exist before BindUiViewItems, because the adapter and the first load both use it.
        _data = new ArrayList<>();

        BindUiViewItems(view);

        return view;
    }

    private void BindUiViewItems(View view) {
        Context context = view.getContext();
        layoutLoading = view.findViewById(R.id.layoutLoading);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new CategoryAdapter(_data);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(getActivity(), recyclerView, new RecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position maps straight into _data because the adapter displays that same
                // list.
                Category category = _data.get(position);
                ShowCategoryDetail(category.Id, category.Name);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        fastScroller = view.findViewById(R.id.fastscroll);
        fastScroller.setRecyclerView(recyclerView);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.purple, R.color.green, R.color.orange);
        // Starts the first fetch before the ad setup below runs.
        BindListData();

        adRequest = new AdRequest.Builder().build();
        adBanner = view.findViewById(R.id.adBanner);
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        adBanner.loadAd(adRequest);

        // Reserves bottom space equal to a smart banner's pixel height for this device under the
        // list and the fast scroller, so the banner does not cover the last rows. The casts
        // require both views to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
        params.setMargins(0, 0, 0, AdSize.SMART_BANNER.getHeightInPixels(getContext()));
        mSwipeRefreshLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsFastScroller =
                (RelativeLayout.LayoutParams) fastScroller.getLayoutParams();
        paramsFastScroller.setMargins(0, 0, 0, AdSize.SMART_BANNER.getHeightInPixels(getContext()));
        fastScroller.setLayoutParams(paramsFastScroller);
    }

    private void BindListData() {
        // Hides the list behind the loading layout. Every callback branch below restores both
        // views.
        layoutLoading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The second argument is a double MD5 of the package name with an "x" suffix
        Call<List<Category>> call = api.getCategories(getActivity().getPackageName(), Helper.Md5(Helper.Md5(Helper.AppContext.getPackageName()) + "x"));
        // Retrofit runs the call in the background and, on Android, delivers onResponse or
        // onFailure on the main thread, so these callbacks can touch views directly.
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // A non-successful HTTP status shows the response message and keeps the previous
                // list; it only ends the spinner and the loading state.
                if (!response.isSuccessful()) {
                    Helper.ShowMessage(response.message());
                    mSwipeRefreshLayout.setRefreshing(false);
                    layoutLoading.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    return;
                }
                // Replaces the contents rather than the list object, so the adapter's reference
                // stays valid. A refresh that returns fewer items drops the old extra rows.
                _data.clear();
                _data.addAll(response.body());
                adapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

                layoutLoading.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // A network or conversion failure gets the same cleanup as the error branch, and
                // the previous data stays.
                Helper.ShowMessage(t);

                layoutLoading.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The swipe gesture reruns the same load. The refreshing indicator is cleared in every
        // callback branch.
        BindListData();
    }

    /**
     * Both extras are required by ActivityCategoryDetail, which finishes immediately if either is
     * absent.
     */
    public void ShowCategoryDetail(int id, String name) {
        Intent i = new Intent(getActivity(), ActivityCategoryDetail.class);
        i.putExtra(ActivityCategoryDetail.ARG_CAT_ID, id);
        i.putExtra(ActivityCategoryDetail.ARG_CAT_NAME, name);
        startActivity(i);
    }
}
