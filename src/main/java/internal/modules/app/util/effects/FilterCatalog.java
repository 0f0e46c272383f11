package internal.modules.app.util.effects;

import com.dorderio.app.utilities.filters.GPUImageFilterTools;

import java.util.ArrayList;

/** The filters that a screen offers, by place: each one's name and kind. */
public class FilterCatalog {
    public final ArrayList<String> names = new ArrayList<>();
    public final ArrayList<GPUImageFilterTools.FilterType> types = new ArrayList<>();
}
