package tk.mivino.storydownloaderforwhatsup;

/**
 * One entry of a home's recent strip: the file's path and its media ("images", "videos" or null).
 */
public class Values {
    private String path;
    private String media;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
