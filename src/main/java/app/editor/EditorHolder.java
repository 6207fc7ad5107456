package app.editor;

import com.lorrinia.scoreboard3.editor.EditorActivity;

/**
 * Holds a reference to the editor activity.
 */
public final class EditorHolder {
    public final EditorActivity activity;

    public EditorHolder(EditorActivity activity) {
        this.activity = activity;
    }
}
