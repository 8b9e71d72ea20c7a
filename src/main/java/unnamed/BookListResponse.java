/*
 * Gson-mapped model of a book-list JSON response: a parent name plus books, each book holding
 * description groups, and each group holding word rows. Gson fills the private fields through
 * their @SerializedName keys, so the Java field names can differ from the JSON keys. The getters
 * return the deserialized values as they are, which are null when a key is absent from the JSON.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * آبجکت‌های مدل‌سازی پاسخ API کتاب‌ها
 * <p>
 * ساختار: bookList > discriptionList > wordList
 */
public final class BookListResponse {

    @SerializedName("parent")
    private String parentName;

    @SerializedName("bookList")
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
        @SerializedName("bookId")
        private int bookId;

        @SerializedName("bookTitle")
        private String bookTitle;

        /**
         * The JSON key keeps the spelling discriptionList while the Java field is descriptionList;
         * changing the annotation value would stop Gson from filling this list.
         */
        @SerializedName("discriptionList")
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
        @SerializedName("wordList")
        private List<WordEntry> wordList;

        @SerializedName("noorLibLink")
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
        @SerializedName("wordId")
        private String wordId;

        /**
         * The JSON key discription feeds this description field, which getDescription returns.
         */
        @SerializedName("discription")
        private String description;

        @SerializedName("title")
        private String title;

        public final String getDescription() {
            return description;
        }
    }
}
