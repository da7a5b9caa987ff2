package imaging;

import compress.CompressOptions;

/**
 * Sets the quality at which ImageCompressor re-encodes.
 */
public class CompressConfig {
    private final CompressOptions options;

    public CompressConfig(CompressOptions options) {
        this.options = options;
    }

    public void setValue(int quality) {
        options.setQuality(quality);
    }
}
