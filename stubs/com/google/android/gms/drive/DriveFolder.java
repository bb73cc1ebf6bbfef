// Stand-in for the Google Drive Android API (com.google.android.gms.drive.DriveFolder): a sub-folder of the
// drive folder. A file is stored as "<creation ms>-<title>"; its size and modified date are the
// file's. Nothing is ever trashed. Calls are thread-safe (createFile runs on a worker thread).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DriveFolder {

    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    public interface DriveFileResult extends Result {
    }

    private final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    /**
     * The entries whose title passes the query's filters, newest first when the query sorts. The
     * status fails, with no buffer, when the folder cannot be listed (e.g. it is a file).
     */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        // Runs at once and ignores the client, while the Drive API runs the query through that
        // connected client and answers later.
        final List<Metadata> found = new ArrayList<>();
        final File[] files;
        synchronized (DriveFolder.class) {
            files = driveId.toFile().listFiles();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                Metadata metadata = new Metadata(new DriveId(driveId.encodeToString() + "/" + name),
                        name.substring(name.indexOf('-') + 1), new Date(file.lastModified()), file.length());
                // Every entry is checked as not trashed, so a TRASHED filter set to true matches
                // nothing here, while Drive can return trashed files to such a query.
                if (query.matches(metadata.getTitle(), false)) {
                    found.add(metadata);
                }
            }
        }
        if (query.isNewestFirst()) {
            Collections.sort(found, new Comparator<Metadata>() {
                @Override
                public int compare(Metadata a, Metadata b) {
                    int byDate = b.getModifiedDate().compareTo(a.getModifiedDate());
                    return byDate != 0 ? byDate : b.getDriveId().encodeToString().compareTo(a.getDriveId().encodeToString());
                }
            });
        }
        return PendingResults.immediatePendingResult((DriveApi.MetadataBufferResult) new DriveApi.MetadataBufferResult() {
            @Override
            public MetadataBuffer getMetadataBuffer() {
                return files == null ? null : new MetadataBuffer(found);
            }

            @Override
            public Status getStatus() {
                return files == null ? new Status(CommonStatusCodes.ERROR) : Status.RESULT_SUCCESS;
            }
        });
    }

    /** Stores the contents' bytes under the change set's title; the status fails when that cannot be written. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        Status status = Status.RESULT_SUCCESS;
        synchronized (DriveFolder.class) {
            File dir = driveId.toFile();
            long created = System.currentTimeMillis();
            File file;
            // Two files made in the same millisecond under one title get successive prefixes, e.g.
            // 1000-a.txt then 1001-a.txt, so both are kept, as Drive keeps same-titled files
            // apart.
            while ((file = new File(dir, created + "-" + changeSet.getTitle())).exists()) {
                created++;
            }
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(contents.toByteArray());
                }
            } catch (IOException e) {
                status = new Status(CommonStatusCodes.ERROR, e.getMessage());
            }
        }
        final Status result = status;
        return PendingResults.immediatePendingResult((DriveFileResult) new DriveFileResult() {
            @Override
            public Status getStatus() {
                return result;
            }
        });
    }
}
