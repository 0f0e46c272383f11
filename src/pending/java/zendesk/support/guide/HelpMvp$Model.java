/*
 * Contract for loading help items by category, section and label, and for loading the articles of
 * a single section.
 */
package zendesk.support.guide;

import java.util.List;

import q3.d;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {

    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, d<List<HelpItem>> callback);

    void getArticlesForSection(SectionItem sectionItem, String[] labelNames, d<List<ArticleItem>> callback);
}
