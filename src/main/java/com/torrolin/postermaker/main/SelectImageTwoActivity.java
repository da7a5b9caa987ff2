/*
 * Lets the user choose a poster background from five swipeable pages (stock backgrounds, textures,
 * an image from camera or gallery, a gradient, a plain color) and choose an aspect ratio or pixel
 * size in a panel that slides over the pages. The tab strip and the ViewPager keep each other on
 * the same page. Launch extras can preselect a page and seed the ratio, gradient and color state.
 * The `ratio` field is the state shared by the size callbacks, the gradient page and both result
 * paths. The activity ends through `applyBackground`, or through `onImageLoaded` followed by the
 * crop screen and `onActivityResult`, each returning the chosen state via `setResult` and
 * `finish`.
 */
package com.torrolin.postermaker.main;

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

import java.lang.reflect.Field;

import app.sizes.SizeOptionsFragment;
import app.sizes.SizeSelectListener;

import callbacks.ActivityResultCallback;
import ui.DepthPageTransformer;
import ui.FixedSpeedScroller;

import ads.AdController;

import tabs.TabItem;
import tabs.TabListener;

import utils.DeviceUtils;
import utils.MediaIntentHelper;

import callbacks.ImageCallback;

public class SelectImageTwoActivity extends AppCompatActivity implements View.OnClickListener, TabListener, ImageCallback, BackgroundListener, SizeSelectListener {
	
	MaterialTabHost tabHost;
	ViewPager pager;
	private Typeface typeface;
	private Typeface appNameTypeface;
	SelectImagePagerAdapter pagerAdapter;
	// Animation
	private Animation showAnimation;
	private Animation hideAnimation;
	// layouts
	RelativeLayout imageContainer;

	/**
	 * The five image views receive this activity as click listener, but `onClick` handles only the
	 * ratio label and a back button id, so taps on these views do nothing here.
	 */
	ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
	float screenWidth, screenHeight;
	RelativeLayout cropLayout;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	String resourceName, profile, color = "";
	String hexColor = "";
	/**
	 * Holds either "w:h" (from `onSizeSelected` or launch extras) or "rw:rh:w:h" (from
	 * `applySize`, e.g. "9:16:1080:1920"); `onCreate` and both result bundles depend on these two
	 * shapes.
	 */
	String ratio = "1:1";
	String backgroundName = "";
	int[] colorArray = null,savedGradientColor = null;
	GradientDrawable.Orientation savedGradientOrientation;
	private GradientDrawable.Orientation gradientOrientation;
	String gradientType = "";
	int progRadius =0;
	/**
	 * Each page fragment field is assigned only when the adapter builds that page, so a page that
	 * has not been shown yet leaves its field null; every caller checks for null first.
	 */
	BackgroundFragment backgroundsFragment = null;
	TextureBackgroundFragment textureFragment = null;
	ImagePickerFragment imageFragment = null;
	ColorPickerFragment colorFragment = null;
	GradientFragment gradientFragment = null;
	private TextView ratioLabel;
	/**
	 * True when the size panel was closed by a size choice, or has not been opened since launch;
	 * `onBackPressed` reads it to decide between closing the panel and leaving the activity.
	 */
	private boolean ratioPanelHidden = true;
	// size selection
	SizeOptionsFragment containerFragment = null;
	// ad & lifecycle
	private PosterMakerApplication app = null;
	AdController adController = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		
		typeface = BackgroundAssets.getTextTypeface(this);
		appNameTypeface = BackgroundAssets.getTitleTypeface(this);
		tabHost   = (MaterialTabHost)findViewById(R.id.tabHost);
		pager      = (ViewPager)findViewById(R.id.pager);
		prefs     = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor=prefs.edit();

		if(getApplication() instanceof PosterMakerApplication)
			app = (PosterMakerApplication)getApplication();
		if(app != null)
			adController = app.adManager.loadBanner((ViewGroup)findViewById(R.id.ad_container));
		
		TabItem item_1 = new TabItem(this, false);
		TabItem item_2 = new TabItem(this, false);
		TabItem item_3 = new TabItem(this, false);
		TabItem item_4 = new TabItem(this, false);
		TabItem item_5 = new TabItem(this, false);

		tabHost.addTab(
				item_1.setText(DeviceUtils.getStyledText(this,typeface,R.string.txt_backgrounds)).setTabListener(this)
		);
		tabHost.addTab(
				item_2.setText(DeviceUtils.getStyledText(this,typeface,R.string.txt_texture)).setTabListener(this)
		);
		tabHost.addTab(
				item_3.setText(DeviceUtils.getStyledText(this,typeface,R.string.txt_image)).setTabListener(this)
		);
		tabHost.addTab(
				item_4.setText(DeviceUtils.getStyledText(this,typeface,R.string.txt_gradient)).setTabListener(this)
		);
		tabHost.addTab(
				item_5.setText(DeviceUtils.getStyledText(this,typeface,R.string.txt_color)).setTabListener(this)
		);
		// Reads each tab's private text view by reflection so its label can be set to the bold app
		// typeface; if the field is missing or inaccessible, the exception is swallowed and the
		// tabs keep their default style.
		try {

			// the tab's text view is private, so it is reached by reflection
			final Field f = TabItem.class.getDeclaredField("f");
			f.setAccessible(true);

			final TextView tv1 = (TextView) f.get(item_1);
			final TextView tv2 = (TextView) f.get(item_2);
			final TextView tv3 = (TextView) f.get(item_3);
			final TextView tv4 = (TextView) f.get(item_4);
			final TextView tv5 = (TextView) f.get(item_5);
			tv1.setTypeface(typeface, Typeface.BOLD);
			tv2.setTypeface(typeface, Typeface.BOLD);
			tv3.setTypeface(typeface, Typeface.BOLD);
			tv4.setTypeface(typeface, Typeface.BOLD);
			tv5.setTypeface(typeface, Typeface.BOLD);

		} catch (final Exception e) {
		}

		setupPager();
		
		showAnimation = BackgroundAssets.getShowAnimation(this);
		hideAnimation = BackgroundAssets.getHideAnimation(this);

		ratioLabel = (TextView)findViewById(R.id.textview_rat);
		imageContainer = (RelativeLayout)findViewById(R.id.image_container);
		cropLayout = (RelativeLayout)findViewById(R.id.lay_crop);
		
		imageView1 = (ImageView)findViewById(R.id.image1);
		imageView2 = (ImageView)findViewById(R.id.image2);
		imageView3 = (ImageView)findViewById(R.id.image3);
		imageView4 = (ImageView)findViewById(R.id.image4);
		imageView5 = (ImageView)findViewById(R.id.image5);
		
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		imageView5.setOnClickListener(this);
		ratioLabel.setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		containerFragment = new SizeOptionsFragment();
		// The size options live inside the panel that the ratio label shows and hides. A recreated
		// activity gets them back from the saved state.
		if(savedInstanceState == null) ft.add(R.id.image_container, containerFragment, "fragment");
		ft.commit();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		
		TextView appNameView = (TextView)findViewById(R.id.txt_appname);
		appNameView.setTypeface(appNameTypeface);

		View btnCreate=findViewById(R.id.btn_create);
		btnCreate.setVisibility(View.GONE);
		
		prefs     = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor=prefs.edit();

		// Preselection by the launch "profile" extra: "Temp_Path" opens the image page (index 2);
		// "Color" stores the hex and opens page 4; "Gradient" restores colors, type, orientation
		// and radius and opens page 3; "no" takes only the ratio; any other value is a background
		// name and opens page 0.
		if(getIntent().getBooleanExtra("loadUserFrame", false)){
			Bundle bundle=getIntent().getExtras();
			if(!bundle.getString("profile").equals("Temp_Path")){
				ratio=bundle.getString("ratio");
				if(!bundle.getString("profile").equals("no")){
					if(bundle.getString("profile").equals("Color")){
						hexColor=bundle.getString("hex");
						if(pager != null)
							pager.setCurrentItem(4, true);
					}else if(bundle.getString("profile").equals("Gradient")){
						ratio=bundle.getString("ratio");
						savedGradientColor=bundle.getIntArray("colorArr");
						gradientType=bundle.getString("typeGradient");
						
						savedGradientOrientation=(GradientDrawable.Orientation) bundle.get("orintation");
						progRadius=bundle.getInt("prog_radious");
						if(pager != null)
							pager.setCurrentItem(3, true);
					}else{
						backgroundName=bundle.getString("backgroundName");
						if(pager != null)
							pager.setCurrentItem(0, true);
					}
				}
			}else if(bundle.getString("profile").equals("Temp_Path")){
				if(pager != null)
					pager.setCurrentItem(2, true);
				ratio=bundle.getString("ratio");
			}else{
				ratio=bundle.getString("ratio");
			}
		}
		
		// With an empty ratio the code falls back to 1:1 and opens the size panel right away.
		// Because `ratioPanelHidden` is false here, back then leaves the activity instead of only
		// closing the panel.
		ratio = ratio.trim();
		if("".equals(ratio))
		{
			ratio = "1:1";
			ratioLabel.setText(getResources().getString(R.string.ratio)+": (1:1)");
			imageContainer.startAnimation(showAnimation);
			imageContainer.setVisibility(View.VISIBLE);
			ratioPanelHidden = false;
		}
		
		// A four-part ratio such as "9:16:1080:1920" labels the size as 1080 x 1920; a two-part
		// one such as "4:5" labels the ratio as (4:5). On a parse failure the trace is printed and
		// the label keeps its layout text.
		String[] r = ratio.split(":");
		try
		{
			if(r.length > 2) {
				int w = Integer.parseInt(r[2]);
				int h = Integer.parseInt(r[3]);
				ratioLabel.setText(getResources().getString(R.string.size)+": " + w + " x " + h);
			} else {
			int opt1 = Integer.parseInt(r[0]);
			int opt2 = Integer.parseInt(r[1]);
			ratioLabel.setText(getResources().getString(R.string.ratio)+": (" + opt1 + ":" + opt2 + ")");
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Returning true consumes every touch on the size panel, so taps on it never fall through
		// to the pager lying under it.
		imageContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	private void setupPager()
	{
		pagerAdapter = new SelectImagePagerAdapter(getSupportFragmentManager());
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);
		// Selecting a page by swiping moves the tab highlight to match and closes the size panel
		// if it is open, so the panel never stays over a different page.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) 
			{ 
				tabHost.setSelectedNavigationItem(position);
				if(imageContainer.getVisibility() == View.VISIBLE) { 
					imageContainer.startAnimation(hideAnimation);
					imageContainer.setVisibility(View.GONE);
				}
			}
		});
		pager.setPageTransformer(true, new DepthPageTransformer());
		replaceScroller();
	}

	/**
	 * Swaps the ViewPager's private scroller for a `FixedSpeedScroller` by reflection. If the
	 * field cannot be found or set, the error is logged and the pager keeps its default scroll
	 * speed.
	 */
	private void replaceScroller() {
		Field scrollerField;
		try {

			scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext());
			scrollerField.set(pager, scroller);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("texting","error of change scroller ",e);
		}
	}

	private class SelectImagePagerAdapter extends FragmentPagerAdapter {

		public SelectImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if(position == 0)
			{
				backgroundsFragment = new BackgroundFragment();
				Bundle bundle = new Bundle();
				bundle.putString("backgrndName", backgroundName);
				backgroundsFragment.setArguments(bundle);
				return backgroundsFragment;
			}
			else if(position == 1)
			{
				textureFragment = new TextureBackgroundFragment();
				return textureFragment;
			}
			else if(position == 2)
			{
				imageFragment = new ImagePickerFragment();
				Bundle bundle = new Bundle();
				bundle.putFloat("ScreenWidth", screenWidth);
				bundle.putFloat("ScreenHeight", screenHeight);
				imageFragment.setArguments(bundle);
				return imageFragment;
			}
			else if(position == 3)
			{
				gradientFragment = new GradientFragment();
				Bundle bundle = new Bundle();
				bundle.putString("ratio", ratio);
				bundle.putString("typeGradient", gradientType);
				bundle.putIntArray("colorArr", savedGradientColor);
				bundle.putSerializable("orintation", savedGradientOrientation);
				bundle.putInt("prog_radious", progRadius);
				
				
				gradientFragment.setArguments(bundle);
				return gradientFragment;
			}
			else if(position == 4)
			{
				colorFragment = new ColorPickerFragment();
				colorFragment.setContext(SelectImageTwoActivity.this);
				colorFragment.setHexColor(hexColor);
				Bundle bundle = new Bundle();
				bundle.putString("hexColor", hexColor);
				colorFragment.setArguments(bundle);
				return colorFragment;
			}
			
			return null;
		}

		@Override
		public int getCount() { return 5; }
		
		/**
		 * Returns the same styled labels as the tabs in `onCreate`, in the same position order, so
		 * titles and tabs agree.
		 */
		public CharSequence getPageTitle(int position) {
			if(position == 0) {
				return DeviceUtils.getStyledText(SelectImageTwoActivity.this, typeface,R.string.txt_backgrounds);
			} else if(position == 1) {
				return DeviceUtils.getStyledText(SelectImageTwoActivity.this, typeface,R.string.txt_texture);
			} else if(position == 2) {
				return DeviceUtils.getStyledText(SelectImageTwoActivity.this, typeface,R.string.txt_image);
			} else  if(position == 3) {
				return DeviceUtils.getStyledText(SelectImageTwoActivity.this, typeface,R.string.txt_gradient);
			} else  if(position == 4) {
				return DeviceUtils.getStyledText(SelectImageTwoActivity.this, typeface,R.string.txt_color);
			}
			return "";
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results go to `MediaIntentHelper` first, with this activity as the
		// image callback. Request code 4 is the crop screen started in `onImageLoaded`.
		MediaIntentHelper.handleCameraResult(this, requestCode, resultCode,
				this, new ActivityResultCallback());
		MediaIntentHelper.handleGalleryResult(this, requestCode, resultCode, data, this, new ActivityResultCallback());
		
		if (resultCode == RESULT_OK && requestCode == 4)
		{
			// The cropped image is handed over through the static `CropActivity.bitmap` rather
			// than the result intent, so only a non-null value there counts as success. The caller
			// gets profile "no" plus the current ratio.
			if (CropActivity.bitmap!= null) {
				Bundle bundle=new Bundle();
				bundle.putString("profile", "no");
				bundle.putString("ratio", ratio);
				Intent data1=new Intent();
				data1.putExtras(bundle);
				SelectImageTwoActivity.this.setResult(RESULT_OK,data1);
				finish();
			}
			else
			{
				showErrorDialog(getResources().getString(R.string.picUpImg));
			}			
		}
		
	}

	/**
	 * Euclid's algorithm: gcd(1080, 1920) runs through (1920,1080), (1080,840), (840,240),
	 * (240,120), (120,0) and returns 120. When b is 0, a is returned unchanged.
	 */
	private int gcd(int a, int b) { return (b == 0) ? a : gcd(b, a % b);  }
	
	/**
	 * Turns "w:h" pixels into the four-part ratio: "1080:1920" gives divisor 120 and ratio
	 * "9:16:1080:1920". A non-numeric part throws NumberFormatException, and "0:0" makes the
	 * divisor zero and throws ArithmeticException; neither is caught here.
	 */
	private void applySize(String size) 
	{
		String[] s = size.split(":");
		
		int w = Integer.parseInt(s[0]);
		int h = Integer.parseInt(s[1]);
		
		int divisor = gcd(w, h);
		
		ratio = w / divisor + ":" + h / divisor + ":" + w + ":" + h;
		ratioLabel.setText(getResources().getString(R.string.size)+": " + w + " x " + h);

		imageContainer.startAnimation(hideAnimation);
		imageContainer.setVisibility(View.GONE);
		// The gradient page's arguments were fixed when it was built, so it is told about the new
		// ratio directly; if it has not been built, it reads the current ratio when created.
		if(gradientFragment  != null) {
			gradientFragment.setRatio(ratio);
		}
		ratioPanelHidden = true;
	}

	@Override
	public void onSizeSelected(String size) 
	{
		// Unlike `applySize`, this stores the size string as given, e.g. "4:5", giving the
		// two-part form that `onCreate` labels as a ratio.
		ratio = size;
		ratioLabel.setText(getResources().getString(R.string.ratio)+": (" + size + ")");
		imageContainer.startAnimation(hideAnimation);
		imageContainer.setVisibility(View.GONE);
		if(gradientFragment  != null)
			gradientFragment.setRatio(ratio);
		ratioPanelHidden = true;
	}

	@Override
	public void onSizeChosen(String size)
	{
		applySize(size);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back closes the panel only when it is visible and `ratioPanelHidden` is true, which is
		// the state after opening it from the ratio label following a size choice. In every other
		// case back falls through to the default behaviour.
		if(imageContainer.getVisibility() == View.VISIBLE && ratioPanelHidden)
		{
			imageContainer.startAnimation(hideAnimation);
			imageContainer.setVisibility(View.GONE);
		}
		else super.onBackPressed();
	}

	@Override
	public void onTabReselected(TabItem paramTabItem)
	{

	}

	@Override
	public void onTabUnselected(TabItem paramTabItem)
	{

	}

	@Override
	public void onTabSelected(TabItem paramTabItem)
	{
		// Tapping a tab scrolls the pager to that tab's index with animation; the pager listener
		// then syncs the tab highlight and closes the size panel.
		if(pager != null)
			pager.setCurrentItem(paramTabItem.getPosition(), true);
	}


	@Override
	public void onImageLoaded(Bitmap paramBitmap)
	{
		if(paramBitmap != null)
		{
			// A bitmap smaller than the screen in both width and height goes to `scaleBitmap` with
			// the screen size, e.g. 800x600 on a 1080x1920 screen. A bitmap as large as the screen
			// in either dimension is stored as is.
			if(screenWidth > paramBitmap.getWidth() && screenHeight > paramBitmap.getHeight())
				CropActivity.bitmap = MediaIntentHelper.scaleBitmap(paramBitmap, (int)screenWidth, (int)screenHeight, new ActivityResultCallback());
			else CropActivity.bitmap = paramBitmap;
			
			Intent intCrop = new Intent(this, CropActivity.class);
			intCrop.putExtra("value", "image");
			// Request code 4 must match the check in `onActivityResult`, which reads the cropped
			// result back from `CropActivity.bitmap`.
			startActivityForResult(intCrop, 4);
		}
		else
		{
			showErrorDialog(getResources().getString(R.string.error_msg));
		}
	}
	
	/**
	 * Reuses the save dialog layout, replacing its header with the error title and its body with
	 * the given message. It is cancelable, and OK simply dismisses it.
	 */
	private void showErrorDialog(String message) 
	{
		// custom dialog
				final Dialog dialog = new Dialog(SelectImageTwoActivity.this,android.R.style.Theme_DeviceDefault_Dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.save_success_dialog);
				
				TextView err = (TextView)dialog.findViewById(R.id.header);
				err.setText(getResources().getString(R.string.error));

				TextView msg = (TextView) dialog.findViewById(R.id.txt_free);
				msg.setText(message);

				Button btnOk = (Button)dialog.findViewById(R.id.btn_ok);
				btnOk.setTypeface(typeface, Typeface.BOLD);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.textview_rat:
			// Opening the panel does not change `ratioPanelHidden`, so the back behaviour depends
			// on how the panel was last closed.
			imageContainer.startAnimation(showAnimation);
			imageContainer.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btn_bck:
			onBackPressed();

			break;
			
		}		
	}
	
	/**
	 * Drops the references to the page fragments, tab host, pager and size fragment, then asks the
	 * runtime to finalize and collect; any exception is printed and ignored.
	 */
	public void releaseResources()
	{
		try
		{
			backgroundsFragment = null;
			textureFragment = null;
			imageFragment = null;
			colorFragment = null;
			gradientFragment = null;

			tabHost  = null;
			pager = null;

			containerFragment = null;
			
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSizeUnlocked(String label)
	{
		// The first two pages may not be built yet; a page built later reads the premium state itself.
		if(backgroundsFragment != null) backgroundsFragment.refreshGrid();
		if(textureFragment != null) textureFragment.refreshGrid();
		applySize(label);
	}
	@Override
	public void applyBackground(String resourceName, String profile, String color, GradientDrawable.Orientation gradientOrientation,
			int[] colorArray, String gradientType, int progRadius, String extra) {
		// Keeps the chosen values on the activity and returns them, together with the current
		// ratio, as the result. The gradient and ratio keys are the same ones `onCreate` reads
		// from launch extras, so a caller can pass them back in to restore the selection.
		this.resourceName = resourceName;
		this.profile = profile;
		this.color=color;
		this.colorArray=colorArray;
		this.gradientOrientation=gradientOrientation;
		this.gradientType=gradientType;
		this.progRadius=progRadius;
		Bundle bundle=new Bundle();
		bundle.putString("ratio", ratio);
		bundle.putString("resourceName", resourceName);
		bundle.putString("profile", profile);
		bundle.putString("color", color);
		bundle.putString("typeGradient", gradientType);
		bundle.putIntArray("colorArr", colorArray);
		bundle.putSerializable("orintation", gradientOrientation);
		bundle.putInt("prog_radious", progRadius);
		Intent data=new Intent();
		data.putExtras(bundle);
		SelectImageTwoActivity.this.setResult(RESULT_OK,data);
		finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// `releaseResources` runs after `super.onDestroy`, and the banner is destroyed only if
		// `onResume` has not already removed it.
		releaseResources();
		if(adController != null)
			adController.destroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		if(adController != null)
			adController.pause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Once premium, the banner is removed and the controller nulled, so later pause, resume
		// and destroy calls skip it.
		if(app != null && app.isPremium()) 
		{
			if(adController != null)
			{
				adController.remove();
				adController = null;
			}
		} 
		else
		{
			if(adController != null)
				adController.resume();
		}
	}
}
