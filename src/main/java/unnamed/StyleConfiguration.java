package unnamed;

/** How long a tooltip of a ViewStyle stays up. */
public final class StyleConfiguration {
    public static final StyleConfiguration DEFAULT = new StyleConfiguration(new Builder());
    public final int duration;

    public StyleConfiguration(Builder builder) {
        duration = builder.duration;
    }

    public static final class Builder {
        /** Milliseconds. */
        public int duration = 3000;
    }
}
