/*
 * Holds one photo from a local, uploaded or remote source and converts it to and from JSON. The
 * three static factories each parse a different JSON shape into a Photo. Each factory also fills
 * platformPhotoSizes with a JSON string keyed "small", "mobile", "tab", "web" and "big", where
 * each entry holds a url, width and height. toJson later reparses that string for non-Inkive
 * photos. The volatile progress and size fields and uploadAsyncResponse are written during
 * uploads, and isUploaded reads uploadAsyncResponse to decide whether the upload has been taken.
 */
package com.dorderio.app.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorderio.app.utilities.ViewUtils;
import com.dorderio.core.util.Logger;

/**
 * Model class for a user photo
 */
public class Photo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static int TYPE_NONE = -1;
    public static int TYPE_LOCAL=0;

    public static int TYPE_UPLOAD=1;
    public static int TYPE_INKIVE = 2;
    public static int TYPE_FACEBOOK = 3;
    public static int TYPE_INSTAGRAM = 4;
    public static int TYPE_WEB = 5;

    public int badge = 0;
    public String thumbUrl;
    public String url;
    /**
     * One of the TYPE_ constants; equals compares it together with url.
     */
    public int type;

    public String photoId;
    /**
     * Declared volatile so a write from one thread is visible to readers on other threads without
     * locking.
     */
    public volatile String platformPhotoId;

    public String fileUrl;
    public String layoutSize;

    public String willReplaceSvgId;

    public String comment;

    public long epochDate;

    /**
     * JSON text mapping each size name to {url, width, height}, built by the factories and
     * reparsed in toJson.
     */
    public String platformPhotoSizes;

    public Size size;

    public String assetId;
    public String confirmedExtension;

    public String uploadAsyncResponse;
    public String s3uploadKey;

    public int orientation;

    /**
     * Volatile like the other upload counters; the factories set it to 1 for photos built from
     * remote JSON.
     */
    public volatile float progress;

    public volatile float lastProgress;

    public boolean unsuitableImage;

    public boolean selected;

    public volatile int uploadedSize;

    public Photo(int type)
    {
        this.type = type;
    }

    @Override
    public boolean equals( Object o )
    {
        // Two photos are equal only when they have the same class, the same type and equal urls,
        // so url must be non-null before comparing.
        return this == o || o != null && getClass() == o.getClass() && type == ((Photo) o).type && url.equals( ((Photo) o).url );
    }

    @Override
    public int hashCode()
    {
        // Uses url alone, which stays consistent with equals because equal photos always share a
        // url; url must be set first.
        return this.url.hashCode();
    }

    public final boolean isLocal()
    {
        return type == TYPE_LOCAL;
    }

    public final boolean isRemote()
    {
        // TYPE_NONE, TYPE_LOCAL and TYPE_UPLOAD are neither local-remote here, so only the four
        // web-backed types count as remote.
        return type == TYPE_FACEBOOK || type == TYPE_INSTAGRAM || type == TYPE_INKIVE || type == TYPE_WEB;
    }

    public static Photo fromInstagramJson( JSONObject photo ) throws JSONException
    {
        // The Instagram JSON offers only two renditions, a thumbnail and standard_resolution,
        // which must both be present or getJSONObject throws JSONException.
        Photo finalPhoto = new Photo( TYPE_INSTAGRAM );

        JSONObject thumbObject = photo.getJSONObject( "images" ).getJSONObject( "thumbnail" );
        JSONObject standardResObject = photo.getJSONObject( "images" ).getJSONObject( "standard_resolution" );

        finalPhoto.url = standardResObject.getString( "url" );
        finalPhoto.thumbUrl = thumbObject.getString( "url" );

        finalPhoto.photoId = photo.getString( "id" );

        finalPhoto.size = new Size( standardResObject.getInt( "width" ), standardResObject.getInt( "height" ) );

        Logger.e( "Photo url: " + finalPhoto.url );
        Logger.e( "Photo thumbUrl: " + finalPhoto.thumbUrl );

        JSONObject sizesObject = new JSONObject();


        JSONObject smallObject = new JSONObject();
        smallObject.put( "url", thumbObject.getString( "url" ) );
        smallObject.put( "width", thumbObject.getInt( "width" ) );
        smallObject.put( "height", thumbObject.getInt( "height" ) );
        sizesObject.put( "small", smallObject );

        JSONObject bigSizeObject = new JSONObject();
        bigSizeObject.put( "url", standardResObject.getString( "url" ) );
        bigSizeObject.put( "width", standardResObject.getInt( "width" ) );
        bigSizeObject.put( "height", standardResObject.getInt( "height" ) );

        // Each size entry is a fresh copy parsed from bigSizeObject's text, so "mobile", "tab",
        // "web" and "big" are separate objects that all point to the standard_resolution image.
        JSONObject mobileObject = new JSONObject( bigSizeObject.toString() );
        sizesObject.put( "mobile", mobileObject );
        JSONObject tabObject = new JSONObject( bigSizeObject.toString() );
        sizesObject.put( "tab", tabObject );
        JSONObject webObject = new JSONObject( bigSizeObject.toString() );
        sizesObject.put( "web", webObject );
        JSONObject bigObject = new JSONObject( bigSizeObject.toString() );
        sizesObject.put( "big", bigObject );

        // created_time arrives as a numeric string and is stored without conversion.
        finalPhoto.epochDate = Long.parseLong( photo.getString( "created_time" ) );
        finalPhoto.platformPhotoSizes = sizesObject.toString();
        finalPhoto.progress = 1;

        return finalPhoto;
    }


    public static Photo fromInkiveJson( JSONObject photo ) throws JSONException
    {

        Photo finalPhoto = new Photo( TYPE_INKIVE );
        finalPhoto.thumbUrl = photo.getString( "thumb_photo" );
        finalPhoto.url = photo.getString( "tab_photo" );
        finalPhoto.photoId = photo.getString( "id" );
        // A missing create_date gives 0 instead of throwing, unlike the size fields read below.
        finalPhoto.epochDate = photo.has( "create_date" ) ? Long.parseLong( photo.getString( "create_date" ) ) : 0;

        int width = photo.has( "original_photo_width" ) ? Integer.parseInt( photo.getString( "original_photo_width" ) ) : 0;
        int height = photo.has( "original_photo_height" ) ? Integer.parseInt( photo.getString( "original_photo_height" ) ) : 0;
        finalPhoto.size = new Size( width, height );

        finalPhoto.progress = 1;

        JSONObject sizesObject = new JSONObject();

        JSONObject smallSizeObject = new JSONObject();
        smallSizeObject.put( "url", photo.getString( "thumb_photo" ) );
        // getInt accepts both numbers and numeric strings, so these fields may come in either
        // form.
        smallSizeObject.put( "width", photo.getInt( "thumb_photo_width" ) );
        smallSizeObject.put( "height", photo.getInt( "thumb_photo_height" ) );
        sizesObject.put( "small", smallSizeObject );

        JSONObject mobileSizeObject = new JSONObject();
        mobileSizeObject.put( "url", photo.getString( "mobile_photo" ) );
        mobileSizeObject.put( "width", photo.getInt( "mobile_photo_width" ) );
        mobileSizeObject.put( "height", photo.getInt( "mobile_photo_height" ) );
        JSONObject mobileObject = new JSONObject( mobileSizeObject.toString() );
        sizesObject.put( "mobile", mobileObject );

        JSONObject tabSizeObject = new JSONObject();
        tabSizeObject.put( "url", photo.getString( "tab_photo" ) );
        tabSizeObject.put( "width", photo.getInt( "tab_photo_width" ) );
        tabSizeObject.put( "height", photo.getInt( "tab_photo_height" ) );
        JSONObject tabObject = new JSONObject( tabSizeObject.toString() );
        sizesObject.put( "tab", tabObject );

        JSONObject webSizeObject = new JSONObject();
        webSizeObject.put( "url", photo.getString( "largeweb_photo" ) );
        webSizeObject.put( "width", photo.getInt( "largeweb_photo_width" ) );
        webSizeObject.put( "height", photo.getInt( "largeweb_photo_height" ) );
        JSONObject webObject = new JSONObject( webSizeObject.toString() );
        sizesObject.put( "web", webObject );

        JSONObject bigSizeObject = new JSONObject();
        bigSizeObject.put( "url", photo.getString( "original_photo" ) );
        bigSizeObject.put( "width", photo.getInt( "original_photo_width" ) );
        bigSizeObject.put( "height", photo.getInt( "original_photo_height" ) );
        JSONObject bigObject = new JSONObject( bigSizeObject.toString() );
        sizesObject.put( "big", bigObject );

        finalPhoto.platformPhotoSizes = sizesObject.toString();

        return finalPhoto;
    }


    /**
     * Builds a Photo only when the first (largest) image is at least 445 pixels in both
     * dimensions, and returns null otherwise. In that case the images array must hold at least
     * four entries, because indices 0 to 3 and the last entry are read. Widths and heights are
     * copied as strings. Any exception, including JSONException, is rethrown unchecked through
     * rethrow.
     */
    public static Photo fromFacebookJson( JSONObject photo )
    {
        try
        {
            Photo finalPhoto = null;
            JSONArray imageArray = photo.getJSONArray("images");

            JSONObject sizesObject = new JSONObject();

            JSONObject bigSizeObject = new JSONObject();

            JSONObject bigObject = imageArray.getJSONObject(0);

            bigSizeObject.put("url", bigObject.getString("source"));
            bigSizeObject.put("width", bigObject.getString("width"));
            bigSizeObject.put("height", bigObject.getString("height"));
            sizesObject.put("big", bigSizeObject);

            // For example, with a 400x600 first image the test fails, so nothing below runs and
            // null is returned.
            if (Integer.parseInt(bigObject.getString("width")) >= 445 && Integer.parseInt(bigObject.getString("height")) >= 445)
            {
                JSONObject tabObject = imageArray.getJSONObject(2);

                JSONObject tabSizeObject = new JSONObject();

                tabSizeObject.put("url", tabObject.getString("source"));
                tabSizeObject.put("width", tabObject.getString("width"));
                tabSizeObject.put("height", tabObject.getString("height"));
                sizesObject.put("tab", tabSizeObject);

                // When either side of the big image is over 1250, index 1 is used for "web". For
                // example, 2048x1536 takes index 1, while 1000x800 falls to the else branch and
                // reuses index 0.
                if (Integer.parseInt(sizesObject.getJSONObject("big").getString("width")) > 1250 || Integer.parseInt(sizesObject.getJSONObject("big").getString("height")) > 1250)
                {

                    JSONObject webObject = imageArray.getJSONObject(1);

                    JSONObject webSizeObject = new JSONObject();

                    webSizeObject.put("url", webObject.getString("source"));
                    webSizeObject.put("width", webObject.getString("width"));
                    webSizeObject.put("height", webObject.getString("height"));
                    sizesObject.put("web", webSizeObject);
                }
                else
                {

                    JSONObject webObject = imageArray.getJSONObject(0);

                    JSONObject webSizeObject = new JSONObject();

                    webSizeObject.put("url", webObject.getString("source"));
                    webSizeObject.put("width", webObject.getString("width"));
                    webSizeObject.put("height", webObject.getString("height"));
                    sizesObject.put("web", webSizeObject);
                }
                // A tab image under 400 in both sides is replaced by the "web" entry, so this
                // check must come after "web" is set.
                if (Integer.parseInt(sizesObject.getJSONObject("tab").getString("width")) < 400 && Integer.parseInt(sizesObject.getJSONObject("tab").getString("height")) < 400)
                {
                    JSONObject tempTabSizeObject = new JSONObject();

                    tempTabSizeObject.put("url", sizesObject.getJSONObject("web").getString("url"));
                    tempTabSizeObject.put("width", sizesObject.getJSONObject("web").getString("width"));
                    tempTabSizeObject.put("height", sizesObject.getJSONObject("web").getString("height"));
                    sizesObject.put("tab", tempTabSizeObject);
                }

                JSONObject mobileObject = imageArray.getJSONObject(3);

                JSONObject mobileSizeObject = new JSONObject();

                mobileSizeObject.put("url", mobileObject.getString("source"));
                mobileSizeObject.put("width", mobileObject.getString("width"));
                mobileSizeObject.put("height", mobileObject.getString("height"));
                sizesObject.put("mobile", mobileSizeObject);

                // The last array entry is taken as the smallest rendition and becomes the
                // thumbnail.
                JSONObject smallObject = imageArray.getJSONObject(imageArray.length() - 1);

                JSONObject smallSizeSizeObject = new JSONObject();

                smallSizeSizeObject.put("url", smallObject.getString("source"));
                smallSizeSizeObject.put("width", smallObject.getString("width"));
                smallSizeSizeObject.put("height", smallObject.getString("height"));
                sizesObject.put("small", smallSizeSizeObject);

                String dateStr = photo.getString("created_time");

                // Falls back to the current time when created_time does not match the pattern; the
                // ParseException is only logged.
                long epochDate = System.currentTimeMillis();
                try
                {
                    epochDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(dateStr).getTime();
                }
                catch (ParseException e)
                {
                    Logger.d(e);
                }


                finalPhoto = new Photo(TYPE_FACEBOOK);
                finalPhoto.thumbUrl = sizesObject.getJSONObject("small").getString("url");
                // The main url points at the "tab" rendition, which may be the web image after the
                // replacement above.
                finalPhoto.url = sizesObject.getJSONObject("tab").getString("url");
                finalPhoto.size = new Size(sizesObject.getJSONObject("big").getInt("width"), sizesObject.getJSONObject("big").getInt("height"));
                finalPhoto.photoId = photo.getString("id");
                finalPhoto.comment = photo.has("name") ? photo.getString("name") : null;
                finalPhoto.epochDate = epochDate;
                finalPhoto.platformPhotoSizes = sizesObject.toString();
                finalPhoto.progress = 1;
            }
            return finalPhoto;
        }
        catch(Throwable t) { throw rethrow(t); }
    }

    /**
     * function used to convert the photo into json
     *
     * @return a json object that contains the converted photo
     */
    public final JSONObject toJson() throws JSONException
    {
        JSONObject result = new JSONObject();

        // This value is always overwritten below, because both branches put "type" again.
        result.put( "type", "ANDROID" );
        result.put( "id", photoId );
        result.put( "date", "" + epochDate );

        if (  ViewUtils.isNotEmpty( comment ) )
            result.put( "comment", comment );

        // Inkive photos carry only id, date and comment; every other type also needs
        // platformPhotoSizes to be valid JSON text.
        if ( type == TYPE_INKIVE )
            result.put( "type", "INKIVE" );
        else
        {
            Logger.e( "desc: " + platformPhotoSizes );

            Logger.e( "platformPS to string: " + platformPhotoSizes );
            Logger.e( "platformPS to string2: " + new JSONObject( platformPhotoSizes ) );

            result.put( "data", new JSONObject( this.platformPhotoSizes ) );

            // Any type other than Facebook, local and upload included, is labelled "INSTAGRAM".
            result.put( "type", type == TYPE_FACEBOOK ? "FACEBOOK" : "INSTAGRAM" );
        }

        return result;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        // Because T is inferred as an unchecked type at the call site, checked exceptions pass
        // without a throws clause; the RuntimeException return type only lets callers write "throw
        // rethrow(t)".
        throw (T) thrown;
    }

    /** Whether the back-end has taken the photo's upload. */
    public boolean isUploaded() {
        return uploadAsyncResponse != null;
    }
}
