package objects;

import com.tom_roush.pdfbox.cos.COSName;

/** The names of the dictionary entries that the app's PDF measurement objects read and write. */
public final class Keys
{
    private Keys() {}

    public static final COSName TYPE = COSName.TYPE;
    public static final COSName SUBTYPE = COSName.SUBTYPE;
    public static final COSName TITLE = COSName.TITLE;
    public static final COSName BOUNDS = COSName.BOUNDS;
    public static final COSName MEASURE = COSName.MEASURE;
    /** A viewport's name. */
    public static final COSName LABEL = COSName.NAME;
    /** A rectilinear measure's area formats. */
    public static final COSName FORMAT_LIST = COSName.getPDFName("A");
}
