package app.model.document;

import common.DictionaryWrapper;
import common.Rectangle;
import objects.Dictionary;
import objects.Keys;
import objects.ObjectArray;
import objects.PdfObject;

/**
 * Unlike the other wrappers, no constructor writes Type, and getType returns "Viewport" regardless
 * of content.
 */
public class Viewport implements DictionaryWrapper
{

    public static final String TYPE_NAME = "Viewport";

    public final Dictionary dictionary;

    public Viewport()
    {
        dictionary = new Dictionary();
    }

    public Rectangle getBounds()
    {
        PdfObject bounds = getDictionary().getItem(Keys.BOUNDS);
        // A BOUNDS value that is not an array yields null instead of a cast failure.
        if (bounds instanceof ObjectArray)
            return new Rectangle((ObjectArray) bounds);
        else
            return null;
    }

    @Override
    public Dictionary getDictionary()
    {
        return dictionary;
    }

    public MeasureSettings getMeasure()
    {
        PdfObject measure = getDictionary().getItem(Keys.MEASURE);
        // Builds a new wrapper on each call over the stored dictionary; anything that is not a
        // Dictionary yields null.
        if (measure instanceof Dictionary)
            return new MeasureSettings((Dictionary) measure);
        else
            return null;

    }

    public String getLabel()
    {
        return getDictionary().getNameAsString(Keys.LABEL);
    }

    public String getType()
    {
        return TYPE_NAME;
    }

    public void setBounds(Rectangle rectangle)
    {
        getDictionary().setItem(Keys.BOUNDS, rectangle);
    }

    public void setMeasure(MeasureSettings measure)
    {
        getDictionary().setItem(Keys.MEASURE, measure);
    }

    public void setLabel(String label)
    {
        getDictionary().setName(Keys.LABEL, label);
    }

    public Viewport(Dictionary dictionary)
    {
        this.dictionary = dictionary;
    }
}
