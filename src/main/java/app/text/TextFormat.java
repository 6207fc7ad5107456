package app.text;

/**
 * Small text helpers for labels built in code.
 */
public final class TextFormat {
    private TextFormat() {
    }

    /**
     * The prefix followed by the number, e.g. format(2, "SET ") gives "SET 2".
     */
    public static String format(int value, String prefix) {
        return prefix + value;
    }
}
