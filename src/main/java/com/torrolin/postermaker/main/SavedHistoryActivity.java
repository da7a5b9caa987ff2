/*
 * Full-screen activity that shows saved poster images in a grid, lets the user share or delete
 * one, and runs a banner ad. onCreate builds the UI and calls loadImages, which lists the files on
 * a worker thread behind a modal progress dialog. The dialog's dismiss listener then attaches a
 * ThumbAdapter on the UI thread. selectedIndex is the shared state: a tap or the options dialog
 * sets it, shareImage and the delete flow read it, and actionListener removes that entry after
 * FileHelper deletes the file. When the application object is a PosterMakerApplication, a share
 * goes through its ad manager's interstitial, with this activity passed as both arguments;
 * otherwise shareImage runs directly.
 */
package com.torrolin.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.R;
import com.torrolin.postermaker.test.DynamicTemplateView;

import java.util.ArrayList;
import java.util.List;

import app.fragments.BackgroundAssets;
import listeners.HistoryActions;
import callbacks.ActivityResultCallback;
import ads.AdController;
import utils.DeviceUtils;
import utils.FileHelper;
import listeners.MigrationResult;

public class SavedHistoryActivity extends Activity implements HistoryActions {


    GridView gridView;
    ThumbAdapter adapter;

    /**
     * Raw list of image Uris, assigned by the loader thread and read by position in the adapter,
     * the share action and the delete action. Every get casts to Uri, so each element must be one.
     */
    private List items;

    RelativeLayout emptyLayout;
    TextView emptyText;

    /**
     * Screen width minus 10 dp. For example, if 10 dp is 30 px on a 1080 px screen, this is 1050,
     * and each thumbnail row is 525 px high.
     */
    int thumbSize;

    /**
     * Extensions handed to FileHelper.listImages, given in both lower and upper case.
     */
    String[] imageExtensions = {"jpg","png","jpeg","JPG","PNG","JPEG"};

    // App Config
    private PosterMakerApplication app = null;
    AdController adHelper = null;

    private MigrationResult actionListener;

    /**
     * -1 means no item has been chosen yet, and shareImage does nothing in that case.
     */
    private int selectedIndex = -1;

    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_saved_history);

        // app stays null under any other Application class, and then no ads load and a tap shares
        // directly.
        if (getApplication() instanceof PosterMakerApplication)
            app = (PosterMakerApplication)getApplication();

        // adHelper holds the banner so that pause, resume and destroy can be forwarded to it.
        if (app != null)
            adHelper = app.adManager.loadBanner((ViewGroup)findViewById(R.id.ad_container));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        thumbSize = displaymetrics.widthPixels - ((int)DeviceUtils.dpToPx(this, 10.0F));

        // Init empty text
        emptyText = (TextView)findViewById(R.id.no_image);
        emptyLayout = (RelativeLayout) findViewById(R.id.rel_text);
        typeface = BackgroundAssets.getTextTypeface(this);
        emptyText.setTypeface(typeface);

        // Setup title and font
        TextView title = (TextView)findViewById(R.id.SavedPictures);
        title.setTypeface(BackgroundAssets.getTitleTypeface(this));


        // Handle back and home press
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the caller that home was chosen, while back finishes with the
                // default result.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Load images
        gridView = (GridView)findViewById(R.id.gridView);
        loadImages();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position must be stored before shareImage runs, because shareImage reads
                // selectedIndex.
                selectedIndex = position;
                if (app != null)
                    app.adManager.showInterstitial(SavedHistoryActivity.this, SavedHistoryActivity.this);
                else
                    shareImage();
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptionsDialog(position, view);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        actionListener = new MigrationResult() {
            @Override
            public void onSuccess() {
                // This removes the entry at selectedIndex, so it relies on selectedIndex still
                // pointing at the file that was deleted.
                items.remove(selectedIndex);
                adapter.notifyDataSetChanged();
                if (items.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMsg) { }
        };
    }

    private void loadImages() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        // The dialog cannot be cancelled, because its dismiss listener reads items and must only
        // run after the worker has assigned it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Listing the files runs off the UI thread because it scans storage.
        Thread loadImages = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is printed and leaves an empty list, and the dialog is still
                    // dismissed, so the screen never stays stuck on the spinner.
                    items = FileHelper.listImages(SavedHistoryActivity.this, "Poster Maker",imageExtensions, FileHelper.SortOrder.DATE_DESC, new ActivityResultCallback());
                }catch (Exception e){
                    e.printStackTrace();
                    items = new ArrayList();
                }

                // Dialog.dismiss posts itself to the dialog's UI thread when it is called from
                // another thread, so the listener below touches views on the UI thread.
                progressDialog.dismiss();
            }
        });
        loadImages.start();

        // The listener is set after start, yet it is in place in time: the posted dismiss cannot
        // run until this UI-thread call has returned.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The adapter is created only now, because getCount reads items, which must
                // already exist.
                adapter = new ThumbAdapter(SavedHistoryActivity.this);
                gridView.setAdapter(adapter);

                if (items.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Confirmation dialog where btn_ok is relabelled "no" and only cancels, while btn_conti is
     * relabelled "yes" and deletes the file. actionListener then updates the grid on success.
     */
    private void confirmDelete(final Uri fileToDelete) {
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);

        TextView tv = (TextView)dialog.findViewById(R.id.txtapp);
        tv.setText(getResources().getString(R.string.delete));

        tv = (TextView)dialog.findViewById(R.id.txt);
        tv.setText(getResources().getString(R.string.msg_del));

        Button btn = (Button)dialog.findViewById(R.id.btn_ok);
        btn.setText(getResources().getString(R.string.no));
        btn.setTypeface(typeface);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btn = (Button)dialog.findViewById(R.id.btn_conti);
        btn.setText(getResources().getString(R.string.yes));
        btn.setTypeface(typeface);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileHelper.deleteImage(SavedHistoryActivity.this, fileToDelete, actionListener, new ActivityResultCallback());
                dialog.dismiss();
            }
        });


        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog uses the same open and close animation style as the options dialog.
            window.getAttributes().windowAnimations = R.style.DialogAnimation_;
        }

        dialog.show();
    }

    /**
     * Options sheet for a long-pressed item, with the upload row and its divider hidden. Open
     * shares the image, through the interstitial when app is set. Delete asks for confirmation
     * using the Uri at selectedIndex.
     */
    private void showOptionsDialog(int position, View view) {

        selectedIndex = position;

        final Dialog dialog = new Dialog(this);
        // The no-title feature is requested before setContentView, as with the activity window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);

        dialog.findViewById(R.id.upload).setVisibility(View.GONE);
        dialog.findViewById(R.id.div_upload).setVisibility(View.GONE);

        TextView edit = (TextView)dialog.findViewById(R.id.open);
        edit.setTypeface(typeface);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app != null)
                    app.adManager.showInterstitial(SavedHistoryActivity.this, SavedHistoryActivity.this);
                else
                    shareImage();
                dialog.dismiss();
            }
        });

        TextView delete = (TextView)dialog.findViewById(R.id.delete);
        delete.setTypeface(typeface);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog closes before the confirmation opens, so only one dialog is
                // on screen.
                dialog.dismiss();
                confirmDelete((Uri)items.get(selectedIndex));
            }
        });

        TextView cancel = (TextView)dialog.findViewById(R.id.cancel);
        cancel.setTypeface(typeface);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    @Override
    public void shareImage() {
        if (selectedIndex != -1) {
            Intent imageShareIntent = new Intent(SavedHistoryActivity.this, ShareImageActivity.class);
            imageShareIntent.setData((Uri)items.get(selectedIndex));
            imageShareIntent.putExtra("way","Gallery");
            startActivity(imageShareIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to FileHelper with a new callback.
        FileHelper.onActivityResult(requestCode, resultCode, data, new ActivityResultCallback());
    }

    /**
     * Holds a grid cell's view lookups and is stored as the cell's tag, so reused cells skip
     * findViewById.
     */
    class ThumbHolder {
        RelativeLayout imageContainer;
        DynamicTemplateView thumbnail;

        public ThumbHolder() {
        }
    }


    /**
     * Adapter over items. getItem and getItemId both return the position, so callers index items
     * themselves.
     */
    class ThumbAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        public ThumbAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ThumbHolder holder = null;
            // A null view means a new cell to inflate; otherwise the cell is recycled and its
            // holder comes from the tag.
            if (view == null) {
                holder = new ThumbHolder();
                view = inflater.inflate(R.layout.grid_itemthumb, null);

                holder.thumbnail= (DynamicTemplateView) view.findViewById(R.id.image);
                holder.imageContainer = (RelativeLayout) view.findViewById(R.id.lay_image);
                view.setTag(holder);
            } else {
                holder = (ThumbHolder) view.getTag();
            }

            // Heights are set on every bind, to half of thumbSize, so recycled cells keep the same
            // size.
            holder.imageContainer.getLayoutParams().height = (int) (thumbSize /2);
            holder.thumbnail.getLayoutParams().height = (int) (thumbSize /2);

            holder.thumbnail.setId(pos);
            // Disk and memory caching are both turned off, so each bind decodes the file again. A
            // 10% thumbnail is shown first, and the image is centre-cropped to the cell.
            RequestBuilder<Drawable> load = Glide.with(context).load((Uri)items.get(pos))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .thumbnail(0.1f)
                    .centerCrop();

            // The placeholder shows while the image loads, and the error drawable replaces it if
            // the load fails.
            load.placeholder(R.drawable.img_placeholder).error(R.drawable.img_error).into(holder.thumbnail);

            return view;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is released with the activity, if one was loaded and not already removed.
        if (adHelper != null)
            adHelper.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null)
            adHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For premium users the banner is removed and adHelper is set to null, so pause and
        // destroy skip it from then on. Otherwise the banner is resumed.
        if (app != null && app.isPremium()) {
            if (adHelper != null) {
                adHelper.remove();
                adHelper = null;
            }
        } else {
            if (adHelper != null) {
                adHelper.resume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, the same as btn_back, with no result set.
        finish();
    }

}
