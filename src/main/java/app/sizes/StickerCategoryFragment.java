/*
 * Shows one sticker category in a grid; the "categoryName" argument picks a BackgroundAssets path
 * array and a color mode. Positions 0 to 8 report their sticker at once. Higher positions also
 * report at once for premium users. For everyone else, the position is kept in selectedIndex and
 * PremiumActivity is opened with a STICKER reward dialog. On return, that sticker is reported if
 * the user became premium or earned a STICKER reward. The hosting activity must implement
 * StickerSelectListener.
 */
package app.sizes;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;

import java.io.Serializable;
import java.util.ArrayList;

import app.fragments.BackgroundAssets;

public class StickerCategoryFragment extends Fragment {
    String categoryName;
    GridView gridView;
    /**
     * Read by position only when the category is "img".
     */
    ArrayList tags = new ArrayList();
    /**
     * Passed to ThumbnailAdapter as its tags list.
     */
    ArrayList extras = new ArrayList();
    ArrayList pendingItems = new ArrayList();
    ThumbnailAdapter adapter;
    StickerSelectListener listener;
    /**
     * Sent with every selection; sports, shape and white switch it to "white".
     */
    String colorMode = "colored";
    String[] stickerPaths;
    /**
     * Position of the locked sticker awaiting PremiumActivity's result; it starts at 0.
     */
    int selectedIndex = 0;

    private PosterMakerApplication app = null;

    /**
     * Runs from both onDestroyView and onDestroy. On the second run adapter is already null, so
     * the adapter.holder access throws NullPointerException after the Glide memory clear, and the
     * catch logs it.
     */
    public void releaseResources(){
        final Context context = getActivity();
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(context).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(getActivity()).clearMemory();
            gridView = null;
            tags = null;
            this.extras = null;
            this.pendingItems = null;
            // Holder is the one ThumbnailAdapter bound last, so only that cell's views are
            // released.
            adapter.holder.thumbnail = null;
            adapter.holder.lockIcon = null;
            adapter = null;
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the request code used when a locked sticker is tapped.
        if (requestCode == 1111) {
            PremiumActivity.RewardDialogType rewardDialogType = null;
            if(data != null) {
                // Only a RewardDialogType value is accepted; anything else leaves the type null.
                Serializable serializable = data.getSerializableExtra("rewardVideoDialogType");
                if (serializable instanceof PremiumActivity.RewardDialogType)
                    rewardDialogType = ((PremiumActivity.RewardDialogType) serializable);
            }
            // The result code is ignored: a premium user gets the sticker at once, and otherwise
            // the result must carry isGetRewarded true with type STICKER.
            if(app != null && app.isPremium()) {
                app.preferences.setPremium(app.isPremium());
                listener.onStickerSelected(stickerPaths[selectedIndex], colorMode, "");
            }else if(data != null && data.getBooleanExtra("isGetRewarded", false)){
                if(rewardDialogType != null && rewardDialogType == PremiumActivity.RewardDialogType.STICKER)
                    listener.onStickerSelected(stickerPaths[selectedIndex], colorMode, "");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_frag, container, false);

        if (getActivity() != null && getActivity().getApplication() instanceof PosterMakerApplication)
            app = (PosterMakerApplication) getActivity().getApplication();

        // A missing argument leaves categoryName null, and the equals calls below then throw.
        categoryName = this.getArguments().getString("categoryName");
        listener = (StickerSelectListener) getActivity();
        gridView = (GridView) rootView.findViewById(R.id.grid);
        // Each recognised name selects one BackgroundAssets array; names are compared exactly as
        // written.
        if (categoryName.equals("offer")) {
            stickerPaths = BackgroundAssets.offerStickers;
        } else if (categoryName.equals("sale")) {
            stickerPaths = BackgroundAssets.saleStickers;
        } else if (categoryName.equals("banner")) {
            stickerPaths = BackgroundAssets.bannerStickers;
        } else if (categoryName.equals("sports")) {
            stickerPaths = BackgroundAssets.sportsStickers;
            colorMode = "white";
        } else if (categoryName.equals("ribbon")) {
            stickerPaths = BackgroundAssets.ribbonStickers;
        } else if (categoryName.equals("birth")) {
            stickerPaths = BackgroundAssets.birthStickers;
        } else if (categoryName.equals("decorat")) {
            stickerPaths = BackgroundAssets.decorStickers;
        } else if (categoryName.equals("party")) {
            stickerPaths = BackgroundAssets.partyStickers;
        } else if (categoryName.equals("music")) {
            stickerPaths = BackgroundAssets.musicStickers;
        } else if (categoryName.equals("festival")) {
            stickerPaths = BackgroundAssets.festivalStickers;
        } else if (categoryName.equals("love")) {
            stickerPaths = BackgroundAssets.loveStickers;
        } else if (categoryName.equals("college")) {
            stickerPaths = BackgroundAssets.collegeStickers;
        } else if (categoryName.equals("circle")) {
            stickerPaths = BackgroundAssets.circleStickers;
        } else if (categoryName.equals("coffee"))
            stickerPaths = BackgroundAssets.coffeeStickers;
        else if (categoryName.equals("cares"))
            stickerPaths = BackgroundAssets.caresStickers;
        else if (categoryName.equals("nature"))
            stickerPaths = BackgroundAssets.natureStickers;
        else if (categoryName.equals("word"))
            stickerPaths = BackgroundAssets.wordStickers;
        else if (categoryName.equals("hallow"))
            stickerPaths = BackgroundAssets.hallowStickers;
        else if (categoryName.equals("animal"))
            stickerPaths = BackgroundAssets.animalStickers;
        else if (categoryName.equals("cartoon"))
            stickerPaths = BackgroundAssets.cartoonStickers;
        else if (categoryName.equals("shape")) {
            stickerPaths = BackgroundAssets.shapeStickers;
            colorMode = "white";
        } else if (categoryName.equals("white")) {
            stickerPaths = BackgroundAssets.whiteStickers;
            colorMode = "white";
        } else if (categoryName.equals("easter"))
            stickerPaths = BackgroundAssets.easterStickers;
        else if (categoryName.equals("food"))
            stickerPaths = BackgroundAssets.foodStickers;

        // extras is passed as the adapter's tags list, and the adapter receives app so it can show
        // lock icons.
        adapter = new ThumbnailAdapter(getActivity(), stickerPaths, extras, app);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The "img" category reports the tag at the same position instead of an empty
                // string.
                if (categoryName.equals("img")) {
                    listener.onStickerSelected(stickerPaths[position], colorMode, (String) tags.get(position));
                } else {
                    // This uses the same threshold as ThumbnailAdapter's lock icon, so changing
                    // one without the other would show locks on free stickers or unlock locked
                    // ones.
                    if (position > 8) {
                        if (app != null && app.isPremium()) {
                            listener.onStickerSelected(stickerPaths[position], colorMode, "");
                        } else {
                            // The position is stored before launching so that onActivityResult
                            // reports the right sticker.
                            selectedIndex = position;
                            Intent intent = new Intent(getActivity(), PremiumActivity.class);
                            // Enables the reward video dialog and types it STICKER, the type
                            // onActivityResult checks.
                            intent.putExtra("showRewardVideoDialog", true);
                            intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.STICKER);

                            startActivityForResult(intent, 1111);
                        }
                    } else {
                        listener.onStickerSelected(stickerPaths[position], colorMode, "");
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

    }
}
