/*
 * Settings dashboard for the lock screen. Each card toggles or edits a setting through
 * SettingsHelper and then refreshes only its own label or icon. onCreateView binds every card to
 * the shared clickListener, paints all labels from the stored settings via RefreshUi, and loads a
 * banner ad. The passcode cards launch ActivityPassword with a request type under
 * REQUEST_ACTIVITY_PASS, and onActivityResult refreshes the passcode label when that request
 * returns. Other cards switch ActivityMain's pager, preview ActivityLock, open the system
 * screen-lock setup, show the rating dialog or share a store link.
 */
package com.company.wallpaperslockscreen.navigation;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityLock;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityPassword;
import com.company.wallpaperslockscreen.navigation.lockscreen.FragmentPassword;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hotchemi.android.rate.AppRate;

public class FragmentDashboard extends Fragment {
    /**
     * Request codes for startActivityForResult. Only REQUEST_ACTIVITY_PASS gets specific handling
     * in onActivityResult.
     */
    public static final int REQUEST_ACTIVITY_PASS = 1000;
    public static final int REQUEST_LOCK_ACTIVITY = 1002;
    private LinearLayout bgEnableLock;
    private ImageView imgSound, imgVibrate;
    private TextView txtEnableLock, txtPasscode, txtSound, txtVibrate, txtUnlock, txtTimeFormat;
    private CardView cvEnableLock, cvPasscode, cvSelectWallpaper, cvPreview, cvDisableLockSystem, cvSound, cvVibrate, cvChangeUnlockText, cvChangeTimeFormat, cvRateUs, cvShareApp;
    private AdView adBanner;
    private AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Views must be bound before RefreshUi writes to them.
        BindUiViewItems(view);

        RefreshUi();

        adRequest = new AdRequest.Builder().build();
        adBanner = view.findViewById(R.id.adBanner);
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adBanner.setVisibility(View.GONE);
            }
        });
        adBanner.loadAd(adRequest);

        return view;
    }


    private void BindUiViewItems(View view) {
        cvEnableLock = view.findViewById(R.id.cvEnableLock);
        cvEnableLock.setOnClickListener(clickListener);
        bgEnableLock = view.findViewById(R.id.bgEnableLock);
        txtEnableLock = view.findViewById(R.id.txtEnableLock);

        cvPasscode = view.findViewById(R.id.cvPasscode);
        cvPasscode.setOnClickListener(clickListener);
        txtPasscode = view.findViewById(R.id.txtPasscode);

        cvSelectWallpaper = view.findViewById(R.id.cvSelectWallpaper);
        cvSelectWallpaper.setOnClickListener(clickListener);

        cvPreview = view.findViewById(R.id.cvPreview);
        cvPreview.setOnClickListener(clickListener);

        cvDisableLockSystem = view.findViewById(R.id.cvDisableLockSystem);
        cvDisableLockSystem.setOnClickListener(clickListener);

        cvSound = view.findViewById(R.id.cvSound);
        cvSound.setOnClickListener(clickListener);
        imgSound = view.findViewById(R.id.imgSound);
        txtSound = view.findViewById(R.id.txtSound);

        cvVibrate = view.findViewById(R.id.cvVibrate);
        cvVibrate.setOnClickListener(clickListener);
        imgVibrate = view.findViewById(R.id.imgVibrate);
        txtVibrate = view.findViewById(R.id.txtVibrate);

        cvChangeUnlockText = view.findViewById(R.id.cvChangeUnlockText);
        cvChangeUnlockText.setOnClickListener(clickListener);
        txtUnlock = view.findViewById(R.id.txtUnlock);

        cvChangeTimeFormat = view.findViewById(R.id.cvChangeTimeFormat);
        cvChangeTimeFormat.setOnClickListener(clickListener);
        txtTimeFormat = view.findViewById(R.id.txtTimeFormat);

        cvRateUs = view.findViewById(R.id.cvRateUs);
        cvRateUs.setOnClickListener(clickListener);

        cvShareApp = view.findViewById(R.id.cvShareApp);
        cvShareApp.setOnClickListener(clickListener);
    }

    /**
     * Syncs every label and icon with the stored settings. It runs once at view creation; after
     * that, each change refreshes only its own part.
     */
    private void RefreshUi() {
        RefreshEnableLockUi();
        RefreshEnterPassUi();
        // Passing null suppresses the click sound and vibration, which play only when the user
        // toggles the card.
        RefreshSoundUi(null);
        RefreshVibrateUi(null);
        ChangeUnlockTextUi();
        ChangeTimeFormatUi();
    }

    private void RefreshEnableLockUi() {
        if (SettingsHelper.GetEnableLock()) {
            Helper.SetBackground(bgEnableLock, R.drawable.gradient_green);
            txtEnableLock.setText(getText(R.string.lock_enable));
        } else {
            Helper.SetBackground(bgEnableLock, R.drawable.gradient_red);
            txtEnableLock.setText(getText(R.string.lock_disable));
        }
    }

    private void RefreshEnterPassUi() {
        if (SettingsHelper.GetHasPassword())
            txtPasscode.setText(R.string.menu_change_enter_pass);
        else
            txtPasscode.setText(R.string.menu_enter_passcode);
    }

    /**
     * v is non-null only when called from the click listener. In that case, switching sound on
     * plays a click as confirmation; switching it off is silent.
     */
    private void RefreshSoundUi(View v) {
        if (SettingsHelper.GetEnableSound()) {
            if (v != null)
                Helper.PlaySound(R.raw.click);
            imgSound.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sound));
            txtSound.setText(R.string.on);
        } else {
            imgSound.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sound_off));
            txtSound.setText(R.string.off);
        }
    }

    /**
     * Same pattern as RefreshSoundUi: a non-null v with vibration now on triggers one vibration as
     * feedback.
     */
    private void RefreshVibrateUi(View v) {
        if (SettingsHelper.GetEnableVibrate()) {
            if (v != null)
                Helper.Vibrate();
            imgVibrate.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_vibrate));
            txtVibrate.setText(R.string.on);
        } else {
            imgVibrate.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_vibrate_off));
            txtVibrate.setText(R.string.off);
        }
    }

    private void ChangeUnlockTextUi() {
        txtUnlock.setText(SettingsHelper.GetUnlockText());
    }

    private void ChangeTimeFormatUi() {
        // A stored value of true shows the 12-hour label; false shows the 24-hour one.
        txtTimeFormat.setText(SettingsHelper.GetTimeFormatIs12H() ? R.string.tf12h : R.string.tf24h);
    }

    private void ClickPasscode() {
        // With no password stored, REQ_NEW_PASS opens ActivityPassword to set one, and the label
        // refreshes on return.
        if (!SettingsHelper.GetHasPassword()) {
            Intent intent = new Intent(getContext(), ActivityPassword.class);
            intent.putExtra(ActivityPassword.ARG_REQ_TYPE, FragmentPassword.REQ_NEW_PASS);
            startActivityForResult(intent, REQUEST_ACTIVITY_PASS);
        } else {
            // With a password stored, a popup offers disabling it (REQ_DISABLE_PASS) or changing it
            // (REQ_CHANGE_PASS). Both use REQUEST_ACTIVITY_PASS.
            PopupMenu popup = new PopupMenu(getContext(), cvPasscode);
            popup.getMenuInflater().inflate(R.menu.menu_popup_pass, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.disablePass:
                            Intent intent = new Intent(getContext(), ActivityPassword.class);
                            intent.putExtra(ActivityPassword.ARG_REQ_TYPE, FragmentPassword.REQ_DISABLE_PASS);
                            startActivityForResult(intent, REQUEST_ACTIVITY_PASS);
                            break;
                        case R.id.changePass:
                            intent = new Intent(getContext(), ActivityPassword.class);
                            intent.putExtra(ActivityPassword.ARG_REQ_TYPE, FragmentPassword.REQ_CHANGE_PASS);
                            startActivityForResult(intent, REQUEST_ACTIVITY_PASS);
                            break;
                        case R.id.cancel:
                            // Cancel only dismisses the popup. Every item returns true to mark the
                            // click as handled.
                            popup.dismiss();
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * Opens an untitled custom dialog for editing the unlock text, pre-filled with the stored
     * value.
     */
    private void ChangeUnlockText() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_unlock_text);
        // This local EditText shadows the txtUnlock field. The field is updated through
        // ChangeUnlockTextUi after a save.
        final EditText txtUnlock = dialog.findViewById(R.id.txtUnlock);
        txtUnlock.setText(SettingsHelper.GetUnlockText());
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = txtUnlock.getText().toString();
                // Empty input is ignored and the dialog stays open, so this path never stores
                // blank text.
                if (text.length() > 0) {
                    SettingsHelper.SetUnlockText(text);
                    ChangeUnlockTextUi();
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void ChangeTimeFormat() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        CharSequence[] opts = new CharSequence[]{getString(R.string.tf12h), getString(R.string.tf24h)};

        // The index follows the order of opts: 12h is option 0 and 24h is option 1. For example,
        // if 12h is stored, option 0 is preselected; picking option 1 then saves false.
        int checked = SettingsHelper.GetTimeFormatIs12H() ? 0 : 1;
        builder.setSingleChoiceItems(opts, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing an option saves it immediately and closes the dialog; there is no OK
                // button.
                SettingsHelper.SetTimeFormatIs12H(which == 0);
                ChangeTimeFormatUi();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * A single listener shared by all cards, dispatching on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cvEnableLock:
                    // Flips the stored flag and calls SyncLockService only after the new value is
                    // stored, then repaints the card green for enabled or red for disabled.
                    SettingsHelper.SetEnableLock(!SettingsHelper.GetEnableLock());
                    Helper.SyncLockService();
                    RefreshEnableLockUi();
                    break;
                case R.id.cvPasscode:
                    ClickPasscode();
                    break;
                // Moves ActivityMain's pager to page 1. The cast requires this fragment to be
                // hosted by ActivityMain.
                case R.id.cvSelectWallpaper:
                    ((ActivityMain) getActivity()).SetPagerCurrentItem(1);
                    break;
                case R.id.cvPreview:
                    // The preview is started for a result, so returning from it goes through
                    // onActivityResult.
                    startActivityForResult(new Intent(getActivity(), ActivityLock.class), REQUEST_LOCK_ACTIVITY);
                    break;
                case R.id.cvDisableLockSystem:
                    Intent intent = new Intent();
                    // Opens the system screen for setting or changing the device's own lock.
                    intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    startActivity(intent);
                    break;
                case R.id.cvSound:
                    // Passing the clicked view enables the feedback; the sound plays only when the
                    // new state is on.
                    SettingsHelper.SetEnableSound(!SettingsHelper.GetEnableSound());
                    RefreshSoundUi(view);
                    break;
                case R.id.cvVibrate:
                    SettingsHelper.SetEnableVibrate(!SettingsHelper.GetEnableVibrate());
                    RefreshVibrateUi(view);
                    break;
                case R.id.cvChangeUnlockText:
                    ChangeUnlockText();
                    break;
                case R.id.cvChangeTimeFormat:
                    ChangeTimeFormat();
                    break;
                case R.id.cvRateUs:
                    // Clears AppRate's remembered agreement before showing the rating dialog on
                    // demand.
                    AppRate.with(getActivity()).clearAgreeShowDialog();
                    AppRate.with(getActivity()).showRateDialog(getActivity());
                    break;
                case R.id.cvShareApp:
                    // Shares a plain-text link to this package's store page through a chooser
                    // titled with the app name.
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    getActivity().startActivity(Intent.createChooser(share, "Share " + getString(R.string.app_name)));
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the password flow can change whether a password is stored, so only that result
        // refreshes the passcode label. The interstitial is requested after any result, including
        // the preview.
        if (requestCode == REQUEST_ACTIVITY_PASS) {
            RefreshEnterPassUi();
        }
        ActivityMain.ShowInterstitialAdStatic();
    }
}
