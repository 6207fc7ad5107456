/*
 * Keeps bookmark folders named bk_ plus a millisecond timestamp inside a bookmarks directory it
 * creates under the given folder. saveBookmark writes a new folder whose .clips file lists the
 * absolute paths of the chosen clips, so clips are referenced rather than copied. It then prunes
 * to the newest maxBookmarks folders. listBookmarks reads the folders back newest first through
 * Bookmark and hides any that resolve to no clips.
 */
package app.recording;

import android.util.Log;

import app.util.AppUtils;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

import kotlin.text.Charsets;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class BookmarkManager {
    public final File dir;
    /**
     * Limit on kept bookmark folders; Integer.MAX_VALUE turns pruning off.
     */
    public int maxBookmarks = 5;

    public BookmarkManager(File file) {
        File file2 = new File(file, "bookmarks");
        file2.mkdirs();
        this.dir = file2;
    }

    public final List<Bookmark> listBookmarks() {
        List arrayList;
        File[] files = this.dir.listFiles();
        if (files != null) {
            ArrayList arrayList2 = new ArrayList();
            for (Object obj : files) {
                File file = (File) obj;
                if (file.isDirectory() && StringsKt.startsWith(file.getName(), "bk_", false)) {
                    arrayList2.add(obj);
                }
            }
            // Names are compared as strings, so reverse order is newest first as long as the
            // timestamps have the same number of digits.
            List sorted = CollectionsKt.sortedWith(arrayList2, Comparator.comparing(File::getName).reversed());
            ArrayList arrayList3 = new ArrayList(sorted.size());
            Iterator it = sorted.iterator();
            while (it.hasNext()) {
                arrayList3.add(new Bookmark((File) it.next()));
            }
            ArrayList arrayList4 = new ArrayList();
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                Object next = it2.next();
                // Folders whose Bookmark finds no clips, from either .clips or mp4 files, are left
                // out of the list but stay on disk.
                if (!((Bookmark) next).clips.isEmpty()) {
                    arrayList4.add(next);
                }
            }
            arrayList = arrayList4;
        } else {
            arrayList = CollectionsKt.emptyList();
        }
        return arrayList;
    }

    public final void pruneOldBookmarks() {
        if (this.maxBookmarks == Integer.MAX_VALUE) {
            return;
        }
        File[] files = this.dir.listFiles();
        if (files != null) {
            ArrayList arrayList = new ArrayList();
            for (Object obj : files) {
                File file = (File) obj;
                if (file.isDirectory() && StringsKt.startsWith(file.getName(), "bk_", false)) {
                    arrayList.add(obj);
                }
            }
            // Everything beyond the first maxBookmarks entries is deleted
            for (File file2 : (List<File>) CollectionsKt.drop(CollectionsKt.sortedWith(arrayList, Comparator.comparing(File::getName).reversed()), this.maxBookmarks)) {
                FilesKt.deleteRecursively(file2);
                Log.i("BookmarkManager", "Auto-pruned old bookmark: " + file2.getName());
            }
        }
    }

    public final Bookmark saveBookmark(List<File> list) {
        Object result;
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            File file = (File) obj;
            // Missing or zero-length files are dropped; if none remain, no folder is created.
            if (file.exists() && file.length() > 0) {
                arrayList.add(obj);
            }
        }
        if (arrayList.isEmpty()) {
            Log.e("BookmarkManager", "Bookmark save failed — no usable clips");
            return null;
        }
        File file2 = new File(this.dir, "bk_" + System.currentTimeMillis());
        file2.mkdirs();
        try {
            // Paths are joined by newlines with no prefix or suffix; limit -1 means the list is
            // never truncated, so "..." never appears.
            FilesKt.writeText(new File(file2, ".clips"), CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", AbsolutePathMapper.INSTANCE), Charsets.UTF_8);
            Log.i("BookmarkManager", "Bookmark saved: " + file2.getName() + " (" + arrayList.size() + " clips, by reference)");
            // Pruning runs after the new folder is written, so that folder counts toward the limit
            // as the newest entry.
            pruneOldBookmarks();
            result = new Bookmark(file2);
        } catch (Throwable th) {
            result = AppUtils.failure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error == null) {
            return (Bookmark) result;
        }
        // Any failure in writing, pruning or loading removes the half-made folder so listBookmarks
        // will not pick it up.
        FilesKt.deleteRecursively(file2);
        Log.e("BookmarkManager", "Bookmark save failed — could not write reference", error);
        return null;
    }
}
