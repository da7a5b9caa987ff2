/*
 * Shows a grid of stock backgrounds and hands the one the user picks to the hosting activity
 * through BackgroundListener.applyBackground. The first nine grid positions apply at once, while
 * later ones apply directly only for premium users. Otherwise the fragment stores the position in
 * selectedIndex and opens PremiumActivity with request code 1111. onActivityResult then applies
 * that stored background if the user turned premium or earned a rewarded video.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.gallery.BackgroundAdapter;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.PremiumActivity;
import com.torrolin.postermaker.R;

import java.io.Serializable;

public class BackgroundFragment extends Fragment {

	Typeface typeface;
	BackgroundListener listener;
	private GridView gridView;
    private PosterMakerApplication application = null;

	/**
	 * Grid position of the locked background awaiting a PremiumActivity result. Written in the
	 * click handler and read back in onActivityResult, because the result intent does not carry
	 * the position.
	 */
	int selectedIndex = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 matches the request code used in the grid click handler; other results are ignored.
        if (requestCode == 1111) {
            PremiumActivity.RewardDialogType rewardVideoDialogType = null;
            if (data != null) {
                Serializable serializable = data.getSerializableExtra("rewardVideoDialogType");
                if (serializable instanceof PremiumActivity.RewardDialogType) {
                    rewardVideoDialogType = (PremiumActivity.RewardDialogType) serializable;
                }
            }
            // A purchase completed in PremiumActivity shows up as isPremium() returning true here.
            // The flag is persisted, and the pending background is applied only when the dialog
            // was opened for backgrounds.
            if (application != null && application.isPremium()) {
                application.preferences.setPremium(application.isPremium());
                if (rewardVideoDialogType == PremiumActivity.RewardDialogType.BACKGROUND)
                    listener.applyBackground(BackgroundAssets.backgrounds[selectedIndex], "Background", "", null, null, "", 0, "");
            } else {
                // Without premium, the background is applied only when the result says the reward
                // was earned and names the BACKGROUND dialog type. A cancelled activity, which has
                // no data, applies nothing.
                if (data != null && data.getBooleanExtra("isGetRewarded", false) && rewardVideoDialogType != null) {
                    if (rewardVideoDialogType == PremiumActivity.RewardDialogType.BACKGROUND)
                        listener.applyBackground(BackgroundAssets.backgrounds[selectedIndex], "Background", "", null, null, "", 0, "");
                }
            }
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_backgund, container, false);
		typeface = BackgroundAssets.getTextTypeface(getActivity());

		// application stays null when there is no activity or the Application is another class;
		// every premium check treats null as not premium.
		if (getActivity() != null) {
            if (getActivity().getApplication() instanceof PosterMakerApplication) {
                application = ((PosterMakerApplication) getActivity().getApplication());
            }
        }

		// The hosting activity must implement BackgroundListener, or this cast throws
		// ClassCastException.
		listener = (BackgroundListener) getActivity();
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		BackgroundAdapter adapter = new BackgroundAdapter(getActivity(), "Background", application);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// the first nine backgrounds are free, the rest need premium or a rewarded video
				if (position > 8) {
                    if (application!=null && application.isPremium()) {
                        listener.applyBackground(BackgroundAssets.backgrounds[position],"Background", "", null, null, "", 0,"");
                    } else {
                        // For example, tapping position 12 without premium stores 12. If the
                        // reward is granted, backgrounds[12] is applied in onActivityResult.
                        selectedIndex = position;

                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.BACKGROUND);
                        startActivityForResult(intent, 1111);
                    }
				} else {
                    listener.applyBackground(BackgroundAssets.backgrounds[position],"Background", "", null, null, "", 0,"");
				}
			}
		});

		return rootView;
	}

	/**
	 * Redraws the grid, for instance after the premium state changes. It needs onCreateView to
	 * have run first, since gridView is set there.
	 */
	public void refreshGrid() {
		((BackgroundAdapter) gridView.getAdapter()).notifyDataSetChanged();
	 }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}
}
