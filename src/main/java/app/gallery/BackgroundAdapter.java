/*
 * Feeds a grid with the texture drawables or the background assets, chosen by kind. Each cell
 * loads its picture with Glide, from a resource id for textures or from
 * JniUtils.decryptResourceJNI for backgrounds, without disk caching. The cell shows a lock on
 * every position past index 8 unless the app reports premium.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.R;
import com.torrolin.postermaker.main.JniUtils;

import app.fragments.BackgroundAssets;

/**
 * The grid of backgrounds ("Background": assets) or textures ("Texture": drawables). Items after
 * the ninth show a lock unless the user is premium.
 */
public class BackgroundAdapter extends BaseAdapter {
    private final Context context;
    private final String kind;
    private final PosterMakerApplication app;

    public BackgroundAdapter(Context context, String kind, PosterMakerApplication app) {
        this.context = context;
        this.kind = kind;
        this.app = app;
    }

    /**
     * Any kind other than "Texture" gives the backgrounds. A null kind throws here, because equals
     * is called on it.
     */
    private String[] names() {
        return kind.equals("Texture") ? BackgroundAssets.textures : BackgroundAssets.backgrounds;
    }

    @Override
    public int getCount() {
        return names().length;
    }

    @Override
    public Object getItem(int position) {
        return names()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled cell when the grid passes one, so every cell setting below must be
        // set again on each call.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_snap, parent, false);
        ImageView thumbnail = view.findViewById(R.id.thumbnail_image);
        String name = names()[position];
        RequestBuilder<?> request = kind.equals("Texture")
                ? Glide.with(context).load(context.getResources().getIdentifier(name, "drawable", context.getPackageName()))
                : Glide.with(context).load(JniUtils.decryptResourceJNI(context, name));
        request.diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                .placeholder(R.drawable.img_placeholder).error(R.drawable.img_error).into(thumbnail);
        // Locks from index 9 on: with 12 names, the last three are locked. A null app counts as
        // not premium.
        boolean locked = position > 8 && !(app != null && app.isPremium());
        // Setting GONE explicitly clears a lock left on a recycled cell.
        view.findViewById(R.id.img_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
        return view;
    }
}
