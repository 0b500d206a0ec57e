/*
 * Song record of thirteen strings and a favourite flag, all set through one positional
 * constructor. url is the only field that can change afterwards. Counts and ratings stay as
 * strings and are never parsed here.
 */
package app.items;

import java.io.Serializable;

/**
 * A song of the server, or a device track (id = media id, url = file path, catId/catName = album).
 */
public class Song implements Serializable {

    private String id, catId, catName, artist, url, imageBig, imageSmall, title, description,
            totalRate, avgRate, totalViews, totalDownloads;
    /**
     * Boxed, so it can hold null, and getIsFavourite returns it unchanged.
     */
    private Boolean isFavourite;

    /**
     * Arguments are positional and almost all are strings, so a caller must keep this exact order.
     * For example, title is the eighth argument and artist the fourth, and swapping them would
     * still compile.
     */
    public Song(String id, String catId, String catName, String artist, String url, String imageBig,
                String imageSmall, String title, String description, String totalRate, String avgRate,
                String totalViews, String totalDownloads, Boolean isFavourite) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.title = title;
        this.description = description;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
        this.isFavourite = isFavourite;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    /**
     * This replaces the one mutable field, so every holder of this same Song object sees the new
     * url.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public Boolean getIsFavourite() {
        return isFavourite;
    }
}
