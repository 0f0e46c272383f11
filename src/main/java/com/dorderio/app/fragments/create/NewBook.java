/*
 * Holds the state of a photo book that is being created or extended, and turns that state into
 * form posts to the server. Both upload methods build the same settings JSON from is_new and the
 * project fields, add a photo or page JSON array, and send the form through ApiRequest2 to their
 * own endpoint. A local photo is only sent when arrayOfRedissedImages holds an entry for it. Other
 * photos are written through their own toJson.
 */
package com.dorderio.app.fragments.create;

import android.content.Context;

import com.dorderio.app.model.Page;
import com.dorderio.app.model.Photo;
import com.dorderio.app.network.ApiRequest2;
import com.dorderio.app.network.ApiRequestCallback;
import com.dorderio.app.session.SessionHolder;
import com.dorderio.app.utilities.ViewUtils;
import com.dorderio.core.util.Logger;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBook implements Serializable {
    /**
     * This is the serialized form version; it should change when the field layout changes
     * incompatibly, so that old saved copies are rejected rather than misread.
     */
    private static final long serialVersionUID = 2L;

    public String projectId;
    public String name;
    public String desc;
    public String privacy;

    public String style;
    public boolean doItForMe;

    /**
     * Chooses the settings shape in both upload methods: true sends the full project metadata,
     * while false sends only id, append 1 and type.
     */
    public boolean is_new;

    public ArrayList<Page> pages;
    public Map<String, Map> maxPageNumbersForStyles;

    public ArrayList<Photo> allPhotos;
    public ArrayList<Object> selectedAlbums;

    /**
     * Read by url key in addPhotoToArray and by value in uploadPhotos; a local photo missing here
     * is left out of the request.
     */
    public ConcurrentHashMap<String, Photo> arrayOfRedissedImages;
    public ConcurrentHashMap<String, Float> progressOfUploads;
    public ConcurrentHashMap<String, Photo> currentlyUploadedPhotos;

    public ArrayList<Photo> selectedPhotos;
    public HashMap<String, Integer> sizesForPhotos;

    public Integer type;

    public String status;
    public ArrayList request;

    public ArrayList<ArrayList<String>> level0_FB_Root_SelItems;
    public ArrayList<ArrayList<String>> level4_FB_FriendsAlbums_SelItems;
    public ArrayList<ArrayList<String>> level5_LocalAlbums_SelItems;

    public boolean spinActivityIndicator;

    /**
     * When true, uploadPages omits the images field, so selected photos that sit on no page are
     * not sent.
     */
    public boolean uploadOnlyPlacedPhotos;

    public long firstUploadTimestamp;
    public volatile boolean userFinishedPicking;

    public final JSONObject uploadPhotos(Context context) throws JSONException {
        JSONObject outputObject = null;

        JSONObject settings = new JSONObject();

        // An empty name is replaced by a fallback, so a new project is never sent without a name;
        // name must be non-null at this point.
        if (is_new) {
            settings.put("desc", desc);
            settings.put("name", name.isEmpty() ? "Recovered project" : name);
            settings.put("privacy", privacy);
            settings.put("order_by", "LAT");
            settings.put("type", "ME");
            settings.put("format", "A5");

            settings.put("id", projectId);
            settings.put("style", style);
        } else {
            settings.put("id", projectId);
            settings.put("append", 1);
            settings.put("type", "ME");
        }

        FormBody.Builder formBuilder = new FormBody.Builder().add("settings", settings.toString());
        JSONArray imageArray = new JSONArray();

        for (Photo photo : selectedPhotos) {

            if (photo.type == Photo.TYPE_LOCAL) {
                // ConcurrentHashMap.contains matches values, not keys, so this checks whether the
                // Photo itself is stored as a value; it is written as type PC with the photo's own
                // id, unlike pages, which use the entry stored under the url.
                if (arrayOfRedissedImages.contains(photo)) {
                    JSONObject inObj = new JSONObject();
                    inObj.put("type", "PC");
                    inObj.put("id", photo.platformPhotoId);
                    inObj.put("date", "" + photo.epochDate);

                    imageArray.put(inObj);
                }
                // Local photos never fall through to toJson, whether or not they were written.
                continue;
            }

            imageArray.put(photo.toJson());
        }

        // When no photo could be written, no request is made and the method returns null.
        if (imageArray.length() > 0) {
            formBuilder.add("images", imageArray.toString());
            RequestBody requestBody = formBuilder.build();

            ApiRequest2 request = new ApiRequest2(context, "loadphoto/inkiveme", requestBody);

            // The cast relies on execute handing back what parseResponse returns, here the
            // response JSON.
            outputObject = (JSONObject) request.execute(new ApiRequestCallback() {
                @Override
                public final Object parseResponse() {
                    return responseJson;
                }
            });
        }

        return outputObject;
    }

    /**
     * Posts every page with its placed photos and, unless uploadOnlyPlacedPhotos is set, the
     * selected photos that are on no page; the request is sent even when pages is empty.
     */
    public final JSONObject uploadPages(Context context) throws JSONException {
        JSONObject outputObject;

        JSONObject settings = new JSONObject();

        if (is_new) {
            settings.put("desc", desc);
            settings.put("name", name.isEmpty() ? "Recovered project" : name);
            settings.put("privacy", privacy);
            settings.put("order_by", "LAT");
            settings.put("type", "ME");
            settings.put("format", "A5");

            settings.put("id", projectId);
            settings.put("style", style);
        } else {
            settings.put("id", projectId);
            settings.put("append", 1);
            settings.put("type", "ME");
        }

        FormBody.Builder formBuilder = new FormBody.Builder().add("settings", settings.toString());
        JSONArray pagesJsonArray = new JSONArray();

        ArrayList<Photo> imagesOnPages = new ArrayList<>();

        for (Page page : pages) {
            JSONObject pageJsonObj = new JSONObject();

            JSONArray photoJsonArray = new JSONArray();

            for (Photo photo : page.photosOnPage) {
                // Every placed photo is recorded, including a local one that addPhotoToArray
                // skips, so it is also kept out of the unplaced images list.
                imagesOnPages.add(photo);
                addPhotoToArray(photo, photoJsonArray);
            }

            // A page with no writable photo still adds an empty object, so the pages JSON keeps
            // one entry per page, in order; for example, three pages where the second holds only
            // unmatched local photos yield [page, {}, page].
            if (photoJsonArray.length() > 0) {

                pageJsonObj.accumulate("text", page.title);
                pageJsonObj.accumulate("photos", photoJsonArray);

            } else {
                Logger.error("FAILED TO FIND IMAGES FOR PAGE OR PHOTO_UPLOAD WENT BAD");
            }

            pagesJsonArray.put(pageJsonObj);
        }

        JSONArray fullImageJsonArray = new JSONArray();

        if (!uploadOnlyPlacedPhotos) {
            for (Photo photo : selectedPhotos) {
                // List contains relies on Photo equality and scans every placed photo for each
                // selected one.
                if (!imagesOnPages.contains(photo)) {

                    addPhotoToArray(photo, fullImageJsonArray);

                }
            }
        }


        Logger.log("jaPages: " + pagesJsonArray.toString());
        formBuilder.add("pages", pagesJsonArray.toString());

        if (!uploadOnlyPlacedPhotos) {
            formBuilder.add("images", fullImageJsonArray.toString());
        }

        RequestBody requestBody = formBuilder.build();

        ApiRequest2 request = new ApiRequest2(context, "loadphoto/semiautoinkiveme", requestBody);

        outputObject = (JSONObject) request.execute(new ApiRequestCallback() {
            @Override
            public final Object parseResponse() {
                // Clearing the session's current book sits inside the parse step, so it only
                // happens when the callback parses a response.
                SessionHolder.AppHolder.get().newBook = null;
                return responseJson;
            }
        });

        return outputObject;
    }

    /**
     * Local photos are written from the map entry keyed by their url; local photos with no entry
     * under their url add nothing.
     */
    private void addPhotoToArray(Photo photo, JSONArray photoJsonArray) throws JSONException {
        if (photo.type == Photo.TYPE_LOCAL) {
            if (arrayOfRedissedImages.containsKey(photo.url)) {
                Photo revivedPhotoBody = arrayOfRedissedImages.get(photo.url);

                JSONObject photoInnerObject = new JSONObject();

                // The id and date come from the stored entry, while the comment comes from the
                // photo passed in, and is added only when it has text.
                photoInnerObject.put("type", "ANDROID");
                photoInnerObject.put("id", revivedPhotoBody.platformPhotoId);
                photoInnerObject.put("date", "" + revivedPhotoBody.epochDate);

                if(ViewUtils.hasText(photo.comment)) {
                    photoInnerObject.put("comment", photo.comment);
                }

                photoJsonArray.put(photoInnerObject);
            }
        } else {
            photoJsonArray.put(photo.toJson());
        }
    }
}
