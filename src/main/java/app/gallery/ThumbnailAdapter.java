/*
 * Binds template thumbnails in a RecyclerView grid and reports taps and long presses to an
 * ItemListener. Each bind sizes the cell to half of itemHeight and resolves the item path by
 * source. For sources other than "MY_TEMP" and "UPLOADED", the path names a drawable resource.
 * Otherwise it is loaded as given, and paths containing "raw" fall back to a no-image bitmap.
 * Glide loads bypass both the disk and memory caches. Holders forward each click with the layout
 * position and the item at it, and they redraw the list if that position no longer exists.
 */
package app.gallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.postermaker.R;
import com.torrolin.postermaker.test.DynamicTemplateView;

import app.model.TemplateData;
import database.TemplateItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * Static, so one value is shared by every adapter instance; each tap sets it to true before
     * the listener is called.
     */
    public static boolean itemClicked = false;
    /**
     * Must be set through setListener before any tap or long press reaches a holder.
     */
    private ItemListener listener;
    /**
     * Pixels. Each cell's image area gets half of it, so 400 gives 200, and an odd 401 also gives
     * 200 by integer division.
     */
    int itemHeight;
    /**
     * Elements are read as TemplateItem.
     */
    List items;
    Context context;
    /**
     * Selects how item paths are resolved: "MY_TEMP" and "UPLOADED" mean paths given directly, and
     * anything else means drawable names.
     */
    String source;
    int itemWidth;

    public ThumbnailAdapter(Context context, List items, String source, int itemHeight, int itemWidth) {
        this.context = context;
        this.source = source;
        this.items = items;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    // Deserializes the template file; the object read is not returned.
    private TemplateData readTemplate(String path) {
        File file = new File(path);
        // Both streams close automatically, in reverse order, even when reading throws.
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            objectInputStream.readObject();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void bindThumbnail(ThumbnailHolder holder, int position) {
        try {
            holder.imageLayout.getLayoutParams().height = this.itemHeight / 2;
            holder.templateView.getLayoutParams().height = this.itemHeight / 2;
            TemplateItem templateItem = (TemplateItem) this.items.get(position);
            if (!this.source.equals("MY_TEMP") && !this.source.equals("UPLOADED")) {
                // Resource names are looked up among the app's drawables each time a cell is
                // bound.
                int identifier = this.context.getResources().getIdentifier(templateItem.getPath(), "drawable", this.context.getPackageName());
                // thumbnail(0.1f) shows a tenth-size version first. With both caches skipped,
                // every bind reloads the source.
                Glide.with(this.context).load(identifier).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .thumbnail(0.1f).centerCrop().placeholder(R.drawable.img_placeholder).error(R.drawable.img_error).into(holder.templateView);
                return;
            }
            try {
                // Paths without "raw" are handed to Glide unchanged.
                if (!templateItem.getPath().contains("raw")) {
                    Glide.with(this.context).load(templateItem.getPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .thumbnail(0.1f).centerCrop().placeholder(R.drawable.img_placeholder).error(R.drawable.img_error).into(holder.templateView);
                    return;
                }
                readTemplate(templateItem.getPath());
                Glide.with(this.context);
                // No template data is available here, so the no-image fallback below is shown
                throw null;
            } catch (NullPointerException e) {
                try {
                    e.printStackTrace();
                    // Decodes the no_image drawable into the view, replacing any image left from
                    // the holder's previous item.
                    holder.templateView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.no_image));
                } catch (IndexOutOfBoundsException indexError) {
                    indexError.printStackTrace();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range position leaves the holder showing its previous content.
            e.printStackTrace();
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent to get its layout params but does not attach, because
        // RecyclerView adds the view itself.
        return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_itemthumb, parent, false));
    }

    /**
     * Runs the base recycle hook, then calls the template view's onDetachedFromWindow directly for
     * the recycled holder.
     */
    public void releaseThumbnail(ThumbnailHolder holder) {
        super.onViewRecycled(holder);
        holder.templateView.onDetachedFromWindow();
    }

    @Override 
    public int getItemCount() {
        // The count follows the list passed in, so changes to that list reach the RecyclerView
        // only through a notify call.
        return this.items.size();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override 
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindThumbnail((ThumbnailHolder) viewHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        releaseThumbnail((ThumbnailHolder) viewHolder);
    }

    /**
     * An inner class, so its listeners reach the adapter's listener and items when a click
     * happens.
     */
    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        final DynamicTemplateView templateView;
        RelativeLayout imageLayout;

        final ThumbnailAdapter outerAdapter() {
            return ThumbnailAdapter.this;
        }

        public ThumbnailHolder(View view) {
            super(view);
            this.imageLayout = (RelativeLayout) view.findViewById(R.id.lay_image);
            this.templateView = (DynamicTemplateView) view.findViewById(R.id.image);
            this.templateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ThumbnailAdapter.itemClicked = true;
                        // getLayoutPosition is read at tap time, so after the list shrinks it can
                        // point past the end. That case is caught and the whole list is redrawn.
                        ThumbnailAdapter.this.listener.onItemClick(ThumbnailHolder.this.getLayoutPosition(), (TemplateItem) ThumbnailHolder.this.outerAdapter().items.get(ThumbnailHolder.this.getLayoutPosition()));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        ThumbnailAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            this.templateView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    try {
                        ThumbnailAdapter.this.listener.onItemLongClick(ThumbnailHolder.this.getLayoutPosition(), (TemplateItem) ThumbnailHolder.this.outerAdapter().items.get(ThumbnailHolder.this.getLayoutPosition()));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        ThumbnailAdapter.this.notifyDataSetChanged();
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    public interface ItemListener {
        void onItemClick(int position, TemplateItem item);

        void onItemLongClick(int position, TemplateItem item);
    }
}
