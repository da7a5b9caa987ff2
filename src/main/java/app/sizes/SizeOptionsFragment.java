/*
 * Shows a size picker with six fixed buttons and a tabbed, three-column grid of SizeItem lists,
 * one BackgroundAssets list per tab. A button tap reports the button's tag. A grid tap reports the
 * item's key directly for premium users. For any other user, the key is kept in pendingKey and
 * PremiumActivity is opened. When that activity returns and the user is now premium, the grid is
 * unlocked and pendingKey is reported as unlocked. The hosting activity must implement
 * SizeSelectListener. Glide caches are cleared when the view and the fragment are destroyed.
 */
package app.sizes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.msl.demo.view.TabHost;
import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;
import com.torrolin.postermaker.main.NpaGridLayoutManager;

import app.fragments.BackgroundAssets;

public class SizeOptionsFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SizeAdapter adapter;
    /**
     * The hosting activity, cast in onCreateView; every selection and unlock goes to it.
     */
    SizeSelectListener listener;
    View rootView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Stays null when the application is not a PosterMakerApplication, and every premium check
     * below then treats the user as not premium.
     */
    private PosterMakerApplication app = null;

    /**
     * Key of the most recent locked item tapped; each new locked tap overwrites it, so only the
     * latest key is reported on return.
     */
    String pendingKey;

    public void clearMemory() {
        // The context is captured before the thread starts because getActivity can return null
        // once the fragment is detached.
        final Context context = getActivity();
        try {
            // Glide's clearDiskCache must run off the main thread, so it gets its own thread,
            // while clearMemory must run on the main thread and follows directly.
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
        // 1111 is the request code both grid click listeners pass to startActivityForResult.
        if (requestCode == 1111) {
            // The result code and data are ignored; only the application's premium flag decides,
            // so it is stored, the current grid is unlocked and the pending key reported.
            if(app != null && app.isPremium()) {
                app.preferences.setPremium(app.isPremium());
                if(adapter!=null){
                    adapter.setLockEnabled(false);
                }
                listener.onSizeUnlocked(pendingKey);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each of the six buttons reports its view tag as text, so every button needs a tag.
        switch ((view.getId())) {
            case R.id.size_btn01:
                listener.onSizeSelected(view.getTag().toString());
                break;
            case R.id.size_btn02:
                listener.onSizeSelected(view.getTag().toString());
                break;
            case R.id.size_btn03:
                listener.onSizeSelected(view.getTag().toString());
                break;
            case R.id.size_btn04:
                listener.onSizeSelected(view.getTag().toString());
                break;
            case R.id.size_btn05:
                listener.onSizeSelected(view.getTag().toString());
                break;
            case R.id.size_btn06:
                listener.onSizeSelected(view.getTag().toString());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.size_options_grid, container, false);
        // Throws ClassCastException if the hosting activity does not implement SizeSelectListener.
        listener = (SizeSelectListener) getActivity();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();

        if (getActivity() != null && getActivity().getApplication() instanceof PosterMakerApplication)
            app = (PosterMakerApplication) getActivity().getApplication();

        TextView txtPremium = (TextView) rootView.findViewById(R.id.txt_premium);
        final Typeface font = BackgroundAssets.getAssetTypeface(getActivity(), "defaultfont.ttf");
        txtPremium.setTypeface(font);

        rootView.findViewById(R.id.size_btn01).setOnClickListener(this);
        rootView.findViewById(R.id.size_btn02).setOnClickListener(this);
        rootView.findViewById(R.id.size_btn03).setOnClickListener(this);
        rootView.findViewById(R.id.size_btn04).setOnClickListener(this);
        rootView.findViewById(R.id.size_btn05).setOnClickListener(this);
        rootView.findViewById(R.id.size_btn06).setOnClickListener(this);

        Resources res = getActivity().getResources();
        TabHost tabhost = (TabHost) rootView.findViewById(R.id.tabhost);
        tabhost.setTabFont(BackgroundAssets.getTabFont(getActivity()));

        // Tab order sets the tabId values that onTabClick switches on: Facebook is 0 and info is
        // 15, so adding or reordering tabs needs the same change in that switch.
        tabhost.addTab(res.getString(R.string.txt_facebook));
        tabhost.addTab(res.getString(R.string.txt_insta));
        tabhost.addTab(res.getString(R.string.txt_youtube));

        tabhost.addTab(res.getString(R.string.txt_twitter));
        tabhost.addTab(res.getString(R.string.txt_link));
        tabhost.addTab(res.getString(R.string.txt_twi));

        tabhost.addTab(res.getString(R.string.txt_paper));
        tabhost.addTab(res.getString(R.string.txt_letter));
        tabhost.addTab(res.getString(R.string.txt_device));

        tabhost.addTab(res.getString(R.string.txt_desk));
        tabhost.addTab(res.getString(R.string.txt_logosize));
        tabhost.addTab(res.getString(R.string.txt_google));

        tabhost.addTab(res.getString(R.string.txt_tumbler));
        tabhost.addTab(res.getString(R.string.txt_pinterst));
        tabhost.addTab(res.getString(R.string.txt_present));

        tabhost.addTab(res.getString(R.string.txt_info));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Three columns per row.
        recyclerView.setLayoutManager(new NpaGridLayoutManager(getActivity(), 3));

        // The first grid shows the Facebook list, which matches tab 0 selected below; the lock
        // flag is the inverse of the premium state.
        if(app != null && app.isPremium()){
             adapter = new SizeAdapter(getActivity(), BackgroundAssets.getFacebookSizes(getActivity()), false);
        }else{
            adapter = new SizeAdapter(getActivity(), BackgroundAssets.getFacebookSizes(getActivity()), true);
        }

        recyclerView.setAdapter(adapter);

        adapter.setListener(new SizeAdapter.SizeClickListener() {
            @Override
            public void onSizeClick(int pos, SizeItem sizeItem) {
                if(app != null && app.isPremium()){
                    listener.onSizeChosen(sizeItem.getKey());
                }else{
                    // The key is stored before launching so that onActivityResult can report it
                    // once the purchase returns.
                    pendingKey = sizeItem.getKey();
                    Intent intent = new Intent(getActivity(), PremiumActivity.class);
                    // Opens PremiumActivity without its reward video dialog, typed as RATIO.
                    intent.putExtra("showRewardVideoDialog", false);
                    intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.RATIO);

                    startActivityForResult(intent, 1111);
                }
            }
        });


        tabhost.setOnTabClickListener(new TabHost.OnTabClickListener() {
            @Override
            public void onTabClick(int tabId, String tabTitle) {
                // tabId is expected in 0 to 15, one value per added tab; any other value leaves
                // sizeItems null.
                SizeItem[] sizeItems = null;
                switch (tabId){
                    case  0:
                        sizeItems = BackgroundAssets.getFacebookSizes(getActivity());
                        break;
                    case  1:
                        sizeItems = BackgroundAssets.getInstagramSizes(getActivity());
                        break;
                    case  2:
                        sizeItems = BackgroundAssets.getYoutubeSizes(getActivity());
                        break;
                    case  3:
                        sizeItems = BackgroundAssets.getTwitterSizes(getActivity());
                        break;
                    case  4:
                        sizeItems = BackgroundAssets.getLinkSizes(getActivity());
                        break;
                    case  5:
                        sizeItems = BackgroundAssets.getTwiSizes(getActivity());
                        break;
                    case  6:
                        sizeItems = BackgroundAssets.getPaperSizes(getActivity());
                        break;
                    case  7:
                        sizeItems = BackgroundAssets.getLetterSizes(getActivity());
                        break;
                    case  8:
                        sizeItems = BackgroundAssets.getDeviceSizes(getActivity());
                        break;
                    case  9:
                        sizeItems = BackgroundAssets.getDeskSizes(getActivity());
                        break;
                    case  10:
                        sizeItems = BackgroundAssets.getLogoSizes(getActivity());
                        break;
                    case  11:
                        sizeItems = BackgroundAssets.getGoogleSizes(getActivity());
                        break;
                    case  12:
                        sizeItems = BackgroundAssets.getTumblrSizes(getActivity());
                        break;
                    case  13:
                        sizeItems = BackgroundAssets.getPinterestSizes(getActivity());
                        break;
                    case  14:
                        sizeItems = BackgroundAssets.getPresentSizes(getActivity());
                        break;
                    case  15:
                        sizeItems = BackgroundAssets.getInfoSizes(getActivity());
                        break;
                }

                // Each tab switch builds a new adapter rather than replacing data, so the premium
                // state is read afresh and a purchase made on another tab shows unlocked here.
                if(app != null && app.isPremium()){
                    adapter = new SizeAdapter(getActivity(), sizeItems, false);
                }else{
                    adapter = new SizeAdapter(getActivity(), sizeItems, true);
                }
                recyclerView.setAdapter(adapter);
                // Same click behavior as the first adapter's listener; the two must be changed
                // together.
                adapter.setListener(new SizeAdapter.SizeClickListener() {
                    @Override
                    public void onSizeClick(int pos, SizeItem sizeItem) {
                        if(app != null && app.isPremium()){
                            listener.onSizeChosen(sizeItem.getKey());
                        }else{
                            pendingKey = sizeItem.getKey();
                            Intent intent = new Intent(getActivity(), PremiumActivity.class);
                            intent.putExtra("showRewardVideoDialog", false);
                            intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.RATIO);

                            startActivityForResult(intent, 1111);
                        }
                    }
                });

            }
        });

        // Marks the first tab as selected, matching the Facebook list already shown.
        tabhost.setTabSelected(0);



        return rootView;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // clearMemory runs here and again in onDestroyView, so a fragment destroyed with its view
        // clears the caches twice.
        clearMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearMemory();
    }

}
