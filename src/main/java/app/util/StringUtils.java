package app.util;

/**
 * Text matching for the list indexes (the country list's A-Z section index).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Whether value contains keyword, ignoring case (for the index: whether a name begins with or
     * holds the section's letter). False when either is null or the keyword is longer.
     */
    public static boolean matches(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() > value.length()) {
            return false;
        }
        return value.toLowerCase().contains(keyword.toLowerCase());
    }
}
