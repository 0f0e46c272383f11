/*
 * Holds the state of a photo book while it is being built and uploads that state to the server
 * through form-encoded ApiRequest calls. uploadPhotos sends a settings JSON plus an "images" array
 * built from selectedPhotos, while uploadPages sends settings plus a "pages" array built from
 * pages and, unless uploadOnlyPlacedPhotos is set, an "images" array of selected photos not placed
 * on any page. Both build the same settings: a full set of book properties when is_new is true,
 * otherwise only the id with append=1. Android photos are sent only when they appear among the
 * values of arrayOfRedissedImages, whose entries carry the server photo id and date used in the
 * request.
 */
package com.solrelix.inkive.fragments.create;

import android.content.Context;

import com.solrelix.inkive.model.AgPhoto;
import com.solrelix.inkive.model.Page;
import com.solrelix.inkive.network.ApiRequest;
import com.solrelix.inkive.network.JsonCallback;
import com.solrelix.inkive.singleton.AppSession;
import com.solrelix.inkive.utilities.AppUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBook implements Serializable {

    private static final String TAG = NewBook.class.getSimpleName();
    private static final long serialVersionUID = 2L;
    public ArrayList<Object> selectedAlbums = new ArrayList<>();
    public ArrayList<AgPhoto> selectedPhotos = new ArrayList<>();
    /**
     * Volatile, so a write from one thread is visible to others reading it without locking.
     */
    public volatile boolean userFinishedPicking;
    public ArrayList<Page> pages = new ArrayList<>();
    public boolean doItForMe;
    public Map<String, Map> maxPageNumbersForStyles;
    public ConcurrentHashMap<String, Float> progressOfUploads = new ConcurrentHashMap<>();
    public long firstUploadTimestamp = 0;
    public boolean uploadOnlyPlacedPhotos = false;
    public String status = null;
    public ArrayList<ArrayList<String>> level0_FB_Root_SelItems = new ArrayList<>();
    public ArrayList<ArrayList<String>> level4_FB_FriendsAlbums_SelItems = new ArrayList<>();
    public ArrayList<ArrayList<String>> level5_LocalAlbums_SelItems = new ArrayList<>();
    public boolean is_new;
    public ConcurrentHashMap<String, AgPhoto> currentlyUploadedPhotos = new ConcurrentHashMap<>();
    public ArrayList<AgPhoto> allAgPhotos = new ArrayList<>();
    /**
     * Looked up by photo url in appendPhoto; its values carry the server-side id and date that
     * Android photos are sent with.
     */
    public ConcurrentHashMap<String, AgPhoto> arrayOfRedissedImages = new ConcurrentHashMap<>();
    public ArrayList request = new ArrayList();
    /**
     * "-1" is sent as the book id whenever no other id has been set.
     */
    public String inkive_id = "-1";
    public String name = "";
    public String desc = "";
    public String privacy = "10";
    public String style = "m";
    public Integer type;
    public HashMap<String, Integer> sizesForPhotos = new HashMap<>();

    public boolean spinActivityIndicator;

    public NewBook() {
    }

    /**
     * Create JSONObject with uploading properties(e.g. desc, privacy, style...) and with object
     * photo. Further call for creating ApiRequest for uploading photos to server.
     *
     * @param context
     * @return response of the request, or null when there are no photos to upload.
     */
    public final JSONObject uploadPhotos(final Context context) throws JSONException {
        // A new book sends its name, description, privacy, style and fixed order, type and format
        // values; an existing one sends only id, append=1 and type, so its stored properties are
        // not resent.
        JSONObject settings = new JSONObject();
        if (this.is_new) {
            settings.put("desc", this.desc);
            // An empty name is replaced with "Recovered project" so the server never receives a
            // blank title.
            settings.put("name", (this.name.isEmpty()) ? "Recovered project" : this.name);
            settings.put("privacy", this.privacy);
            settings.put("order_by", "LAT");
            settings.put("type", "ME");
            settings.put("format", "A5");
            settings.put("id", this.inkive_id);
            settings.put("style", this.style);
        } else {
            settings.put("id", this.inkive_id);
            settings.put("append", 1);
            settings.put("type", "ME");
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("settings", settings.toString());

        JSONArray images = new JSONArray();

        JSONObject imgPC;

        for (AgPhoto selPhoto : this.selectedPhotos) {
            if (selPhoto.type == AgPhoto.TYPE_ANDROID) {
                // ConcurrentHashMap.contains(Object) searches the map's values, not its keys, so
                // the photo object itself must be stored as a value; Android photos not found
                // there are left out of the request.
                if (this.arrayOfRedissedImages.contains(selPhoto)) {
                    imgPC = new JSONObject();
                    imgPC.put("type", "PC");
                    imgPC.put("id", selPhoto.inkivePhotoId);
                    imgPC.put("date", selPhoto.epochDate + "");
                    images.put(imgPC);
                }
            } else {
                images.put(selPhoto.toUploadJson());
            }

        }

        // With no eligible photos no request is made and null is returned, so callers must handle
        // a null result.
        if (images.length() > 0) {
            params.add("images", images.toString());

            RequestBody body = params.build();

            ApiRequest apiRequest = new ApiRequest(context, "loadphoto/inkiveme", body);

            // The callback hands back the response object unchanged, and the cast assumes the
            // request yields a JSONObject.
            return (JSONObject) apiRequest.execute(new JsonCallback() {

                @Override
                public final Object handleResponse() {
                    return response;
                }

            });
        }

        return null;

    }

    /**
     * Create JSONObject with uploading properties(e.g. desc, privacy, style...) and with object
     * photo. Further call for creating ApiRequest for uploading photos to server.
     * Difference between method like this is photos, that are already placed in template.
     *
     * @param context
     * @return response of the request.
     */
    public final JSONObject uploadPages(final Context context) throws JSONException {
        JSONObject settings = new JSONObject();
        if (this.is_new) {
            settings.put("desc", this.desc);
            settings.put("name", (this.name.isEmpty()) ? "Recovered project" : this.name);
            settings.put("privacy", this.privacy);
            settings.put("order_by", "LAT");
            settings.put("type", "ME");
            settings.put("format", "A5");
            settings.put("id", this.inkive_id);
            settings.put("style", this.style);
        } else {
            settings.put("id", this.inkive_id);
            settings.put("append", 1);
            settings.put("type", "ME");
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("settings", settings.toString());

        JSONArray jaPages = new JSONArray(); // contains content of template, what will NewBook looks like
        ArrayList<AgPhoto> placedAgPhotos = new ArrayList<>();

        // Each page adds one entry to jaPages, even when it holds no photos, so array positions
        // line up with page order.
        for (Page page: this.pages) {
            JSONObject pages = new JSONObject();
            JSONArray jaPhotos = new JSONArray(); // contains photos on single page of template
            for (AgPhoto selPhoto : page.photosOnPage) {
                placedAgPhotos.add(selPhoto);

                appendPhoto(selPhoto, jaPhotos);
            }

            // A page with no sendable photos is sent as an empty object with no text or photos
            // keys.
            if (jaPhotos.length() > 0) {
                pages.accumulate("text", page.title);
                pages.accumulate("photos", jaPhotos);
            }
            jaPages.put(pages);
        }

        JSONArray jaNotPlacedPhotos = new JSONArray();

        // placedAgPhotos holds every photo met on a page, even one appendPhoto skipped, so such a
        // photo is also never sent as unplaced.
        if (!this.uploadOnlyPlacedPhotos) {


            for (AgPhoto selPhoto : this.selectedPhotos) {
                // ArrayList.contains uses equals, which for AgPhoto is identity unless the class
                // overrides it.
                if (!placedAgPhotos.contains(selPhoto)) {
                    appendPhoto(selPhoto, jaNotPlacedPhotos);
                }
            }
        }
        new StringBuilder("jaPages: ").append(jaPages.toString());

        params.add("pages", jaPages.toString());
        // When only placed photos are uploaded the "images" field is omitted entirely, not sent as
        // an empty array.
        if (!this.uploadOnlyPlacedPhotos)
        params.add("images", jaNotPlacedPhotos.toString());

        RequestBody body = params.build();

        ApiRequest apiRequest = new ApiRequest(context, "loadphoto/semiautoinkiveme", body);

        return (JSONObject) apiRequest.execute(new JsonCallback() {

            @Override
            public final Object handleResponse() {
                // Unlike uploadPhotos, this response handler also notifies the session that the
                // upload finished.
                AppSession.getInstance().onUploadFinished();

                return response;
            }

        });


    }

    /**
     * Appends one photo's upload JSON to the given array: an Android photo goes in only if it is
     * among the map's values, using the id and date of the entry stored under its url, plus its
     * comment when one is set; any other type goes in as toUploadJson returns it.
     */
    private void appendPhoto(AgPhoto selPhoto, JSONArray jaPhotos) throws JSONException {
        if (selPhoto.type == AgPhoto.TYPE_ANDROID) {

            if (this.arrayOfRedissedImages.contains(selPhoto)) {
                // The membership check above is by value but this lookup is by url key, so the map
                // is expected to hold each photo under its own url.
                AgPhoto redissedPhoto = this.arrayOfRedissedImages.get(selPhoto.url);
                JSONObject imgAndroid = new JSONObject();
                imgAndroid.put("type", "ANDROID");
                imgAndroid.put("id", redissedPhoto.inkivePhotoId);
                imgAndroid.put("date", redissedPhoto.epochDate + "");
                if (AppUtils.isNotEmpty(selPhoto.comment)) {
                    imgAndroid.put("comment", selPhoto.comment);
                }
                jaPhotos.put(imgAndroid);
            }

        } else {
            jaPhotos.put(selPhoto.toUploadJson());
        }

    }

}
