/*
 * Wraps a media list created empty, so callers can add at once.
 */
package data;

import java.util.ArrayList;

public class MediasResponse {

    public ArrayList<InstagramMedia> medias;

    public MediasResponse() {
        medias = new ArrayList<>();
    }
}
