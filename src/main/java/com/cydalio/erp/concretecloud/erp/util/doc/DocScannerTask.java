/*
 * Scans external MediaStore for document-like files in the background and gives the merged list to
 * a callback on the main thread. doInBackground builds one Runnable per query type, runs them on a
 * thread pool and merges each result into a shared list under a lock. getAllFiles picks a content
 * URI and MIME filter for its type, queries newest first and passes the cursor to
 * getDocumentFromCursor. That method keeps only rows whose path ends with an extension in the
 * selectionArgs field, and onPostExecute forwards the list to resultCallback.
 */
package com.cydalio.erp.concretecloud.erp.util.doc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.text.TextUtils;

import com.cydalio.erp.concretecloud.erp.entity.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocScannerTask extends AsyncTask<Void, Void, List<Document>> {

    /**
     * Receives the final list; it is called from onPostExecute, so on the main thread.
     */
    public interface FileResultCallback<T> {
        void onResultCallback(List<T> files);
    }

    private final Context context;
    private final FileResultCallback<Document> resultCallback;
    List<Runnable> runnables = new ArrayList<>();
    final String[] DOC_PROJECTION = {
            Files.FileColumns._ID,
            Files.FileColumns.DATA,
            Files.FileColumns.MIME_TYPE,
            Files.FileColumns.SIZE,
            Files.FileColumns.TITLE
    };
    final String[] projection = DOC_PROJECTION;
    ArrayList<Document> allFiles;
    /**
     * Path suffixes checked by getDocumentFromCursor with a case-sensitive endsWith, so "a.pdf" is
     * kept and "a.PDF" dropped; getAllFiles has its own local of the same name for MIME arguments.
     */
    String[] selectionArgs = new String[]{".doc", ".docx", ".xls", ".xlsx", ".pdf", ".txt", ".rar", ".html", ".mp3", ".mp4", ".apk"};
    List<Cursor> list = new ArrayList<>();

    public DocScannerTask(Context context, FileResultCallback<Document> resultCallback) {
        allFiles = new ArrayList<>();
        this.context = context;
        this.resultCallback = resultCallback;
    }

    @Override
    protected List<Document> doInBackground(Void... params) {
        final ArrayList<Document> files = new ArrayList<>();
        // Only types 0 and 1 are queued here, though getAllFiles also accepts 2 and 3.
        for (int i = 0; i < 2; i++) {
            final int type = i;
            // queries run on several threads, so the shared list is guarded
            Runnable runnable = () -> {
                // The query runs outside the lock; only the merge into files is serialized.
                ArrayList<Document> found = getAllFiles(type);
                synchronized (files) {
                    // type 0's MIME types are among type 1's: a file both queries found is kept once
                    found.removeAll(files);
                    // The merged order depends on which query finishes first; each query's block
                    // keeps its own newest-first order.
                    files.addAll(found);
                }
            };
            runnables.add(runnable);
        }

        ExecutorService executorService = Executors.newFixedThreadPool(3);
        for (Runnable runnable :
                runnables) {
            executorService.execute(runnable);
        }
        // shutdown takes no new tasks but lets queued ones finish; the loop spins until both have,
        // so files is complete before it is returned.
        executorService.shutdown();
        while (!executorService.isTerminated()) {
            //do nothing
        }
        synchronized (files) {
            return files;
        }
    }

    /**
     * Type 0 and 1 filter the external files table by MIME type, 2 the video table, 3 the audio
     * table; any other value leaves the filter null and returns every file row. Each "?" in
     * whereClause binds in order to one entry of the local selectionArgs, so the counts must
     * match, e.g. four for type 0.
     */
    private ArrayList<Document> getAllFiles(int type) {
        Uri queryUri = Files.getContentUri("external");
        String[] selectionArgs = null;
        String whereClause = null;
        if (type == 0) {
            selectionArgs = new String[]{"text/html",
                    "application/msword",
                    "application/pdf",
                    "text/plain"};
            whereClause = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";
        } else if (type == 1) {
            selectionArgs = new String[]{"application/x-rar-compressed",
                    "text/html",
                    "audio/ogg",
                    "application/msword",
                    "application/pdf",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/plain",
                    "application/vnd.android.package-archive"};
            whereClause = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
        } else if (type == 2) {
            queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selectionArgs = new String[]{"video/mp4"};
            whereClause = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
        } else if (type == 3) {
            queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selectionArgs = new String[]{"audio/mpeg",
                    "audio/ogg",
            };
            whereClause = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
        }

        ArrayList<Document> result = new ArrayList<>();
        // Rows come newest first by DATE_ADDED; a null cursor leaves result as an empty list.
        Cursor cursor = context.getContentResolver().query(
                queryUri, projection, whereClause, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            result = getDocumentFromCursor(cursor);
            cursor.close();
        }

        return result;
    }

    @Override
    protected void onPostExecute(List<Document> result) {
        super.onPostExecute(result);
        if (resultCallback != null) {
            resultCallback.onResultCallback(result);
        }
    }

    private ArrayList<Document> getDocumentFromCursor(Cursor cursor) {
        ArrayList<Document> docs = new ArrayList<>();
        int id;
        String path;
        String name;
        String type;
        // Each row also passes a path filter, so a row can match the MIME query yet be dropped,
        // e.g. a text/plain file at "/x/notes.log".
        while (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndexOrThrow(Files.FileColumns._ID));
            path = cursor.getString(cursor.getColumnIndexOrThrow(Files.FileColumns.DATA));
            name = cursor.getString(cursor.getColumnIndexOrThrow(Files.FileColumns.TITLE));
            if (path == null
                    || contains(selectionArgs, path) == false) {
                continue;
            }
            Document doc = new Document(id, name, path);
            type = cursor.getString(cursor.getColumnIndexOrThrow(Files.FileColumns.MIME_TYPE));
            // A null or empty MIME type is stored as "" so the document always gets a non-null
            // string.
            if (type != null && !TextUtils.isEmpty(type)) {
                doc.setMimeType(type);
            } else {
                doc.setMimeType("");
            }

            doc.setSize(cursor.getString(cursor.getColumnIndexOrThrow(Files.FileColumns.SIZE)));

            // Removes duplicates within one cursor, using Document.equals; doInBackground drops
            // those the other query found too.
            if (docs.contains(doc) == false) {
                docs.add(doc);
            }
        }
        return docs;
    }

    /**
     * Returns true on the first suffix str ends with, e.g. "report.docx" matches ".docx"; an empty
     * array gives false. str must be non-null, which getDocumentFromCursor checks first.
     */
    boolean contains(String[] array, String str) {
        for (String type : array) {
            if (str.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
