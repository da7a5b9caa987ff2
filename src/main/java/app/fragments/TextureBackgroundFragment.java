/*
 * Shows a grid of texture backgrounds and passes the tapped one to the host activity through
 * BackgroundListener. Positions 0 to 8 apply at once. Higher positions apply directly for premium
 * users; otherwise the position is saved and PremiumActivity is started for a result with request
 * code 1111. When that result comes back, onActivityResult applies the saved texture if the user
 * is now premium or was rewarded, and the returned dialog type is TEXTURE. The host activity must
 * implement BackgroundListener.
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

public class TextureBackgroundFragment extends Fragment {
    BackgroundListener listener;
    Typeface typeface;
    private GridView gridView;
    /**
     * Keeps the locked position between the click and onActivityResult, for example 12 after
     * tapping the thirteenth cell.
     */
    int selectedPosition = 0;
    /**
     * Stays null when the application is not a PosterMakerApplication; each premium check tests
     * for null first and then treats the user as not premium.
     */
    private PosterMakerApplication app = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code sent from the grid click is handled; other results fall through
        // untouched.
        if (requestCode == 1111) {
            PremiumActivity.RewardDialogType rewardDialogType = null;
            // With no result data the dialog type stays null, so neither branch below applies a
            // texture.
            if (data != null) {
                Object dialogTypeObj = data.getSerializableExtra("rewardVideoDialogType");
                if (dialogTypeObj instanceof PremiumActivity.RewardDialogType) {
                    rewardDialogType = (PremiumActivity.RewardDialogType) dialogTypeObj;
                }
            }
            if (app != null && app.isPremium()) {
                // Stores the premium flag just read from app, so the preferences match the current
                // state.
                app.preferences.setPremium(app.isPremium());
                if (rewardDialogType == PremiumActivity.RewardDialogType.TEXTURE) {
                    // Uses the saved selectedPosition, not a new click: after tapping position 12
                    // this applies textures[12].
                    listener.applyBackground(BackgroundAssets.textures[selectedPosition], "Texture", "", null, null, "", 0, "");
                }
            } else if (data != null && data.getBooleanExtra("isGetRewarded", false)) {
                if (rewardDialogType != null && rewardDialogType == PremiumActivity.RewardDialogType.TEXTURE) {
                    listener.applyBackground(BackgroundAssets.textures[selectedPosition], "Texture", "", null, null, "", 0, "");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_backgund, container, false);
        if (getActivity() != null && getActivity().getApplication() instanceof PosterMakerApplication) {
            app = (PosterMakerApplication) getActivity().getApplication();
        }


        typeface = BackgroundAssets.getTextTypeface(getActivity());
        // Throws ClassCastException if the host activity does not implement BackgroundListener.
        listener = (BackgroundListener) getActivity();

        gridView = (GridView) view.findViewById(R.id.gridview);
        BackgroundAdapter adapter = new BackgroundAdapter(getActivity(), "Texture", app);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Items after the first nine require premium or a rewarded video
                if (position > 8) {
                    if (app != null && app.isPremium()) {
                        listener.applyBackground(BackgroundAssets.textures[position], "Texture", "", null, null, "", 0, "");
                    } else {
                        // Saved before leaving so the texture can be applied when the result
                        // returns.
                        selectedPosition = position;
                        Intent subIntent = new Intent(getActivity(), PremiumActivity.class);
                        subIntent.putExtra("showRewardVideoDialog", true);
                        subIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.TEXTURE);
                        // 1111 is the request code that onActivityResult matches.
                        startActivityForResult(subIntent, 1111);
                    }
                } else {
                    // The texture entry goes in the first argument with the category "Texture";
                    // the image, gradient, extension, position and folder arguments are left
                    // empty, null or zero.
                    listener.applyBackground(BackgroundAssets.textures[position], "Texture", "", null, null, "", 0, "");
                }
            }
        });


        return view;
    }


    /**
     * Redraws the grid cells from the existing adapter; gridView is only assigned in onCreateView,
     * so calling this before the view exists throws NullPointerException.
     */
    public void refreshGrid() {
        ((BackgroundAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }
}
