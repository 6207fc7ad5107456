/*
 * Loads one bookmark folder into an immutable description: its clip files, a creation time from
 * the folder's last-modified time, a starred flag and an optional tag. Clips come from the .clips
 * reference file when it names at least one usable file, else from the folder's own mp4 files. The
 * tag comes from .tag, with .starred supplying a default. Equality and hashing cover all five
 * fields.
 */
package app.recording;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import kotlin.Result;
import kotlin.collections.CollectionsKt;

import java.util.Comparator;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import kotlin.text.StringsKt;

public final class Bookmark {
    public final File dir;
    public final long createdAtMs;
    public final List<File> clips;
    public final boolean starred;
    public final String tag;

    public Bookmark(File file) {
        long lastModified = file.lastModified();
        // Serves as the result both for an unreadable .clips file and for a folder listing that
        // returns null.
        List fallback = CollectionsKt.emptyList();
        List clipList = null;
        File file2 = new File(file, ".clips");
        // Clips referenced in .clips take precedence over the mp4 files inside the folder
        if (file2.exists()) {
            Object lines;
            try {
                lines = FilesKt.readLines(file2, Charsets.UTF_8);
            } catch (Throwable th) {
                lines = AppUtils.failure(th);
            }
            // A read failure is treated as an empty list, which leads to the mp4 fallback below.
            if (lines instanceof Result.Failure) {
                lines = fallback;
            }
            ArrayList arrayList = new ArrayList();
            for (Object obj : (Iterable) lines) {
                // Lines are trimmed and blank ones dropped, so "  /a/b.mp4 " becomes /a/b.mp4.
                String path = StringsKt.trim((CharSequence) obj).toString();
                if (path.length() <= 0) {
                    path = null;
                }
                File file3 = path != null ? new File(path) : null;
                if (file3 != null) {
                    arrayList.add(file3);
                }
            }
            ArrayList arrayList2 = new ArrayList();
            for (Object obj2 : arrayList) {
                File file4 = (File) obj2;
                // Only referenced files that still exist and are non-empty are kept; if none
                // qualify, the folder's mp4s are used instead.
                if (file4.exists() && file4.length() > 0) {
                    arrayList2.add(obj2);
                }
            }
            if (!arrayList2.isEmpty()) {
                clipList = arrayList2;
            }
        }
        if (clipList == null) {
            File[] mp4s = file.listFiles();
            if (mp4s != null) {
                ArrayList arrayList3 = new ArrayList();
                for (File file5 : mp4s) {
                    // The extension match is case-sensitive, so a file ending in .MP4 is not
                    // picked up.
                    if (FilesKt.getExtension(file5).equals("mp4")) {
                        arrayList3.add(file5);
                    }
                }
                // Sorted by file name, not by modification time.
                fallback = CollectionsKt.sortedWith(arrayList3, Comparator.comparing(File::getName));
            }
            clipList = fallback;
        }
        List<File> list2 = clipList;
        boolean starredExists = new File(file, ".starred").exists();
        String tagText = null;
        File file6 = new File(file, ".tag");
        if (file6.exists()) {
            // Unlike .clips, a failure reading .tag is not caught and escapes the constructor.
            tagText = StringsKt.trim(FilesKt.readText(file6, Charsets.UTF_8)).toString();
            if (StringsKt.isBlank(tagText)) {
                tagText = null;
            }
        } else if (new File(file, ".starred").exists()) {
            tagText = "great";
        }
        this.dir = file;
        this.createdAtMs = lastModified;
        this.clips = list2;
        this.starred = starredExists;
        this.tag = tagText;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Bookmark)) {
            return false;
        }
        Bookmark bookmark = (Bookmark) obj;
        return Intrinsics.areEqual(this.dir, bookmark.dir) && this.createdAtMs == bookmark.createdAtMs && Intrinsics.areEqual(this.clips, bookmark.clips) && this.starred == bookmark.starred && Intrinsics.areEqual(this.tag, bookmark.tag);
    }

    public final int hashCode() {
        int dirHash = this.dir.hashCode() * 31;
        long created = this.createdAtMs;
        int clipsHash = (this.clips.hashCode() + ((dirHash + ((int) (created ^ (created >>> 32)))) * 31)) * 31;
        int i = this.starred ? 1 : 0;
        int i2 = (clipsHash + i) * 31;
        String str = this.tag;
        return i2 + (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        // The labels createdAt, isStarred and category differ from the field names.
        StringBuilder sb = new StringBuilder("Bookmark(dir=");
        sb.append(this.dir);
        sb.append(", createdAt=");
        sb.append(this.createdAtMs);
        sb.append(", clips=");
        sb.append(this.clips);
        sb.append(", isStarred=");
        sb.append(this.starred);
        sb.append(", category=");
        return sb.append(this.tag).append(')').toString();
    }
}
