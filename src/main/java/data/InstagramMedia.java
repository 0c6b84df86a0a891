/*
 * Plain data holder filled through setters; of its three image URLs, only the standard resolution
 * one can be read back.
 */
package data;

/**
 * One post of the signed-in user: its id, like and comment counts and three image sizes.
 */
public class InstagramMedia {
    private String photoId;
    /**
     * The boxed counts start at 0, so a post read before its setters run reports zero; passing
     * null to a setter makes the matching getter return null.
     */
    private Integer likesCount = 0;
    private Integer commentsCount = 0;
    private String imageUrl;
    private String low_resolution_imageUrl;
    private String standard_resolution_imageUrl;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLow_resolution_imageUrl(String low_resolution_imageUrl) {
        this.low_resolution_imageUrl = low_resolution_imageUrl;
    }

    public String getStandard_resolution_imageUrl() {
        return standard_resolution_imageUrl;
    }

    public void setStandard_resolution_imageUrl(String standard_resolution_imageUrl) {
        this.standard_resolution_imageUrl = standard_resolution_imageUrl;
    }
}
