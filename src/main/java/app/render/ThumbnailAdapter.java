/*
 * Shows a list of template items as thumbnails in a RecyclerView grid. onCreateViewHolder inflates
 * a cell layout, and onBindViewHolder casts the holder and hands it to bindItem, which sizes the
 * cell and asks its DynamicTemplateView to render the item at that position. When a cell is
 * recycled, recycleItem runs the base hook and then calls the view's detach callback.
 */
package app.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postermaker.R;
import com.torrolin.postermaker.test.DynamicTemplateView;

import database.TemplateItem;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Raw list; every element must be a TemplateItem, or the cast in bindItem throws
     * ClassCastException.
     */
    List items;
    String path;
    /**
     * cellSize is halved for the cell height and also passed whole, with density, to loadTemplate.
     */
    int cellSize, density;

    public ThumbnailAdapter( Context context, List items, String path, int cellSize, int density  ) {
        super();
        this.context = context;
        this.path = path;
        this.items = items;
        this.cellSize = cellSize;
        this.density = density;
    }

    public void bindItem(ThumbnailHolder holder, int position) {

        // Integer division: a cellSize of 400 gives a height of 200 for both the container and the
        // template view, and 401 also gives 200.
        holder.layout.getLayoutParams().height = cellSize / 2;
        holder.templateView.getLayoutParams().height = cellSize / 2;
        TemplateItem item = (TemplateItem) items.get(position);
        holder.templateView.loadTemplate(context, cellSize, density, item);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        final RelativeLayout layout;
        final DynamicTemplateView templateView;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.lay_image);
            templateView = itemView.findViewById(R.id.image);
            templateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            templateView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return false;
                }
            });

        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_itemthumb1, parent, false);
        return new ThumbnailHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ThumbnailHolder instances.
        bindItem((ThumbnailHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((ThumbnailHolder) holder);
    }

    public void recycleItem(ThumbnailHolder holder) {
        super.onViewRecycled(holder);
        // Called directly so the template view runs its detach handling while the holder waits to
        // be rebound.
        holder.templateView.onDetachedFromWindow();
    }

}
