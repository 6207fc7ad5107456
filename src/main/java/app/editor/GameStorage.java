package app.editor;

import app.util.AppUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Result.Failure;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Helpers for listing, sizing and deleting recorded game directories.
 */
public abstract class GameStorage {
    public static final Gson gson = new Gson();

    /**
     * Absolute path of the game directory currently being recorded, or null
     * when no game is being tracked.
     */
    public static volatile String recordingPath;

    /**
     * Reads the volatile field once, so the null check and the comparison see the same value.
     * Paths are compared as absolute strings, not canonical ones.
     */
    public static boolean isRecording(File dir) {
        String activePath = recordingPath;
        return activePath != null && activePath.equals(dir.getAbsolutePath());
    }

    /**
     * Returns all game directories found beneath {@code gamesDir}.
     * For each directory a {@link GameMeta} is loaded from {@code game.json}; if
     * the file is missing or unreadable a minimal fallback meta is synthesised from
     * the folder so the session still appears in the list.
     */
    public static List<GameInfo> listGames(File gamesDir) {
        // A null listing (not a directory, or an I/O error) is replaced by an empty list so the loop
        // below still runs; ExportFileFilter(4) decides which entries count as games.
        File[] dirs = gamesDir.listFiles(new ExportFileFilter(4));
        Iterable it;
        if (dirs != null) {
            it = ArraysKt.toList(dirs);
        } else {
            it = null;
        }
        if (it == null) {
            it = CollectionsKt.emptyList();
        }

        List<GameInfo> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(it, 10));

        for (File dir : (Iterable<File>) it) {
            GameMeta meta;
            Object obj;
            // Any read or parse error becomes a Failure and is treated like a missing file. Gson
            // returns null for empty text, so an empty game.json also falls back.
            try {
                File file = new File(dir, "game.json");
                if (file.exists()) {
                    String text = FilesKt.readText(file, Charsets.UTF_8);
                    obj = gson.fromJson(text, GameMeta.class);
                } else {
                    obj = null;
                }
            } catch (Throwable th) {
                obj = AppUtils.createFailure(th);
            }
            if (obj instanceof Failure) {
                meta = null;
            } else {
                meta = (GameMeta) obj;
            }

            // Fallback: the start time comes from a "game_<number>" folder name, else from the folder's modification time.
            if (meta == null) {
                String name = dir.getName();
                // "game_1700000000000" gives 1700000000000. A name without the prefix is parsed
                // whole, so "12345" also works. "game_x" gives null and uses lastModified.
                Long mktLong = StringsKt.toLongOrNull(StringsKt.removePrefix(name, "game_"));
                long aLong = mktLong != null ? mktLong.longValue() : dir.lastModified();

                // Fallback: the folder name is the id, placeholder team names and an empty UTC
                // string are used. 65 has bit 64 set, so sport is null.
                meta = new GameMeta(name, "Home", "Away", "", aLong, null, 65);
            }

            // Each game needs a second directory listing to count its clips.
            int clipCount = countClips(dir);
            result.add(new GameInfo(dir, meta, clipCount));
        }

        // Newest game first, so the editor's default is the latest game.
        return CollectionsKt.sortedWith(result, (a, b) -> Long.compare(b.meta.startedAtMs, a.meta.startedAtMs));
    }

    /**
     * Counts the entries accepted by ExportFileFilter(5). A directory that cannot be listed
     * reports 0, the same as an empty one.
     */
    public static int countClips(File dir) {
        File[] clipFiles = dir.listFiles(
                new ExportFileFilter(5)
        );
        if (clipFiles != null) {
            return clipFiles.length;
        }
        return 0;
    }

    /** Deletes the game directory and all its files. Returns success. */
    public static boolean deleteGameDir(File dir) {
        Object result;
        try {
            result = FilesKt.deleteRecursively(dir);
        } catch (Throwable th) {result = AppUtils.createFailure(th);}

        Boolean deleted = Boolean.FALSE;

        if (!(result instanceof Failure))
            deleted = (Boolean) result;

        return deleted;
    }

    /** Same as deleteGameDir. */
    public static boolean delete(File dir) {
        return deleteGameDir(dir);
    }

    /** Same as getDirectorySize. */
    public static long sizeOf(File dir) {
        return getDirectorySize(dir);
    }

    /** Returns the total byte size of all files under {@code dir}, recursively. */
    public static long getDirectorySize(File dir) {
        Object result;
        try {
            // Walks top-down and adds the length of every entry the walk yields.
            FileTreeWalk nuevoFileWalker = FilesKt.walk(
                    dir,
                    FileWalkDirection.TOP_DOWN
            );

            Iterator<File> nuevoFileIterator = nuevoFileWalker.iterator();

            long acumulate = 0L;
            while (nuevoFileIterator.hasNext()) {
                File child = (File) nuevoFileIterator.next();
                acumulate += child.length();
            }

            result = acumulate;

        } catch (Throwable th) {result = AppUtils.createFailure(th);}

        // Any exception during the walk reports 0 rather than a partial sum.
        Long fb_number = 0L;

        if (!(result instanceof Failure))
            fb_number = (Long) result;

        return fb_number.longValue();
    }
}
