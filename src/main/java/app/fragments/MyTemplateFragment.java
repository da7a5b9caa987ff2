/*
 * Shows a two-column grid of saved poster templates for one category, read from a database, and
 * opens a poster editor for the one the user picks. The category comes from the "categoryName"
 * argument and chooses both the database query and whether hint panels and long-press options
 * apply. After the view is built, a posted background task loads the list, builds a fresh adapter
 * when the list has items, and shows or hides a hint panel based on how many templates came back.
 * A long press on the user's own templates opens an options dialog whose delete path removes the
 * database row, the file and the list entry together. The clickEnabled flag lets one tap start the
 * editor and ignores later taps until onResume sets it back.
 */
package app.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postermaker.R;
import com.torrolin.postermaker.main.NpaGridLayoutManager;
import com.torrolin.postermaker.main.PosterActivity;

import app.gallery.ThumbnailAdapter;
import database.AppDatabase;
import database.TemplateItem;
import callbacks.ActivityResultCallback;
import utils.DeviceUtils;
import utils.FileHelper;

import java.util.ArrayList;

public class MyTemplateFragment extends Fragment {

    /**
     * Display height minus 105dp in pixels, set in onCreateView and passed to the adapter and to
     * BackgroundAssets as an int.
     */
    float availableHeight;
    /**
     * Replaced wholesale by each database query; adapter positions index straight into it, so a
     * delete must remove the same position from here.
     */
    private ArrayList templates = new ArrayList<>();
    /**
     * Default used when no arguments are given. Only "MY_TEMP" enables the long-press options
     * dialog, and only "MY_TEMP" and "UPLOADED" get the hint panel.
     */
    String category = "MY_TEMP";

    ProgressBar progressBar;
    RelativeLayout dialogLayout;
    RelativeLayout inAppDialogLayout;
    TextView dialogText;
    TextView inAppDialogText;
    LinearLayout inAppLayout;

    private Animation showAnimation;
    private Animation hideAnimation;

    Typeface typeface;
    float screenWidth;

    /**
     * Kept so the back key and onDestroy can cancel a load that is still running.
     */
    MyTemplateFragment.LoadTemplatesTask loadTask = null;
    int itemWidth = 50;
    TemplateItem selectedTemplate = null;

    /**
     * Set to false when an editor launch starts and set back to true in onResume, so repeated taps
     * cannot start several editors.
     */
    boolean clickEnabled = true;

    /**
     * Builds a new adapter over the current templates list each time it runs, with screen size
     * cast to int pixels, and wires the tap and long-press callbacks.
     */
    private void setupAdapter() {
        adapter = new ThumbnailAdapter(getActivity(), templates, category, (int) screenWidth, (int) availableHeight);
        adapter.setListener(new ThumbnailAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, TemplateItem template) {
                // The first tap opens the template and closes the gate; later taps do nothing
                // until the fragment resumes.
                if (clickEnabled) {
                    openTemplate(template);
                    clickEnabled = false;
                }
            }

            @Override
            public void onItemLongClick(int position, TemplateItem template) {
                if (category.equals("MY_TEMP"))
                    showOptionsDialog(position, template);
            }
        });

        // Drops view holders cached from any earlier adapter before the new one is attached.
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed to FileHelper with a fresh callback; no request code is filtered
        // here.
        FileHelper.onActivityResult(requestCode, resultCode, data, new ActivityResultCallback());
    }

    /**
     * Runs the category query off the UI thread, with the progress bar shown before and hidden
     * after.
     */
    public class LoadTemplatesTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                if (getActivity() != null) {
                    // Cleared first, so if the category matches no branch below the list stays
                    // empty.
                    templates.clear();
                    AppDatabase database = AppDatabase.getInstance(getActivity());
                    if (category.equals("MY_TEMP")) {
                        templates = database.getTemplatesByType("USER");
                    } else if (category.equals("UPLOADED")) {
                        templates = database.getTemplatesByType("UPLOADED");
                    } else if (category.equals("FREE_TEMP")) {
                        templates = database.getTemplatesByCategory("FREESTYLE");
                    } else if (category.equals("FRIDAY_TEMP")) {
                        templates = database.getTemplatesByCategory("FRIDAY");
                    } else if (category.equals("SALE_TEMP")) {
                        templates = database.getTemplatesByCategory("SALES");
                    } else if (category.equals("SPORT_TEMP")) {
                        templates = database.getTemplatesByCategory("SPORTS");
                    }
                    database.close();
                }
            } catch (NullPointerException e) {
            }
            // Returned even after a swallowed NullPointerException, so onPostExecute still runs
            // and hides the progress bar unless the task was cancelled.
            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // An empty result builds no adapter, so the grid keeps whatever adapter it already
            // had, or none on the first load.
            if (templates.size() != 0)
                setupAdapter();
            // Hint panel rules: 0 templates shows the no-designs text, 1 to 4 shows the options
            // instruction, and more than 4 hides the panel if it is showing. For example, 3
            // templates show the instruction.
            if (category.equals("MY_TEMP") || category.equals("UPLOADED")) {
                try {
                    if (templates.size() == 0) {
                        dialogText.setText(getActivity().getResources().getString(R.string.NoDesigns));
                        dialogLayout.setVisibility(View.VISIBLE);
                        dialogLayout.startAnimation(showAnimation);
                    } else if (templates.size() <= 4) {
                        dialogText.setText(getActivity().getResources().getString(R.string.DesignOptionsInstruction));
                        dialogLayout.setVisibility(View.VISIBLE);
                        dialogLayout.startAnimation(showAnimation);
                    } else if (dialogLayout.getVisibility() == View.VISIBLE) {
                        // The hide animation is started before the view is set to GONE.
                        dialogLayout.startAnimation(hideAnimation);
                        dialogLayout.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the same query and hint-panel update as LoadTemplatesTask, but on the calling thread,
     * without the progress bar and without clearing first, so an unmatched category keeps the
     * previous list.
     */
    public void loadTemplates() {
        if (getActivity() != null) {
            AppDatabase database = AppDatabase.getInstance(getActivity());
            if (category.equals("MY_TEMP")) {
                templates = database.getTemplatesByType("USER");
            } else if (category.equals("UPLOADED")) {
                templates = database.getTemplatesByType("UPLOADED");
            } else if (category.equals("FREE_TEMP")) {
                templates = database.getTemplatesByCategory("FREESTYLE");
            } else if (category.equals("FRIDAY_TEMP")) {
                templates = database.getTemplatesByCategory("FRIDAY");
            } else if (category.equals("SALE_TEMP")) {
                templates = database.getTemplatesByCategory("SALES");
            } else if (category.equals("SPORT_TEMP")) {
                templates = database.getTemplatesByCategory("SPORTS");
            }
            database.close();
        }
        if (templates.size() != 0)
            setupAdapter();
        Log.i("testing", "Frame Updated");
        if (category.equals("MY_TEMP") || category.equals("UPLOADED")) {
            try {
                if (templates.size() == 0) {
                    dialogText.setText(getActivity().getResources().getString(R.string.NoDesigns));
                    dialogLayout.setVisibility(View.VISIBLE);
                    dialogLayout.startAnimation(showAnimation);
                } else if (templates.size() <= 4) {
                    dialogText.setText(getActivity().getResources().getString(R.string.DesignOptionsInstruction));
                    dialogLayout.setVisibility(View.VISIBLE);
                    dialogLayout.startAnimation(showAnimation);
                } else if (dialogLayout.getVisibility() == View.VISIBLE) {
                    dialogLayout.startAnimation(hideAnimation);
                    dialogLayout.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_template, container, false);
        // The argument replaces the "MY_TEMP" default.
        if (getArguments() != null)
            category = getArguments().getString("categoryName");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // For example, on a 1920px-high display where dpToPx gives 315 for 105dp, availableHeight
        // is 1605.
        availableHeight = displayMetrics.heightPixels - (DeviceUtils.dpToPx(getActivity(), 105.0F));

        // Static fields, so other code reading BackgroundAssets sees the sizes from the last
        // fragment created.
        BackgroundAssets.screenWidth = (int) screenWidth;
        BackgroundAssets.availableHeight = (int) availableHeight;
        // For example, on a 1080px-wide display where dpToPx gives 30 for 10dp, each of the two
        // columns is (1080 - 30) / 2 = 525 pixels.
        itemWidth = (int) ((displayMetrics.widthPixels - (DeviceUtils.dpToPx(getActivity(), 10.0F))) / 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        NpaGridLayoutManager npaLayoutManager = new NpaGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(npaLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the in-app panel at once, with no animation.
                if (inAppDialogLayout.getVisibility() == View.VISIBLE)
                    inAppDialogLayout.setVisibility(View.GONE);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        dialogLayout = (RelativeLayout) view.findViewById(R.id.lay_dialog);
        inAppDialogLayout = (RelativeLayout) view.findViewById(R.id.lay_InAppdialog);
        dialogText = (TextView) view.findViewById(R.id.txt_dialog);
        inAppLayout = (LinearLayout) view.findViewById(R.id.lay_inApp);
        showAnimation = BackgroundAssets.getShowAnimation(getActivity());
        hideAnimation = BackgroundAssets.getHideAnimation(getActivity());
        typeface = BackgroundAssets.getTypeface(getActivity());
        inAppDialogText = (TextView) view.findViewById(R.id.txt_inappdialog);
        dialogText.setTypeface(typeface);
        inAppDialogText.setTypeface(typeface);
        titleText = (TextView) view.findViewById(R.id.ttxt);
        titleText.setTypeface(typeface);

        // Posted to the view's message queue, so the task starts after onCreateView has returned
        // and every view field the task touches is assigned.
        dialogLayout.post(new Runnable() {
            public void run() {
                loadTask = new MyTemplateFragment.LoadTemplatesTask();
                loadTask.execute("");
            }
        });

        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The action is not checked, so this runs on both key-down and key-up. The first
                // press closes an open in-app panel and consumes the event; otherwise the load is
                // cancelled and false lets normal back handling go on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (inAppDialogLayout.getVisibility() == View.VISIBLE) {
                        inAppDialogLayout.startAnimation(hideAnimation);
                        inAppDialogLayout.setVisibility(View.GONE);
                        return true;
                    } else {
                        if (loadTask != null)
                            loadTask.cancel(true);
                        return false;
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels with thread interruption; all exceptions are logged and do not stop
            // destruction.
            if (loadTask != null) loadTask.cancel(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RecyclerView recyclerView;
    private ThumbnailAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // Clears the adapter's static click flag, rebinds the grid, and reopens the click gate
        // after returning from the editor.
        ThumbnailAdapter.itemClicked = false;
        if (adapter != null)
            adapter.notifyDataSetChanged();
        clickEnabled = true;
    }

    /**
     * The long-pressed position is captured here and later used to index templates when deletion
     * is confirmed.
     */
    private void showOptionsDialog(final int position, final TemplateItem template) {
        final Dialog optionsDialog = new Dialog(getActivity());
        optionsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.options_dialog);
        TextView upload = (TextView) optionsDialog.findViewById(R.id.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        // The upload entry and its divider are both hidden.
        upload.setVisibility(View.GONE);
        optionsDialog.findViewById(R.id.div_upload).setVisibility(View.GONE);
        TextView open = (TextView) optionsDialog.findViewById(R.id.open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                // Uses the same gate as a grid tap, so this path also starts at most one editor
                // until onResume.
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent(getActivity(), PosterActivity.class);
                    intent.putExtra("resourceName", template.getName());
                    intent.putExtra("loadUserFrame", false);
                    intent.putExtra("Temp_Type", category);
                    // Started through the host activity with request code 1124, the same extras
                    // and code as openTemplate.
                    getActivity().startActivityForResult(intent, 1124);
                }
            }
        });
        TextView delete = optionsDialog.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                // A second, confirming dialog; nothing is deleted until "yes" is tapped.
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                dialog.setContentView(R.layout.exitalert_dialog);
                TextView header_text = (TextView) dialog.findViewById(R.id.header_text);
                header_text.setText(getActivity().getResources().getString(R.string.error));
                TextView msg = (TextView) dialog.findViewById(R.id.msg);
                msg.setText(getActivity().getResources().getString(R.string.msg_del));
                dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (getActivity() != null) {
                            // Looks the item up by the position captured at long-press time.
                            TemplateItem item = (TemplateItem) templates.get(position);
                            AppDatabase database = AppDatabase.getInstance(getActivity());
                            // The file is deleted and the list entry removed only if the database
                            // delete reports success; on failure the list and file are left as
                            // they are.
                            boolean success = database.deleteTemplate(item.getName());
                            database.close();
                            if (success) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                                FileHelper.deleteFile(item.getPath());
                                templates.remove(position);
                                // A full refresh, since the removal shifts the positions of all
                                // later items.
                                adapter.notifyDataSetChanged();
                            } else
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.del_error_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });
        TextView cancel = (TextView) optionsDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        // The window animation is set before show() so it applies when the dialog opens.
        optionsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        optionsDialog.show();
    }

    /**
     * Has no click gate of its own; the grid callback checks and closes clickEnabled around this
     * call.
     */
    public void openTemplate(TemplateItem singleTemplate) {
        selectedTemplate = singleTemplate;
        Intent intent = new Intent(getActivity(), PosterActivity.class);
        intent.putExtra("resourceName", singleTemplate.getName());
        intent.putExtra("loadUserFrame", false);
        intent.putExtra("Temp_Type", category);
        getActivity().startActivityForResult(intent, 1124);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
