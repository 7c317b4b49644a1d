/*
 * Shows one category's wallpapers as a three-column grid with pull-to-refresh and a banner ad, and
 * opens a full-screen swipeable viewer when a cell is tapped. onCreateView creates the API service
 * and the shared list, then posts BindUiViewItems so the grid is wired after the view is laid out.
 * BindUiViewItems in turn starts BindListData. Loading is two chained requests: the category's
 * images replace the list, then the other images are appended after blank padding, and only then
 * does loadCompleted become true. The grid, the viewer and FullImageOverlay all read the same
 * _data list, and onImageChange keeps the overlay's position in step with the viewer.
 */
package com.company.wallpaperslockscreen.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.company.wallpaperslockscreen.Application;
import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.data.ApiClient;
import com.company.wallpaperslockscreen.data.ApiService;
import com.company.wallpaperslockscreen.data.adapter.ImagesAdapter;
import com.company.wallpaperslockscreen.data.viewmodel.Images;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.RecyclerViewItemClickListener;
import com.company.wallpaperslockscreen.helpers.SpacesItemDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own refresh listener, so a swipe reruns BindListData. It is also the viewer's image
 * change listener, so paging forwards the new index to the overlay.
 */
public class FragmentGallery extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ImageViewer.OnImageChangeListener {

    /**
     * Bundle key under which newInstance stores the category id for onCreate to read back.
     */
    private static final String ARG_CAT_ID = "cat-id";
    /**
     * Category whose images are requested. It is 1 when the fragment is created without arguments,
     * and 0 turns off the blank padding rows.
     */
    private int catId;
    private ApiService api;

    /**
     * Backing list shared by reference with the adapter, the image viewer and the overlay. It is
     * changed in place and never replaced after onCreateView.
     */
    private List<Images> _data;
    private RecyclerView mRecycleList;
    private ImagesAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout layoutLoading;
    /**
     * False while a load is in flight or after it failed. Tapping a cell does nothing until both
     * requests have succeeded.
     */
    private boolean loadCompleted;

    private AdView adBanner;
    private AdRequest adRequest;

    private FullImageOverlay fullImageOverlay;

    /**
     * Default category 1 applies when the fragment is built directly rather than through
     * newInstance.
     */
    public FragmentGallery() {
        catId = 1;
    }

    /**
     * Stores the id in the arguments bundle so it survives the fragment being recreated by the
     * system.
     */
    public static FragmentGallery newInstance(int _catId) {
        FragmentGallery fragment = new FragmentGallery();
        Bundle args = new Bundle();
        args.putInt(ARG_CAT_ID, _catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the no-argument constructor was used directly, which leaves
        // catId at 1.
        if (getArguments() != null) {
            catId = getArguments().getInt(ARG_CAT_ID);
        }

        // An empty VM policy turns off VM-wide checks, and permitAll lets the main thread do disk
        // and network work. The overlay's set actions make blocking calls from click handlers,
        // which run on that thread.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gallery_list, container, false);
        api = ApiClient.getApiService();
        _data = new ArrayList<>();

        // Posting defers list setup and the first load until the view has been attached and laid
        // out.
        view.post(new Runnable() {
            @Override
            public void run() {
                BindUiViewItems(view);
            }
        });

        adRequest = new AdRequest.Builder().build();
        adBanner = view.findViewById(R.id.adBanner);
        // A failed ad load collapses the banner so it takes no space.
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adBanner.setVisibility(View.GONE);
            }
        });
        adBanner.loadAd(adRequest);
        return view;
    }

    /**
     * Wires the grid, tap handling and the refresh gesture, then starts the first load. It must
     * run only after _data exists, which onCreateView ensures by creating the list before posting
     * this call.
     */
    private void BindUiViewItems(View view) {
        Context context = view.getContext();

        mRecycleList = view.findViewById(R.id.list);
        layoutLoading = view.findViewById(R.id.layoutLoading);
        // Three columns; the padding arithmetic in BindListData uses this same count.
        mRecycleList.setLayoutManager(new GridLayoutManager(context, 3));
        mRecycleList.addItemDecoration(new SpacesItemDecoration(1));
        adapter = new ImagesAdapter(_data);
        mRecycleList.setAdapter(adapter);
        mRecycleList.addOnItemTouchListener(new RecyclerViewItemClickListener(getActivity(), mRecycleList, new RecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Taps are ignored until both requests finish, and on any cell whose Name is null
                // or empty.
                if (!loadCompleted) return;
                if (TextUtils.isEmpty(_data.get(position).Name)) return;

                // Reports the view to the server without waiting. Both callbacks are empty, so the
                // outcome has no effect on the viewer.
                api.setViewCount(_data.get(position).Name, getActivity().getPackageName(), Helper.Md5(Helper.Md5(Helper.AppContext.getPackageName()) + "x"))
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {  }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) { }
                        });

                // A fresh overlay is built per tap. The viewer receives the whole list and starts
                // at the tapped index, so viewer positions match _data indices.
                fullImageOverlay = new FullImageOverlay(getContext(), getActivity());
                ImageViewer imageViewer = new ImageViewer.Builder<>(getContext(), _data)
                        .setFormatter(new ImageViewer.Formatter<Images>() {
                            @Override
                            public String format(Images image) {
                                // Turns each list item into the image address the viewer loads.
                                return Application.GetWallImageUri(image, false);
                            }
                        })
                        .setStartPosition(position)
                        .setOverlayView(fullImageOverlay)
                        .setImageChangeListener(FragmentGallery.this)
                        .setContainerPaddingPx(0, 0, 0, 0)
                        .setOnDismissListener(new ImageViewer.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Closing the viewer asks the main activity to show an
                                // interstitial.
                                ActivityMain.ShowInterstitialAdStatic();
                            }
                        })
                        .show();

                // The overlay gets the viewer and the list only after show(). This code sets the
                // overlay's position only from onImageChange, not from the tapped index.
                fullImageOverlay.SetImageViewer(imageViewer);
                fullImageOverlay.SetImageData(_data);
            }

            @Override
            public void onItemLongClick(View view, int position) { }
        }));

        // A fixed size lets the grid skip relayout when items change, and up to 30 off-screen
        // cells are kept bound.
        mRecycleList.setHasFixedSize(true);
        mRecycleList.setItemViewCacheSize(30);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.purple, R.color.green, R.color.orange);

        BindListData();
    }

    /**
     * Runs the two-step load. Each failure path restores list visibility and stops the refresh
     * spinner, but leaves loadCompleted false.
     */
    private void BindListData() {
        loadCompleted = false;
        layoutLoading.setVisibility(View.VISIBLE);
        mRecycleList.setVisibility(View.GONE);

        // The third argument is a hash derived from the app's package name. The same value is sent
        // with every request in these files.
        api.getCategoryImages(catId, getActivity().getPackageName(), Helper.Md5(Helper.Md5(Helper.AppContext.getPackageName()) + "x"))
                .enqueue(new Callback<List<Images>>() {
                    @Override
                    public void onResponse(Call<List<Images>> call, Response<List<Images>> response) {
                        // A non-2xx reply shows the server's status message and leaves the current
                        // list untouched.
                        if (!response.isSuccessful()) {
                            Helper.ShowMessage(response.message());
                            layoutLoading.setVisibility(View.GONE);
                            mRecycleList.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }

                        // The category images replace the old list in place, so the adapter and
                        // any open viewer see the same object.
                        _data.clear();
                        _data.addAll(response.body());
                        adapter.notifyDataSetChanged();

                        // The second request starts only after the first has succeeded. Until it
                        // answers, the grid shows only the first batch and taps stay disabled.
                        api.getCategoryOtherImages(catId, Helper.AppContext.getPackageName(), Helper.Md5(Helper.Md5(Helper.AppContext.getPackageName()) + "x"))
                            .enqueue(new Callback<List<Images>>() {
                                @Override
                                public void onResponse(Call<List<Images>> call, Response<List<Images>> response) {
                                    if (!response.isSuccessful()) {
                                        Helper.ShowMessage(response.message());
                                        layoutLoading.setVisibility(View.GONE);
                                        mRecycleList.setVisibility(View.VISIBLE);
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        return;
                                    }

                                    //pad with empty items to complete the last row and add one empty row before the other images
                                    if (catId != 0) {
                                        // Example: 10 category images give remainder 1, so count
                                        // is 3 + 2 = 5 and the list grows to 15, ending in a full
                                        // row of blanks. With 9 images only the three-item blank
                                        // row is added.
                                        int count = 3;
                                        int remainder = _data.size() % 3;
                                        if (remainder != 0) {
                                            count += (3 - remainder);
                                        }

                                        for (int i = 0; i < count; i++) {
                                            _data.add(new Images());
                                        }
                                    }

                                    // The other images follow the padding, so they begin at the
                                    // start of a fresh row.
                                    _data.addAll(response.body());
                                    adapter.notifyDataSetChanged();
                                    // This is the only path that enables taps.
                                    loadCompleted = true;

                                    layoutLoading.setVisibility(View.GONE);
                                    mRecycleList.setVisibility(View.VISIBLE);
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }

                                @Override
                                public void onFailure(Call<List<Images>> call, Throwable t) {
                                    // A failed second request keeps the first batch visible.
                                    Helper.ShowMessage(t);
                                    layoutLoading.setVisibility(View.GONE);
                                    mRecycleList.setVisibility(View.VISIBLE);
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            });
                    }

                    @Override
                    public void onFailure(Call<List<Images>> call, Throwable t) {
                        // A failed first request leaves the previous list in place.
                        Helper.ShowMessage(t);
                        layoutLoading.setVisibility(View.GONE);
                        mRecycleList.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Swipe-to-refresh reruns the whole two-step load.
     */
    @Override
    public void onRefresh() { BindListData(); }

    @Override
    public void onImageChange(int position) {
        // Keeps the overlay's actions pointing at the image now on screen.
        fullImageOverlay.setPosition(position);
    }
}
