package com.drarera.app.tce.cartrouteapp.other;

/**
 * One picture of the photos grid, by its full URL.
 */
public class ImageUpload {
    /**
     * ImageListView hands this URL to Glide unchanged.
     */
    private String download_url;

    public String getDownload_url() { return download_url; }
    public void setDownload_url(String download_url) { this.download_url = download_url; }
}
