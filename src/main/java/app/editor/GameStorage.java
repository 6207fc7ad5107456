package app.editor;

import app.util.AppUtils;

import collections.ArrayIterables;
import collections.CollectionUtils;
import collections.ListUtils;

import com.google.gson.Gson;

import files.FileUtils;
import files.FileWalker;
import files.WalkSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import results.Failure;
import sequences.FileIterator;
import sorting.SortComparator;
import strings.StringHelpers;
import strings.StringNumbers;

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
        // A null listing (not a directory, or an I/O error) is replaced by t7.q_2.d so the loop
        // below still runs; ExportFileFilter(4) decides which entries count as games.
        File[] dirs = gamesDir.listFiles(new ExportFileFilter(4));
        Iterable it;
        if (dirs != null) {
            it = ArrayIterables.toList(dirs);
        } else {
            it = null;
        }
        if (it == null) {
            it = t7.q_2.d;
        }

        List<GameInfo> result = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(it));

        for (File dir : (Iterable<File>) it) {
            GameMeta meta;
            Object obj;
            // Any read or parse error becomes a Failure and is treated like a missing file. Gson
            // returns null for empty text, so an empty game.json also falls back.
            try {
                File file = new File(dir, "game.json");
                if (file.exists()) {
                    String text = FileUtils.readText(file);
                    Gson gson1 = gson;
                    Class cls = GameMeta.class;
                    obj = gson1.fromJson(text, cls);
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
                Long mktLong = StringNumbers.toLongOrNull(StringHelpers.removePrefix(name, "game_"));
                long aLong = mktLong != null ? mktLong.longValue() : dir.lastModified();

                String name1 = dir.getName();
                // Fallback: the folder name is the id, placeholder team names and an empty UTC
                // string are used. 65 has bit 64 set, so sport is null.
                meta = new GameMeta(name1, "Home", "Away", "", aLong, null, 65);
            }

            // Each game needs a second directory listing to count its clips.
            int clipCount = countClips(dir);
            result.add(new GameInfo(dir, meta, clipCount));
        }

        return ListUtils.sortedWith(result, new SortComparator(4));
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
            result = FileUtils.deleteRecursively(dir);
        } catch (Throwable th) {result = AppUtils.createFailure(th);}

        Boolean fb_false = Boolean.FALSE;

        if (!(result instanceof Failure))
            fb_false = (Boolean) result;

        return fb_false;
    }

    /** Returns the total byte size of all files under {@code dir}, recursively. */
    public static long getDirectorySize(File dir) {
        Object result;
        try {
            // Walks top-down and adds the length of every entry the walk yields.
            FileWalker nuevoFileWalker = new FileWalker(
                    dir,
                    c8.j_2.TOP_DOWN
            );

            WalkSequence iterator_java = new WalkSequence(
                    1,
                    nuevoFileWalker
            );
            FileIterator nuevoFileIterator = new FileIterator(iterator_java);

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
