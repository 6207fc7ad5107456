/*
 * Single-method callback that reports an int together with a new checked flag.
 */
package app.toggle;

public interface CheckedChangeListener {
    void onCheckedChanged(int i, boolean checked);
}
