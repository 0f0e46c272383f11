/*
 * Runs the screen that turns a set of chosen photos into layout previews, lets the user pick one
 * in a horizontally snapping list, tint the picked preview with GPU image filters, and attach page
 * text. onCreate builds the filter strip and filter catalog, collects the photos, turns each into
 * a JSON entry (local files as scaled base64 JPEG, others as a link) and sends only their sizes to
 * ask for layouts. Listener and callback objects are handed this activity and work through its
 * public fields; photoData, mediaList and pageData share one index order. pageData, layoutNames,
 * pages and adapter have to be filled before requestMomentPreview or applySelectedLayout run.
 */
package com.dorderio.app.fragments.moments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Base64;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.dorderio.app.model.Photo;
import com.dorderio.app.model.Page;
import com.dorderio.app.utilities.filters.GPUImageFilterTools;
import com.dorderio.core.activity.ToolbarActivity;
import com.squareup.picasso.Picasso;

import com.dorderio.app.session.MomentSession;
import com.dorderio.app.network.ApiRequest2;
import internal.modules.app.screens.moments.ConfirmTextClickListener;
import internal.modules.app.screens.moments.EditorActionListener;
import internal.modules.app.screens.moments.LayoutsResponseCallback;
import internal.modules.app.screens.moments.NextClickListener;
import internal.modules.app.screens.moments.PicassoFetchCallback;
import internal.modules.app.screens.moments.PreviewLayoutManager;
import internal.modules.app.screens.moments.PreviewResponseCallback;
import internal.modules.app.screens.moments.PreviewScrollListener;
import internal.modules.app.screens.moments.TextChangedWatcher;
import internal.modules.app.screens.moments.UploadResponseCallback;
import internal.modules.app.ui.list.preview.PreviewAdapter;
import internal.modules.app.util.Utils;
import internal.modules.app.util.effects.BorderFilter;
import internal.modules.app.util.effects.DustFilter;
import internal.modules.app.util.effects.FadeFilter;
import internal.modules.app.util.effects.FilmFilter;
import internal.modules.app.util.effects.FilterCatalog;
import internal.modules.app.util.effects.FrameFilter;
import internal.modules.app.util.effects.GlowFilter;
import internal.modules.app.util.effects.GrainFilter;
import internal.modules.app.util.effects.LeakFilter;
import internal.modules.app.util.effects.MistFilter;
import internal.modules.app.util.effects.OverlayFilter;
import internal.modules.app.util.effects.PolaroidFilter;
import internal.modules.app.util.effects.RetroFilter;
import internal.modules.app.util.effects.ScratchFilter;
import internal.modules.app.util.effects.ShadeFilter;
import internal.modules.app.util.effects.SparkleFilter;
import internal.modules.app.util.effects.TintFilter;
import internal.modules.app.util.effects.VintageFilter;
import internal.modules.app.util.view.Prefs;
import com.dorderio.core.base.AppUtils;
import internal.modules.base.util.EditTextUtils;
import com.dorderio.core.util.Logger;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public so that the listener and callback objects built with this activity can read
 * and change them; the filter state (appliedFilter, originalBitmap) follows whichever preview is
 * selected in previewList.
 */
public class MomentPreviewActivity extends ToolbarActivity {

    public RecyclerView previewList;
    public View progressBar;
    /**
     * applySelectedLayout reads the selection from this field, while findSelectedView and
     * scrollToPosition read it from previewList's adapter, so both must be the same object for the
     * two to agree.
     */
    public PreviewAdapter adapter;

    public ImageView confirmTextImage;
    public EditText pageTextEdit;

    /**
     * photoData holds one entry per photo in mediaList order; applySelectedLayout reads pageData
     * by that same index and expects a "url" in each entry, and layoutNames is indexed by the
     * selected preview position like pages.
     */
    public JSONArray photoData, pageData, layoutNames;

    /**
     * Replaced in onCreate by the intent's photo list or the session picker's selection, then by
     * only those photos that got a photoData entry.
     */
    public ArrayList<Photo> mediaList = new ArrayList<>();

    /**
     * Index into filters of the filter shown on the selected preview; 0 is the unfiltered image,
     * and the scroll code resets it to 0 before moving the selection.
     */
    public int appliedFilter;

    /**
     * Empty means the "text" field is left out of the layout and preview requests.
     */
    public String pageText = "";
    /**
     * Indexed by the selected preview position, alongside layoutNames; each page's joPagePreview
     * supplies the image sizes used by applySelectedLayout.
     */
    public ArrayList<Page> pages;
    /**
     * padding centres one preview of width previewViewWidth on screen, and allPixels is read as
     * the list's horizontal scroll distance; all three are in pixels and drive the snapping
     * arithmetic.
     */
    public float padding, previewViewWidth, allPixels;
    /**
     * Set by the first filter applied, so the big versions of photos are prefetched once per
     * activity instance.
     */
    public boolean bigImagesRequested;
    /**
     * Snapshot of the selected preview as shown before any filter; each filter is applied to this
     * rather than to the already filtered image, so filters replace each other instead of
     * stacking.
     */
    private Bitmap originalBitmap;

    /**
     * One check mark per filter row, in row order; selectFilterItem shows only the one at the
     * chosen index.
     */
    public List<ImageView> filterSelectIcons = new ArrayList<>();

    /**
     * Row labels, parallel to filterIconIds: row i gets name i and icon i, and its click applies
     * filters entry i, so all three must keep the same order.
     */
    public int[] filterNameIds = {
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
            R.string.text_filter_xproii};

    /**
     * Its length, 18, sets how many filter rows onCreate builds.
     */
    public int[] filterIconIds = {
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
            R.drawable.filter_xproii};

    /**
     * names and types are filled in pairs in onCreate, so entry i of each describes the same
     * filter.
     */
    public FilterCatalog filters = new FilterCatalog();



    /**
     * Binds one filter row to its index so a click applies that catalog entry to the selected
     * preview.
     */
    public class FilterClickListener implements View.OnClickListener {
        public int filterIndex;
        public FilterClickListener(int _filterIndex) {
            filterIndex = _filterIndex;
        }

        @Override
        public void onClick(View view) {
            applyFilter(filterIndex);
        }
    }

    /**
     * Builds count pages, each holding every photo of mediaList in its own random order; with
     * three photos and count 2, both pages get all three photos, shuffled independently. The Photo
     * objects themselves are shared between pages and mediaList, since only references are added.
     */
    public final void createPages(int count) {

        pages = new ArrayList<Page>();

        for (int i = 0; i < count; i++) {
            Page page = new Page();
            page.photosOnPage = new ArrayList<>();
            for (int j = 0; j < mediaList.size(); j++) {
                page.photosOnPage.add(mediaList.get(j));
            }
            // Shuffling the page's own list leaves mediaList's order, which photoData and pageData
            // rely on, untouched.
            Collections.shuffle(page.photosOnPage);

            pages.add(page);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setTitle(R.string.take_a_photo);

        LinearLayout llFilterItems = findViewById(R.id.llFilterItems);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Clearing first means only the rows built below are in the strip, in index order, so a
        // row's position matches its listener index.
        llFilterItems.removeAllViews();
        for (int i = 0; i < filterIconIds.length; i++) {
            // Each row gets its own check mark, icon, label and a click listener bound to index i.
            View filterLayout = EditTextUtils.inflate(this, R.layout.item_filter);

            ImageView icon = filterLayout.findViewById(R.id.image_iv);
            TextView text = filterLayout.findViewById(R.id.image_tv);
            ImageView selectIcon = filterLayout.findViewById(R.id.filter_select);

            filterSelectIcons.add(selectIcon);

            Drawable drawable = AppUtils.getDrawable(this, filterIconIds[i]);
            icon.setImageDrawable(drawable);

            text.setText(getResources().getString(filterNameIds[i]));

            filterLayout.setOnClickListener(new FilterClickListener(i));

            llFilterItems.addView(filterLayout);
        }

        // Marks the unfiltered row as selected, matching appliedFilter's start value of 0.
        filterSelectIcons.get(0).setVisibility(View.VISIBLE);



        // Entry 0 ("default") and entry 1 both hold I_1977, but applyFilter never shows a filtered
        // bitmap for index 0, so only entry 1 shows that effect.
        filters.names.add("default");
        filters.types.add(GPUImageFilterTools.FilterType.I_1977);
        filters.names.add("1977");
        filters.types.add(GPUImageFilterTools.FilterType.I_1977);
        filters.names.add("Amaro");
        filters.types.add(GPUImageFilterTools.FilterType.I_AMARO);
        filters.names.add("Brannan");
        filters.types.add(GPUImageFilterTools.FilterType.I_BRANNAN);
        filters.names.add("Earlybird");
        filters.types.add(GPUImageFilterTools.FilterType.I_EARLYBIRD);
        filters.names.add("Hefe");
        filters.types.add(GPUImageFilterTools.FilterType.I_HEFE);
        filters.names.add("Hudson");
        filters.types.add(GPUImageFilterTools.FilterType.I_HUDSON);
        filters.names.add("Inkwell");
        filters.types.add(GPUImageFilterTools.FilterType.I_INKWELL);
        filters.names.add("Lomo");
        filters.types.add(GPUImageFilterTools.FilterType.I_LOMO);
        filters.names.add("LordKelvin");
        filters.types.add(GPUImageFilterTools.FilterType.I_LORDKELVIN);
        filters.names.add("Nashville");
        filters.types.add(GPUImageFilterTools.FilterType.I_NASHVILLE);
        filters.names.add("Rise");
        filters.types.add(GPUImageFilterTools.FilterType.I_RISE);
        filters.names.add("Sierra");
        filters.types.add(GPUImageFilterTools.FilterType.I_SIERRA);
        filters.names.add("sutro");
        filters.types.add(GPUImageFilterTools.FilterType.I_SUTRO);
        filters.names.add("Toaster");
        filters.types.add(GPUImageFilterTools.FilterType.I_TOASTER);
        filters.names.add("Valencia");
        filters.types.add(GPUImageFilterTools.FilterType.I_VALENCIA);
        filters.names.add("Walden");
        filters.types.add(GPUImageFilterTools.FilterType.I_WALDEN);
        filters.names.add("Xproll");
        filters.types.add(GPUImageFilterTools.FilterType.I_XPROII);

        // These six entries, indexes 18 to 23, have no row in the strip, so the click listeners
        // built above never reach them.
        filters.names.add("Contrast");
        filters.types.add(GPUImageFilterTools.FilterType.CONTRAST);
        filters.names.add("Brightness");
        filters.types.add(GPUImageFilterTools.FilterType.BRIGHTNESS);
        filters.names.add("Sepia");
        filters.types.add(GPUImageFilterTools.FilterType.SEPIA);
        filters.names.add("Vignette");
        filters.types.add(GPUImageFilterTools.FilterType.VIGNETTE);
        filters.names.add("ToneCurve");
        filters.types.add(GPUImageFilterTools.FilterType.TONE_CURVE);
        filters.names.add("Lookup (Amatorka)");
        filters.types.add(GPUImageFilterTools.FilterType.LOOKUP_AMATORKA);


        Intent intent = getIntent();

        // The intent's photo list wins; the session picker's selection is the fallback when the
        // extra is absent.
        mediaList = (ArrayList<Photo>) intent.getSerializableExtra("argPhotosArray");

        if (mediaList == null)
            mediaList = MomentSession.Holder.instance.pickerHost.getSelectedMedia();

        previewList = findViewById(R.id.rvPreviews);

        progressBar = findViewById(R.id.progressBar);

        pageTextEdit = findViewById(R.id.etPageText);
        confirmTextImage = findViewById(R.id.ivConfirmText);
        Button btnNext = findViewById(R.id.btnNext);


        Prefs.fadeIn(progressBar, 300);





        confirmTextImage.setOnClickListener(new ConfirmTextClickListener(this));


        pageTextEdit.setOnEditorActionListener(new EditorActionListener(this));

        pageTextEdit.addTextChangedListener(new TextChangedWatcher(this));

        btnNext.setOnClickListener(new NextClickListener(this));

        // Built in mediaList order; loadLayouts gets a stripped copy of it and uploadPhotos sends
        // it as it is.
        photoData = new JSONArray();
        // A photo left out of photoData is left out of mediaList too, so both keep the same order.
        ArrayList<Photo> sentMedia = new ArrayList<>();

        for (Photo photo : mediaList) {

            JSONObject photoJSON = new JSONObject();

            // Local files are read and shrunk on the device; other photos are described by their
            // link and stored size.
            if (photo.type == Photo.TYPE_LOCAL) {

                File imageFile = new File(photo.url);

                try {

                    // With inJustDecodeBounds only the header is read and no bitmap is made; the
                    // step serves to drop a photo whose file cannot be opened or read.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;

                    FileInputStream fis = new FileInputStream(imageFile);

                    BitmapFactory.decodeStream(fis, null, opts);

                    fis.close();


                } catch (IOException iox) {
                    Logger.logException(iox);
                    // Skipping here keeps the photo out of both photoData and sentMedia.
                    continue;
                }

                // Decodes through Utils.decodeScaled with a limit of 400; a null result drops the
                // photo below.
                Bitmap bitmap = Utils.decodeScaled(imageFile.getPath(), "0", 400);


                // Rotation happens before the size is read, so the width and height sent below are
                // those of the bitmap as rotated.
                if (photo.orientation != 0 && bitmap != null)
                    bitmap = Utils.rotate(bitmap, photo.orientation);

                // The scaled picture goes to the back-end as a JPEG in "data", with its size.
                if (bitmap == null)
                    continue;
                // JPEG at quality 70, base64 with NO_WRAP so the string carries no line breaks
                // inside the JSON; width and height are those of the decoded bitmap, not of the
                // original file.
                try {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
                    photoJSON.put("data", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
                    photoJSON.put("width", bitmap.getWidth());
                    photoJSON.put("height", bitmap.getHeight());

                    photoData.put(photoJSON);
                    sentMedia.add(photo);
                }
                catch (JSONException jx) {
                    // A JSON failure drops this photo, since it is added to photoData and
                    // sentMedia only after every put has succeeded.
                    Logger.logException(jx);
                }
            }
            else {

                // Entries of this kind carry "link" instead of "data", and photo.size must be set
                // for them.
                try {
                    photoJSON.put("link", photo.url);
                    photoJSON.put("width", photo.size.getWidth());
                    photoJSON.put("height", photo.size.getHeight());

                    photoData.put(photoJSON);
                    sentMedia.add(photo);
                }
                catch (JSONException jx) {
                    Logger.logException(jx);
                }

            }

        }
        // From here on mediaList index i and photoData index i name the same photo, which
        // applySelectedLayout depends on.
        mediaList = sentMedia;

        // PreviewLayoutManager gets the activity both as context and as its owner; the list
        // scrolls horizontally.
        LinearLayoutManager llm = new PreviewLayoutManager(this, this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewList.setLayoutManager(llm);
        previewList.setHasFixedSize(true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        previewViewWidth = getResources().getDimension(R.dimen.preview_view_width);

        // Side space that centres one preview: a 1080 px wide screen with a 600 px preview gives
        // (1080 - 600) / 2 = 240.
        padding = (size.x - previewViewWidth) / 2;

        // The list starts unscrolled.
        allPixels = 0;

        // No off-screen view cache, so views leaving the screen go straight to the recycled pool.
        previewList.setItemViewCacheSize(0);

        previewList.addOnScrollListener(new PreviewScrollListener(this));

        // The layout request is the last step, once photoData is complete.
        loadLayouts(photoData);


    }


    /**
     * Finds the on-screen item whose image view tag equals the adapter's selectedPosition; it
     * relies on each bound image view carrying its position as an Integer tag and returns null
     * when the selected item is not laid out.
     */
    public final View findSelectedView() {
        int selected = ((PreviewAdapter)previewList.getAdapter()).selectedPosition;

        for (int i = 0; i < previewList.getChildCount(); i++) {

            View itemView = previewList.getChildAt(i);
            PreviewAdapter.ViewHolder holder = (PreviewAdapter.ViewHolder) previewList.getChildViewHolder(itemView);

            if ((int)holder.imageView.getTag() == selected)
                return itemView;

        }

        return null;
    }

    /**
     * Sends the chosen page data, the layout names and, when not empty, the page text to the
     * preview endpoint; pageData and layoutNames must be non-null here or toString throws. The
     * reply goes to PreviewResponseCallback.
     */
    public final void requestMomentPreview() {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("page_data", pageData.toString());
        if (!pageText.isEmpty())
            bodyBuilder.add("text", pageText);
        bodyBuilder.add("layout_names", layoutNames.toString());

        FormBody body = bodyBuilder.build();

        ApiRequest2 request = new ApiRequest2(this, "loadphoto/createmomentpreview", body);
        // showProgress is set for this request only; the upload and layout requests leave it as
        // built.
        request.showProgress = true;

        request.enqueue(new PreviewResponseCallback(this));

    }




    /**
     * Sends the full photoData, including each local photo's base64 JPEG, under the "photos" key;
     * UploadResponseCallback gets the reply.
     */
    public final void uploadPhotos() {

        List<String > keys = new ArrayList<String >();
        List<String > values = new ArrayList<String >();

        // The local name shadows the pageData field; it holds the photo array, not page data.
        String pageData = photoData.toString();

        // A null string stops the upload with an exception before any request is built.
        if (pageData == null) {
            throw new NullPointerException("value == null");
        }


        // The key and the value are form-encoded alike.
        keys.add("photos");
        values.add(pageData);

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // keys and values are parallel lists, so pair i is added as one form field.
        for (int i = 0; i < keys.size(); i++)
            bodyBuilder.add(keys.get(i), values.get(i));
        FormBody body = bodyBuilder.build();

        ApiRequest2 request = new ApiRequest2(this, "loadphoto/uploadPhotosForMomentPreview", body);

        request.enqueue(new UploadResponseCallback(this));

    }





    /** Whether every photo got its size in the selected layout. */
    public final boolean applySelectedLayout() {
        try {
            // Reading the name checks that layoutNames has an entry at the selected position; a
            // missing one lands in the catch below.
            String layoutName = layoutNames.getString(adapter.selectedPosition);

            Page page = pages.get(adapter.selectedPosition);

            // Walks mediaList and reads pageData at the same index, so pageData must have at least
            // as many entries as mediaList.
            for (int i = 0; i < mediaList.size(); i++) {

                JSONObject photoJSON = pageData.getJSONObject(i);

                // Each page entry names its image on the back-end under "url"; that name is the
                // key into the page's image_dim map.
                String serverImageName = photoJSON.getString("url");

                Photo photo = mediaList.get(i);

                Logger.logDebug("photo.layoutSize: " + photo.layoutSize);
                Logger.logDebug("page.joPagePreview: " + page.joPagePreview);
                Logger.logDebug("serverImageName: " + serverImageName);

                // For example, if pageData entry 0 has url "a.jpg", photo 0 takes the image_dim
                // value under "a.jpg" of the selected page as its layoutSize.
                photo.layoutSize = page.joPagePreview.getJSONObject("image_dim").getString(serverImageName);
            }
            return true;
        }
        catch (JSONException jx) {
            // Photos before the failing index keep the sizes already set; the user is told by a
            // toast and false is returned.
            Logger.logError("COULDN'T GET SELECTED LAYOUT", jx);
            Logger.showToast(this, "Sorry! Could not find the selected layout!");
            return false;
        }
    }

    /**
     * Replaces the selected preview's image with the filter at index applied, fading from what is
     * shown to the new bitmap over 250 ms. Nothing happens when the selected item is off screen or
     * its image has not loaded. Index 0 restores the unfiltered snapshot.
     */
    public final void applyFilter(int index) {

        View selectedView = findSelectedView();

        if (selectedView == null)
            return;

        PreviewAdapter.ViewHolder holder = (PreviewAdapter.ViewHolder) previewList.getChildViewHolder(selectedView);

        if (!holder.loaded)
            return;

        // The first time a filter is applied, starts a Picasso fetch of the "big" size for every
        // photo that is not uploaded; a photo whose platformPhotoSizes lacks it is logged and
        // skipped.
        if (!bigImagesRequested) {
            bigImagesRequested = true;
            for (Photo photo : mediaList) {
                if (!photo.isUploaded()) {
                    try {
                        JSONObject platformPhotoSizes = new JSONObject(photo.platformPhotoSizes);
                        JSONObject bigJO = platformPhotoSizes.getJSONObject("big");
                        String bigURL = bigJO.getString("url");

                        Picasso.with(this).load(bigURL).fetch(new PicassoFetchCallback(this, bigURL));

                    } catch (JSONException jx) {
                        Logger.logException(jx);
                    }
                }
            }
        }


        // A fresh GPUImage per call, used only for the one bitmap below.
        GPUImage mGPUImage = new GPUImage(this);
        // previousFilter is kept to decide below whether the current image is still unfiltered;
        // appliedFilter changes before the filter is built, so it already holds the new index if
        // the switch throws.
        int previousFilter = appliedFilter;

        appliedFilter = index;

        // The case is chosen by the ordinal of the type stored at this index, so it depends on
        // FilterType's declaration order, not on the index.
        GPUImageFilter filter;

        // cases follow the declaration order of FilterType
        switch (filters.types.get(index).ordinal()) {
            case 0:
                filter = new GPUImageContrastFilter(2.0f);
                break;
            case 1:
                filter = new GPUImageGrayscaleFilter();
                break;
            case 2: {
                GPUImageSharpenFilter floatFilter = new GPUImageSharpenFilter();
                floatFilter.setSharpness(2.0f);
                filter = floatFilter;
                break;
            }
            case 3:
                filter = new GPUImageSepiaToneFilter();
                break;
            case 4:
                filter = new GPUImageSobelEdgeDetectionFilter();
                break;
            case 5: {
                GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                // The weights subtract the left column from the right column, with the middle row
                // counted twice.
                convolution.setConvolutionKernel(new float[]{-1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f});
                filter = convolution;
                break;
            }
            case 6: {
                // The group runs its filters in list order: contrast, then edge detection, then
                // grayscale.
                List<GPUImageFilter> group = new LinkedList<>();
                group.add(new GPUImageContrastFilter(1.2f));
                group.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                group.add(new GPUImageGrayscaleFilter());
                filter = new GPUImageFilterGroup(group);
                break;
            }
            case 7:
                filter = new GPUImageEmbossFilter();
                break;
            case 8:
                filter = new GPUImagePosterizeFilter();
                break;
            case 9:
                filter = new GPUImageGammaFilter(2.0f);
                break;
            case 10:
                filter = new GPUImageBrightnessFilter(1.5f);
                break;
            case 11:
                filter = new GPUImageColorInvertFilter();
                break;
            case 12:
                filter = new GPUImageHueFilter(90.0f);
                break;
            case 13:
                filter = new GPUImagePixelationFilter();
                break;
            case 14:
                filter = new GPUImageSaturationFilter(1.0f);
                break;
            case 15:
                filter = new GPUImageExposureFilter(0.0f);
                break;
            case 16:
                filter = new GPUImageHighlightShadowFilter(0.0f, 1.0f);
                break;
            case 17:
                filter = new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
                break;
            case 18:
                filter = new GPUImageOpacityFilter(1.0f);
                break;
            case 19:
                filter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
                break;
            case 20:
                filter = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                break;
            case 21: {
                // A centre of 0.5, 0.5 puts the vignette in the middle of the image.
                PointF center = new PointF();
                center.x = 0.5f;
                center.y = 0.5f;
                filter = new GPUImageVignetteFilter(center, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                break;
            }
            case 22: {
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();

                // The curve file is read as big-endian shorts: one that is discarded, a channel
                // count, then for each channel a point count followed by that many pairs.
                InputStream tonesFile =
                        getResources().openRawResource(R.raw.tone_cuver_sample);
                try {
                    readShort(tonesFile);
                    short numChannels = readShort(tonesFile);

                    ArrayList<PointF[]> pointArrays = new ArrayList<PointF[]>(numChannels);

                    for (int channel = 0; channel < numChannels; channel++) {
                        short numPoints = readShort(tonesFile);

                        PointF[] points = new PointF[numPoints];


                        for (int point = 0; point < numPoints; point++) {
                            short x = readShort(tonesFile);
                            short y = readShort(tonesFile);
                            // Each value is multiplied by 1/255, so 255 becomes 1.0 and 128 about
                            // 0.502; the second short of a pair becomes the point's x and the
                            // first its y.
                            points[point] = new PointF(y * 0.00392156862745098f, x * 0.00392156862745098f);
                        }

                        pointArrays.add(points);
                    }

                    tonesFile.close();

                    // The first four channels are used as composite, red, green and blue, so the
                    // file needs at least four.
                    toneCurve.setRgbCompositeControlPoints(pointArrays.get(0));
                    toneCurve.setRedControlPoints(pointArrays.get(1));
                    toneCurve.setGreenControlPoints(pointArrays.get(2));
                    toneCurve.setBlueControlPoints(pointArrays.get(3));

                } catch (IOException e) {
                    // On a read error the curve keeps whatever points were set before it, and the
                    // filter is still used.
                    Logger.logException(e);
                }

                filter = toneCurve;
                break;
            }
            case 23:
                filter = Prefs.newInstance(this, GPUImageColorBurnBlendFilter.class);
                break;
            case 24:
                filter = Prefs.newInstance(this, GPUImageColorDodgeBlendFilter.class);
                break;
            case 25:
                filter = Prefs.newInstance(this, GPUImageDarkenBlendFilter.class);
                break;
            case 26:
                filter = Prefs.newInstance(this, GPUImageDifferenceBlendFilter.class);
                break;
            case 27:
                filter = Prefs.newInstance(this, GPUImageDissolveBlendFilter.class);
                break;
            case 28:
                filter = Prefs.newInstance(this, GPUImageExclusionBlendFilter.class);
                break;
            case 29:
                filter = Prefs.newInstance(this, GPUImageSourceOverBlendFilter.class);
                break;
            case 30:
                filter = Prefs.newInstance(this, GPUImageHardLightBlendFilter.class);
                break;
            case 31:
                filter = Prefs.newInstance(this, GPUImageLightenBlendFilter.class);
                break;
            case 32:
                filter = Prefs.newInstance(this, GPUImageAddBlendFilter.class);
                break;
            case 33:
                filter = Prefs.newInstance(this, GPUImageDivideBlendFilter.class);
                break;
            case 34:
                filter = Prefs.newInstance(this, GPUImageMultiplyBlendFilter.class);
                break;
            case 35:
                filter = Prefs.newInstance(this, GPUImageOverlayBlendFilter.class);
                break;
            case 36:
                filter = Prefs.newInstance(this, GPUImageScreenBlendFilter.class);
                break;
            case 37:
                filter = Prefs.newInstance(this, GPUImageAlphaBlendFilter.class);
                break;
            case 38:
                filter = Prefs.newInstance(this, GPUImageColorBlendFilter.class);
                break;
            case 39:
                filter = Prefs.newInstance(this, GPUImageHueBlendFilter.class);
                break;
            case 40:
                filter = Prefs.newInstance(this, GPUImageSaturationBlendFilter.class);
                break;
            case 41:
                filter = Prefs.newInstance(this, GPUImageLuminosityBlendFilter.class);
                break;
            case 42:
                filter = Prefs.newInstance(this, GPUImageLinearBurnBlendFilter.class);
                break;
            case 43:
                filter = Prefs.newInstance(this, GPUImageSoftLightBlendFilter.class);
                break;
            case 44:
                filter = Prefs.newInstance(this, GPUImageSubtractBlendFilter.class);
                break;
            case 45:
                filter = Prefs.newInstance(this, GPUImageChromaKeyBlendFilter.class);
                break;
            case 46:
                filter = Prefs.newInstance(this, GPUImageNormalBlendFilter.class);
                break;
            case 47: {
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The lookup filter takes its colour table from the lookup_amatorka drawable.
                lookup.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                filter = lookup;
                break;
            }

            case 48:
                // The filters from the effects package are built with the activity as their
                // Context.
                filter = new OverlayFilter(this);
                break;

            case 49:
                filter = new FrameFilter(this);
                break;

            case 50:
                filter = new GlowFilter(this);
                break;

            case 51:
                filter = new GrainFilter(this);
                break;

            case 52:
                filter = new LeakFilter(this);
                break;

            case 53:
                filter = new ScratchFilter(this);
                break;

            case 54:
                filter = new DustFilter(this);
                break;

            case 55:
                filter = new BorderFilter(this);
                break;

            case 56:
                filter = new VintageFilter(this);
                break;

            case 57:
                filter = new FadeFilter(this);
                break;

            case 58:
                filter = new ShadeFilter(this);
                break;

            case 59:
                filter = new SparkleFilter(this);
                break;

            case 60:
                filter = new MistFilter(this);
                break;

            case 61:
                filter = new TintFilter(this);
                break;

            case 62:
                filter = new FilmFilter(this);
                break;

            case 63:
                filter = new PolaroidFilter(this);
                break;

            case 64:
                filter = new RetroFilter(this);
                break;

            default:
                // An ordinal past 64 throws here, after appliedFilter has already been set to
                // index.
                throw new IllegalStateException("No filter of that type!");
        }


        mGPUImage.setFilter(filter);
        // Snapshot of what the image view shows now; the copy is taken before destroyDrawingCache
        // so it outlives the cache.
        holder.imageView.buildDrawingCache();
        Bitmap fromBitmap = holder.imageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        holder.imageView.destroyDrawingCache();

        // The snapshot becomes the base only when no base exists or the view was unfiltered, so
        // going from filter 3 to filter 5 filters the clean image rather than the result of filter
        // 3.
        if (originalBitmap == null || previousFilter == 0)
            originalBitmap = fromBitmap;

        Bitmap toBitmap = originalBitmap;
        // For index 0 the base itself is shown, which undoes the last filter.
        if (index != 0) {
            toBitmap = mGPUImage.getBitmapWithFilterApplied(originalBitmap);
        }

        // The transition goes from the old look to the new one; startTransition(250) fades the
        // second layer in over 250 ms.
        Drawable[] layers = {new BitmapDrawable(getResources(), fromBitmap), new BitmapDrawable(getResources(), toBitmap)};

        TransitionDrawable transition = new TransitionDrawable(layers);
        holder.imageView.setImageDrawable(transition);
        transition.startTransition(250);

        selectFilterItem(index);
    }

    /**
     * Shows the check mark of the chosen row and hides the rest; an index with no row, such as 20,
     * hides them all.
     */
    public final void selectFilterItem(int selectedPosition) {
        for (int i = 0; i < filterSelectIcons.size(); i++) {
            if (i == selectedPosition) {
                filterSelectIcons.get(i).setVisibility(View.VISIBLE);
            }
            else {
                filterSelectIcons.get(i).setVisibility(View.INVISIBLE);
            }

        }
    }

    public void resetFilter() {
        if (appliedFilter != 0) {
            applyFilter(0);
            // appliedFilter is cleared again here because applyFilter returns early, without
            // changing it, when the selected view is off screen or not loaded.
            appliedFilter = 0;
        }
    }

    /**
     * Picks the preview closest to the current scroll: with allPixels 700, padding 240 and width
     * 600, round(940 / 600) = 2. It then scrolls there with scrolledRight false and returns that
     * position.
     */
    public int snapToNearestPosition(RecyclerView view) {
        int position = Math.round((allPixels + padding) / previewViewWidth);
        scrollToPosition(view, position, false);
        return position;
    }

    /**
     * Moves the selection to position and scrolls the list by the missing distance, after undoing
     * any filter on the previously selected preview.
     */
    public void scrollToPosition(RecyclerView view, int position, boolean scrolledRight) {


        final float expectedPosition = position;
        // Pixels still to scroll: for position 2, width 600, padding 240 and allPixels 700, 1200 -
        // 240 - 700 = 260 to the right.
        float missingPx = (expectedPosition * previewViewWidth) - padding - allPixels;

        Logger.logDebug("expectedPosition: " + position);
        Logger.logDebug("previewViewWidth: " + previewViewWidth);
        Logger.logDebug("padding: " + padding);
        Logger.logDebug("missingPx : allPixels - " + missingPx + " : " + allPixels);

        // Runs before selectedPosition changes, so applyFilter(0) restores the preview that was
        // selected until now; clearing appliedFilter covers the case where applyFilter returned
        // early.
        if (appliedFilter != 0) {
            applyFilter(0);
            appliedFilter = 0;
        }

        // Only a laid-out child tagged with position can become selected; if none is on screen the
        // selection is left as it was.
        for (int i = 0; i < previewList.getChildCount(); i++) {

            View itemView = previewList.getChildAt(i);
            PreviewAdapter.ViewHolder holder = (PreviewAdapter.ViewHolder) previewList.getChildViewHolder(itemView);

            if ((int)holder.imageView.getTag() == position) {

                PreviewAdapter adapter = (PreviewAdapter)previewList.getAdapter();
                // fadeSelectedItem must run before selectedPosition is updated, since it fades the
                // item at the old position.
                fadeSelectedItem(adapter);
                adapter.selectedPosition = position;

                Logger.logDebug("FADE 1");
                Prefs.fadeIn(holder.container, 300);
            }
        }

        // For the example above endFix is 1200 - 480 = 720; when allPixels equals its rounded
        // value no scroll is started.
        float endFix = expectedPosition * previewViewWidth - padding * 2;
        Logger.logDebug("endFix: " + endFix);
        Logger.logDebug("allPixels: " + allPixels);


        if (missingPx != 0) {
            // At allPixels 0 with scrolledRight false no scroll starts either, so position 0 on an
            // unscrolled list (missingPx -240) stays put.
            if (allPixels != 0 || scrolledRight) {
                if (allPixels != Math.round(endFix))
                    view.smoothScrollBy((int) missingPx, 0);
            }
        }
    }

    /**
     * Fades out the container of the on-screen item at the adapter's current selectedPosition, if
     * that item is laid out.
     */
    public void fadeSelectedItem(PreviewAdapter adapter) {
        for (int i = 0; i < previewList.getChildCount(); i++) {

            View itemView = previewList.getChildAt(i);
            PreviewAdapter.ViewHolder holder = (PreviewAdapter.ViewHolder) previewList.getChildViewHolder(itemView);

            if ((int)holder.imageView.getTag() == adapter.selectedPosition) {
                Prefs.fadeOut(holder.container, 300, false, null, null, 14);
            }
        }
    }

    /**
     * Asks for layouts with the photo sizes only: a deep copy of photos has "data" and "link"
     * removed, so photoData itself keeps the JPEGs for uploadPhotos.
     */
    public final void loadLayouts(JSONArray photos) {
        JSONArray reducedPhotos = new JSONArray();


        try {
            // Copying through the JSON string means the removals below never touch the caller's
            // array.
            reducedPhotos = new JSONArray(photos.toString());

            for (int i = 0; i < reducedPhotos.length(); i++) {
                JSONObject obj = reducedPhotos.getJSONObject(i);

                if (obj.has("data"))
                    obj.remove("data");
                if (obj.has("link"))
                    obj.remove("link");
            }

        } catch (JSONException jx) {
            // If parsing fails the empty array is sent; a failure inside the loop sends a partly
            // stripped copy.
            Logger.logException(jx);
        }

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("photos", reducedPhotos.toString());
        if (!pageText.isEmpty())
            bodyBuilder.add("text", pageText);

        FormBody body = bodyBuilder.build();

        ApiRequest2 request = new ApiRequest2(this, "loadphoto/getlayoutsforpreview", body);

        request.enqueue(new LayoutsResponseCallback(this));
    }


    /**
     * The layout whose views onCreate looks up by id.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_moment_preview;
    }
    /** The next big-endian short of a tone curve file. */
    private static short readShort(InputStream input) throws IOException {
        // The first byte read is the high byte: bytes 0x01 then 0x02 give 258. At end of stream
        // read returns -1 for both, which makes the result -1.
        return (short) (input.read() << 8 | input.read());
    }
}
