/*
 * Static helpers that build and show modal dialogs. Most paths create a DefineDialog, which is the
 * dialog layout with a left button, a right button and a slot holding one extra view, usually a
 * text message. A private alertDialog variant then sets the optional title and the buttons. A
 * button with a null label is hidden; clicking a visible one dismisses the dialog and then runs
 * its MessageBoxHandler if one was given. The checkbox variant replaces the click listeners so
 * that handlers receive the checkbox state. mokaoOnly instead builds a plain Dialog from its own
 * layout. All public methods except mokaoOnly synchronize on the MessageBox class.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;

public abstract class MessageBox {

	public static synchronized void showInfo(Context context, int contentId,MessageBoxHandler hYes,MessageBoxHandler hNo){
		// Resolves the string id and shows a dialog with the default Yes and Cancel labels.
		showInfo(context, context.getString(contentId),hYes,hNo);
	}
	
	public static synchronized DefineDialog showInfo(Context context,String title,String hYes,String hNo, String str,
			MessageBoxHandler hYesM, MessageBoxHandler hNoM) {
		
		// Defaults to a cancelable dialog.
		return showInfo(context, title, hYes, hNo, str, hYesM, hNoM, true);
	}
	
	public static synchronized DefineDialog showInfo(Context context,String title,String hYes,String hNo, String str,
			MessageBoxHandler hYesM, MessageBoxHandler hNoM,boolean cancelable) {
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView textView = (TextView) view.findViewById(R.id.extra_text);
		textView.setText(str);
		// The title is set only if it is non-empty; otherwise the layout's own title text stays.
		DefineDialog dialog = alertDialog(context,title, hYes, hYesM, hNo, hNoM,
				view);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
				
	}
	public static synchronized DefineDialog showInfo(Context context, int resid,String hYes, String hNo, MessageBoxHandler hYesM,
			final MessageBoxHandler hNoM) {
		ImageView img = new ImageView(context);
		img.setImageResource(resid);
		// Fixed size of 340 by 260 pixels, centred horizontally, with the title row hidden.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(340,260); 
		params.gravity = Gravity.CENTER_HORIZONTAL;
		img.setLayoutParams(params);
		DefineDialog dialog =  alertDialogWithoutTitle(context, hYes, hYesM, hNo, hNoM, img);
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Dialog with an image and two buttons; it cannot be dismissed with back or an outside touch.
	 * Each button calls its handler before dismissing, and both handlers must be non-null because
	 * they are called without a check.
	 */
	public static Dialog mokaoOnly(Context context, int resid,String hYes, String hNo, 
			final MessageBoxHandler hYesM,
			final MessageBoxHandler hNoM) {
		View x = (View) LayoutInflater.from(context).inflate(
				R.layout.dilaog_mokaoback, null);
		ImageView img = (ImageView) x.findViewById(R.id.dialog_img);
		img.setImageResource(resid);
		
		final Dialog dialog = new Dialog(context,R.style.AlertDlgStyle);
		Button button = (Button)x.findViewById(R.id.dialog_left);
		button.setText(hYes);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hYesM.commandHandler();
				dialog.dismiss();
			}
		});
		
		Button button2 = (Button)x.findViewById(R.id.dialog_right);
		button2.setText(hNo);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hNoM.commandHandler();
				dialog.dismiss();
			}
		});
		dialog.setContentView(x);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	public static synchronized DefineDialog showInfo(final Context context,String title,String hYes,String hNo, String str,
			MessageBoxHandler hYesM, MessageBoxHandler hNoM,Boolean isExit) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView textView = (TextView) view.findViewById(R.id.extra_text);
		textView.setText(str);
		DefineDialog dialog = alertDialog(context,title, hYes, hYesM, hNo, hNoM,
				view);
		// isExit is a Boolean and is unboxed here, so it must not be null. When it is true, the
		// back key dismisses the dialog, quits the application through AppEngine and returns true
		// to consume the key.
		if (isExit) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
					    dialog.dismiss();
					    AppEngine.quitApplication(context);
					    flag = true;
					}
					return flag;
				}
			});
		}
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	public static synchronized void showInfo(Context context, String str,
			MessageBoxHandler hYes, MessageBoxHandler hNo) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView textView = (TextView) view.findViewById(R.id.extra_text);
		textView.setText(str);
		// Button labels come from the dialog_YES and dialog_CANCEL string resources.
		alertDialog(context, context.getString(R.string.dialog_YES), hYes,
				context.getString(R.string.dialog_CANCEL), hNo, view).show();
	}

	/**
	 * Variant with no title parameter; the layout's default title stays visible.
	 */
	private static synchronized DefineDialog alertDialog(final Context context, String hYes,
			MessageBoxHandler hYesM, String hNo, MessageBoxHandler hNoM,
			View view) {
		final DefineDialog dialog = new DefineDialog(context);
		dialog.setLeftButton(hYes, hYesM);

		dialog.setRightButton(hNo, hNoM);

		dialog.addExtraView(view);
		return dialog;

	}

	private static synchronized DefineDialog alertDialog(Context context,String title, String hYes,
			MessageBoxHandler hYesM, String hNo, MessageBoxHandler hNoM,
			View view) {
		DefineDialog dialog = new DefineDialog(context);
		if (title != null && !"".equals(title)) {// 如果设置了title则显示该title
			TextView textView = (TextView) dialog.findViewById(R.id.title);
			textView.setText(title);
		}
		dialog.setLeftButton(hYes, hYesM);

		dialog.setRightButton(hNo, hNoM);

		dialog.addExtraView(view);
		return dialog;

	}

	private static synchronized DefineDialog alertDialogWithoutTitle(Context context,
			String hYes, MessageBoxHandler hYesM, String hNo,
			MessageBoxHandler hNoM, View view) {
		DefineDialog dialog = new DefineDialog(context);
		// Both the title and the line under it are hidden.
		dialog.findViewById(R.id.title).setVisibility(View.GONE);
		dialog.findViewById(R.id.title_line).setVisibility(View.GONE);
		dialog.setLeftButton(hYes, hYesM);
		dialog.setRightButton(hNo, hNoM);
		dialog.addExtraView(view);
		return dialog;

	}

	public static class DefineDialog extends Dialog {
		private Button leftButton;
		private Button rightButton;
		private View extraView;
		private LinearLayout extraLayout;

		protected DefineDialog(Context context) {
			super(context,R.style.AlertDlgStyle);
			// Window features must be requested before setContentView, so this order is required.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.dialog);

			leftButton = (Button) findViewById(R.id.dialog_left);
			rightButton = (Button) findViewById(R.id.dialog_right);
			extraLayout = (LinearLayout) findViewById(R.id.dialog_extra_layout);
		}

		private void addExtraView(View v) {
			// The slot is cleared first so the dialog holds at most one extra view, which
			// getExtraView returns.
			extraLayout.removeAllViews();
			extraLayout.addView(v);
			extraView = v;
		}

		

		private void setLeftButton(String hYes,
				final MessageBoxHandler hYesM) {
			
			// A null label hides the button, which gives single-button dialogs such as the plain
			// OK notice.
			if(hYes != null ) {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setText(hYes);
				leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed first and the handler runs after; a null handler
						// only closes the dialog.
						dismiss();
						if(hYesM != null) {
							hYesM.commandHandler();
						}
					}
				});
			} else {
				leftButton.setVisibility(View.GONE);
			}
			
		}

		private void setRightButton(String hNo, final MessageBoxHandler hNoM) {
			if(hNo != null) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(hNo);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if(hNoM != null) {
							hNoM.commandHandler();
						}
					}
				});
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}

		public Button getLeftButton() {
			return leftButton;
		}

		public Button getRightButton() {
			return rightButton;
		}

		public View getExtraView() {
			return extraView;
		}
	}

	/**
	 * Each overload is empty, so subclasses override only the one their dialog calls. Plain
	 * buttons call the no-argument form and the checkbox dialog calls the boolean form; nothing in
	 * this class calls the string and cursor form.
	 */
	public static abstract class MessageBoxHandler {
		public void commandHandler() {
		};

		public void commandHandler(boolean isCheck) {
		};

		public void commandHandler(String string, int cursor) {
		};

	}

	public static synchronized void showInfo(Context context, String str) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView textView = (TextView) view.findViewById(R.id.extra_text);
		textView.setText(str);
		// A single OK button with no handler; the right button is hidden because its label is
		// null.
		alertDialog(context, context.getString(R.string.dialog_YES), null, null,
				null, view).show();
	}

	public static synchronized void showInfo(Context context, String str,
			MessageBoxHandler handler) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_text, null);
		TextView textView = (TextView) view.findViewById(R.id.extra_text);
		textView.setText(str);
		// A single OK button that runs the handler after closing.
		alertDialog(context, context.getString(R.string.dialog_YES), handler,
				null, null, view).show();
	}

	public static synchronized void showInfo(Context ctx, int stringResId) {
		showInfo(ctx, ctx.getString(stringResId));
	}

	public static synchronized DefineDialog showInfoWithCheckBox(Context context, String str,
			String cb_str, String hYes, String hNo, MessageBoxHandler hYesM,
			MessageBoxHandler hNoM) {
		// Defaults to a cancelable dialog.
		return showInfoWithCheckBox(context, str, cb_str, hYes, hNo, hYesM, hNoM, true);
	}
	public static synchronized DefineDialog showInfoWithCheckBox(Context context, String str,
			String cb_str, String hYes, String hNo, final MessageBoxHandler hYesM,
			final MessageBoxHandler hNoM, boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_extra_checkbox, null);
		// The checkbox row is made visible explicitly whatever its visibility in the layout.
		view.findViewById(R.id.extra_cb_layout).setVisibility(View.VISIBLE);
		TextView textView = (TextView) view.findViewById(R.id.extra_text);
		textView.setText(str);
		TextView cb_textView = (TextView) view.findViewById(R.id.extra_cb_text);
		cb_textView.setText(cb_str);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.extra_cb);
		// The checkbox starts checked, so a user who leaves it alone passes true.
		checkBox.setChecked(true);
		final DefineDialog dialog =  alertDialog(context, hYes, hYesM, hNo, hNoM, view);
		dialog.setCancelable(cancelable);
		// alertDialog has already wired the buttons to the no-argument handlers. These listeners
		// replace that wiring so the boolean overload gets checkBox.isChecked(). Both handlers
		// must be non-null because they are called without a check.
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The dialog is dismissed only if it is still showing; the handler runs either
				// way.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				hYesM.commandHandler(checkBox.isChecked());
			}
		});
		dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				hNoM.commandHandler(checkBox.isChecked());
			}
		});
		// Gives focus to the left button so key navigation starts on it.
		dialog.getLeftButton().requestFocus();
		dialog.show();
		return dialog;
	}
}
