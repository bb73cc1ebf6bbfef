/*
 * Builds and restores zip backups of the TCMS folder under GetPath.MainDir. ZipFile first calls
 * performBackup, which hands DatabaseHelper the path TCMS/DriveBackup/TCMS.db, and then archives
 * the picture folders and DriveBackup. ZipFile2 archives only student and academy pictures, and
 * OLD_MOVE archives picture folders found under the external storage root. Restoring runs the
 * other way: unzip extracts an archive into TCMS, then restoreBackup imports the extracted
 * TCMS.db, so unzip has to run first. The zip methods return the archive path, or an empty string
 * when any step throws.
 */
package com.mivitra.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.mivitra.util.GetPath;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupCreator {

    public Context context;
    public BackupCreator(Context c){

        this.context=c;
    }


    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. A directory equal to
     * the destination, or under it, passes. Adding the separator stops "/x/TCMS2" from counting as
     * inside "/x/TCMS". An entry "../a/b.png" has a parent outside TCMS, so the method throws.
     */
    private void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {
        String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        String outputFilCanonicalPath = outputFile.getCanonicalPath();
        if (!outputFilCanonicalPath.equals(destDirCanonicalPath)
                && !outputFilCanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", destDirCanonicalPath));
        }
    }
    /**
     * Stricter than ensureZipPathSafety: the target must lie strictly below destinationDir, so a
     * path equal to it is also rejected, and the failure is a ZipException.
     */
    public static File newFile(File destinationDir, ZipEntry zipEntry) throws IOException {
        File destFile = new File(destinationDir, zipEntry.getName());

        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();

        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new ZipException("Illegal name: " + zipEntry.getName());
        }

        return destFile;
    }

    /**
     * Recurses into subfolders and names each entry by its full path minus the first
     * basePathLength characters. Example: with parent "/x/TCMS" (length 7), the file
     * "/x/TCMS/Students Pics/a.jpg" becomes the entry "/Students Pics/a.jpg", keeping the leading
     * separator. Empty folders produce no entry.
     */
    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();

                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);

                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(relativePath);
                entry.setTime(file.lastModified());
                out.putNextEntry(entry);
                int count;

                byte data[] = new byte[BUFFER];

                // Copies the file in chunks of up to 2048 bytes until read returns -1.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    public String OLD_MOVE() {
        File student_pics = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
        File testDir = new File(GetPath.MainDir(context) + "/TCMS/Students Pics");
        Log.i("KANAV", student_pics.toString() + "   " + student_pics.exists());

        // The archive is written to MainDir, outside the folders being archived, so it never
        // contains itself.
        File zipFile = new File(GetPath.MainDir(context) + "/OLDMOVE.zip");
        try {
            FileOutputStream dest = new FileOutputStream(zipFile.toString());

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            File student_picture = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
            File employee_picture = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics");
            File academy_pics = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");

            if (student_picture.exists()) {
                // Passing the parent's length makes every entry start with "/Students Pics/" and
                // so on, relative to TCMS.
                zipSubFolder(out, student_picture, student_picture.getParent().length());
            }
            if (employee_picture.exists()) {
                zipSubFolder(out, employee_picture, employee_picture.getParent().length());
            }
            if (academy_pics.exists()) {
                zipSubFolder(out, academy_pics, academy_pics.getParent().length());
            }


            // Closing writes the zip directory. If none of the three folders exists, no entry was
            // added, close fails, and the method returns an empty string.
            out.close();

        } catch (
                Exception e) {
            e.printStackTrace();
            return "";
        }
        return zipFile.toString();

    }

    public String ZipFile() {
        // Refreshes the database copy in DriveBackup first, so the archive holds the current data.
        performBackup();
        final int BUFFER = 2048;
        File directory = new File(GetPath.MainDir(context) + "/TCMS");
        // TCMS.zip sits beside TCMS, not inside it, so it is not picked up by the folder walk.
        File zipFile = new File(GetPath.MainDir(context) + "/TCMS.zip");
        File testDir = new File(directory.toString());
        try {
            FileOutputStream dest = new FileOutputStream(zipFile.toString());
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            // Taken only when the TCMS path is not a directory; it is then stored as one entry
            // named after its last path component.
            if (testDir.isDirectory() == false) {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(directory);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(getLastPathComponent(
                        directory.toString()));
                entry.setTime(testDir.lastModified());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            } else {
                File student_pics = new File(GetPath.MainDir(context) + "/TCMS/Students Pics");
                File employee_pics = new File(GetPath.MainDir(context) + "/TCMS/Staff Pics");
                File academy_pics = new File(GetPath.MainDir(context) + "/TCMS/Academy");
                // TCMS/Backup, created by performBackup, is not in this list and is never
                // archived.
                File driveDir = new File(GetPath.MainDir(context) + "/TCMS/DriveBackup");
                if (student_pics.exists()) {
                    zipSubFolder(out, student_pics, student_pics.getParent().length());
                }
                if (employee_pics.exists()) {
                    zipSubFolder(out, employee_pics, employee_pics.getParent().length());
                }
                if (academy_pics.exists()) {
                    zipSubFolder(out, academy_pics, academy_pics.getParent().length());
                }
                if (driveDir.exists()) {
                    zipSubFolder(out, driveDir, driveDir.getParent().length());
                }
            }
            out.close();

        } catch (
                Exception e) {
            e.printStackTrace();
            return "";
        }
        return zipFile.toString();
    }

    public String ZipFile2() {
        final int BUFFER = 2048;
        File directory = new File(GetPath.MainDir(context) + "/TCMS");
        File zipFile = new File(GetPath.MainDir(context) + "/TCMS1.zip");
        File testDir = new File(directory.toString());
        // Creates TCMS and any missing parents, so the directory branch below is the one normally
        // taken.
        directory.mkdirs();
        try {
            FileOutputStream dest = new FileOutputStream(zipFile.toString());
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            if (testDir.isDirectory() == false) {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(directory);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(getLastPathComponent(
                        directory.toString()));
                entry.setTime(testDir.lastModified());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            } else {
                File student_pics = new File(GetPath.MainDir(context) + "/TCMS/Students Pics");
                // No staff pictures or DriveBackup here, so restoreBackup finds no database after
                // such an archive is extracted.
                File academy_pics = new File(GetPath.MainDir(context) + "/TCMS/Academy");
                // a zip needs an entry: the pictures folder, also while it is missing or empty
                out.putNextEntry(new ZipEntry("/Students Pics/"));

                if (student_pics.exists()) {
                    zipSubFolder(out, student_pics, student_pics.getParent().length());
                }

                if (academy_pics.exists()) {
                    zipSubFolder(out, academy_pics, academy_pics.getParent().length());
                }

            }
            out.close();

        } catch (
                Exception e) {
            e.printStackTrace();
            return "";
        }
        return zipFile.toString();
    }

    // Returns the part of the path after the last '/'.
    public String getLastPathComponent(String filePath) {
        // split drops trailing empty strings: "/a/TCMS" gives ["", "a", "TCMS"] and returns
        // "TCMS", while "/" gives an empty array and returns "".
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }
    /**
     * mkdir creates one level at a time, so the calls go parent first, and MainDir itself must
     * already exist. The database copy is then written to TCMS/DriveBackup/TCMS.db.
     */
    public void performBackup()
    {
        new File(GetPath.MainDir(context)+"/TCMS").mkdir();
        new File(GetPath.MainDir(context)+"/TCMS/Backup").mkdir();
        File saveDir = new File(GetPath.MainDir(context)+"/TCMS/DriveBackup");
        saveDir.mkdir();
        File backupDB = new File(saveDir, "TCMS.db");
        DatabaseHelper db = new DatabaseHelper(context);
        db.backupEveryTime(backupDB.getAbsolutePath());
        db.close();
    }

    /**
     * Imports TCMS/DriveBackup/TCMS.db. An archive from ZipFile holds the entry
     * "/DriveBackup/TCMS.db", so unzipping it puts the file exactly here. Throws when the archive
     * had no database, so the data stays.
     */
    public void restoreBackup() throws IOException
    {
        // Creates the same folders as performBackup, so the file check below runs against a
        // directory that exists.
        new File(GetPath.MainDir(context)+"/TCMS").mkdir();
        new File(GetPath.MainDir(context)+"/TCMS/Backup").mkdir();
        File saveDir = new File(GetPath.MainDir(context)+"/TCMS/DriveBackup");
        saveDir.mkdir();
        File backupDB = new File(saveDir, "TCMS.db");
        // isFile is also false when that path is a directory.
        if (!backupDB.isFile())
            throw new FileNotFoundException("No database in the backup");
        DatabaseHelper db = new DatabaseHelper(context);
        db.importDB(backupDB.toString());
        db.close();
    }
    /**
     * Extracts into MainDir/TCMS and overwrites files already there. Entry names that start with a
     * separator still land inside, because new File(parent, child) joins them. The database copy
     * of earlier backups is removed first, so restoreBackup imports only one from this archive.
     */
    public void unzip(File zipFile) throws IOException {
        File targetDirectory = new File(GetPath.MainDir(context)+"/TCMS");
        if(!targetDirectory.exists()){
            targetDirectory.mkdir();
        }
        // Deleting a file that is not there just returns false and is ignored.
        new File(targetDirectory, "DriveBackup/TCMS.db").delete();
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // A directory entry checks its own path, and a file entry checks its parent
                // folder.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                try {
                    ensureZipPathSafety(dir, targetDirectory.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("KANAV",e.toString());
                    // On a rejected entry the method returns without throwing. Files extracted
                    // before that entry stay, and the outer finally still closes the stream.
                    return;
                }

                // Creates any missing folders and throws only when they cannot be made.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                // A directory entry only needs its folder, which now exists.
                if (ze.isDirectory())
                    continue;
                // FileOutputStream truncates any file already at that path.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
