/*
 * A GridView adapter for an array of sticker paths, reusing each cell's views through a holder
 * stored as the view tag. Each cell loads the image Glide gets from JniUtils.decryptResourceJNI
 * for that path. Cells past index 8 show a lock icon unless the user is premium.
 */
package app.sizes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.R;
import com.torrolin.postermaker.main.JniUtils;
import com.torrolin.postermaker.utility.CustomSquareImageView;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {

    private final Context context;
    String paths[];
    ArrayList tags;
    LayoutInflater inflater;

    /**
     * Public and overwritten on every getView, so it always refers to the cell bound last;
     * StickerCategoryFragment clears its views on release.
     */
    public ThumbnailHolder holder = null;
    private PosterMakerApplication app;

    public class ThumbnailHolder {
        public CustomSquareImageView thumbnail;
        public ImageView lockIcon;
    }


    public ThumbnailAdapter(Context context, String paths[], ArrayList tags, PosterMakerApplication app) {
        this.context = context;
        this.paths = paths;
        this.tags = tags;
        this.app = app;
        inflater = LayoutInflater.from(this.context);
    }

    void loadThumbnail(String src, ImageView img) {
        // Both caches are off and animation is disabled so recycled cells swap images without
        // fading; a thumbnail at 10% size shows first.
        Glide.with(this.context)
                .load(JniUtils.decryptResourceJNI(context, src))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .thumbnail(0.10f)
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.img_placeholder)
                .error(R.drawable.img_error)
                .into(img);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the item root's own layout parameters are not
            // applied.
            view = inflater.inflate(R.layout.item_snap, null);
            holder = new ThumbnailHolder();
            holder.thumbnail = (CustomSquareImageView) view.findViewById(R.id.thumbnail_image);
            holder.lockIcon = view.findViewById(R.id.img_lock);
            view.setTag(holder);
        } else
            holder = (ThumbnailHolder) view.getTag();
        // Runs for new and recycled views alike, so a reused cell never keeps the previous
        // position's image.
        loadThumbnail(paths[position], holder.thumbnail);

        // the first nine items are free, later ones are locked unless premium
        if (position > 8) {
            if (app != null && app.isPremium()) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null here, and getItemId returns 0; StickerCategoryFragment's click handler uses
        // only the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
