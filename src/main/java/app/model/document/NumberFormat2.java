package app.model.document;

import common.DictionaryWrapper;
import com.tom_roush.pdfbox.cos.COSDictionary;
import objects.Keys;

/**
 * Wraps a NumberFormat dictionary. Getters pass fallbacks where a default is documented, and
 * setters write straight through to the dictionary.
 */
public class NumberFormat2 implements DictionaryWrapper
{

    /**
     * The type of PDF object that this dictionary describes;
     */
    public static final String TYPE_NAME = "NumberFormat";

    // Accepted values of the F entry
    public static final String FORMAT_DECIMAL = "D";
    public static final String FORMAT_FRACTION = "F";
    public static final String FORMAT_ROUNDED = "R";
    public static final String FORMAT_TRUNCATED = "T";

    // Accepted values of the O entry
    public static final String STYLE_PLAIN = "P";
    public static final String STYLE_SHORT = "S";

    /**
     * Not final, unlike MeasureSettings: reassigning it moves every accessor onto the new
     * dictionary.
     */
    public COSDictionary dictionary;

    public NumberFormat2()
    {
        dictionary = new COSDictionary();
        // Type is written only by this constructor. The wrapping constructor leaves Type as it
        // finds it.
        dictionary.setName(Keys.TYPE, TYPE_NAME);
    }

    @Override
    public COSDictionary getDictionary()
    {
        return dictionary;
    }

    /**
     * Returns the conversion factor.
     */
    public float getConversionFactor()
    {
        // No fallback is passed here, unlike the string getters below.
        return getDictionary().getFloat("C");
    }

    /**
     * Sets the conversion factor.
     */
    public void setConversionFactor(float conversionFactor)
    {
        getDictionary().setFloat("C", conversionFactor);
    }

    /**
     * The symbol used to separate the integer and fraction portions of a number.
     *
     * DEFAULT VALUE: "."
     */
    public String getDecimalSeparator()
    {
        return getDictionary().getString("RD", ".");
    }

    /**
     * Sets the symbol used to separate the integer and fraction portions of a number.
     */
    public void setDecimalSeparator(String decimalSeparator)
    {
        getDictionary().setString("RD", decimalSeparator);
    }

    /**
     * The number of decimal places.
     */
    public int getDecimalPlaces()
    {
        // No fallback is passed for D, so an absent entry gives whatever getInt returns by
        // default.
        return getDictionary().getInt("D");
    }

    /**
     * Sets the number of decimal places.
     */
    public void setDecimalPlaces(int decimalPlaces)
    {
        getDictionary().setInt("D", decimalPlaces);
    }

    /**
     * A boolean specifying whether to display a fraction.
     *
     * DEFAULT VALUE: false.
     */
    public boolean isFractionDisplayed()
    {
        return getDictionary().getBoolean("FD", false);
    }

    /**
     * Sets a boolean specifying whether to display a fraction.
     */
    public void setFractionDisplayed(boolean fractionDisplayed)
    {
        getDictionary().setBoolean("FD", fractionDisplayed);
    }

    /**
     * A name that specifies how the number is formatted.
     *
     * @see #FORMAT_DECIMAL
     * @see #FORMAT_FRACTION
     * @see #FORMAT_ROUNDED
     * @see #FORMAT_TRUNCATED
     *
     * DEFAULT VALUE: "D".
     */
    public String getFormat()
    {
        // Values read back are not checked against the four FORMAT constants; only setFormat
        // validates.
        return getDictionary().getString("F", "D");
    }

    /**
     * Sets a name that specifies how the number is formatted.
     */
    public void setFormat(String format)
    {
        // Null skips the check and is passed on to setString. Any other value outside the four
        // constants throws before the dictionary is touched, so it stays unchanged.
        if (format != null && !FORMAT_DECIMAL.equals(format) && !FORMAT_FRACTION.equals(format)
                && !FORMAT_ROUNDED.equals(format) && !FORMAT_TRUNCATED.equals(format))
            throw new IllegalArgumentException("Value must be \"D\", \"F\", \"R\", or \"T\", (or null).");

        getDictionary().setString("F", format);
    }

    /**
     * A string preceding the numbers in the string (optional).
     *
     * DEFAULT VALUE: space.
     */
    public String getPrefixSymbol()
    {
        return getDictionary().getString("PS", " ");
    }

    /**
     * Sets a string preceding the numbers in the string (optional).
     */
    public void setPrefixSymbol(String prefixSymbol)
    {
        getDictionary().setString("PS", prefixSymbol);
    }

    /**
     * The RT entry.
     *
     * DEFAULT VALUE: ",".
     */
    public String getRoundTo()
    {
        return getDictionary().getString("RT", ",");
    }

    /**
     * Sets the RT entry.
     */
    public void setRoundTo(String roundTo)
    {
        getDictionary().setString("RT", roundTo);
    }

    /**
     * Returns the type of PDF object that this dictionary describes.
     */
    public String getTypeName()
    {
        return TYPE_NAME;
    }

    /**
     * A string that labels the unit in which the number occurs (optional).
     */
    public String getUnitSymbol()
    {
        // Unlike the prefix and suffix getters, no fallback is given here.
        return getDictionary().getString("U");
    }

    /**
     * Sets a string that labels the unit in which the number occurs (optional).
     */
    public void setUnitSymbol(String unitSymbol)
    {
        getDictionary().setString("U", unitSymbol);
    }

    /**
     * A name specifying whether to use the short (S) or plain (P) format.
     *
     * @see #STYLE_PLAIN
     * @see #STYLE_SHORT
     *
     * DEFAULT VALUE: S.
     */
    public String getOutput()
    {
        // As with getFormat, a stored value other than S or P is returned as is.
        return getDictionary().getString("O", "S");
    }

    /**
     * Sets a name specifying whether to use the short (S) or plain (P) format.
     */
    public void setOutput(String output)
    {
        // Same rule as setFormat: null passes, and an invalid value throws before anything is
        // written.
        if (output != null && !STYLE_PLAIN.equals(output) && !STYLE_SHORT.equals(output))
            throw new IllegalArgumentException("Value must be \"S\", or \"P\" (or null).");

        getDictionary().setString("O", output);
    }

    /**
     * Returns the suffix symbol, which is a string following the numbers in the string (optional).
     *
     * DEFAULT VALUE: space.
     */
    public String getSuffixSymbol()
    {
        return getDictionary().getString("SS", " ");
    }

    /**
     * Sets the suffix symbol, which is a string following the numbers in the string (optional).
     */
    public void setSuffixSymbol(String suffixSymbol)
    {
        getDictionary().setString("SS", suffixSymbol);
    }

    public NumberFormat2(COSDictionary dictionary)
    {
        // Keeps the given dictionary by reference without adding Type, so edits through this
        // wrapper land in the caller's dictionary.
        this.dictionary = dictionary;
    }
}
