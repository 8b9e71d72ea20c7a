package unnamed;

import android.text.SpannableStringBuilder;

import java.io.File;

/** Turns the XML of a story into styled text. */
public interface StoryBuilder {

    /** Where a story's images are found. */
    interface ImageSource {
        File getDirectory();
    }

    SpannableStringBuilder parseStory(String content, SortDirection options, LocalImageSource imageSource);
}
