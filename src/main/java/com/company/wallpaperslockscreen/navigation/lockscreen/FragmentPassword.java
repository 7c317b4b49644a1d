/*
 * A four-digit passcode keypad that, depending on a request type read from its arguments, checks,
 * clears, sets or changes the passcode kept by SettingsHelper. Digit and cancel clicks arrive in
 * onClick and edit the shared pass buffer, and each edit calls setImageCode. setImageCode redraws
 * the four dots and, once four digits are in, hands off to checkEnteredPass. That step either
 * compares the buffer against the stored passcode or runs an enter-then-repeat flow tracked by
 * first, rePass and enterPass. Results go to the hosting context through PasswordComplateListener,
 * which onAttach requires.
 */
package com.company.wallpaperslockscreen.navigation.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.company.wallpaperslockscreen.Application;
import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.interfaces.PasswordComplateListener;
import com.company.wallpaperslockscreen.views.RobotoLightTextView;

public class FragmentPassword extends Fragment implements View.OnClickListener {


    /**
     * Request codes read from ARG_REQ_TYPE; REQ_CHECK_PASS also hides the blurred wallpaper
     * background in BindUiViews, while the other codes show it.
     */
    public static final int REQ_CHECK_PASS = 0;
    public static final int REQ_DISABLE_PASS = 1;
    public static final int REQ_NEW_PASS = 2;
    public static final int REQ_CHANGE_PASS = 3;

    /**
     * ui views
     **/
    private ImageView mBtn0;
    private ImageView mBtn1;
    private ImageView mBtn2;
    private ImageView mBtn3;
    private ImageView mBtn4;
    private ImageView mBtn5;
    private ImageView mBtn6;
    private ImageView mBtn7;
    private ImageView mBtn8;
    private ImageView mBtn9;
    private ImageView mImgBgBlur;
    private ImageView mImgDot0;
    private ImageView mImgDot1;
    private ImageView mImgDot2;
    private ImageView mImgDot3;
    private RobotoLightTextView mTxtCancel;
    private RobotoLightTextView mTxtTitle;
    private LinearLayout layoutKeyboard;
    private static final String ARG_REQ_TYPE = "req-type";
    /**
     * Stays 0, which is REQ_CHECK_PASS, when no arguments are present.
     */
    private int reqType;
    /**
     * Holds 0 to 4 entered digits; resets replace the builder instead of clearing it, so a builder
     * already handed to rePass keeps its digits.
     */
    private StringBuilder pass;
    /**
     * First entry of a new passcode, filled by repeatPass and compared against the second entry in
     * CheckEnteredNewPass.
     */
    private StringBuilder rePass;
    /**
     * first stays true until a first four-digit new passcode is captured; enterPass stays true
     * while the change flow still expects the current passcode.
     */
    private boolean first = true, enterPass = true;
    /**
     * When set by the view-taking constructor, onCreateView reuses this view instead of inflating
     * a new one.
     */
    View view;


    /**
     * Set in onAttach and set to null in onDetach.
     */
    PasswordComplateListener passwordComplateListener;

    public FragmentPassword() {

    }

    /**
     * setArguments runs only after this constructor returns in newInstance, so the arguments check
     * here finds nothing and the first binding uses reqType 0; onCreateView binds again with the
     * real request type.
     */
    @SuppressLint("ValidFragment")
    public FragmentPassword(View view) {
        this.view = view;
        if (getArguments() != null) {
            reqType = getArguments().getInt(ARG_REQ_TYPE);
        }

        BindUiViews(view);
        SetBgImgWallpaper();

        pass = new StringBuilder();
    }

    /**
     * The request type travels in the arguments bundle, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static FragmentPassword newInstance(int reqType) {
        FragmentPassword fragment = new FragmentPassword();
        Bundle args = new Bundle();
        args.putInt(ARG_REQ_TYPE, reqType);
        fragment.setArguments(args);
        return fragment;
    }

    // Instance to load existing static view
    public static FragmentPassword newInstance(int reqType, View view) {
        FragmentPassword fragment = new FragmentPassword(view);

        Bundle args = new Bundle();
        args.putInt(ARG_REQ_TYPE, reqType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_lock_with_keyboard, container, false);
        }

        // Read here as well as in the constructor because arguments set after construction are
        // only visible from this point.
        if (getArguments() != null) {
            reqType = getArguments().getInt(ARG_REQ_TYPE);
        }

        BindUiViews(view);
        SetBgImgWallpaper();

        // Each new view starts with an empty buffer; first, rePass and enterPass are not reset
        // here.
        pass = new StringBuilder();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails at attach time with a
        // RuntimeException, not later on the first result.
        if (context instanceof PasswordComplateListener) {
            passwordComplateListener = (PasswordComplateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PasswordComplateListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        passwordComplateListener = null;
    }

    private void BindUiViews(View view) {

        mImgDot2 = view.findViewById(R.id.lock_passcode_dot2);
        mImgDot3 = view.findViewById(R.id.lock_passcode_dot3);
        mImgDot0 = view.findViewById(R.id.lock_passcode_dot0);
        mImgDot1 = view.findViewById(R.id.lock_passcode_dot1);

        layoutKeyboard = view.findViewById(R.id.layout_passcodelock);

        mTxtCancel = view.findViewById(R.id.mTxtCancel);
        mTxtCancel.setOnClickListener(this);

        mTxtTitle = view.findViewById(R.id.mTxtTitle);

        mImgBgBlur = view.findViewById(R.id.imgBgBlur);

        if (reqType == REQ_CHECK_PASS) {
            mImgBgBlur.setVisibility(View.GONE);
        } else {
            mImgBgBlur.setVisibility(View.VISIBLE);
        }

        mBtn0 = layoutKeyboard.findViewById(R.id.btn0);
        mBtn0.setOnClickListener(this);

        mBtn6 = layoutKeyboard.findViewById(R.id.btn6);
        mBtn6.setOnClickListener(this);
        mBtn7 = layoutKeyboard.findViewById(R.id.btn7);
        mBtn7.setOnClickListener(this);
        mBtn8 = layoutKeyboard.findViewById(R.id.btn8);
        mBtn8.setOnClickListener(this);
        mBtn9 = layoutKeyboard.findViewById(R.id.btn9);
        mBtn9.setOnClickListener(this);
        mBtn1 = layoutKeyboard.findViewById(R.id.btn1);
        mBtn1.setOnClickListener(this);
        mBtn2 = layoutKeyboard.findViewById(R.id.btn2);
        mBtn2.setOnClickListener(this);
        mBtn3 = layoutKeyboard.findViewById(R.id.btn3);
        mBtn3.setOnClickListener(this);
        mBtn4 = layoutKeyboard.findViewById(R.id.btn4);
        mBtn4.setOnClickListener(this);
        mBtn5 = layoutKeyboard.findViewById(R.id.btn5);
        mBtn5.setOnClickListener(this);
    }


    private void SetBgImgWallpaper() {

        try {
            // If loading the wallpaper throws, the exception is only logged and the image view
            // keeps whatever the layout gave it.
            mImgBgBlur.setImageBitmap(Application.GetWallpaper());
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    // keyboard button click handling
    @Override
    public void onClick(View v) {

        // Cancel removes the last digit, or reports false to the listener when the buffer is
        // empty; for example "12" becomes "1" with one solid dot. Digit keys append only while
        // fewer than four digits are held, so presses after the fourth are ignored until the
        // buffer is reset.
        switch (v.getId()) {
            case R.id.mTxtCancel:
                if (pass.length() > 0) {
                    pass.deleteCharAt(pass.length() - 1);
                    setImageCode();
                } else {
                    passwordComplateListener.OnpassComplate(false);
                }
                break;

            case R.id.btn1:
                if (pass.length() < 4) {
                    pass.append(1);
                    setImageCode();
                }
                break;
            case R.id.btn2:
                if (pass.length() < 4) {
                    pass.append(2);
                    setImageCode();
                }
                break;
            case R.id.btn3:
                if (pass.length() < 4) {
                    pass.append(3);
                    setImageCode();
                }
                break;
            case R.id.btn4:
                if (pass.length() < 4) {
                    pass.append(4);
                    setImageCode();
                }
                break;
            case R.id.btn5:
                if (pass.length() < 4) {
                    pass.append(5);
                    setImageCode();
                }
                break;

            case R.id.btn6:
                if (pass.length() < 4) {
                    pass.append(6);
                    setImageCode();
                }
                break;
            case R.id.btn7:
                if (pass.length() < 4) {
                    pass.append(7);
                    setImageCode();
                }
                break;
            case R.id.btn8:
                if (pass.length() < 4) {
                    pass.append(8);
                    setImageCode();
                }
                break;
            case R.id.btn9:
                if (pass.length() < 4) {
                    pass.append(9);
                    setImageCode();
                }
                break;
            case R.id.btn0:
                if (pass.length() < 4) {
                    pass.append(0);
                    setImageCode();
                }
                break;
        }
    }

    /**
     * Acts only on a complete first entry: the filled builder becomes rePass, and pass gets a
     * fresh builder so the two never share digits.
     */
    public void repeatPass() {
        if (pass.length() == 4 && first) {
            mTxtTitle.setText(getString(R.string.repeat_enter_passcode));
            first = false;
            rePass = pass;
            pass = new StringBuilder();
        }
    }

    private void setImageCode() {
        final int passLength = pass.length();

        // The click sound needs sound enabled and at least one digit, so redraws after a reset to
        // zero stay silent.
        if (SettingsHelper.GetEnableSound() && passLength > 0) {
            Helper.PlaySound(R.raw.click);
        }

        switch (passLength) {
            case 0:
                SetPassDots(0);
                break;
            case 1:
                SetPassDots(1);
                break;
            case 2:
                SetPassDots(2);
                break;
            case 3:
                SetPassDots(3);
                break;
            case 4:
                SetPassDots(4);
                // Only the fourth digit triggers evaluation; lengths 1 to 3 just redraw.
                checkEnteredPass();
                break;
        }
    }

    private void checkEnteredPass() {
        switch (reqType) {
            // A wrong passcode here is handled inside CheckEnteredPassIsValid, and no false result
            // is sent to the listener.
            case REQ_CHECK_PASS:
                if (CheckEnteredPassIsValid()) {
                    passwordComplateListener.OnpassComplate(true);
                }
                break;

            case REQ_DISABLE_PASS:
                if (CheckEnteredPassIsValid()) {
                    passwordComplateListener.OnpassComplate(true);
                    // The stored passcode is emptied after success has already been reported to
                    // the listener.
                    SettingsHelper.SetPassword("");
                }
                break;
            case REQ_NEW_PASS:
                CheckEnteredNewPass();
                break;
            case REQ_CHANGE_PASS:
                // The first stage checks the current passcode; on a match the buffer is replaced,
                // enterPass flips and setImageCode redraws all dots hollow, so the next four
                // digits go to CheckEnteredNewPass.
                if (enterPass) {
                    if (CheckEnteredPassIsValid()) {
                        mTxtTitle.setText(R.string.enter_new_passcode);
                        pass = new StringBuilder();
                        enterPass = false;
                        setImageCode();
                    }
                } else {
                    CheckEnteredNewPass();
                }
                break;
        }
    }

    /**
     * On mismatch it vibrates, replaces the buffer, shows the retry title and shakes the dots,
     * then returns false.
     */
    private boolean CheckEnteredPassIsValid() {
        if (SettingsHelper.GetPassword().equals(pass.toString())) {
            return true;
        } else {
            Helper.Vibrate();

            final Handler handler = new Handler();
            pass = new StringBuilder();
            mTxtTitle.setText(R.string.try_again);

            Helper.ShakeView(mImgDot0, mImgDot1, mImgDot2, mImgDot3);

            // The redraw is delayed by 1000 ms, so the four solid dots stay visible during the
            // shake before turning hollow; the no-argument Handler posts to the calling thread's
            // looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setImageCode();
                }
            }, 1000);
        }
        return false;
    }

    private void CheckEnteredNewPass() {

        // For the first four digits, repeatPass moves them into rePass and changes the title, and
        // the redraw shows zero dots for the repeat entry.
        if (first) {
            repeatPass();
            setImageCode();
        } else {
            // On a match the new passcode is saved and success is reported; on a mismatch only the
            // second entry is cleared, so with first entry 1234 and repeat 1243 the user must type
            // 1234 again, not start over.
            if (pass.toString().equals(rePass.toString())) {
                SettingsHelper.SetPassword(pass.toString());
                passwordComplateListener.OnpassComplate(true);
            } else {
                pass = new StringBuilder();
                setImageCode();
            }
        }
    }

    /**
     * Fills the first passLength dots solid and the rest hollow, so 2 gives solid, solid, hollow,
     * hollow; values outside 0 to 4 leave the dots unchanged.
     */
    private void SetPassDots(int passLength) {

        switch (passLength) {
            case 0:
                mImgDot0.setImageResource(R.drawable.passcode_dot_hollow);
                mImgDot1.setImageResource(R.drawable.passcode_dot_hollow);
                mImgDot2.setImageResource(R.drawable.passcode_dot_hollow);
                mImgDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 1:
                mImgDot0.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot1.setImageResource(R.drawable.passcode_dot_hollow);
                mImgDot2.setImageResource(R.drawable.passcode_dot_hollow);
                mImgDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 2:
                mImgDot0.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot1.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot2.setImageResource(R.drawable.passcode_dot_hollow);
                mImgDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 3:
                mImgDot0.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot1.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot2.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot3.setImageResource(R.drawable.passcode_dot_hollow);
                break;
            case 4:
                mImgDot0.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot1.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot2.setImageResource(R.drawable.passcode_dot_soild);
                mImgDot3.setImageResource(R.drawable.passcode_dot_soild);
                break;
        }
    }
}
