/*
 * Contract for searching help-center articles and fetching help-center settings, with each result
 * handed to a callback argument.
 */
package zendesk.support.guide;

import java.util.List;

import q3.d;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, d<List<SearchArticle>> callback);

    void getSettings(d<HelpCenterSettings> callback);
}
