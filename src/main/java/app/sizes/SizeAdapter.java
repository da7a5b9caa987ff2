/*
 * Shows an array of SizeItem entries as RecyclerView cells, each with two labels, an image found
 * by drawable name, and a lock icon. bindView fills a cell from the item at its position and hides
 * the lock icon when locking is off. Each holder sets its image click handler once, when it is
 * created, and reads the position only at tap time. It then passes that position and the matching
 * item to the SizeClickListener set through setListener.
 */
package app.sizes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.postermaker.R;
import com.torrolin.postermaker.test.SimpleFontTextview;
import com.torrolin.postermaker.utility.CustomSquareImageView;

public class SizeAdapter extends RecyclerView.Adapter {

    /**
     * Receives the tapped cell's layout position and the item at that index in this adapter's
     * array.
     */
    public  interface SizeClickListener {
        public void onSizeClick(int pos, SizeItem sizeItem);
    }

    Context context;
    SizeItem[] items;
    /**
     * When false, bindView hides the lock icon of every cell it binds; when true, bindView leaves
     * the icon's visibility as it already is.
     */
    boolean lockEnabled;
    /**
     * Stays null until setListener is called; the click handler catches the resulting
     * NullPointerException.
     */
    private SizeClickListener listener;

    public SizeAdapter(Context context, SizeItem[] items, boolean lockEnabled){
        this.context = context;
        this.items = items;
        this.lockEnabled = lockEnabled;
    }

    public void  bindView(final SizeViewHolder holder, int position){
        try{

            SizeItem item = items[position];
            String imgName = item.getDrawableName();
            // getIdentifier looks the name up among drawables in the app's own package and returns
            // 0 when no drawable has that name.
            final int resId = this.context.getResources().getIdentifier(imgName,"drawable",this.context.getPackageName());
            holder.titleText.setText(item.getLabel1());
            holder.subtitleText.setText(item.getLabel2());
            // Both Glide caches are off, so each bind decodes the resource again; thumbnail(0.10f)
            // first shows a copy at 10% size, and the placeholder covers the wait.
            Glide.with(this.context)
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .thumbnail(0.10f)
                    .centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.img_error)
                    .into(holder.image);

            if(!lockEnabled) holder.lockIcon.setVisibility(View.GONE);

        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }
    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sizes, parent, false);
        return new SizeViewHolder(itemView);
    }

    public void setLockEnabled(boolean lockEnabled){
        this.lockEnabled = lockEnabled;
        // Rebinds every visible cell so each lock icon reflects the new flag.
        notifyDataSetChanged();
    }

    public void setListener(SizeClickListener listener){
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SizeViewHolder.
        bindView((SizeViewHolder )holder, position);
    }

    public class SizeViewHolder extends RecyclerView.ViewHolder{
            SimpleFontTextview titleText,subtitleText;
            CustomSquareImageView image;
            ImageView lockIcon;
            public SizeViewHolder(View itemView){
                super(itemView);
                titleText = itemView.findViewById(R.id.txt1);
                subtitleText = itemView.findViewById(R.id.txt2);
                image = itemView.findViewById(R.id.img1);
                lockIcon = itemView.findViewById(R.id.img_lock);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // getLayoutPosition returns -1 when the holder is not laid out, which
                            // throws here; that case is logged and the whole list refreshed, while
                            // a missing listener gives a NullPointerException that is only logged.
                            listener.onSizeClick(getLayoutPosition(),getOwner().items[getLayoutPosition()]);
                        }catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                            notifyDataSetChanged();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
            }

        /**
         * Lets the click handler read the enclosing adapter's current items array.
         */
        final SizeAdapter getOwner() {
            return SizeAdapter.this;
        }
    }
}
