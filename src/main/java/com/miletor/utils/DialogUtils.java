/*
 * Builds the app's custom dialogs and its toast from inflated layouts, and sizes every text by a
 * font factor read from the default shared preferences. Progress builders return a wrapper around
 * a plain Dialog that the caller must show, while the alert, place and name-input builders show
 * the dialog themselves. Several builders accept an existing Dialog: they skip window-feature
 * setup for it and replace its content with a freshly inflated layout. Button clicks go to the
 * caller's listener when one is given, and otherwise dismiss the dialog.
 */
package com.miletor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.zh.R;

/**
 * Holds no state. Every builder reads the font factor at call time, so a changed preference
 * applies to the next dialog built and not to ones already on screen.
 */
public class DialogUtils {

    /**
     * Shows a custom toast with the app icon and the given text, vertically centred. The duration
     * is passed straight to Toast.setDuration, so callers give Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(Activity activity, String str, int duration) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // There is no parent at inflation time, so the root's layout parameters from XML are not
        // applied; the Toast window hosts the view.
        View layout = inflater.inflate(R.layout.toast_layout, null);

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(str);
        float textSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
        // The factor defaults to 1 when the key is absent. For example, a 40 px default size with
        // a stored factor of 1.5 gives 60 px text.
        float fontFactor = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);
        // COMPLEX_UNIT_PX is needed because getDimensionPixelSize already converted to pixels; the
        // plain setTextSize(float) would treat the number as sp and scale it a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * fontFactor);


        Toast toast = new Toast(activity);
        // Zero x and y offsets keep the toast exactly at vertical centre.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }


    //********************************* spinning progress dialog *********************************

    /**
     * Get the progress dialog to show spinning wheel to be shown on UI-thread
     * May be used for long operations
     *
     * @param context app context
     * @return progress dialog
     */
    public final static SpinnerProgressDialog getProgressDialog(Context context) {
        // With both title and message null, the title falls back to the default dialog title
        // string and the message keeps whatever text the layout defines.
        return getProgressDialog(context, null, null);
    }

    public final static SpinnerProgressDialog getProgressDialog(Context context, String msg) {
        // Passes a null title, so the default title string is shown above the message.
        return getProgressDialog(context, null, msg);
    }


    /**
     * Get the progress dialog to show spinning wheel to be shown on UI-thread
     * May be used for long operations
     *
     * @param context app context
     * @param title   dialog title
     * @param msg     message
     * @return progress dialog
     */
    public final static SpinnerProgressDialog getProgressDialog(Context context, String title, String msg) {
        // The full-screen light theme together with the MATCH_PARENT window size and transparent
        // background below leaves only the inflated layout visible over the screen.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(R.layout.rd_progress_dialog_spinning, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Unlike the other builders here, the spinner can be cancelled with the back key.
        dialog.setCancelable(true);

        TextView mTitleView = (TextView) dialog.findViewById(R.id.title_text_view);
        TextView mMessageView = (TextView) dialog.findViewById(R.id.message_text_view);

        // A null title never hides the title view at creation; it becomes the default title
        // string. Only a later setTitle(null) on the wrapper hides it.
        if (title != null) {
            mTitleView.setText(title);
        } else {
            mTitleView.setText(context.getString(R.string.dialog_default_title));
        }

        // A null message leaves the layout's own text in place rather than clearing it.
        if (msg != null) {
            mMessageView.setText(msg);
        }

        //set font sizes
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float msgSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);


        // The same preference key and default of 1 are used by every builder, so all dialog texts
        // scale together.
        float fontFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgSize * fontFactor);
        // The dialog is returned unshown; the caller calls show() on the wrapper, on the UI
        // thread.
        return new SpinnerProgressDialog(dialog, mTitleView, mMessageView);
    }


    //**************************** bar progress dialog****************************

    public static HorizontalProgressDialog getProgressDialog
            (Context context, String message, String title, String btnText, View.OnClickListener listener) {
        // Delegates with a null dialog, so a new non-cancelable dialog is always created.
        return getProgressDialog
                (context, null, message, title, btnText, listener);
    }


    public static HorizontalProgressDialog getProgressDialog
            (Context context, Dialog mDialog, String message, String title, String btnText, View.OnClickListener listener) {
        // A caller may pass the Dialog from HorizontalProgressDialog.getDialog() to rebuild a
        // progress window in place instead of creating another one.
        boolean isNewDialog = mDialog == null;
        if (isNewDialog) {
            mDialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        }
        // Feature requests are only valid before any content is set, so they are skipped for a
        // reused dialog that already has content.
        if (isNewDialog) {
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(false);
        }

        // The layout is inflated anew on every call. For a reused dialog, the old views are
        // dropped, and any wrapper built on them earlier no longer affects what is shown.
        View view = LayoutInflater.from(context).inflate(R.layout.rd_progress_dialog_one_button, null);
        mDialog.setContentView(view);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Applied to new and reused dialogs alike, so a reused dialog also stops responding to the
        // back key.
        mDialog.setCancelable(false);

        Button btn = (Button) mDialog.findViewById(R.id.button_center);
        // A null button text hides the button and attaches no listener. With a label, the listener
        // is attached even if it is null, in which case clicks do nothing.
        if (btnText != null) {
            btn.setText(btnText);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(listener);
        } else {
            btn.setVisibility(View.GONE);
        }

        TextView mTitleView = (TextView) mDialog.findViewById(R.id.title_text_view);
        TextView mMessageView = (TextView) mDialog.findViewById(R.id.message_text_view);
        TextView perText = (TextView) mDialog.findViewById(R.id.percent_text_view);
        TextView valueText = (TextView) mDialog.findViewById(R.id.values_text_view);
        ProgressBar pb = (ProgressBar) mDialog.findViewById(R.id.progress_bar);


        // The wrapper holds these views, so its setters act on the content just inflated.
        HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(mDialog, pb, mTitleView, mMessageView, perText, valueText);
        // A null title becomes the default title string, so setTitle below never hides the title
        // view here.
        if (title == null) {
            title = context.getString(R.string.dialog_default_title);
        }

        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // The max is set before the progress so the texts start as "0 %" and "0/100".
        progressDialog.setMax(100);
        progressDialog.setProgress(0);


        //set font sizes
        float text_view_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
        float button_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float msgSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The factor multiplies each pixel size below. For example, a 30 px button size with a
        // factor of 0.8 gives 24 px.
        float fontFactor = prefs.getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgSize * fontFactor);

        perText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_view_size * fontFactor);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_view_size * fontFactor);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);


        // Not shown here. If a reused dialog was already showing, it displays the new content at
        // once; otherwise the caller calls show().
        return progressDialog;
    }

    //****************** message alert dialog  ****************************************************


    /**
     * Shows simple message dialog to the user with only one button.
     * <br>
     * <br> <b>OK</b> - calls to {@link Dialog#dismiss()} for default
     *
     * @param context     app context
     * @param msg         message
     * @return {@link Dialog} instance
     */
    public static Dialog showAlertMessage(Context context, String msg) {
        // Overloads without a title argument pass the default title string, so their title is
        // always visible. Overloads that take a title pass it through, and a null title hides the
        // title view.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), msg, null);
    }


    public static Dialog showAlertMessage(Context context, Dialog currentDialog, String msg) {
        // Same as above, but rebuilds the given dialog's content instead of creating a new dialog
        // when currentDialog is non-null.
        return showAlertMessage(context, currentDialog, context.getString(R.string.dialog_default_title), msg, null);
    }


    public static Dialog showAlertMessage(Context context, String title, String msg) {
        // A null title here hides the title view, unlike the overloads without a title argument.
        return showAlertMessage(context, null, title, msg, null);
    }

    public static Dialog showAlertMessage(Context context, Dialog currentDialog, String title, String msg) {
        // Without a listener, the OK button simply dismisses the dialog.
        return showAlertMessage(context, currentDialog, title, msg, null);
    }


    /**
     * @param context         app context
     * @param msg             message
     * @param odbcl           on button click listener
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context,
                                          String msg, OnDialogButtonClickListener odbcl) {
        // The listener replaces the default dismiss; it receives the dialog and must dismiss it
        // itself if needed.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), msg, odbcl);
    }

    /**
     * @param context app context
     * @param title   dialog title
     * @param msg     message
     * @param odbcl   on button click listener
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context,
                                          String title, String msg, OnDialogButtonClickListener odbcl) {
        // A null currentDialog means a new dialog is created.
        return showAlertMessage(context, null, title, msg, odbcl);
    }

    /**
     * @param context     app context
     * @param currentDialog dialog usage same as {@link DialogUtils#showAlertMessage(Context, Dialog, String, String)}
     * @param title       dialog title
     * @param msg         message
     * @param odbcl       on button click listener
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context, Dialog currentDialog,
                                          String title, String msg, OnDialogButtonClickListener odbcl) {
        // A new dialog uses the standard dialog theme, then is stretched to full screen with a
        // transparent background below.
        boolean isNewDialog = currentDialog == null;
        if (isNewDialog) {
            currentDialog = new Dialog(context, android.R.style.Theme_Dialog);
        }
        // Skipped for a reused dialog because feature requests must come before its first
        // setContentView.
        if (isNewDialog) {
            currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            currentDialog.setCancelable(false);
        }

        // The one-button layout is inflated for every call, replacing any content a reused dialog
        // had.
        View view = LayoutInflater.from(context).inflate(R.layout.rd_message_dialog_one_button, null);
        currentDialog.setContentView(view);
        currentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Set again for reused dialogs, so the dialog can only be closed through its button.
        currentDialog.setCancelable(false);

        Button mCenterButton = (Button) currentDialog.findViewById(R.id.button_center);
        TextView mTitleView = (TextView) currentDialog.findViewById(R.id.title_text_view);
        TextView mMessageView = (TextView) currentDialog.findViewById(R.id.message_text_view);

        // The title view is shown or hidden explicitly on every call, so a reused dialog whose
        // title was hidden shows it again when a title is given.
        if (title == null) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
        mMessageView.setText(msg);

        // currentDialog is reassigned above, so it is not effectively final and cannot be captured
        // by the anonymous listener; this final copy can.
        final Dialog dialog1 = currentDialog;
        mCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, the dialog is not dismissed automatically; the
                // listener decides.
                if (odbcl != null) {
                    odbcl.onClick(dialog1);
                } else {
                    dialog1.dismiss();
                }
            }
        });

        // A reused dialog that is already visible just gets its new content, so it is not shown a
        // second time.
        if (!currentDialog.isShowing()) {
            currentDialog.show();
        }

        //set font sizes
        float button_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float msgSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);

        // Text sizes are applied after show(); the views already exist, so the sizes take effect
        // on the visible dialog.
        float fontFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgSize * fontFactor);
        mCenterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);

        // Returns the same instance that was passed in, or the new one, so callers can keep it for
        // the next reuse call.
        return currentDialog;
    }


    public static Dialog showAlertMessage(Context context,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener negativeListener) {
        // Null button labels let the two-button layout keep its own texts.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), msg, positiveListener, negativeListener, null, null);
    }


    /**
     * @param context          app context
     * @param msg              message
     * @param positiveListener positive listener
     * @param negativeListener negative listener
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context, String title,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener negativeListener) {
        // Delegates with a null dialog and null labels; a null title hides the title view.
        return showAlertMessage(context, null, title, msg, positiveListener, negativeListener, null, null);
    }

    /**
     * @param context          app context
     * @param currentDialog      usage same as {@link DialogUtils#showAlertMessage(Context, Dialog, String, String)}
     * @param msg              message
     * @param positiveListener positive listener
     * @param negativeListener negative listener
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context, Dialog currentDialog,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener negativeListener) {
        // The default title string is passed, so the title stays visible while the given dialog is
        // reused.
        return showAlertMessage(context, currentDialog, context.getString(R.string.dialog_default_title), msg, positiveListener, negativeListener, null, null);
    }


    /**
     * @param context          app context
     * @param currentDialog      usage same as {@link DialogUtils#showAlertMessage(Context, Dialog, String, String)}
     * @param title            dialog title
     * @param msg              message
     * @param positiveListener positive listener
     * @param negativeListener negative listener
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context,
                                          Dialog currentDialog, String title,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener negativeListener) {
        // Button labels stay as the layout defines them.
        return showAlertMessage(context, currentDialog, title, msg, positiveListener, negativeListener, null, null);
    }


    public static Dialog showAlertMessage(Context context,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener negativeListener
            , String postivieText, String negativeText) {
        // Custom labels with the default title and a new dialog.
        return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), msg, positiveListener, negativeListener, postivieText, negativeText);
    }

    /**
     * @param context          app context
     * @param msg              message
     * @param positiveListener positive listener
     * @param negativeListener negative listener
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context, String title,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener negativeListener
            , String postivieText, String negativeText) {
        // A new dialog is always created; a null label keeps the layout's text for that button.
        return showAlertMessage(context, null, title, msg, positiveListener, negativeListener, postivieText, negativeText);
    }

    /**
     * @param context          app context
     * @param currentDialog      usage same as {@link DialogUtils#showAlertMessage(Context, Dialog, String, String)}
     * @param title            dialog title
     * @param msg              message
     * @param positiveListener positive listener
     * @param negativeListener negative listener
     * @param postivieText     positive button label
     * @param negativeText     negative button label
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context,
                                          Dialog currentDialog, String title,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener negativeListener
            , String postivieText, String negativeText) {
        // Follows the same create-or-reuse pattern as the one-button version.
        boolean isNewDialog = currentDialog == null;
        if (isNewDialog) {
            currentDialog = new Dialog(context, android.R.style.Theme_Dialog);
        }


        // Feature requests run only on a dialog that has no content yet.
        if (isNewDialog) {
            currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            currentDialog.setCancelable(false);
        }

        // Replaces any previous content of a reused dialog with the two-button layout.
        View view = LayoutInflater.from(context).inflate(R.layout.rd_message_dialog_two_buttons, null);
        currentDialog.setContentView(view);
        currentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        currentDialog.setCancelable(false);

        // The left button is wired as positive and the right as negative.
        Button mPositiveButton = (Button) currentDialog.findViewById(R.id.button_left);
        Button mNegativeButton = (Button) currentDialog.findViewById(R.id.button_right);

        TextView mTitleView = (TextView) currentDialog.findViewById(R.id.title_text_view);
        TextView mMessageView = (TextView) currentDialog.findViewById(R.id.message_text_view);

        if (title == null) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
        mMessageView.setText(msg);


        // A null label leaves the layout's text, so only the labels given are changed.
        if (postivieText != null) {
            mPositiveButton.setText(postivieText);
        }

        if (negativeText != null) {
            mNegativeButton.setText(negativeText);
        }


        // The final copy lets the anonymous listeners capture the reassigned currentDialog.
        final Dialog dialog=currentDialog;
        // Each button forwards to its own listener when it is non-null and dismisses otherwise.
        // For example, passing only a negative listener makes the positive button just close the
        // dialog.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });


        // A dialog that is already showing keeps its window and only shows the swapped content.
        if (!currentDialog.isShowing()) {
            currentDialog.show();
        }

        //set font sizes
        float button_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float msgSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);

        // The title, message and both buttons are scaled by the same factor.
        float fontFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgSize * fontFactor);
        mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);
        mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);

        // dialog and currentDialog are the same instance at this point.
        return dialog;
    }

    /**
     * @param context          app context
     * @param currentDialog      usage same as {@link DialogUtils#showAlertMessage(Context, Dialog, String, String)}
     * @param title            dialog title
     * @param msg              message
     * @param positiveListener positive listener
     * @param neutralListener  neutral listener
     * @param negativeListener negative listener
     * @param positiveText     positive button label
     * @param neutralText      neutral button label
     * @param negativeText     negative button label
     * @return the shown dialog
     */
    public static Dialog showAlertMessage(Context context, Dialog currentDialog,
                                          String title,
                                          String msg, OnDialogButtonClickListener positiveListener,
                                          OnDialogButtonClickListener neutralListener,
                                          OnDialogButtonClickListener negativeListener,
                                          String positiveText, String neutralText, String negativeText) {
        // Three-button variant: same create-or-reuse rules, with a neutral button in the centre.
        boolean isNewDialog = currentDialog == null;
        if (isNewDialog) {
            currentDialog = new Dialog(context, android.R.style.Theme_Dialog);
        }


        // Skipped for a reused dialog, whose content was already set.
        if (isNewDialog) {
            currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            currentDialog.setCancelable(false);
        }

        // The three-button layout replaces any previous content of the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.rd_message_dialog_three_buttons, null);
        currentDialog.setContentView(view);
        currentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        currentDialog.setCancelable(false);

        // Mapping used by this layout: left is positive, centre is neutral, right is negative.
        Button mPositiveButton = (Button) currentDialog.findViewById(R.id.button_left);
        Button mNeutralButton = (Button) currentDialog.findViewById(R.id.button_center);
        Button mNegativeButton = (Button) currentDialog.findViewById(R.id.button_right);

        TextView mTitleView = (TextView) currentDialog.findViewById(R.id.title_text_view);
        TextView mMessageView = (TextView) currentDialog.findViewById(R.id.message_text_view);

        if (title == null) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
        mMessageView.setText(msg);

        // Each null label leaves that button's layout text unchanged.
        if (positiveText != null) {
            mPositiveButton.setText(positiveText);
        }

        if (neutralText != null) {
            mNeutralButton.setText(neutralText);
        }

        if (negativeText != null) {
            mNegativeButton.setText(negativeText);
        }

        // The final copy is captured by all three anonymous click listeners.
        final Dialog dialog1 = currentDialog;
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog1);
                } else {
                    dialog1.dismiss();
                }
            }
        });

        // The neutral button follows the same rule: its listener if non-null, otherwise dismiss.
        mNeutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (neutralListener != null) {
                    neutralListener.onClick(dialog1);
                } else {
                    dialog1.dismiss();
                }
            }
        });


        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog1);
                } else {
                    dialog1.dismiss();
                }
            }
        });


        // Shown only if not already visible, so a dialog can be reused while on screen.
        if (!currentDialog.isShowing()) {
            currentDialog.show();
        }

        //set font sizes
        float button_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float msgSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);

        // All five texts are scaled by the one stored factor.
        float fontFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgSize * fontFactor);
        mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);
        mNeutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);

        mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);

        // Returned so the caller can pass it back in for a later content swap.
        return currentDialog;
    }

    //*************************************** POI Dialog ***********************************************************

    /**
     * @param context          app context
     * @param name             poi name
     * @param msg              description
     * @param positiveListener positive listener
     * @param negativeListener negative listener
     * @return the shown dialog
     */
    public static Dialog showPlaceDialog(Context context, Bitmap icon, String name,
                                         String msg, OnDialogButtonClickListener positiveListener,
                                         OnDialogButtonClickListener negativeListener) {

        // Always creates a new dialog and, unlike the alert builders, leaves it cancelable with
        // the back key.
        final Dialog d = new Dialog(context, android.R.style.Theme_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);

        // The layout is set by resource id, and the window size and background are left as the
        // dialog theme gives them, so this dialog is not stretched to full screen.
        d.setContentView(R.layout.place_dialog);

        Button mPositiveButton = (Button) d.findViewById(R.id.button_left);
        Button mNegativeButton = (Button) d.findViewById(R.id.button_right);

        TextView mMessageView = (TextView) d.findViewById(R.id.message_text_view);
        View mTitlrView = d.findViewById(R.id.title_container);
        TextView mTitle = (TextView) d.findViewById(R.id.title_text_view);

        ImageView imView = (ImageView) d.findViewById(R.id.iv_place_icon);
        // A null name hides the whole title container, not just the text view.
        if (name == null) {
            mTitlrView.setVisibility(View.GONE);
        } else {
            mTitlrView.setVisibility(View.VISIBLE);
            mTitle.setText(name);
        }

        // A null icon falls back to the bundled place drawable.
        if (icon == null) {
            imView.setImageResource(R.drawable.places_of_interest);
        } else {
            imView.setImageBitmap(icon);
        }

        mMessageView.setText(msg);

        // A null listener makes a button dismiss the dialog; a non-null one receives the dialog
        // and must close it itself.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(d);
                } else {
                    d.dismiss();
                }
            }
        });

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(d);
                } else {
                    d.dismiss();
                }
            }
        });


        // d was just created and so is not yet showing; the check always passes here.
        if (!d.isShowing()) {
            d.show();
        }

        //set font sizes
        float button_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
        float msgSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);

        float fontFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        // The title is sized even when its container is hidden, so it has the right size if shown
        // later.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgSize * fontFactor);
        mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);
        mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);

        return d;
    }


    //****************** user name input dialog *************************

    public static void popForName(Context context
            , OnNameInputButtonClickListener positiveListener, OnNameInputButtonClickListener negativeListener) throws Exception {
        // Asks for a user name in a non-cancelable dialog; the result is delivered only through
        // the two listeners.
        final Dialog d = new Dialog(context, android.R.style.Theme_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.rd_name_input, null);
        d.setContentView(view);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Because the dialog is not cancelable, the listeners are the only way it closes.
        d.setCancelable(false);


        Button buttonYes = (Button) d.findViewById(R.id.button_left);
        Button buttonNo = (Button) d.findViewById(R.id.button_right);

        // The field is final so both click listeners can read its current text at click time.
        final EditText tv = (EditText) d.findViewById(R.id.name_field);
        final Dialog dialog = d;

        TextView mTitleView = (TextView) d.findViewById(R.id.title_text_view);

        // A stored name pre-fills the field; with none stored, the field keeps the layout's
        // initial text.
        String name = Utils.getValue("KEY_USER_NAME");

        if (name != null) {
            tv.setText(name);
        }


        // The title text comes from StringUtils rather than from the layout.
        mTitleView.setText(StringUtils.getStringSaveResultConfirmation());

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is stored before the listener runs, so the next popForName call
                // pre-fills what was just accepted. Neither button dismisses the dialog; the
                // listeners must do that.
                Utils.putValue("KEY_USER_NAME", tv.getText().toString());
                positiveListener.onClick(dialog, tv.getText().toString());

            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cancel path passes the typed text but does not store it.
                negativeListener.onClick(dialog, tv.getText().toString());
            }
        });


        //set font sizes
        float button_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);


        float fontFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        buttonYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);
        buttonNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);


        // Shown only after all sizes are set, unlike the alert builders, which show first and size
        // afterwards.
        d.show();


    }


    //****************** location name input dialog *************************

    public static void popForLocaionName(Context context
            , OnNameInputButtonClickListener positiveListener, OnNameInputButtonClickListener negativeListener) throws Exception {
        // Same flow as popForName, but with no pre-fill, no stored value and the location layout.
        final Dialog d = new Dialog(context, android.R.style.Theme_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.rd_location_input, null);
        d.setContentView(view);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.setCancelable(false);


        Button buttonYes = (Button) d.findViewById(R.id.button_left);
        Button buttonNo = (Button) d.findViewById(R.id.button_right);

        final EditText tv = (EditText) d.findViewById(R.id.name_field);
        final Dialog dialog = d;

        // The title keeps the layout's own text; only its size is changed below.
        TextView mTitleView = (TextView) d.findViewById(R.id.title_text_view);


        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed text is passed on without being stored anywhere.
                positiveListener.onClick(dialog, tv.getText().toString());

            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The negative listener also gets the current text and must dismiss the dialog
                // itself.
                negativeListener.onClick(dialog, tv.getText().toString());
            }
        });


        //set font sizes
        float button_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);


        float fontFactor = PreferenceManager.getDefaultSharedPreferences(context).getFloat("KEY_FONT_FACTOR_OTHETRS", 1);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * fontFactor);
        buttonYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);
        buttonNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_size * fontFactor);


        // Shown after sizing; the dialog stays open until a listener dismisses it.
        d.show();


    }
    //*************************** callback interfaces *********************************

    public static interface OnNameInputButtonClickListener {
        /**
         * Receives the dialog and the field's text at click time, which may be empty.
         */
        public abstract void onClick(Dialog dialog, String name);
    }

    public static interface OnDialogButtonClickListener {
        /**
         * Receives the dialog whose button was clicked; the implementation decides whether to
         * dismiss it.
         */
        public abstract void onClick(Dialog dialog);
    }


    //********************************** extended types **************************************

    /**
     * Enhanced version of spinning {@link android.app.ProgressDialog}
     */
    public static class SpinnerProgressDialog {

        /**
         * The wrapped dialog, whose content views are the two below.
         */
        private Dialog dialog;

        private TextView mMessageView;
        private TextView mTitleView;


        /**
         * The text views must belong to this dialog's content, as getProgressDialog arranges, for
         * the setters to show anything.
         */
        public SpinnerProgressDialog(Dialog dialog, TextView titleTextView, TextView messageTextView) {
            this.dialog = dialog;
            mMessageView = messageTextView;
            mTitleView = titleTextView;
        }

        public void show() {
            // Must be called on the UI thread; the factory does not show the dialog.
            this.dialog.show();
        }

        public void hide() {
            // Hiding keeps the dialog so show() can bring it back; dismiss() ends it.
            this.dialog.hide();
        }

        public void setCancelable(boolean flag) {
            // Overrides the cancelable default set by getProgressDialog.
            this.dialog.setCancelable(flag);
        }

        public void dismiss() {
            // Ends the dialog. After this, create a new wrapper instead of showing this one again.
            this.dialog.dismiss();
        }

        /**
         * Sets message for currentDialog to be shown to user
         *
         * @param msg message
         */
        public void setMessage(String msg) {
            // A null message shows an empty text, because TextView treats null as empty.
            mMessageView.setText(msg);
        }

        /**
         * Sets title for currentDialog box to be shown to user
         *
         * @param title titile
         */
        public void setTitle(String title) {
            // A null title hides the view, and a non-null one shows it again, so the title can be
            // toggled over the dialog's life.
            if (title != null) {
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }
            mTitleView.setText(title);
        }
    }

    ///****************************** Progress Dialog **************************************


    /**
     * Enhanced version of spinning {@link android.app.ProgressDialog}, extended to behave more like
     * {@link android.app.ProgressDialog} with STYLE_HORIZONTAL
     */
    public static class HorizontalProgressDialog {

        /**
         * The dialog whose content holds all the views below; getProgressDialog can rebuild it in
         * place.
         */
        private Dialog dialog;

        private TextView mMessageView;
        private TextView mTitleView;
        /**
         * The bar's own max and progress are the source for getProgress.
         */
        private ProgressBar progressBar;


        /**
         * percentView shows the integer percentage, and detailsView shows "progress/max".
         */
        private TextView percentView, detailsView;

        /**
         * All views must come from the dialog's current content, as the factory method guarantees.
         */
        public HorizontalProgressDialog(Dialog dialog, ProgressBar progressBar, TextView titleTextView, TextView messageTextView, TextView perText, TextView valueText) {
            this.dialog = dialog;
            this.progressBar = progressBar;
            mMessageView = messageTextView;
            mTitleView = titleTextView;
            percentView = perText;
            detailsView = valueText;

        }

        public Dialog getDialog() {
            // Exposed so callers can pass it back into getProgressDialog to rebuild the window
            // instead of creating a new one.
            return dialog;
        }

        public void show() {
            this.dialog.show();
        }

        public int getProgress() {
            // Reads from the bar rather than the last value passed to setProgress, so it reflects
            // any clamping the bar applied.
            return progressBar.getProgress();
        }

        public void setSecondaryProgress(int val) {
            // Only the bar is updated; the percentage and details texts ignore the secondary
            // value.
            progressBar.setSecondaryProgress(val);
        }

        public void hide() {
            this.dialog.hide();
        }

        public void dismiss() {
            // Closes the dialog; use hide() to keep it for a later show().
            this.dialog.dismiss();
        }

        /**
         * Sets message for currentDialog to be shown to user
         *
         * @param msg message
         */
        public void setMessage(String msg) {
            // Replaces the message text; a null message shows empty.
            mMessageView.setText(msg);
        }

        public boolean isShowing() {
            // Lets callers avoid showing an already visible dialog twice.
            return this.dialog.isShowing();
        }

        /**
         * Sets title for currentDialog box to be shown to user
         *
         * @param title titile
         */
        public void setTitle(String title) {
            // A null title hides the title view and a non-null one shows it again.
            if (title != null) {
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }
            mTitleView.setText(title);
        }

        /**
         * Mirrors the bar's max for the text calculations; 100 matches what the factory sets.
         */
        private int maxValue = 100;

        /**
         * The texts use the raw value even when the bar clamps it, so progress 150 with max 100
         * shows "150 %" and "150/100" over a full bar.
         */
        public void setProgress(int progress) {
            // With a max of zero or below, the percentage text is left unchanged and only the
            // details text and bar update.
            if (maxValue > 0) {
                // Integer division truncates. For example, progress 37 with max 200 gives 3700 /
                // 200 = 18, shown as "18 %".
                percentView.setText(Integer.toString(progress * 100 / maxValue) + " %");
            }
            detailsView.setText(Integer.toString(progress) + "/" + Integer.toString(maxValue));

            // The bar is updated last, after both texts have been set.
            progressBar.setProgress(progress);
        }

        public void setMax(int max) {
            // The field is stored first because setProgress below computes its texts from it.
            this.maxValue = max;

            progressBar.setMax(max);

            // Re-applies the bar's current progress, which the bar may have lowered to fit the new
            // max, so both texts match the new max. For example, progress 50 with a new max of 200
            // shows "25 %" and "50/200".
            setProgress(progressBar.getProgress());
        }
    }
}
