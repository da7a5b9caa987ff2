/*
 * Lets the user pick a solid background colour with an AmbilWarnaDialog and sends it to the
 * hosting activity as a "Color" background with its hex string. The start colour comes from the
 * "hexColor" argument, which must be present, and picking a colour updates both the preview and
 * the activity. The picker also opens by itself whenever the fragment becomes visible, using the
 * context from setContext or onCreateView. Tapping the preview re-sends the last colour picked.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torrolin.postermaker.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorPickerFragment extends Fragment {
	
	float widthPixels;
	BackgroundListener listener;
	ImageView colorPreview;
	
	private Context context;
	
	/**
	 * Colour the picker dialog starts from; replaced by the argument, by setHexColor or by each
	 * pick.
	 */
	private int color = Color.parseColor("#4149b6");
	String hexColor = "";
	
	/**
	 * Integer.toHexString keeps the alpha byte, so opaque red 0xFFFF0000 becomes "ffff0000".
	 * Color.parseColor reads "#ffff0000" as AARRGGBB.
	 */
	private void setColor(final int color) {
		this.color = color;
		hexColor = Integer.toHexString(color);
		colorPreview.setBackgroundColor(Color.parseColor("#" + hexColor));
		listener.applyBackground("0","Color", hexColor, null, null, "", 0,"");
	}

	/**
	 * Changes only the picker's start colour; the preview and the listener are not touched. An
	 * empty string leaves the colour as it is.
	 */
	public void setHexColor(String hexColor) {
		if (!hexColor.equals("")) {
			color = Color.parseColor("#" + hexColor);
		}
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		Log.i("testing","in onCreateView");
		listener = (BackgroundListener) getActivity();
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_color, container, false);
		colorPreview = (ImageView) view.findViewById(R.id.img_color);
		// Callers must supply the "hexColor" argument; an empty value keeps the default colour and
		// leaves the preview unset.
		String hexColor = getArguments().getString("hexColor");
		if (!hexColor.equals("")) {
			color = Color.parseColor("#" + hexColor);
			colorPreview.setBackgroundColor(color);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPixels = metrics.widthPixels;


		view.findViewById(R.id.img_colorPicker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), color, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						setColor(color);
					}
				});
				dialog.show();
			}
		});

		colorPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hexColor stays empty until the user picks a colour, so a tap before any pick
				// sends nothing.
				if(!ColorPickerFragment.this.hexColor.equals("")) {
					listener.applyBackground("0", "Color", ColorPickerFragment.this.hexColor, null, null, "", 0, "");
				}
			}
		});
		
		TextView textHeader = (TextView) view.findViewById(R.id.textH);
		textHeader.setTypeface(BackgroundAssets.getHeaderTypeface(getActivity()));
		((TextView)view.findViewById(R.id.txtGal)).setTypeface(BackgroundAssets.getTextTypeface(getActivity()));
		((TextView)view.findViewById(R.id.img_)).setTypeface(BackgroundAssets.getTextTypeface(getActivity()));
		return view;
	}
	
	/**
	 * Opens the picker whenever the fragment is shown. This can run before onCreateView, so
	 * context may only come from setContext, and a NullPointerException raised while building the
	 * dialog is caught and logged.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		Log.i("testing","in setMenuVisibility");
		if (menuVisible) {
			try {
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {}
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
				    setColor(color);
				    }
				});
				dialog.show();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		super.setMenuVisibility(menuVisible);
	}

	/**
	 * Supplies the dialog context ahead of onCreateView, for setMenuVisibility calls made before
	 * the view exists.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
