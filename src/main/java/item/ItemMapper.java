/*
 * Builds one download URL per image id by appending the id to a fixed prefix, keeping the order of
 * the ids.
 */
package item;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an item's image file ids into the URLs the file manager serves them at.
 */
public class ItemMapper {

    private static final String FILE_URL = "https://files.example/fileManager/downloadFile/";

    /**
     * Returns a new list. An empty input gives an empty list, and a null id becomes the text null
     * inside its URL.
     */
    public List<String> toImageUrls(List<String> imageIds) {
        List<String> urls = new ArrayList<>();
        for (String imageId : imageIds) {
            urls.add(FILE_URL + imageId);
        }
        return urls;
    }
}
