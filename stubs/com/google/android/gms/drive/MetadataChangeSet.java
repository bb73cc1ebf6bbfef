// Stand-in for the Google Drive Android API (com.google.android.gms.drive.MetadataChangeSet): title and
// MIME type of a new file (the stand-in stores only the title, in the file name).
package com.google.android.gms.drive;

public class MetadataChangeSet {

    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    public static class Builder {

        private String title = "Untitled";

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The type is dropped, so even the folder MIME type makes a plain file here.
         */
        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
