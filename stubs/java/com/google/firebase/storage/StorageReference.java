// Stand-in for Firebase Storage references: a path under the stand-in's folder on disk.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        return putBytes(bytes, null);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        // The bytes are written here, before the task is returned, so the task is already settled;
        // Firebase's putBytes returns at once and uploads in the background.
        try {
            File file = file();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            return new UploadTask(new UploadTask.TaskSnapshot(new StorageMetadata(name, metadata == null ? null : metadata.getContentType())), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        Context app = FirebaseStorage.application();
        try (InputStream in = app != null ? app.getContentResolver().openInputStream(uri) : new FileInputStream(uri.getPath())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return putBytes(bytes.toByteArray(), metadata);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        // The task is settled at once from a disk check; Firebase asks the server for an https
        // download URL and completes the task later.
        return file.isFile()
                ? new Task<Uri>(Uri.fromFile(file), null) { }
                : new Task<Uri>(null, new FileNotFoundException("Object does not exist at location: " + path)) { };
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }
}
