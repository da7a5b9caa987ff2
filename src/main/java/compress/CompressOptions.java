package compress;

/**
 * How ImageCompressor re-encodes an image: the JPEG quality, 0 to 100.
 */
public class CompressOptions {
    int quality = 80;

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
