package common;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;

/** A PDF object kept as a dictionary, written into PDFs as that dictionary. */
public interface DictionaryWrapper extends COSObjectable
{
    COSDictionary getDictionary();

    @Override
    default COSBase getCOSObject()
    {
        return getDictionary();
    }
}
