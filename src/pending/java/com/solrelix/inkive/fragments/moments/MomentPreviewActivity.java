/*
 * Shows a horizontally scrolling strip of page-layout previews for a set of photos, lets the user
 * add page text and try a colour filter on the centred preview, then hands the chosen layout,
 * filter and text to a MomentBookRequest. onCreate builds the filter strip, loads the photos and
 * encodes them once into photoData, then calls requestLayouts. requestLayouts asks the server for
 * layout names, makes one Page per name, uploads the photos the first time, and then fetches a
 * preview for every page. The scroll listener keeps a running offset in allPixels, snaps to the
 * nearest page and moves the highlight through adapter.selectedPosition. Lists are matched by
 * index throughout: photos with serverPhotos, and pages with layoutNames and the preview array.
 */
package com.solrelix.inkive.fragments.moments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.camera.Util;
import com.solrelix.dorderio.R;
import com.solrelix.inkive.activity.adapter.Recycler.PreviewAdapter;
import com.solrelix.inkive.activity.adapter.Recycler.PreviewViewHolder;
import com.solrelix.inkive.model.AgPhoto;
import com.solrelix.inkive.model.Page;
import com.solrelix.inkive.network.ApiRequest;
import com.solrelix.inkive.network.JsonCallback;
import com.solrelix.inkive.network.MomentBookRequest;
import com.solrelix.inkive.singleton.AppState;
import com.solrelix.inkive.utilities.AppUtils;
import com.solrelix.inkive.utilities.ToastUtils;
import com.solrelix.inkive.utilities.filters.FilterLookup;
import com.solrelix.inkive.utilities.filters.GPUImageFilterTools;
import com.solrelix.inkive.widget.MaterialProgressBar;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentPreviewActivity extends Activity {
    MaterialProgressBar progressBar;
    RecyclerView previewList;
    PreviewAdapter adapter;

    /**
     * Running horizontal scroll offset in pixels, built by adding each dx from onScrolled; it is
     * set back to 0 whenever a new adapter is installed.
     */
    float allPixels;
    /**
     * Width of one preview item, read from a dimension resource and used as the page width for
     * snapping and scroll distances.
     */
    float previewViewWidth;
    /**
     * Space left on each side when one preview sits in the centre of the screen; for example a
     * 1080 px screen and a 600 px preview give (1080 - 600) / 2 = 240.
     */
    float padding;

    /**
     * Replaced in onCreate from the intent or AppState, then narrowed by createPhotoJson to the
     * photos that were actually encoded, so its indices line up with photoData and serverPhotos.
     */
    public ArrayList<AgPhoto> photos = new ArrayList<>();
    /**
     * One Page per layout name from the latest layout response; null until the first response
     * arrives, which the Next button checks.
     */
    ArrayList<Page> pages;

    static final String TAG = MomentPreviewActivity.class.getSimpleName();

    //text part
    ImageView confirmTextButton;
    /**
     * Holds the last confirmed page text, not the live field content; it is sent with every layout
     * and preview request, and comparing it with the field decides whether the confirm button
     * shows.
     */
    EditText pageTextField;
    String text = "";

    /**
     * Parallel to filterIcons: index i in both arrays is the filter position used by the click
     * listener, showFilterIndicator and applyFilter. onCreate loops over filterIcons' length and
     * indexes this array too, so both must keep the same length.
     */
    private int[] filterNames = {
            R.string.text_filter_normal,
            R.string.text_filter_in1977,
            R.string.text_filter_amaro,
            R.string.text_filter_brannan,
            R.string.text_filter_early_bird,
            R.string.text_filter_hefe,
            R.string.text_filter_hudson,
            R.string.text_filter_inkwell,
            R.string.text_filter_lomofi,
            R.string.text_filter_lord_kelvin,
            R.string.text_filter_nashville,
            R.string.text_filter_rise,
            R.string.text_filter_sierra,
            R.string.text_filter_sutro,
            R.string.text_filter_toaster,
            R.string.text_filter_valencia,
            R.string.text_filter_walden,
            R.string.text_filter_xproii
    };

    private int[] filterIcons = {
            R.drawable.filter_normal,
            R.drawable.filter_in1977,
            R.drawable.filter_amaro,
            R.drawable.filter_brannan,
            R.drawable.filter_early_bird,
            R.drawable.filter_hefe,
            R.drawable.filter_hudson,
            R.drawable.filter_inkwell,
            R.drawable.filter_lomofi,
            R.drawable.filter_lord_kelvin,
            R.drawable.filter_nashville,
            R.drawable.filter_rise,
            R.drawable.filter_sierra,
            R.drawable.filter_sutro,
            R.drawable.filter_toaster,
            R.drawable.filter_valencia,
            R.drawable.filter_walden,
            R.drawable.filter_xproii
    };

    /**
     * One selection marker per inflated filter item, added in the same order as the arrays, so
     * list index equals filter position.
     */
    private List<ImageView> filterSelectViews = new ArrayList<>();
    /**
     * Position of the filter now shown on the selected preview, where 0 is the normal filter;
     * scrolling and text confirmation set it back to 0.
     */
    int selectedFilter;
    /**
     * Filled in onCreate; applyFilter reads a filter type from its types list by position, and the
     * whole lookup is passed to MomentBookRequest together with selectedFilter.
     */
    FilterLookup filterLookup = new FilterLookup();

    /**
     * The order matters here. photoData must exist before the first requestLayouts call and before
     * the confirm button can be used, and the views must be found before the listeners that use
     * them are registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_previews_activity);

        // Keeps the soft keyboard hidden when the screen opens, even though the page text field is
        // on it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LinearLayout mLinFilters = (LinearLayout) findViewById(R.id.llFilterItems);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Clearing first makes the strip hold exactly one item per filter, which keeps each
        // child's position equal to its index in filterSelectViews.
        mLinFilters.removeAllViews();
        for (int i = 0; i < filterIcons.length; i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.filter_item, null);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.image_iv);
            TextView textView = (TextView) inflate.findViewById(R.id.image_tv);

            ImageView filterSelect = (ImageView) inflate.findViewById(R.id.filter_select);
            filterSelectViews.add(filterSelect);


            imageView.setImageDrawable(getResources().getDrawable(filterIcons[i]));
            textView.setText(getResources().getString(filterNames[i]));

            // The listener gets this item's index, which is the same filter position that
            // showFilterIndicator and applyFilter use.
            inflate.setOnClickListener(new FilterClickListener(this, i));

            mLinFilters.addView(inflate);
        }

        // Marks the normal filter as selected at start, matching selectedFilter's default of 0.
        filterSelectViews.get(0).setVisibility(View.VISIBLE);

        //filter lookup
        filterLookup.put("default", GPUImageFilterTools.FilterType.I_1977);
        filterLookup.put("1977", GPUImageFilterTools.FilterType.I_1977);
        filterLookup.put("Amaro", GPUImageFilterTools.FilterType.I_AMARO);
        filterLookup.put("Brannan", GPUImageFilterTools.FilterType.I_BRANNAN);
        filterLookup.put("Earlybird", GPUImageFilterTools.FilterType.I_EARLYBIRD);
        filterLookup.put("Hefe", GPUImageFilterTools.FilterType.I_HEFE);
        filterLookup.put("Hudson", GPUImageFilterTools.FilterType.I_HUDSON);
        filterLookup.put("Inkwell", GPUImageFilterTools.FilterType.I_INKWELL);
        filterLookup.put("Lomo", GPUImageFilterTools.FilterType.I_LOMO);
        filterLookup.put("LordKelvin", GPUImageFilterTools.FilterType.I_LORDKELVIN);
        filterLookup.put("Nashville", GPUImageFilterTools.FilterType.I_NASHVILLE);
        filterLookup.put("Rise", GPUImageFilterTools.FilterType.I_RISE);
        filterLookup.put("Sierra", GPUImageFilterTools.FilterType.I_SIERRA);
        filterLookup.put("sutro", GPUImageFilterTools.FilterType.I_SUTRO);
        filterLookup.put("Toaster", GPUImageFilterTools.FilterType.I_TOASTER);
        filterLookup.put("Valencia", GPUImageFilterTools.FilterType.I_VALENCIA);
        filterLookup.put("Walden", GPUImageFilterTools.FilterType.I_WALDEN);
        filterLookup.put("Xproll", GPUImageFilterTools.FilterType.I_XPROII);
        filterLookup.put("Contrast", GPUImageFilterTools.FilterType.CONTRAST);
        filterLookup.put("Brightness", GPUImageFilterTools.FilterType.BRIGHTNESS);
        filterLookup.put("Sepia", GPUImageFilterTools.FilterType.SEPIA);
        filterLookup.put("Vignette", GPUImageFilterTools.FilterType.VIGNETTE);
        filterLookup.put("ToneCurve", GPUImageFilterTools.FilterType.TONE_CURVE);
        filterLookup.put("Lookup (Amatorka)", GPUImageFilterTools.FilterType.LOOKUP_AMATORKA);


        // Photos come from the intent extra when present; otherwise the current selection held in
        // AppState is used.
        photos = (ArrayList<AgPhoto>) getIntent().getSerializableExtra("argAgPhotosArray");
        if (photos == null)
            photos = AppState.getInstance().photoSelection.getPhotos();

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        // With only DISPLAY_SHOW_CUSTOM set, the custom tab bar layout replaces the standard title
        // and home views, and its back control is wired to onBackPressed.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.top_tabbar_moment);
        AppUtils.setActionBarTitle(actionBar, "pick an image");
        AppUtils.setActionBarBackListener(actionBar,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        previewList = (RecyclerView) findViewById(R.id.rvPreviews);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
        pageTextField = (EditText) findViewById(R.id.etPageText);
        confirmTextButton = (ImageView) findViewById(R.id.ivConfirmText);


        // The progress bar stays up during the first layout request; the response handler hides it
        // and shows the list.
        AppUtils.animateVisibility(progressBar, true, 300, true);

        //text auto confirm
        confirmTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = pageTextField.getText().toString();
                showFilterIndicator(0);
                selectedFilter = 0;
                AppUtils.setVisible(confirmTextButton, false);
                AppUtils.setVisible(previewList, false);
                AppUtils.animateVisibility(progressBar, true, 300, true);
                requestLayouts(photoData);
                AppUtils.hideKeyboard(MomentPreviewActivity.this);
            }
        });
        // The keyboard's editor action confirms only when the field differs from the confirmed
        // text. Returning false lets the default handling of the action still take place.
        pageTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!text.equals(pageTextField.getText().toString())) {
                    confirmTextButton.callOnClick();
                }
                return false;
            }
        });

        pageTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String currentText = pageTextField.getText().toString();
                AppUtils.animateVisibility(confirmTextButton, !text.equals(currentText), 500, false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btnNext = (Button) findViewById(R.id.btnNext);
        // Next goes on only when an adapter exists, the selected preview is laid out, and previews
        // have arrived. The first page's joPagePreview is used as the sign that they have arrived.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewList.getAdapter() != null) {
                    View selected = findSelectedView();
                    if (selected != null && pages != null && pages.size() > 0 && pages.get(0).joPagePreview != null) {
                        //set photo layout sizes from the selected preview
                        try {
                            // layoutNames and pages share indices, so both are read at the
                            // adapter's selected position. A missing entry throws JSONException,
                            // which leads to the toast below.
                            String layoutName = layoutNames.getString(adapter.selectedPosition);
                            Page page = pages.get(adapter.selectedPosition);
                            // Photo i is paired with serverPhotos entry i. That entry's "url" is
                            // the key into the page's "image_dim" object, which gives the layout
                            // size string stored on the photo. This pairing depends on the upload
                            // response listing photos in the same order as photos.
                            for (int i = 0; i < photos.size(); i++) {
                                String oldHash = serverPhotos.getJSONObject(i).getString("url");
                                AgPhoto agPhoto = photos.get(i);
                                agPhoto.layoutSize = page.joPagePreview.getJSONObject("image_dim").getString(oldHash);
                            }

                            // The request is kept in AppState, and the delayed runnable reads it
                            // back from there. It fires the book request 1000 ms later on this
                            // thread's looper, while MomentTagActivity is started right away.
                            AppState.getInstance().momentBookRequest = new MomentBookRequest(
                                    MomentPreviewActivity.this,
                                    photos,
                                    filterLookup,
                                    selectedFilter,
                                    text,
                                    layoutName
                            );
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppState.getInstance().momentBookRequest.requestMomentBook();
                                }
                            }, 1000);

                            //start activity here
                            Intent intent = new Intent(MomentPreviewActivity.this, MomentTagActivity.class);
                            startActivity(intent);
                        } catch (JSONException e) {
                            ToastUtils.show(MomentPreviewActivity.this, "Sorry! Could not find the selected layout!", 0);
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtils.show(MomentPreviewActivity.this, "Select at least one to continue!", 0);
                    }
                }
            }
        });

        // Built once; each later requestLayouts call, including the one made after a text change,
        // reuses this array.
        photoData = createPhotoJson();
        // Asks the manager to lay out 300 extra pixels beyond the visible area. More neighbouring
        // previews then exist as children, and findSelectedView and the highlight loops only
        // search children.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewList.setLayoutManager(
                linearLayoutManager
        );
        previewList.setHasFixedSize(true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        previewViewWidth = getResources().getDimension(R.dimen.preview_view_width);
        // Centring padding: half of what is left of the screen width after one preview.
        padding = (size.x - previewViewWidth) / 2;
        allPixels = 0;

        // A cache size of 0 means views scrolled out of sight are not kept in RecyclerView's view
        // cache.
        previewList.setItemViewCacheSize(0);
        previewList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any scroll returns the filter to normal, because the filtered bitmap was drawn
                // onto the view of the page that was selected.
                allPixels += dx;
                resetSelection();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                synchronized (this) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //snap to the nearest page
                        int page = Math.round((allPixels + padding) / previewViewWidth);
                        smoothScrollToPage(recyclerView, page, false);
                    }
                }
            }
        });
        // First layout request, sent without text unless text was already set.
        requestLayouts(photoData);
    }

    //prepare Json object
    JSONArray photoData;

    /**
     * Builds one JSON object per photo. A device photo is decoded with the arguments shown,
     * rotated when its orientation is non-zero, saved under its file name plus "_s", and sent as
     * base64 in "data". Any other photo is sent as a "link" with its stored width and height. A
     * JSONException leaves that photo out of both the array and the returned list.
     */
    private JSONArray createPhotoJson() {
        JSONArray photosArray = new JSONArray();
        ArrayList<AgPhoto> sentPhotos = new ArrayList<>();
        for (AgPhoto photo : photos) {
            JSONObject photoData = new JSONObject();
            if (photo.type == AgPhoto.TYPE_ANDROID) {
                File photoFile = new File(photo.url);
                final BitmapFactory.Options options = AppUtils.getBitmapOptions(photoFile);
                // A device photo is left out of the array when no bitmap options come back or the
                // encoded data is blank, and is then dropped from photos as well.
                if (options != null) {
                    Bitmap fullSizeBitmap = AppUtils.decodeBitmap(photoFile.getPath(), "0", 400);
                    if (photo.orientation != 0)
                        fullSizeBitmap = Util.rotate(fullSizeBitmap, photo.orientation);
                    String fileName = AppUtils.removeExtension(photoFile.getName()) + "_s";
                    String base64Bitmap = AppUtils.encodeBase64(AppUtils.saveBitmap(fullSizeBitmap, 70, fileName, this));
                    if (!AppUtils.isBlank(base64Bitmap)) {
                        try {
                            photoData.put("data", base64Bitmap);
                            // Width and height come from the options read for the file, not from
                            // the decoded and rotated bitmap.
                            photoData.put("width", options.outWidth);
                            photoData.put("height", options.outHeight);
                            photosArray.put(photoData);
                            sentPhotos.add(photo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    photoData.put("link", photo.url);
                    photoData.put("width", photo.width);
                    photoData.put("height", photo.height);
                    photosArray.put(photoData);
                    sentPhotos.add(photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Replacing photos with only the sent ones keeps photos index-aligned with the array, and
        // later with serverPhotos.
        photos = sentPhotos;
        return photosArray;
    }

    /**
     * Does nothing when the normal filter is already active. Otherwise applyFilter(0) redraws the
     * selected preview through the no-filter path, and the selection goes back to 0.
     */
    void resetSelection() {
        if (selectedFilter != 0) {
            applyFilter(0);
            selectedFilter = 0;
        }

    }

    /**
     * missingPx is how far the list still has to move to centre the destination. For example,
     * destination 1, width 600, padding 240 and allPixels 100 give 600 - 240 - 100 = 260. The
     * filter is reset first. Then the highlight moves to the destination's view, if that view is
     * laid out, using the page index the adapter stores as the previewImage tag.
     */
    public void smoothScrollToPage(RecyclerView recyclerView, int destination, boolean forceScroll) {
        float missingPx = destination * previewViewWidth - padding - allPixels;

        resetSelection();

        for (int i = 0; i < previewList.getChildCount(); i++) {
            View child = previewList.getChildAt(i);
            PreviewViewHolder holder = (PreviewViewHolder) previewList.getChildViewHolder(child);
            int pageNumber = (Integer) holder.previewImage.getTag();
            if (pageNumber == destination) {
                PreviewAdapter adapter = (PreviewAdapter) previewList.getAdapter();
                // Called before selectedPosition changes, because it finds the old highlight by
                // the current selectedPosition.
                hideSelectionHighlight(adapter);
                adapter.selectedPosition = destination;
                AppUtils.animateVisibility(holder.highlight, true, 300, false);
            }
        }

        // The scroll runs only when there is distance left, and only when the list has already
        // moved or forceScroll is set, so a list still at offset 0 is not moved by a snap. It is
        // also skipped when allPixels equals the rounded value destination * width - 2 * padding.
        float lastPageScrollValue = (destination) * previewViewWidth - padding * 2;
        if (missingPx != 0 && (allPixels != 0 || forceScroll) && allPixels != Math.round(lastPageScrollValue)) {
            recyclerView.smoothScrollBy((int) missingPx, 0);
        }
    }

    /**
     * Fades out the highlight of the view tagged with the current selectedPosition. Only laid-out
     * children are checked, so a selected page that is off screen is left as it is.
     */
    private void hideSelectionHighlight(PreviewAdapter adapter) {
        for (int i = 0; i < previewList.getChildCount(); i++) {
            View child = previewList.getChildAt(i);
            PreviewViewHolder holder = (PreviewViewHolder) previewList.getChildViewHolder(child);
            int pageNumber = (Integer) holder.previewImage.getTag();
            if (pageNumber == adapter.selectedPosition) {
                AppUtils.animateVisibility(holder.highlight, false, 300, false);
            }
        }

    }

    /**
     * layoutNames comes from the latest layout response. serverPhotos is set once after the first
     * upload, and while it is non-null later calls skip the upload step.
     */
    JSONArray layoutNames;
    JSONArray serverPhotos;


    /**
     * Copying through toString makes a separate array, so removing "data" and "link" does not
     * change photoData. For example, {"data":"...","width":4000,"height":3000} is sent as
     * {"width":4000,"height":3000}. If copying throws, whatever strippedArray holds at that moment
     * is sent.
     */
    private void requestLayouts(JSONArray joPictures) {
        JSONArray strippedArray = new JSONArray();
        try {
            strippedArray = new JSONArray(joPictures.toString());
            for (int i = 0; i < strippedArray.length(); i++) {
                JSONObject jo = strippedArray.getJSONObject(i);
                if (jo.has("data"))
                    jo.remove("data");
                if (jo.has("link"))
                    jo.remove("link");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("photos", strippedArray.toString());

        // Text is added only when it is not empty, so an empty confirmation sends no text field at
        // all.
        if (!AppUtils.isEmpty(text)) {
            builder.add("text", text);
        }

        RequestBody body = builder.build();

        new ApiRequest(this, "loadphoto/getlayoutsforpreview", body)
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse() throws JSONException {
                        // Without "layout_names" there is nothing to preview, so the user is told
                        // and the screen closes.
                        if (jsonResult.has("layout_names")) {
                            layoutNames = jsonResult.getJSONArray("layout_names");
                            int pageCount = layoutNames.length();
                            // Every response builds fresh pages and a fresh adapter, so previews
                            // from an earlier text are dropped along with the old selection.
                            pages = new ArrayList<>();
                            for (int i = 0; i < pageCount; i++) {
                                Page page = createPage();
                                pages.add(page);
                            }

                            adapter = new PreviewAdapter(MomentPreviewActivity.this, pages, previewList);
                            previewList.setAdapter(adapter);
                            allPixels = 0;
                            AppUtils.setVisible(previewList, true);
                            AppUtils.setVisible(progressBar, false);
                            //in case we had photos already uploaded
                            if (serverPhotos == null) {
                                RequestBody body = new FormEncodingBuilder()
                                        .add("photos", photoData.toString())
                                        .build();

                                new ApiRequest(getApplicationContext(), "loadphoto/uploadPhotosForMomentPreview", body)
                                        .execute(new JsonCallback() {
                                            @Override
                                            public void onResponse() throws JSONException {
                                                serverPhotos = jsonResult.getJSONArray("server_photos");

                                                FormEncodingBuilder builder = new FormEncodingBuilder()
                                                        .add("page_data", serverPhotos.toString());

                                                if (!AppUtils.isEmpty(text)) {
                                                    builder.add("text", text);
                                                }

                                                builder.add("layout_names", layoutNames.toString());
                                                RequestBody formBody = builder.build();

                                                ApiRequest apiRequest = new ApiRequest(MomentPreviewActivity.this, "loadphoto/createmomentpreview", formBody);
                                                // With rawResponse set, the body is read from
                                                // responseText and parsed as an array. Entry i
                                                // becomes page i's preview, and the array must hold
                                                // at least pages.size() objects or getJSONObject
                                                // throws.
                                                apiRequest.rawResponse = true;
                                                apiRequest.execute(new JsonCallback() {
                                                    @Override
                                                    public void onResponse() throws JSONException {
                                                        JSONArray pagesPreview = new JSONArray(responseText);
                                                        for (int i = 0; i < pages.size(); i++) {
                                                            pages.get(i).joPagePreview = pagesPreview.getJSONObject(i);
                                                        }
                                                        adapter.refresh();
                                                    }
                                                });
                                            }
                                        });

                            } else {

                                // Photos are already on the server, so the same preview request is
                                // sent straight away with the stored serverPhotos.
                                FormEncodingBuilder builder = new FormEncodingBuilder()
                                        .add("page_data", serverPhotos.toString());

                                if (!AppUtils.isEmpty(text)) {
                                    builder.add("text", text);
                                }

                                builder.add("layout_names", layoutNames.toString());

                                RequestBody formBody = builder.build();
                                ApiRequest apiRequest = new ApiRequest(MomentPreviewActivity.this, "loadphoto/createmomentpreview", formBody);
                                apiRequest.rawResponse = true;
                                apiRequest.execute(new JsonCallback() {
                                    @Override
                                    public void onResponse() throws JSONException {
                                        JSONArray pagesPreview = new JSONArray(responseText);
                                        for (int i = 0; i < pages.size(); i++) {
                                            pages.get(i).joPagePreview = pagesPreview.getJSONObject(i);
                                        }
                                        adapter.refresh();
                                    }
                                });
                            }
                        } else {
                            ToastUtils.show(MomentPreviewActivity.this, "Could not get available options!", 1);
                            onBackPressed();
                        }
                    }
                });

    }

    /**
     * Each page gets every photo in a new list, shuffled. photos itself keeps its order, which the
     * Next button's index pairing with serverPhotos relies on.
     */
    @NonNull
    Page createPage() {
        Page page = new Page();
        page.photosOnPage = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            page.photosOnPage.add(photos.get(i));
        }

        Collections.shuffle(page.photosOnPage);
        return page;
    }


    /**
     * Becomes true the first time a filter is applied to a loaded preview, so the prefetch loop
     * below runs at most once per activity.
     */
    private boolean photosFetched;

    /**
     * Works only on the selected preview, and only when that view is laid out and its holder
     * reports loaded; otherwise nothing changes, not even selectedFilter.
     */
    private void applyFilter(final int position) {
        View view = findSelectedView();

        if (view != null) {
            PreviewViewHolder selectedViewHolder = (PreviewViewHolder) previewList.getChildViewHolder(view);
            if (selectedViewHolder.loaded) {
                if (!photosFetched) {
                    photosFetched = true;
                    for (AgPhoto photo : photos) {
                        if (!photo.isAndroid()) {
                            try {
                                // For each photo that is not a device photo, the "big" size url is
                                // read from the photo's size JSON and fetched into Picasso's
                                // cache; both callbacks are left empty.
                                final String url = new JSONObject(photo.inkivePhotoSizes).getJSONObject("big").getString("url");
                                Picasso.with(getApplicationContext()).load(url).fetch(new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                GPUImage gpuImage = new GPUImage(this);

                // The filter type is taken from filterLookup.types at the same position as the
                // tapped filter item.
                selectedFilter = position;
                gpuImage.a(GPUImageFilterTools.a(this, filterLookup.types.get(position)));

                // The current drawing of previewImage is captured and copied as an ARGB_8888
                // bitmap that cannot be modified. The copy is made before destroyDrawingCache,
                // which releases the cached bitmap.
                selectedViewHolder.previewImage.buildDrawingCache();
                Bitmap beforeFilterBitmap = selectedViewHolder.previewImage.getDrawingCache();
                Bitmap afterFilterBitmap = null;
                Bitmap bitmap = beforeFilterBitmap.copy(Bitmap.Config.ARGB_8888, false);
                selectedViewHolder.previewImage.destroyDrawingCache();

                // The filtered bitmap is rendered only for a non-zero position; position 0, the
                // normal filter, keeps the copy as it is.
                if (position != 0) {
                    afterFilterBitmap = gpuImage.b(bitmap);
                } else {
                    afterFilterBitmap = bitmap;
                }

                // The first layer is the image before filtering and the second the result; the
                // transition cross-fades from the first to the second over 250 ms.
                Drawable[] layers = new Drawable[2];
                layers[0] = new BitmapDrawable(getResources(), bitmap); // before
                layers[1] = new BitmapDrawable(getResources(), afterFilterBitmap);// after

                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);

                selectedViewHolder.previewImage.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(250);
                showFilterIndicator(position);
            }
        }

    }

    /**
     * Returns the laid-out child whose tag equals the adapter's selectedPosition, or null when
     * that page is not a current child; callers check for null. The tag is cast to Integer, so
     * every child needs the page index set as its tag.
     */
    View findSelectedView() {
        PreviewAdapter previewAdapter = (PreviewAdapter) previewList.getAdapter();
        int selectedPageNumber = previewAdapter.selectedPosition;
        for (int i = 0; i < previewList.getChildCount(); i++) {
            View child = previewList.getChildAt(i);
            PreviewViewHolder holder = (PreviewViewHolder) previewList.getChildViewHolder(child);

            if ((Integer) holder.previewImage.getTag() == selectedPageNumber) {
                return child;
            }
        }

        return null;
    }

    /**
     * Exactly one marker is VISIBLE when position is in range, and all others are INVISIBLE, so
     * they keep their space in the layout. A position outside the range leaves every marker
     * hidden.
     */
    void showFilterIndicator(int position) {
        for (int i = 0; i < filterSelectViews.size(); i++) {
            if (i == position)
                filterSelectViews.get(i).setVisibility(View.VISIBLE);
            else
                filterSelectViews.get(i).setVisibility(View.INVISIBLE);
        }

    }

}
