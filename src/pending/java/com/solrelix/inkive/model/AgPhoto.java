/*
 * Serializable record of one photo, built from Instagram, Inkive or Facebook JSON and turned back
 * into JSON for upload. Each factory fills the URLs, photoId, size, epochDate and
 * inkivePhotoSizes, a JSON string with keys small, mobile, tab, web and big, each holding url,
 * width and height. Each factory also sets progress to 1.0. toUploadJson parses inkivePhotoSizes
 * again for every type except Inkive. equals and hashCode read url, so url must be set before an
 * instance goes into a hash-based collection.
 */
package com.solrelix.inkive.model;

import com.solrelix.inkive.utilities.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgPhoto implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Values 0 to 5 for the type field, with -1 for none; toUploadJson and isAndroid compare type
     * against them.
     */
    public static int TYPE_NONE = -1;
    public static int TYPE_ANDROID = 0;
    public static int TYPE_LOCAL = 1;
    public static int TYPE_INKIVE = 2;
    public static int TYPE_FACEBOOK = 3;
    public static int TYPE_INSTAGRAM = 4;
    public static int TYPE_UNKNOWN = 5;
    public int badge;
    public String thumbUrl;
    public String url;
    public String assetId;
    public boolean selected;
    public String layoutSize;
    /**
     * progress and lastProgress are volatile so that writes from one thread are seen by reads on
     * another.
     */
    public volatile float progress;
    public volatile float lastProgress;
    public boolean unsuitableImage;
    public int width;
    public int height;
    public volatile String inkivePhotoId;
    /**
     * JSON text with keys small, mobile, tab, web and big, as built by the factories; toUploadJson
     * parses it with new JSONObject.
     */
    public String inkivePhotoSizes;
    public int orientation;
    public String photoId;
    public String comment;
    public int type;
    public long epochDate;
    public String s3uploadKey;
    public String uploadAsyncResponse;
    public volatile int uploadedSize;

    /**
     * Only badge and type are set; url stays null until a factory or caller assigns it.
     */
    public AgPhoto(int i) {
        this.badge = 0;
        this.type = i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AgPhoto agPhoto = (AgPhoto) obj;
        // Two photos are equal when both type and url match; hashCode uses url alone, which stays
        // consistent because equal photos share a url.
        if (this.type != agPhoto.type || !this.url.equals(agPhoto.url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.url.hashCode();
    }

    public final boolean isAndroid() {
        return this.type == TYPE_ANDROID;
    }

    /**
     * thumbnail supplies url and size for small, and standard_resolution supplies them for mobile,
     * tab, web and big.
     */
    public static AgPhoto fromInstagram(JSONObject jSONObject) throws JSONException {
        AgPhoto agPhoto = new AgPhoto(TYPE_INSTAGRAM);
        JSONObject jSONObject2 = jSONObject.getJSONObject("images").getJSONObject("thumbnail");
        JSONObject jSONObject3 = jSONObject.getJSONObject("images").getJSONObject("standard_resolution");
        agPhoto.url = jSONObject3.getString("url");
        agPhoto.thumbUrl = jSONObject2.getString("url");
        agPhoto.photoId = jSONObject.getString("id");
        // width and height come from the standard-resolution image, not the thumbnail.
        agPhoto.width = jSONObject3.getInt("width");
        agPhoto.height = jSONObject3.getInt("height");
        StringBuilder sb = new StringBuilder("url: ");
        sb.append(agPhoto.url);
        StringBuilder sb2 = new StringBuilder("thumbUrl: ");
        sb2.append(agPhoto.thumbUrl);
        JSONObject jSONObject4 = new JSONObject();
        JSONObject jSONObject5 = new JSONObject();
        jSONObject5.put("url", jSONObject2.getString("url"));
        jSONObject5.put("width", jSONObject2.getInt("width"));
        jSONObject5.put("height", jSONObject2.getInt("height"));
        jSONObject4.put("small", jSONObject5);
        JSONObject jSONObject6 = new JSONObject();
        jSONObject6.put("url", jSONObject3.getString("url"));
        jSONObject6.put("width", jSONObject3.getInt("width"));
        jSONObject6.put("height", jSONObject3.getInt("height"));
        // Each key gets its own copy made by re-parsing the text, so mobile, tab, web and big
        // never share one JSONObject instance.
        jSONObject4.put("mobile", new JSONObject(jSONObject6.toString()));
        jSONObject4.put("tab", new JSONObject(jSONObject6.toString()));
        jSONObject4.put("web", new JSONObject(jSONObject6.toString()));
        jSONObject4.put("big", new JSONObject(jSONObject6.toString()));
        // created_time is read as a string holding a whole number, and that number is stored
        // unchanged.
        agPhoto.epochDate = Long.parseLong(jSONObject.getString("created_time"));
        agPhoto.inkivePhotoSizes = jSONObject4.toString();
        agPhoto.progress = 1.0f;
        return agPhoto;
    }

    /**
     * Needs the thumb, mobile, tab, largeweb and original URL keys and their numeric sizes;
     * getString and getInt throw JSONException when any of them is missing.
     */
    public static AgPhoto fromInkive(JSONObject jSONObject) throws JSONException {
        AgPhoto agPhoto = new AgPhoto(TYPE_INKIVE);
        agPhoto.thumbUrl = jSONObject.getString("thumb_photo");
        agPhoto.url = jSONObject.getString("tab_photo");
        agPhoto.photoId = jSONObject.getString("id");
        long j = 0;
        // create_date and the original size arrive as numeric strings; each falls back to 0 when
        // its key is absent.
        agPhoto.epochDate = jSONObject.has("create_date") ? Long.parseLong(jSONObject.getString("create_date")) : 0;
        agPhoto.width = jSONObject.has("original_photo_width") ? Integer.parseInt(jSONObject.getString("original_photo_width")) : 0;
        if (jSONObject.has("original_photo_height")) {
            j = (long) Integer.parseInt(jSONObject.getString("original_photo_height"));
        }
        agPhoto.height = (int) j;
        agPhoto.progress = 1.0f;
        JSONObject jSONObject2 = new JSONObject();
        JSONObject jSONObject3 = new JSONObject();
        jSONObject3.put("url", jSONObject.getString("thumb_photo"));
        // getInt also accepts a numeric string, so sizes sent as "640" still parse.
        jSONObject3.put("width", jSONObject.getInt("thumb_photo_width"));
        jSONObject3.put("height", jSONObject.getInt("thumb_photo_height"));
        jSONObject2.put("small", jSONObject3);
        JSONObject jSONObject4 = new JSONObject();
        jSONObject4.put("url", jSONObject.getString("mobile_photo"));
        jSONObject4.put("width", jSONObject.getInt("mobile_photo_width"));
        jSONObject4.put("height", jSONObject.getInt("mobile_photo_height"));
        jSONObject2.put("mobile", new JSONObject(jSONObject4.toString()));
        JSONObject jSONObject5 = new JSONObject();
        jSONObject5.put("url", jSONObject.getString("tab_photo"));
        jSONObject5.put("width", jSONObject.getInt("tab_photo_width"));
        jSONObject5.put("height", jSONObject.getInt("tab_photo_height"));
        jSONObject2.put("tab", new JSONObject(jSONObject5.toString()));
        JSONObject jSONObject6 = new JSONObject();
        jSONObject6.put("url", jSONObject.getString("largeweb_photo"));
        jSONObject6.put("width", jSONObject.getInt("largeweb_photo_width"));
        jSONObject6.put("height", jSONObject.getInt("largeweb_photo_height"));
        jSONObject2.put("web", new JSONObject(jSONObject6.toString()));
        JSONObject jSONObject7 = new JSONObject();
        jSONObject7.put("url", jSONObject.getString("original_photo"));
        jSONObject7.put("width", jSONObject.getInt("original_photo_width"));
        jSONObject7.put("height", jSONObject.getInt("original_photo_height"));
        jSONObject2.put("big", new JSONObject(jSONObject7.toString()));
        agPhoto.inkivePhotoSizes = jSONObject2.toString();
        return agPhoto;
    }

    /**
     * Expects the images array in descending size, using index 0 as big and the last entry as
     * small, with at least four entries for indexes 0 to 3; fewer make getJSONObject throw. In
     * this path width and height are stored as strings.
     */
    public static AgPhoto fromFacebook(JSONObject jSONObject) throws JSONException {
        JSONObject jSONObject2;
        JSONArray jSONArray = jSONObject.getJSONArray("images");
        JSONObject jSONObject3 = new JSONObject();
        JSONObject jSONObject4 = new JSONObject();
        jSONObject3.put("url", jSONArray.getJSONObject(0).getString("source"));
        jSONObject3.put("width", jSONArray.getJSONObject(0).getString("width"));
        jSONObject3.put("height", jSONArray.getJSONObject(0).getString("height"));
        jSONObject4.put("big", jSONObject3);
        // Images smaller than 445 px on either side are skipped
        if (Integer.parseInt(jSONArray.getJSONObject(0).getString("width")) < 445 || Integer.parseInt(jSONArray.getJSONObject(0).getString("height")) < 445) {
            // Callers must handle a null result for images that are too small.
            return null;
        }
        JSONObject jSONObject5 = new JSONObject();
        // tab starts as the third image in the array.
        jSONObject5.put("url", jSONArray.getJSONObject(2).getString("source"));
        jSONObject5.put("width", jSONArray.getJSONObject(2).getString("width"));
        jSONObject5.put("height", jSONArray.getJSONObject(2).getString("height"));
        jSONObject4.put("tab", jSONObject5);
        // If big exceeds 1250 on either side, web uses the second image; otherwise web uses big
        // itself. For example, 2048x1536 takes images[1], while 1200x900 takes images[0].
        if (Integer.parseInt(jSONObject4.getJSONObject("big").getString("width")) > 1250 || Integer.parseInt(jSONObject4.getJSONObject("big").getString("height")) > 1250) {
            jSONObject2 = new JSONObject();
            jSONObject2.put("url", jSONArray.getJSONObject(1).getString("source"));
            jSONObject2.put("width", jSONArray.getJSONObject(1).getString("width"));
            jSONObject2.put("height", jSONArray.getJSONObject(1).getString("height"));
        } else {
            jSONObject2 = new JSONObject();
            jSONObject2.put("url", jSONArray.getJSONObject(0).getString("source"));
            jSONObject2.put("width", jSONArray.getJSONObject(0).getString("width"));
            jSONObject2.put("height", jSONArray.getJSONObject(0).getString("height"));
        }
        jSONObject4.put("web", jSONObject2);
        // A tab image under 400 in both dimensions is replaced with a copy of web. For example,
        // 320x240 is replaced, while 480x320 is kept because its width reaches 400.
        if (Integer.parseInt(jSONObject4.getJSONObject("tab").getString("width")) < 400 && Integer.parseInt(jSONObject4.getJSONObject("tab").getString("height")) < 400) {
            JSONObject jSONObject6 = new JSONObject();
            jSONObject6.put("url", jSONObject4.getJSONObject("web").getString("url"));
            jSONObject6.put("width", jSONObject4.getJSONObject("web").getString("width"));
            jSONObject6.put("height", jSONObject4.getJSONObject("web").getString("height"));
            jSONObject4.put("tab", jSONObject6);
        }
        JSONObject jSONObject7 = new JSONObject();
        // mobile is always the fourth image and small is the last one.
        jSONObject7.put("url", jSONArray.getJSONObject(3).getString("source"));
        jSONObject7.put("width", jSONArray.getJSONObject(3).getString("width"));
        jSONObject7.put("height", jSONArray.getJSONObject(3).getString("height"));
        jSONObject4.put("mobile", jSONObject7);
        JSONObject jSONObject8 = new JSONObject();
        jSONObject8.put("url", jSONArray.getJSONObject(jSONArray.length() - 1).getString("source"));
        jSONObject8.put("width", jSONArray.getJSONObject(jSONArray.length() - 1).getString("width"));
        jSONObject8.put("height", jSONArray.getJSONObject(jSONArray.length() - 1).getString("height"));
        jSONObject4.put("small", jSONObject8);
        String string = jSONObject.getString("created_time");
        // If created_time fails to parse, epochDate keeps this current time.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            currentTimeMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS").parse(string).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AgPhoto agPhoto = new AgPhoto(TYPE_FACEBOOK);
        agPhoto.thumbUrl = jSONObject4.getJSONObject("small").getString("url");
        // url is the tab image, which may be the copy of web chosen above, and thumbUrl is the
        // smallest image.
        agPhoto.url = jSONObject4.getJSONObject("tab").getString("url");
        // getInt converts the string sizes stored in big back into ints.
        agPhoto.width = jSONObject4.getJSONObject("big").getInt("width");
        agPhoto.height = jSONObject4.getJSONObject("big").getInt("height");
        agPhoto.photoId = jSONObject.getString("id");
        agPhoto.comment = jSONObject.has("name") ? jSONObject.getString("name") : null;
        agPhoto.epochDate = currentTimeMillis;
        agPhoto.inkivePhotoSizes = jSONObject4.toString();
        agPhoto.progress = 1.0f;
        return agPhoto;
    }

    public final JSONObject toUploadJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // type starts as "ANDROID" and is always overwritten below, so the sent value is "INKIVE",
        // "FACEBOOK" or "INSTAGRAM".
        jSONObject.put("type", "ANDROID");
        jSONObject.put("id", this.photoId);
        // The date goes out as the decimal text of epochDate.
        jSONObject.put("date", String.valueOf(this.epochDate));
        // comment is added only when AppUtils.isNotEmpty accepts it; otherwise the key is left
        // out.
        if (AppUtils.isNotEmpty(this.comment)) {
            jSONObject.put("comment", this.comment);
        }
        // Inkive photos send only type, id, date and an optional comment, with no size data.
        if (this.type == TYPE_INKIVE) {
            jSONObject.put("type", "INKIVE");
        } else {
            StringBuilder sb = new StringBuilder("desc: ");
            sb.append(this.inkivePhotoSizes);
            StringBuilder sb2 = new StringBuilder("inkivePS to string: ");
            sb2.append(this.inkivePhotoSizes);
            StringBuilder sb3 = new StringBuilder("inkivePS to string2: ");
            sb3.append(new JSONObject(this.inkivePhotoSizes));
            // inkivePhotoSizes must hold valid JSON object text here, or the JSONObject
            // constructor throws.
            jSONObject.put("data", new JSONObject(this.inkivePhotoSizes));
            // Any type other than TYPE_FACEBOOK that reaches this branch is labelled INSTAGRAM.
            jSONObject.put("type", this.type == TYPE_FACEBOOK ? "FACEBOOK" : "INSTAGRAM");
        }
        return jSONObject;
    }
}
