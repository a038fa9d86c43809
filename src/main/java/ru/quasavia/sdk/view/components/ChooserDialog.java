/*
 * Shows a themed dialog that lists strings as borderless radio buttons. One shared click listener
 * sends the tapped string to the caller's handler. The dialog is kept in a static field so that
 * listener can dismiss it, and each call to show overwrites that field.
 */
package ru.quasavia.sdk.view.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.quasavia.sdk.R;

public class ChooserDialog {

	/**
	 * Refers only to the most recently shown dialog, and ChooserItemClickListener dismisses
	 * whatever it holds at click time.
	 */
	static Dialog dialog;
	
	public static void show(Context context, ArrayList<String> items, String title, Handler handler)
	{
		dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.dialog_chooser);
        RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.radiobuttons);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        // One listener serves every button and reads the chosen string back from the button's tag.
        ChooserItemClickListener listener = new ChooserItemClickListener(radioGroup, handler);
        for (String item : items)
        {
        	RadioButton rb = new RadioButton(context); // dynamically creating RadioButton and adding to RadioGroup.
        	LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	rb.setLayoutParams(layoutParams);
        	// The transparent button drawable hides the radio circle, so each item looks like a
        	// centred list row.
        	rb.setButtonDrawable(android.R.color.transparent);
        	rb.setGravity(Gravity.CENTER);
        	rb.setBackgroundResource(R.drawable.list_item_selector);
        	int pad = (int)context.getResources().getDimension(R.dimen.padding_medium);
        	rb.setPadding(pad, pad, pad, pad);
        	rb.setTextColor(context.getResources().getColor(R.color.text_gray));
        	rb.setOnClickListener(listener);
        	rb.setTag(item);
        	radioGroup.addView(rb);
        	rb.setText(item);
        }
        
        TextView descriptionTv = (TextView)dialog.findViewById(R.id.chooser_description);
        // The title appears only when the layout has the description view and a non-null title was
        // passed.
        if(descriptionTv!=null && title!=null)
        {
        	descriptionTv.setText(title);
        	descriptionTv.setVisibility(View.VISIBLE);
        }
        dialog.show();
	}
}
