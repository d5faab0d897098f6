// Stand-in for Firebase Storage's StorageReference (a Google service, not served here): a path in the bucket, nothing more.
package com.google.firebase.storage;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Slashes are joined as given and not normalized, unlike Firebase Storage.
        return new StorageReference(path + "/" + pathString);
    }
}
