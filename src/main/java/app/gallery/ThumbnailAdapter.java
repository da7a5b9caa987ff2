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
    public static boolean itemClicked = false;
    private ItemListener listener;
    int itemHeight;
    List items;
    Context context;
    String source;
    int itemWidth;

    public ThumbnailAdapter(Context context, List list, String str, int i, int i2) {
        this.context = context;
        this.source = str;
        this.items = list;
        this.itemHeight = i;
        this.itemWidth = i2;
    }

    // Deserializes the template file; the object read is not returned.
    private TemplateData readTemplate(String str) {
        File file = new File(str);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            objectInputStream.readObject();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        } catch (ClassNotFoundException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    public void bindThumbnail(ThumbnailHolder holder, int i) {
        try {
            holder.imageLayout.getLayoutParams().height = this.itemHeight / 2;
            holder.templateView.getLayoutParams().height = this.itemHeight / 2;
            TemplateItem templateItem = (TemplateItem) this.items.get(i);
            if (!this.source.equals("MY_TEMP") && !this.source.equals("UPLOADED")) {
                String k = templateItem.getPath();
                int identifier = this.context.getResources().getIdentifier(k, "drawable", this.context.getPackageName());
                Context context = this.context;
                Glide.with(context).load(identifier).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .thumbnail(0.1f).centerCrop().placeholder(R.drawable.img_placeholder).error(R.drawable.img_error).into(holder.templateView);
                return;
            }
            try {
                if (!templateItem.getPath().contains("raw")) {
                    Context context2 = this.context;
                    Glide.with(context2).load(templateItem.getPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .thumbnail(0.1f).centerCrop().placeholder(R.drawable.img_placeholder).error(R.drawable.img_error).into(holder.templateView);
                    return;
                }
                readTemplate(templateItem.getPath());
                Glide.with(this.context);
                // No template data is available here, so the no-image fallback below is shown
                throw null;
            } catch (NullPointerException e2) {
                try {
                    e2.printStackTrace();
                    holder.templateView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.no_image));
                } catch (IndexOutOfBoundsException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ThumbnailHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_itemthumb, viewGroup, false));
    }

    public void releaseThumbnail(ThumbnailHolder holder) {
        super.onViewRecycled(holder);
        holder.templateView.onDetachedFromWindow();
    }

    @Override 
    public int getItemCount() {
        return this.items.size();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override 
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindThumbnail((ThumbnailHolder) viewHolder, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        releaseThumbnail((ThumbnailHolder) viewHolder);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        final DynamicTemplateView templateView;
        RelativeLayout imageLayout;

        final ThumbnailAdapter outerAdapter() {
            return ThumbnailAdapter.this;
        }

        public ThumbnailHolder(View view) {
            super(view);
            this.imageLayout = (RelativeLayout) view.findViewById(R.id.lay_image);
            DynamicTemplateView templateView = (DynamicTemplateView) view.findViewById(R.id.image);
            this.templateView = templateView;
            templateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ThumbnailAdapter.itemClicked = true;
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
                    return true;
                }
            });
        }
    }

    public interface ItemListener {
        void onItemClick(int i, TemplateItem item);

        void onItemLongClick(int i, TemplateItem item);
    }
}
