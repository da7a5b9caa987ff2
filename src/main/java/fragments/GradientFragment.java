/*
 * Lets the user build a two-colour gradient background and shows it previewed at the poster ratio.
 * Starting values come from the fragment arguments. Each control (the colour pickers, the
 * orientation button, the linear/radial group and the radius bar) writes its own field and then
 * calls updatePreview. updatePreview redraws the preview bitmap and refreshes the controls from
 * those same fields. The host activity must implement BackgroundListener, because Apply casts
 * getActivity() to it.
 */
package fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.torrolin.postermaker.R;

import app.fragments.BackgroundAssets;
import app.fragments.BackgroundListener;
import utils.DeviceUtils;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Builds a two-colour gradient: its colours, orientation, linear or radial type and, for radial,
 * the radius in percent of the shorter side, previewed at the current ratio. Apply hands it to the
 * host through BackgroundListener.
 */
public class GradientFragment extends Fragment {
    /**
     * Cached once; the orientation button walks this array in declaration order and wraps back to
     * the start.
     */
    private static final GradientDrawable.Orientation[] ORIENTATIONS = GradientDrawable.Orientation.values();

    private String ratio = "1:1";
    /**
     * Exactly two entries, and indexes 0 and 1 match the two colour buttons and pickColor's index.
     */
    private int[] colors = {Color.parseColor("#4149b6"), Color.WHITE};
    private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    private String type = "LINEAR";
    /**
     * Percent of the shorter preview side, used only when type is RADIAL.
     */
    private int radius = 50;
    private ImageView preview;
    private Button color1Button, color2Button, orientationButton;
    private View radiusLabel, radiusBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gradient, container, false);
        Bundle args = getArguments();
        // Each argument overrides its default only when present, and the keys must match the
        // caller's exactly.
        if (args != null) {
            if (args.getString("ratio") != null) ratio = args.getString("ratio");
            // Cloned so that picking colours here does not alter the caller's array.
            if (args.getIntArray("colorArr") != null) colors = args.getIntArray("colorArr").clone();
            if (args.getSerializable("orintation") != null) orientation = (GradientDrawable.Orientation) args.getSerializable("orintation");
            // Any other or missing value leaves the type at LINEAR.
            if ("RADIAL".equals(args.getString("typeGradient"))) type = "RADIAL";
            // getInt returns 0 for a missing key, so zero or a negative value keeps the default of
            // 50.
            if (args.getInt("prog_radious") > 0) radius = args.getInt("prog_radious");
        }
        preview = view.findViewById(R.id.img_preview);
        color1Button = view.findViewById(R.id.btn_color1);
        color2Button = view.findViewById(R.id.btn_color2);
        orientationButton = view.findViewById(R.id.btn_orientation);
        color1Button.setOnClickListener(v -> pickColor(0));
        color2Button.setOnClickListener(v -> pickColor(1));
        orientationButton.setOnClickListener(v -> {
            // Example: from the last constant, (ordinal + 1) % length is 0, so it wraps to the
            // first.
            orientation = ORIENTATIONS[(orientation.ordinal() + 1) % ORIENTATIONS.length];
            updatePreview();
        });
        RadioGroup typeGroup = view.findViewById(R.id.group_type);
        // Checked before the listener is attached, so this initial selection does not trigger
        // updatePreview.
        typeGroup.check(type.equals("RADIAL") ? R.id.radio_radial : R.id.radio_linear);
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            type = checkedId == R.id.radio_radial ? "RADIAL" : "LINEAR";
            updatePreview();
        });
        SeekBar seekBar = view.findViewById(R.id.seek_radius);
        radiusBar = seekBar;
        radiusLabel = view.findViewById(R.id.txt_radius);
        seekBar.setProgress(radius);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so a radial gradient never gets a zero radius.
                radius = Math.max(1, progress);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Passes a clone so that later edits in this fragment do not change the applied colours;
        // the other fixed values are what this fragment always sends for a gradient.
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> ((BackgroundListener) getActivity())
                .applyBackground("0", "Gradient", "", orientation, colors.clone(), type, radius, ""));
        // Draws once with the argument values before the view is returned.
        updatePreview();
        return view;
    }

    private void pickColor(final int index) {
        new AmbilWarnaDialog(getActivity(), colors[index], new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                colors[index] = color;
                updatePreview();
            }
        }).show();
    }

    /**
     * Can be called before the view exists: updatePreview returns early while preview is null, and
     * the new ratio appears at the next draw.
     */
    public void setRatio(String ratio) {
        this.ratio = ratio;
        updatePreview();
    }

    /**
     * Draws the gradient at the ratio, at most 200 dp on its longer side.
     */
    private void updatePreview() {
        // Guards calls made before onCreateView has found the views.
        if (preview == null) return;
        // Expects "w:h" with two numeric parts; any other text throws here.
        String[] parts = ratio.split(":");
        float w = Float.parseFloat(parts[0]), h = Float.parseFloat(parts[1]);
        float max = DeviceUtils.dpToPx(getActivity(), 200);
        // Example: ratio 3:4 with max 600 px gives width round(600 * 3 / 4) = 450 and height 600.
        int width = Math.round(w >= h ? max : max * w / h);
        int height = Math.round(h >= w ? max : max * h / w);
        GradientDrawable drawable = new GradientDrawable(orientation, colors.clone());
        if (type.equals("RADIAL")) {
            drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // Example: a 450 x 600 preview at radius 50 gives 450 * 50 / 100 = 225 px.
            drawable.setGradientRadius(Math.min(width, height) * radius / 100f);
        }
        Bitmap bitmap = BackgroundAssets.drawableToBitmap(drawable, width, height);
        preview.setImageBitmap(bitmap);
        color1Button.setBackgroundColor(colors[0]);
        color2Button.setBackgroundColor(colors[1]);
        orientationButton.setText(orientation.name());
        // The radius controls matter only for radial gradients, so they are hidden for linear
        // ones.
        int radiusVisibility = type.equals("RADIAL") ? View.VISIBLE : View.GONE;
        radiusBar.setVisibility(radiusVisibility);
        radiusLabel.setVisibility(radiusVisibility);
    }
}
