package unnamed;

import java.util.List;

/**
 * آبجکت‌های مدل‌سازی پاسخ API کتاب‌ها
 * <p>
 * ساختار: bookList > discriptionList > wordList
 */
public final class BookListResponse {

    @hl1("parent")
    private String parentName;

    @hl1("bookList")
    private List<BookEntry> bookList;

    // ─── getters ────────────────────────────────────────────

    public final String getParentName() {
        return parentName;
    }

    public final List<BookEntry> getBookList() {
        return bookList;
    }

    // ─── BookEntry ──────────────────────────────────────────

    /**
     * یک کتاب
     */
    public final class BookEntry {
        @hl1("bookId")
        private int bookId;

        @hl1("bookTitle")
        private String bookTitle;

        @hl1("discriptionList")
        private List<BookGroup> descriptionList;

        public final int getBookId() {
            return bookId;
        }

        public final String getBookTitle() {
            return bookTitle;
        }

        public final List<BookGroup> getDescriptionList() {
            return descriptionList;
        }
    }

    // ─── BookGroup ──────────────────────────────────────────

    /**
     * یک گروه توضیحات داخل کتاب، شامل wordList و noorLibLink
     */
    public final class BookGroup {
        @hl1("wordList")
        private List<WordEntry> wordList;

        @hl1("noorLibLink")
        private String noorLibLink;

        public final List<WordEntry> getWordList() {
            return wordList;
        }
    }

    // ─── WordEntry ──────────────────────────────────────────

    /**
     * یک ردیف کلمه
     * فیلدهای پاسخ API: wordId, discription, title
     */
    public final class WordEntry {
        @hl1("wordId")
        private String wordId;

        @hl1("discription")
        private String description;

        @hl1("title")
        private String title;

        public final String getDescription() {
            return description;
        }
    }
}
