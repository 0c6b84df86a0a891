/*
 * Builds one InstagramMedia per feed item, in order, with its id, its like and comment counts, and
 * two image URLs.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import data.InstagramMedia;
import utility.MyLog;

/**
 * Reads the items[] of a feed page. The first image candidate is the largest and the last the
 * smallest. Items read before a malformed one are kept.
 */
public class MediasParser {

    public ArrayList<InstagramMedia> parseMedias(JSONObject response) {
        ArrayList<InstagramMedia> medias = new ArrayList<>();
        try {
            // A missing items array throws right away, giving an empty list.
            JSONArray items = response.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                InstagramMedia media = new InstagramMedia();
                media.setPhotoId(item.getString("id"));
                // optInt gives 0 for a missing or non-numeric count.
                media.setLikesCount(item.optInt("like_count"));
                media.setCommentsCount(item.optInt("comment_count"));
                // A missing image_versions2 or candidates throws and ends the loop, so that item
                // and every later one are dropped.
                JSONArray candidates = item.getJSONObject("image_versions2").getJSONArray("candidates");
                // With no candidates the media keeps no URLs; with just one, the same URL serves
                // as both the large and the small image.
                if (candidates.length() > 0) {
                    String large = candidates.getJSONObject(0).getString("url");
                    media.setStandard_resolution_imageUrl(large);
                    media.setImageUrl(large);
                    media.setLow_resolution_imageUrl(candidates.getJSONObject(candidates.length() - 1).getString("url"));
                }
                medias.add(media);
            }
        } catch (JSONException e) {
            MyLog.i("MediasParser", e.getMessage());
        }
        return medias;
    }
}
