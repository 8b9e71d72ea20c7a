package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Section;

/**
 * The pages of a document: its top sections, the pages of each (pages.get(i) belongs to
 * sections.get(i)), and lookup by position or by section and page number.
 */
public final class PageIndex {
    public final Document document;
    public final List<Section> sections;
    public final List<List<Page>> pages = new ArrayList<>();
    public final int pageCount;

    public PageIndex(Document document) {
        this.document = document;
        sections = document.getParts();
        for (Section section : sections)
            pages.add(document.getPagesOfSection(section));
        pageCount = document.getPages().size();
    }

    public Page get(int position) {
        return document.getPageByPosition(position);
    }

    /**
     * The section is matched by number, else by title; a document of one section needs neither.
     * Null when the section or the page number is not found.
     */
    public Page findPage(String sectionTitle, int sectionNo, String pageNo) {
        int index = -1;
        for (int i = 0; i < sections.size() && index < 0; i++)
            if (sections.get(i).getSectionNo() == sectionNo)
                index = i;
        for (int i = 0; i < sections.size() && index < 0; i++)
            if (TextUtils.equals(sections.get(i).getTitle(), sectionTitle))
                index = i;
        if (index < 0 && sections.size() == 1)
            index = 0;
        if (index < 0 || pageNo == null)
            return null;
        for (Page page : pages.get(index))
            if (pageNo.equals(page.getNumber()))
                return page;
        return null;
    }
}
