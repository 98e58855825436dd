package com.library.shared.sharedsdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.library.shared.sharedsdk.R;
import com.library.shared.sharedsdk.callbacks.GenericDialogActionCallbacks;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;

/**
 * [ serves all shared dialog display services ]
 */
public class SharedDialogUtils {

    private static SharedDialogUtils instance;

    public static synchronized SharedDialogUtils getInstance() {
        if(instance == null)
            instance = new SharedDialogUtils();
        return instance;
    }

    public void showRateAppDialog(final Activity activity,
                                  final String appName,
                                  final String appStoreUrl,
                                  final int titleColorId,
                                  final int primaryColorId,
                                  final int onPrimaryColorId) {
        // Rating state is kept in shared preferences: RATING_PROMISED is set when the store page
        // is opened and RATING_CONFIRMED when the user presses "already rated".
        final SharedPreferencesManager prefManager = new SharedPreferencesManager(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate_app,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        final AlertDialog rateAppDialog = builder.create();
        // The dialog cannot be cancelled, so it closes only through one of its buttons or star
        // actions.
        rateAppDialog.setCancelable(false);
        // The dialog is shown before its views are set up; the listeners and texts below are
        // attached to views that are already visible.
        rateAppDialog.show();

        final LinearLayout llStarBar = view.findViewById(R.id.llStarBar);
        final LinearLayout llButtonBar = view.findViewById(R.id.llButtonBar);
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(activity.getString(R.string.rate_app_title) + "\n" + appName + "?");
        tvTitle.setTextColor(ContextCompat.getColor(activity, titleColorId));
        final TextView tvDescription = view.findViewById(R.id.tvDescription);

        AppCompatButton btCancel = view.findViewById(R.id.btCancel);
        // An empty state array means this single colour applies in every state.
        btCancel.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},
                new int[] {ContextCompat.getColor(activity, R.color.light_grey)}));
        btCancel.setTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAppDialog.dismiss();
            }
        });

        AppCompatButton btAccept = view.findViewById(R.id.btAccept);
        ColorStateList primaryButtonColorTintList =
                new ColorStateList(new int[][]{new int[0]}, new int[] {ContextCompat.getColor(activity, primaryColorId)});
        btAccept.setBackgroundTintList(primaryButtonColorTintList);
        btAccept.setTextColor(ContextCompat.getColor(activity, onPrimaryColorId));
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
                activity.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                rateAppDialog.dismiss();
            }
        });

        final AppCompatButton btAlreadyRated = view.findViewById(R.id.btAlreadyRated);
        btAlreadyRated.setBackgroundTintList(primaryButtonColorTintList);
        btAlreadyRated.setTextColor(ContextCompat.getColor(activity, onPrimaryColorId));
        btAlreadyRated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefManager.setBooleanPreference(activity.getString(R.string.PREFERENCE_RATING_CONFIRMED),true);
                rateAppDialog.dismiss();
            }
        });
        // The "already rated" button only becomes visible once the store page has been opened
        // before; otherwise its visibility comes from the layout.
        if(prefManager.getBooleanPreference(activity.getString(R.string.PREFERENCE_RATING_PROMISED))) {
            btAlreadyRated.setVisibility(View.VISIBLE);
        }

        final ImageView iv1Star = view.findViewById(R.id.iv1Star);
        final ImageView iv2Star = view.findViewById(R.id.iv2Star);
        final ImageView iv3Star = view.findViewById(R.id.iv3Star);
        final ImageView iv4Star = view.findViewById(R.id.iv4Star);
        final ImageView iv5Star = view.findViewById(R.id.iv5Star);

        // One or two stars do not open the store; the dialog switches to the feedback view with
        // the button bar, and the dialog stays open.
        iv1Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv2Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                iv3Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                iv4Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                iv5Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                llStarBar.setVisibility(View.GONE);
                llButtonBar.setVisibility(View.VISIBLE);
                btAlreadyRated.setVisibility(View.GONE);
                tvTitle.setText(activity.getString(R.string.rate_app_title_feedback));
                tvDescription.setText(activity.getString(R.string.rate_app_description_feedback));
            }
        });
        iv2Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv2Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv3Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                iv4Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                iv5Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                llStarBar.setVisibility(View.GONE);
                llButtonBar.setVisibility(View.VISIBLE);
                btAlreadyRated.setVisibility(View.GONE);
                tvTitle.setText(activity.getString(R.string.rate_app_title_feedback));
                tvDescription.setText(activity.getString(R.string.rate_app_description_feedback));
            }
        });
        // Three or more stars open the store page, which also dismisses the dialog and sets the
        // promised flag.
        iv3Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv2Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv3Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv4Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                iv5Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                launchAppStorePage(activity, appStoreUrl, rateAppDialog, prefManager);
            }
        });
        iv4Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv2Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv3Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv4Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv5Star.setColorFilter(ContextCompat.getColor(activity, R.color.medium_grey), PorterDuff.Mode.SRC_IN);
                //now go to the store page so the user can rate
                launchAppStorePage(activity, appStoreUrl, rateAppDialog, prefManager);
            }
        });
        iv5Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv2Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv3Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv4Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                iv5Star.setColorFilter(ContextCompat.getColor(activity, R.color.materialAmberDark), PorterDuff.Mode.SRC_IN);
                //now go to the store page so the user can rate
                launchAppStorePage(activity, appStoreUrl, rateAppDialog, prefManager);
            }
        });
    }

    /**
     * If no app on the device handles the url, nothing opens, the dialog stays open and the
     * promised flag is not set.
     */
    public void launchAppStorePage(Activity activity, String appStoreUrl, AlertDialog rateAppDialog, SharedPreferencesManager prefManager) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appStoreUrl));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        rateAppDialog.dismiss();
        prefManager.setBooleanPreference(activity.getString(R.string.PREFERENCE_RATING_PROMISED),true);
    }

    /**
     * The dialog is already shown when it is returned. Only the exit callback is meant to close
     * it; none of the buttons dismiss it here, so the caller has to do that.
     */
    public AlertDialog getGenericShareDestinationDialog(final Activity activity, final GenericDialogActionCallbacks callbacks) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_generic_social_media_share,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        final AlertDialog shareDialog = builder.create();
        shareDialog.setCancelable(false);
        shareDialog.show();

        AppCompatButton btShareStory = view.findViewById(R.id.btShareToStory);
        btShareStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onShareInstagramStoryButtonClick();
            }
        });
        AppCompatButton btShareToFeed = view.findViewById(R.id.btShareToFeed);
        btShareToFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onShareInstagramFeedButtonClick();
            }
        });
        AppCompatButton btShareToOther = view.findViewById(R.id.btShareToOther);
        btShareToOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onShareOtherButtonClick();
            }
        });
        AppCompatButton btExit = view.findViewById(R.id.btExit);
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onExitClick();
            }
        });
        return shareDialog;
    }
}
