package app.model.document;

import common.DictionaryWrapper;
import com.tom_roush.pdfbox.cos.COSDictionary;
import objects.Keys;

/**
 * Wraps a COSDictionary whose Type is "Measure". The no-arg constructor leaves SUBTYPE unset, so
 * getUnit returns its "RL" fallback until setUnit is called.
 */
public class MeasureSettings implements DictionaryWrapper
{

    public static final String TYPE_MEASURE = "Measure";

    public final COSDictionary dictionary;

    public MeasureSettings()
    {
        dictionary = new COSDictionary();

        getDictionary().setName(Keys.TYPE, TYPE_MEASURE);
    }

    @Override
    public COSDictionary getDictionary()
    {
        return dictionary;
    }

    /**
     * @return The unit name. The default value is RL.
     */
    public String getUnit()
    {
        return getDictionary().getNameAsString(Keys.SUBTYPE, "RL");
    }

    public String getType()
    {
        return TYPE_MEASURE;
    }

    public void setUnit(String unit)
    {
        getDictionary().setName(Keys.SUBTYPE, unit);
    }

    public MeasureSettings(COSDictionary dictionary)
    {
        // Keeps the given dictionary by reference and writes no Type, so getType returns "Measure"
        // whatever the dictionary holds.
        this.dictionary = dictionary;
    }

}
