/*
 * Builds and immediately shows the module's modal dialogs: picking a story or feed layout, picking
 * a clip length, a processing-status screen, a delete confirmation and a share-destination picker.
 * Each getter inflates its view or fills a builder, calls show(), wires buttons to the
 * StoryDialogCallbacks it is given, and returns the dialog that is already on screen. The shown
 * listeners only forward to the callbacks, so closing the custom-view dialogs is left to whoever
 * holds the returned instance. The instance keeps the Activity, a preferences manager read for the
 * full-version flag, and layoutType, which the layout dialog's cards write and its Select button
 * reads.
 */
package com.library.shared.storiessdk.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.storiessdk.R;
import com.library.shared.storiessdk.interfaces.StoryDialogCallbacks;
import com.library.shared.storiessdk.models.Story;

public class StoryDialogUtils {

    /**
     * Read only by the trim-length dialog, to decide whether the longer clip options and the exit
     * button are offered.
     */
    private SharedPreferencesManager prefsManager;

    private Activity activity;

    /**
     * State shared between getSelectVideoLayoutDialog and its listeners, so a second layout dialog
     * built from the same instance resets and shares this value with the first.
     */
    private int layoutType;

    public StoryDialogUtils(Activity activity) {
        this.activity = activity;
        this.prefsManager = new SharedPreferencesManager(activity);
    }

    /**
     * The two drawable arguments are resource ids shown as previews on the story and feed cards;
     * selectedLayoutType chooses which card starts selected.
     */
    public AlertDialog getSelectVideoLayoutDialog(int storyLayoutDrawable,
                                                  int feedLayoutDrawable,
                                                  StoryDialogCallbacks callbacks,
                                                  int selectedLayoutType) {

        // Reset before wiring, so Select reports the story layout if no card is ever clicked, for
        // example when selectedLayoutType matches neither constant.
        layoutType = activity.getResources().getInteger(R.integer.LAYOUT_TYPE_STORY);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Back presses and outside taps do not close it; the user leaves only through buttons that
        // reach the callbacks.
        dialog.setCancelable(false);
        dialog.show();

        ImageView storyLayoutImage = dialogView.findViewById(R.id.ivStoryLayout);
        Glide.with(activity)
                .load(ContextCompat.getDrawable(activity, storyLayoutDrawable))
                .into(storyLayoutImage);

        ImageView feedLayoutImage = dialogView.findViewById(R.id.ivFeedLayout);
        Glide.with(activity)
                .load(ContextCompat.getDrawable(activity, feedLayoutDrawable))
                .into(feedLayoutImage);

        // These ImageViews stand in for radio buttons: each card listener swaps their checked and
        // unchecked icons by hand, so after any card click exactly one shows as checked.
        ImageView ivFakeRadioButton1 = dialogView.findViewById(R.id.ivFakeRadioButton1);
        ImageView ivFakeRadioButton2 = dialogView.findViewById(R.id.ivFakeRadioButton2);

        LinearLayout cvStoryLayout = dialogView.findViewById(R.id.cvStoryLayout);
        LinearLayout cvFeedLayout = dialogView.findViewById(R.id.cvFeedLayout);

        TextView radioButtonText2 = dialogView.findViewById(R.id.tvRadioButtonText2);

        cvStoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the story card marks it with the selected background and resets the
                // feed card, mirroring the feed listener below.
                layoutType = activity.getResources().getInteger(R.integer.LAYOUT_TYPE_STORY);

                cvStoryLayout.setBackground(activity.getResources().getDrawable(R.drawable.button_bg_selected));
                cvFeedLayout.setBackground(activity.getResources().getDrawable(R.drawable.button_bg));

                ivFakeRadioButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_radio_button_checked_black_48));
                ivFakeRadioButton2.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_radio_button_unchecked_black_48));
            }
        });

        AppCompatButton selectLayoutButton = dialogView.findViewById(R.id.btSelect);
        selectLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads layoutType when clicked, so it reports the last card chosen rather than
                // the value at creation.
                callbacks.onSelectLayoutButtonClick(layoutType);
            }
        });

        AppCompatButton upgradeButton = dialogView.findViewById(R.id.btUpgradeButton);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onUpgradeButtonClick();
            }
        });

        AppCompatButton dialogExitButton = dialogView.findViewById(R.id.btDialogExit);
        dialogExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDialogExitButtonClick();
            }
        });

        radioButtonText2.setText(R.string.layout_feed);
        // Only the second indicator gets the pink tint; the first keeps whatever tint the layout
        // gives it.
        ImageViewCompat.setImageTintList(ivFakeRadioButton2, ColorStateList.valueOf(activity.getResources().getColor(R.color.materialPink)));

        cvFeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutType = activity.getResources().getInteger(R.integer.LAYOUT_TYPE_FEED);

                cvStoryLayout.setBackground(activity.getResources().getDrawable(R.drawable.button_bg));
                cvFeedLayout.setBackground(activity.getResources().getDrawable(R.drawable.button_bg_selected));

                ivFakeRadioButton1.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_radio_button_unchecked_black_48));
                ivFakeRadioButton2.setImageDrawable(activity.getResources().getDrawable(R.drawable.baseline_radio_button_checked_black_48));
            }
        });

        // In this dialog the upgrade button is always hidden and the exit button always shown,
        // unlike the trim dialog where both depend on the purchase flag.
        upgradeButton.setVisibility(View.GONE);
        dialogExitButton.setVisibility(View.VISIBLE);

        // performClick runs the same listener a user tap would, so both layoutType and the visuals
        // are set in one place; an unmatched value leaves both cards with their layout-defined
        // look.
        if (selectedLayoutType == activity.getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)) {
            cvStoryLayout.performClick();
        } else if (selectedLayoutType == activity.getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)) {
            cvFeedLayout.performClick();
        }

        return dialog;
    }


    /**
     * forceShowExitButton lets a caller offer the exit button to users without the full version;
     * selectedVideoClipLength is 10, 15, 30, 45 or 60 to preselect an option.
     */
    public AlertDialog getSelectTrimLengthDialog(StoryDialogCallbacks callbacks, boolean forceShowExitButton, int selectedVideoClipLength) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_video_length, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        RadioButton rb2Button = dialogView.findViewById(R.id.rb2);
        RadioButton rb3Button = dialogView.findViewById(R.id.rb3);
        RadioButton rb4Button = dialogView.findViewById(R.id.rb4);
        RadioButton rb5Button = dialogView.findViewById(R.id.rb5);
        AppCompatButton selectTimeButton = dialogView.findViewById(R.id.btSelect);

        AppCompatButton upgradeButton = dialogView.findViewById(R.id.btUpgradeButton);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onUpgradeButtonClick();
            }
        });

        AppCompatButton dialogExitButton = dialogView.findViewById(R.id.btDialogExit);
        dialogExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDialogExitButtonClick();
            }
        });


        // With the full version the four longer options get their labels and the upgrade button is
        // hidden; otherwise those four are disabled, leaving rb1 as the only choice a user can
        // make, and the upgrade button keeps its layout visibility.
        if (prefsManager.getBooleanPreference(activity.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))) {
            rb2Button.setText(activity.getString(R.string.seconds_15));
            rb3Button.setText(activity.getString(R.string.seconds_30));
            rb4Button.setText(activity.getString(R.string.seconds_45));
            rb5Button.setText(activity.getString(R.string.seconds_60));

            upgradeButton.setVisibility(View.GONE);
        } else {
            rb2Button.setEnabled(false);
            rb3Button.setEnabled(false);
            rb4Button.setEnabled(false);
            rb5Button.setEnabled(false);
        }

        // Without the purchase and without the force flag, the exit button keeps whatever
        // visibility the layout declares.
        if (prefsManager.getBooleanPreference(activity.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED)) || forceShowExitButton) {
            dialogExitButton.setVisibility(View.VISIBLE);
        }

        selectTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The default of 10 also covers an empty group, where getCheckedRadioButtonId
                // returns -1 and no branch below matches.
                int selectedVideoLength = 10;

                // Resource ids are not constant in a library module, so no switch here
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.rb1) {
                    selectedVideoLength = 10;
                } else if (checkedRadioButtonId == R.id.rb2) {
                    selectedVideoLength = 15;
                } else if (checkedRadioButtonId == R.id.rb3) {
                    selectedVideoLength = 30;
                } else if (checkedRadioButtonId == R.id.rb4) {
                    selectedVideoLength = 45;
                } else if (checkedRadioButtonId == R.id.rb5) {
                    selectedVideoLength = 60;
                }

                callbacks.onSelectTimeButtonClick(selectedVideoLength);
            }
        });

        // Lengths outside the five listed values leave the group's checked state as the layout
        // defines it; e.g. 20 checks nothing here.
        if (selectedVideoClipLength == 10) {
            radioGroup.check(R.id.rb1);
        } else if (selectedVideoClipLength == 15) {
            radioGroup.check(R.id.rb2);
        } else if (selectedVideoClipLength == 30) {
            radioGroup.check(R.id.rb3);
        } else if (selectedVideoClipLength == 45) {
            radioGroup.check(R.id.rb4);
        } else if (selectedVideoClipLength == 60) {
            radioGroup.check(R.id.rb5);
        }

        return dialog;
    }


    /**
     * The dialog cannot be cancelled; the caller must dismiss it, for example once processing
     * ends.
     */
    public AlertDialog getTrimmingVideoStatusDialog(StoryDialogCallbacks callbacks) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_video_processing, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        AppCompatButton viewStoryButton = dialogView.findViewById(R.id.btDialogViewStory);
        viewStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onViewStoryButtonClick();
            }
        });

        AppCompatButton viewTutorialButton = dialogView.findViewById(R.id.btDialogViewTutorial);
        // Hidden, but its listener is still wired, so making it visible is all that is needed to
        // use it.
        viewTutorialButton.setVisibility(View.GONE);

        viewTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onViewTutorialButtonClick();
            }
        });

        AppCompatButton dialogExitButton = dialogView.findViewById(R.id.btDialogExit);
        dialogExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDialogExitButtonClick();
            }
        });

        LinearLayout adContainer = dialogView.findViewById(R.id.llAdContainer);

        return dialog;
    }


    /**
     * Uses the builder's standard title, message and buttons instead of a custom view, and is left
     * cancelable, so a back press closes it without calling any callback.
     */
    public AlertDialog getDeleteStoryDialog(StoryDialogCallbacks callbacks, Story story) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.delete_recording_title));
        // Joins two string resources around the chapter count; a story with 3 chapters gives
        // message_1, a space, 3, a space, then message_2. story and its chapter list must be
        // non-null.
        builder.setMessage(activity.getString(R.string.delete_recording_message_1) + " " + story.getChapterList().size() + " " + activity.getString(R.string.delete_recording_message_2));
        // Builder buttons dismiss the dialog after their listener runs, unlike the custom-view
        // buttons in the other dialogs.
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callbacks.onDeleteButtonClick();
            }
        });


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callbacks.onDialogExitButtonClick();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }


    /**
     * Each destination button passes a different integer resource constant to the same callback,
     * which tells the destinations apart by that value.
     */
    public AlertDialog getShareDestinationDialog(StoryDialogCallbacks callbacks) {

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_share_destination, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        AppCompatButton shareToStoryButton = dialogView.findViewById(R.id.btShareToStory);
        shareToStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onShareButtonClick(activity.getResources().getInteger(R.integer.SHARE_LOCATION_INSTAGRAM_STORY));
            }
        });

        AppCompatButton shareToFeedButton = dialogView.findViewById(R.id.btShareToFeed);
        shareToFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onShareButtonClick(activity.getResources().getInteger(R.integer.SHARE_LOCATION_INSTAGRAM_FEED));
            }
        });

        AppCompatButton shareToOtherButton = dialogView.findViewById(R.id.btShareToOther);
        shareToOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onShareButtonClick(activity.getResources().getInteger(R.integer.SHARE_LOCATION_OTHER));
            }
        });

        // This layout names its exit button btExit, not btDialogExit as in the other dialog
        // layouts.
        AppCompatButton dialogExitButton = dialogView.findViewById(R.id.btExit);
        dialogExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDialogExitButtonClick();
            }
        });

        return dialog;
    }
}
