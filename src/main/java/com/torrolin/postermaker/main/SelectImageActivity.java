/*
 * Lets the user choose a poster size or ratio and a background (preset, texture, picked image,
 * gradient or plain color), then opens PosterActivity with those choices as intent extras. Five
 * MaterialTabHost tabs mirror five ViewPager pages built by the inner adapter: a tab tap moves the
 * pager, and a swipe selects the matching tab. A SizeOptionsFragment in image_container slides in
 * at start; its callbacks store `ratio` and hide that sheet. Background callbacks copy the style
 * fields and launch the poster screen with the stored ratio. A picked image goes to CropActivity
 * through a static bitmap, and a successful crop result starts the poster screen.
 */
package com.torrolin.postermaker.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.torrolin.postermaker.PosterMakerApplication;
import com.torrolin.postermaker.R;

import it.neokree.materialtabs.MaterialTabHost;

import app.fragments.BackgroundAssets;
import app.fragments.BackgroundFragment;
import app.fragments.BackgroundListener;
import app.fragments.ColorPickerFragment;
import fragments.GradientFragment;
import app.fragments.ImagePickerFragment;
import app.fragments.TextureBackgroundFragment;

import app.sizes.SizeOptionsFragment;
import app.sizes.SizeSelectListener;

import ads.AdController;

import callbacks.ImageCallback;

import tabs.TabListener;
import tabs.TabItem;

import java.lang.reflect.Field;

import callbacks.ActivityResultCallback;
import ui.DepthPageTransformer;
import ui.FixedSpeedScroller;

import utils.DeviceUtils;
import utils.MediaIntentHelper;

public class SelectImageActivity extends AppCompatActivity implements View.OnClickListener,BackgroundListener,SizeSelectListener,ImageCallback,TabListener{

	/**
	 * Passed to startActivityForResult for the crop screen and matched again in onActivityResult.
	 */
	private static final int CROP_PIC_REQUEST_CODE = 4;
	/**
	 * Compared in onActivityResult: a result with this code and RESULT_OK rebuilds the pager and
	 * returns to page 0.
	 */
	private static final int GALLERY_REQUEST_CODE = 1123;

	private Typeface tabFont;
	private Typeface appNameFont;

    MaterialTabHost tabHost;
    ViewPager pager;
    SelectPagerAdapter pagerAdapter;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private TextView ratioText;
	RelativeLayout imageContainer;
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	ImageView imageView5;
	float screenWidth;
	float screenHeight;
    RelativeLayout cropLayout;


    /**
     * These style fields start empty (null, "", 0). applyBackground fills them, and
     * startPosterActivity forwards them unchanged as extras.
     */
    int[] colorArr = null;
    GradientDrawable.Orientation orientation;
    String typeGradient = "",hexColor, resourceName , profile;
    int progRadius = 0;
    /**
     * Holds either "w:h" from onSizeSelected or "rw:rh:w:h" from applySizeRatio, for example
     * "9:16:1080:1920". It starts as "1:1" to match the initial label, so a background picked
     * before any size still launches with 1:1.
     */
    private String ratio = "1:1";
	/**
	 * Becomes true after either size callback runs. onBackPressed uses it to decide whether back
	 * hides the size sheet or leaves the activity.
	 */
	private boolean ratioChosen = false;
    private final boolean forceRatio = false;

    //Fragments
    BackgroundFragment backgroundsFragment= null;
	/**
	 * Set only when the adapter's getItem builds the page, so each of these may still be null when
	 * a callback checks it.
	 */
	TextureBackgroundFragment textureFragment= null;
    ImagePickerFragment imageFragment= null;
    ColorPickerFragment colorFragment= null;
    GradientFragment gradientFragment= null;
    SizeOptionsFragment imagePickerFragment = null;

	private PosterMakerApplication app = null;
	AdController adController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

		// Any stored openPage entry is reset to null on entry. commit writes the change
		// synchronously.
		String openPage = prefs.getString("openPage", null);
		if (openPage != null) {
			prefsEditor.putString("openPage", null);
			prefsEditor.commit();
		}



		// app stays null under any other Application class, and the ad and premium handling below
		// then does nothing.
		if (getApplication() instanceof PosterMakerApplication) {
			app = (PosterMakerApplication) getApplication();
		}

		if(app != null)
			adController = app.adManager.loadBanner((ViewGroup)findViewById(R.id.ad_container));

		tabFont = BackgroundAssets.getTextTypeface(this);
		appNameFont = BackgroundAssets.getTitleTypeface(this);
		// init view pager
		tabHost = findViewById(R.id.tabHost);
		// The five tabs are added in the same order as adapter positions 0–4. onTabSelected passes
		// the tab position straight to the pager, so both orders must match.
		TabItem tab1 = new TabItem(this, false);
		TabItem tab2 = new TabItem(this, false);
		TabItem tab3 = new TabItem(this, false);
		TabItem tab4 = new TabItem(this, false);
		TabItem tab5 = new TabItem(this, false);

		pager = findViewById(R.id.pager);

		tabHost.addTab(tab1.setText(DeviceUtils.getStyledText(this, tabFont, R.string.txt_backgrounds)).setTabListener(this));
		tabHost.addTab(tab2.setText(DeviceUtils.getStyledText(this, tabFont, R.string.txt_texture)).setTabListener(this));
		tabHost.addTab(tab3.setText(DeviceUtils.getStyledText(this, tabFont, R.string.txt_image)).setTabListener(this));
		tabHost.addTab(tab4.setText(DeviceUtils.getStyledText(this, tabFont, R.string.txt_gradient)).setTabListener(this));
		tabHost.addTab(tab5.setText(DeviceUtils.getStyledText(this, tabFont, R.string.txt_color)).setTabListener(this));

		try{
			// Reflection reads TabItem's declared field "f", casts it to TextView and sets the tab
			// font on it. Any failure, such as a missing field or a different type, is caught and
			// printed, and the tabs keep their default font.
			Field mTextView = TabItem.class.getDeclaredField("f");
			mTextView.setAccessible(true);
			((TextView) mTextView.get(tab1)).setTypeface(tabFont);
			((TextView) mTextView.get(tab2)).setTypeface(tabFont);
			((TextView) mTextView.get(tab3)).setTypeface(tabFont);
			((TextView) mTextView.get(tab4)).setTypeface(tabFont);
			((TextView) mTextView.get(tab5)).setTypeface(tabFont);
		}catch (Exception e){
			e.printStackTrace();
		}

		// init adapter
		setupPager();

		//********ratio stuff
		slideInAnimation = BackgroundAssets.getShowAnimation(this);
		slideOutAnimation = BackgroundAssets.getHideAnimation(this);

		ratioText = (TextView) findViewById(R.id.textview_rat);
		imageContainer = (RelativeLayout) findViewById(R.id.image_container);
		cropLayout = (RelativeLayout) findViewById(R.id.lay_crop);
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);
		imageView3 = (ImageView) findViewById(R.id.image3);
		imageView4 = (ImageView) findViewById(R.id.image4);
		imageView5 = (ImageView) findViewById(R.id.image5);

		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		imageView5.setOnClickListener(this);
		ratioText.setOnClickListener(this);
		// This label matches the default ratio "1:1" until a size callback replaces it.
		ratioText.setText(getResources().getString(R.string.ratio)+": (1:1)");

		// Screen size in pixels is stored as floats. It is handed to the image page's bundle and
		// used as the scaling bound in onImageLoaded.
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;


        TextView txtAppname = (TextView) findViewById(R.id.txt_appname);
		txtAppname.setTypeface(appNameFont);

        // consume touches so they don't reach the views underneath
        imageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fresh instance is assigned every time but is only added on first creation. After
        // recreation, the fragment the manager restores into image_container is a different
        // object.
        imagePickerFragment = new SizeOptionsFragment();
        // A recreated activity gets its size picker back from the saved state.
        if (savedInstanceState == null) ft.add(R.id.image_container,imagePickerFragment, "fragment");
        ft.commit();

		// Posting defers the slide-in until the view is attached, so the animation starts on a
		// laid-out container.
		imageContainer.post(new Runnable() {
			@Override
			public void run() {
				imageContainer.startAnimation(slideInAnimation);
				imageContainer.setVisibility(View.VISIBLE);
			}
		});
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adController != null) {
			adController.destroy();
		}
		releaseResources();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adController != null) {
			adController.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a premium account the banner is destroyed and the field nulled, so later onPause and
		// onDestroy skip it. A user who became premium while away loses the ad on return.
		if(app != null && app.isPremium()){
			if (adController != null) {
				adController.destroy();
				adController = null;
			}
		}else{
			if(adController != null){
				adController.resume();
			}
		}
	}



	/**
	 * Drops this activity's references to the pages, tab host and pager, then requests
	 * finalization and a GC pass. Any exception is printed and ignored.
	 */
	public void releaseResources() {
		try {
			// Clear any references to fragments
			backgroundsFragment = null;
			textureFragment = null;
			imageFragment = null;
			colorFragment = null;
			gradientFragment = null;
			tabHost = null;
			pager = null;
			imagePickerFragment = null;

			// Run finalization and garbage collection
			System.runFinalization();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Euclid's recursion: gcd(1080,1920) → (1920,1080) → (1080,840) → (840,240) → (240,120) →
	 * (120,0) = 120. gcd(a,0) returns a, and gcd(0,0) returns 0.
	 */
	private int gcd(int a, int b) {
		return b == 0 ? a : gcd(b, a % b);
	}


	/**
	 * Hides the size sheet if it is showing, then bundles the ratio and every stored style field.
	 * Extra keys such as "orintation" and "prog_radious" are spelled exactly as written, and the
	 * receiver must use the same strings.
	 */
	private void startPosterActivity(String ratio,String profile) {
		if(imageContainer.getVisibility() == View.VISIBLE){
			imageContainer.startAnimation(slideOutAnimation);
			imageContainer.setVisibility(View.GONE);
		}
		Intent newActivity = new Intent(this, PosterActivity.class);
		newActivity.putExtra("ratio", ratio);
		newActivity.putExtra("resourceName", resourceName);
		newActivity.putExtra("profile", profile);
		newActivity.putExtra("hex", hexColor);
		newActivity.putExtra("loadUserFrame",true);
        newActivity.putExtra("typeGradient",typeGradient);
        newActivity.putExtra("colorArr",colorArr);
        // GradientDrawable.Orientation is an enum, so this resolves to the Serializable overload.
        // It may be null when no gradient was chosen.
        newActivity.putExtra("orintation",orientation);
        newActivity.putExtra("prog_radious",progRadius);
		startActivity(newActivity);
	}


	/**
	 * Reuses the save_success_dialog layout, but overrides the header with the error title and
	 * puts msg in the body text.
	 */
	private void showMessageDialog(String msg) {
		final Dialog dialog = new Dialog(SelectImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.save_success_dialog);

		TextView header = (TextView) dialog.findViewById(R.id.header);
		header.setText(getResources().getString(R.string.error));
		TextView txtFreeMssg = (TextView) dialog.findViewById(R.id.txt_free);
		txtFreeMssg.setText(msg);

		Button continueBttn = (Button) dialog.findViewById(R.id.btn_ok);
		continueBttn.setTypeface(tabFont, Typeface.BOLD);
		continueBttn.setOnClickListener(v -> dialog.dismiss());
		dialog.show();
	}

	/**
	 * Swaps ViewPager's private mScroller for a FixedSpeedScroller, so page-change animations run
	 * through it. If the field cannot be set, the error is logged and the default scroller stays.
	 */
	private void replaceScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);

			FixedSpeedScroller customScroller = new FixedSpeedScroller(pager.getContext());

			scrollerField.set(pager, customScroller);
		} catch (Exception e) {
			Log.e("texting", "error of change scroller ", e);
		}
	}

	private void setupPager() {
		pagerAdapter = new SelectPagerAdapter(getSupportFragmentManager());
		// Builds a new adapter on the activity's fragment manager and notifies it before it is
		// attached to the pager.
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);
		// When swiping between pages, select the
		// corresponding tab.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted tab in step with swipes, which is the reverse direction of
				// onTabSelected.
				tabHost.setSelectedNavigationItem(position);
			}
		});

		// The true argument draws pages in reverse order while DepthPageTransformer animates them.
		pager.setPageTransformer(true, new DepthPageTransformer());

        replaceScroller();
	}

	@Override
	public void onTabSelected(TabItem tab) {
		try {
			if (pager != null) {
				// The null check covers taps after releaseResources has cleared pager. The
				// position maps one-to-one onto adapter pages.
				pager.setCurrentItem(tab.getPosition(), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTabUnselected(TabItem tab) {

	}

	@Override
	public void onTabReselected(TabItem tab) {

	}

    @Override
    public void onSizeUnlocked(String selectedSize) {
        // backgroundsFragment and textureFragment are only assigned when the adapter creates pages
        // 0 and 1; a page built later reads the premium state itself.
        if (backgroundsFragment != null) backgroundsFragment.refreshGrid();
        if (textureFragment != null) textureFragment.refreshGrid();
        // Applies the size the same way as onSizeChosen after refreshing the built grids.
        applySizeRatio(selectedSize);
    }

    @Override
    public void onSizeChosen(String selectedSize) {
        applySizeRatio(selectedSize);
    }

    /**
     * Splits "w:h" and reduces it by the gcd: "1080:1920" gives 9:16, so ratio becomes
     * "9:16:1080:1920" and the label shows the size string plus "1080 x 1920". Input without a
     * colon throws ArrayIndexOutOfBoundsException, non-digits throw NumberFormatException, and
     * "0:0" divides by zero.
     */
    private void applySizeRatio(String selectedSize) {
        String[] sizeParts = selectedSize.split(":");
        int width = Integer.parseInt(sizeParts[0]);
        int height = Integer.parseInt(sizeParts[1]);

        // Calculate the greatest common divisor (gcd) of width and height
        int gcd = gcd(width, height);

        // Calculate the reduced ratio
        int ratioWidth = width / gcd;
        int ratioHeight = height / gcd;

        // Format the ratio as a string
        String ratio = ratioWidth + ":" + ratioHeight;

        // Append the original width and height to the ratio
        this.ratio = ratio + ":" + width + ":" + height;

        String newString = getResources().getString(R.string.size) + ": " + width + " x " + height;
        ratioText.setText(newString);
        imageContainer.startAnimation(slideOutAnimation);
        imageContainer.setVisibility(View.GONE);
        // A gradient page that is not built yet takes the ratio later from the bundle getItem
        // fills in.
        if(gradientFragment != null){
            gradientFragment.setRatio(this.ratio);
        }
        ratioChosen = true;
    }

	@Override
	public void onSizeSelected(String msg) {
        // The message is stored as the ratio unchanged, so it has two parts, unlike the four-part
        // value from applySizeRatio.
        ratio = msg;
        String newString = getResources().getString(R.string.ratio)+": ("+msg+")";
		ratioText.setText(newString);
		imageContainer.startAnimation(slideOutAnimation);
		imageContainer.setVisibility(View.GONE);
		if(gradientFragment != null){
			gradientFragment.setRatio(ratio);
		}
		ratioChosen = true;
	}

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        if(bitmap != null){
            // Scaling happens only when the bitmap is smaller than the screen in both dimensions.
            // The screen size is passed to the helper as the target bounds.
            if (bitmap != null && screenWidth > bitmap.getWidth() && screenHeight > bitmap.getHeight()) {
                bitmap = MediaIntentHelper.scaleBitmap(bitmap, (int) screenWidth, (int) screenHeight, new ActivityResultCallback());
            }
            // Hands the bitmap to CropActivity through its static field rather than the intent.
            // onActivityResult checks the same field after the crop returns.
            CropActivity.bitmap = bitmap;
            Intent cropImage = new Intent(SelectImageActivity.this, CropActivity.class);
            cropImage.putExtra("value", "image");
            startActivityForResult(cropImage, CROP_PIC_REQUEST_CODE);
        }
        else{
            showMessageDialog(getResources().getString(R.string.error_msg));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result goes to both media helpers before this activity's own request codes are
        // checked, with this activity passed as the callback target.
        MediaIntentHelper.handleGalleryResult(this, requestCode, resultCode, intent, SelectImageActivity.this, new ActivityResultCallback());
        MediaIntentHelper.handleCameraResult(this, requestCode, resultCode, SelectImageActivity.this, new ActivityResultCallback());

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CROP_PIC_REQUEST_CODE) {
                if(CropActivity.bitmap != null){
                    // A successful crop launches the poster with the current ratio and the literal
                    // profile "Temp_Path".
                    startPosterActivity(ratio,"Temp_Path");
                }else{
                    showMessageDialog(getResources().getString(R.string.picUpImg));
                }
            }

			//if income image is from gallery
			if (requestCode == GALLERY_REQUEST_CODE) {
				// Selects tab 0 and replaces the adapter, so the pager is rebound and shows the
				// first page again.
				tabHost.setSelectedNavigationItem(0);
				pagerAdapter = new SelectPagerAdapter(getSupportFragmentManager());
				pagerAdapter.notifyDataSetChanged();
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(0, true);
			}

        }

    }

	/**
	 * A FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
	 * that position. The activity's page fields are assigned only at that moment.
	 */
	private class SelectPagerAdapter extends FragmentPagerAdapter {

		public SelectPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Titles follow the same 0–4 order as the tabs, with "" for any other position.
			if (position == 0)
				return DeviceUtils.getStyledText(SelectImageActivity.this, tabFont, R.string.txt_backgrounds);
			else if (position == 1)
				return  DeviceUtils.getStyledText(SelectImageActivity.this, tabFont, R.string.txt_texture);
			else if (position == 2)
				return  DeviceUtils.getStyledText(SelectImageActivity.this, tabFont, R.string.txt_image);
			else if (position == 3)
				return  DeviceUtils.getStyledText(SelectImageActivity.this, tabFont, R.string.txt_gradient);
			else if (position == 4)
				return  DeviceUtils.getStyledText(SelectImageActivity.this, tabFont, R.string.txt_color);
			else
				return "";
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs added in onCreate, because tab positions index pages
			// directly.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {

			// Page 0 is created with an empty background name.
			if (position == 0) {
				backgroundsFragment = new BackgroundFragment();
				Bundle bundle = new Bundle();
				bundle.putString("backgrndName", "");
				backgroundsFragment.setArguments(bundle);
				return backgroundsFragment;
			} else if (position == 1) {
				textureFragment = new TextureBackgroundFragment();
				return textureFragment;
			} else if (position == 2) {
				// The image page receives the screen size measured in onCreate.
				imageFragment = new ImagePickerFragment();

				Bundle bundle = new Bundle();
				bundle.putFloat("ScreenWidth", screenWidth);
				bundle.putFloat("ScreenHeight", screenHeight);
				imageFragment.setArguments(bundle);
				return imageFragment;
			} else if (position == 3) {
				// The gradient page starts with empty style values and whatever ratio is stored
				// when it is created. Later size changes reach it through setRatio.
				gradientFragment = new GradientFragment();

				Bundle bundle = new Bundle();
				bundle.putString("typeGradient", "");
				bundle.putIntArray("colorArr", null);
				bundle.putSerializable("orintation", null);
				bundle.putInt("prog_radious", 0);
				bundle.putString("ratio", ratio);
				gradientFragment.setArguments(bundle);
				return gradientFragment;
			} else if (position == 4) {
				// The color page gets this activity as its context before its empty hexColor
				// argument is set.
				colorFragment = new ColorPickerFragment();
                colorFragment.setContext(SelectImageActivity.this);
				Bundle bundle = new Bundle();
				bundle.putString("hexColor", "");
				colorFragment.setArguments(bundle);
				return colorFragment;
			} else {
				return null;
            }
		}

	}

	@Override
	public void onClick(View v) {

		// The switch has cases only for the back button and the ratio label. Clicks on the five
		// image views match neither case and do nothing.
		switch (v.getId()) {

		case R.id.btn_bck:
			onBackPressed();
			break;

		case R.id.textview_rat:
			// Tapping the ratio label brings the size sheet back with the slide-in animation.
			imageContainer.startAnimation(slideInAnimation);
			imageContainer.setVisibility(View.VISIBLE);
			break;

		}

	}

	@Override
	public void onBackPressed() {
		// With the sheet showing, back only hides it once a size has been chosen. Before that,
		// back leaves the activity, and with the sheet hidden it always leaves.
		if (imageContainer.getVisibility() == View.VISIBLE) {
			if(ratioChosen){
				imageContainer.startAnimation(slideOutAnimation);
				imageContainer.setVisibility(View.GONE);
			}else{
				super.onBackPressed();
			}
		}else {

            super.onBackPressed();
        }
	}

    @Override
    public void applyBackground(String resName, String profile, String hex, GradientDrawable.Orientation orientation, int[] colorArr, String typeGradient, int prog_radious, String extra) {
            resourceName = resName;
            this.profile = profile;
            this.hexColor = hex;
            this.colorArr = colorArr;
            this.orientation = orientation;
            this.typeGradient = typeGradient;
            this.progRadius = prog_radious;
        startPosterActivity(ratio,profile);
    }

}
